/*
 * Controls keyboard and focus for a screen's edit texts through touch and editor listeners. The
 * constructor that takes a root view makes any touch on that view strip focus and cursor from
 * every listed field and hide the soft keyboard. The other constructor makes each listed field
 * take focus again when touched and give it up on the Done action. Neither constructor does
 * anything when the list is empty.
 */
package com.belrelia.chinmayavidhyalaya.setting;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;

public class Hide_SoftInput_Class {
    private Context mcontext;
    private ArrayList<EditText> edt_textList = new ArrayList<EditText>();

    // Hide the keyboard and drop focus when the root view is touched
    public Hide_SoftInput_Class(Context context, final View rootView , ArrayList<EditText> editTextArrayList) {

        mcontext = context;
        // The caller's list is kept by reference, so fields added to it later are also unfocused
        // by the root touch handler.
        edt_textList = editTextArrayList;

        //Set up touch listener for non-text box views to hide keyboard.
        if (edt_textList.size() > 0) {
            setupUI(rootView);
        }

    }

    // Let each edit text regain focus on touch and drop it on "done"
    public Hide_SoftInput_Class(Context context, ArrayList<EditText> editTextArrayList) {

        mcontext = context;
        edt_textList = editTextArrayList;

        if (edt_textList.size() > 0) {
           for(int i=0 ; i<edt_textList.size();i++){
               call_focus_editView(edt_textList.get(i));
           }
        }

    }


    private void setupUI(final View rootView) {

        // Set up touch listener for non-text box views to hide keyboard.
        if (!(rootView instanceof EditText)) {
            rootView.setOnTouchListener(new View.OnTouchListener() {
                @SuppressLint("ClickableViewAccessibility")
                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    // focus off all the edit text views
                    if (edt_textList.size() > 0) {
                        for (int i = 0; i < edt_textList.size(); i++) {
                            // Dropping focusability also drops touch-mode focusability; the
                            // per-field touch handler restores both through
                            // setFocusableInTouchMode(true).
                            edt_textList.get(i).setFocusable(false);
                            edt_textList.get(i).setCursorVisible(false);
                        }
                    }

                    // call the method to hide the keyboard method
                    InputMethodManager inputmanager = (InputMethodManager) mcontext
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputmanager.hideSoftInputFromWindow(rootView.getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
                    // Returning false leaves the touch unconsumed, so the root's normal click and
                    // scroll handling still runs.
                    return false;
                }
            });
        }


    }

    @SuppressLint("ClickableViewAccessibility")
    private void call_focus_editView(final EditText editText) {
        editText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Both branches enable the cursor and touch focus; API 26 and up also opt the
                // field out of autofill, a call that older versions lack.
                if ( Build.VERSION.SDK_INT >= 26 ) {
                    v.setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO);
                    editText.setCursorVisible(true);
                    editText.setFocusableInTouchMode(true);
                }else{
                    editText.setCursorVisible(true);
                    editText.setFocusableInTouchMode(true);
                }
                // Not consuming the touch lets the EditText handle it normally, so the same tap
                // that re-enables focus also places the cursor.
                return false;
            }
        });

        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                // On Done the field drops focus and cursor; both branches return false so the
                // view's default handling of the action still runs.
                if (i == EditorInfo.IME_ACTION_DONE) {
                    editText.setFocusable(false);
                    editText.setCursorVisible(false);
                    return false;
                }
                return false;
            }
        });

    }

}
