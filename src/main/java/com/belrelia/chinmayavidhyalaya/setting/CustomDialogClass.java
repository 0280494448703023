/*
 * Shows a dialog without a window title bar, holding a title line, an optional left icon, a
 * message and up to two text buttons, all filled from fields that callers set beforehand. onCreate
 * copies those fields into the views of dialog_box_default, and Android runs it when the dialog is
 * first shown, so setters meant to affect the display must be called before show().
 */
package com.belrelia.chinmayavidhyalaya.setting;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.Window;

import com.belrelia.chinmayavidhyalaya.R;

import typeface.CustomFontTextView;

public class CustomDialogClass extends Dialog {

    private String title, message;
    private int icon = 0;
    private String btYesText = "", btNoText = "";
    private View.OnClickListener btYesListener = null;
    private View.OnClickListener btNoListener = null;

    public CustomDialogClass(@NonNull Context context) {
        super(context);
    }

    public CustomDialogClass(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    protected CustomDialogClass(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_box_default);

        final CustomFontTextView title_tv = findViewById(R.id.title_tv);
        final CustomFontTextView content_tv = findViewById(R.id.content_tv);
        final CustomFontTextView accept_tv = findViewById(R.id.accept_tv);
        final CustomFontTextView cancel_tv = findViewById(R.id.cancel_tv);

        // The icon sits left of the title at its intrinsic size; an icon of 0, the default, leaves
        // that spot empty.
        title_tv.setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0);
        title_tv.setText(getTitle());
        content_tv.setText(getMessage());

        // A null or empty label hides the button entirely; labels default to empty, so a button
        // appears only after its setter has run.
        if (btNoText != null && !btNoText.equals("")) {
            cancel_tv.setVisibility(View.VISIBLE);
        } else {
            cancel_tv.setVisibility(View.GONE);
        }
        if (btYesText != null && !btYesText.equals("")) {
            accept_tv.setVisibility(View.VISIBLE);
        } else {
            accept_tv.setVisibility(View.GONE);
        }

        accept_tv.setText(btYesText);
        cancel_tv.setText(btNoText);
        // Neither button closes the dialog by itself; any dismissing has to happen in the supplied
        // listener.
        accept_tv.setOnClickListener(btYesListener);
        cancel_tv.setOnClickListener(btNoListener);

    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public int getIcon() {
        return icon;
    }

    public void setPositveButton(String btyestext, View.OnClickListener btYesListener) {
        // dismiss() runs before the label and listener are stored, so calling this on a showing
        // dialog closes it.
        dismiss();
        this.btYesText = btyestext;
        this.btYesListener = btYesListener;
    }

    public void setNegativeButton(String btnotext, View.OnClickListener btnotListener) {
        // Same order as the positive setter: the dialog is dismissed first, then the label and
        // listener are stored.
        dismiss();
        this.btNoText = btnotext;
        this.btNoListener = btnotListener;
    }
}
