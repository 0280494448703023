/* Stand-in for the unserved library OtpView: a numeric EditText for a one-time code. Its length is
 * the layout's android:maxLength (4 when not given); whenever the text reaches that length the
 * OtpListener gets the code. */
package com.mukesh;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;

public class OtpView extends AppCompatEditText {

    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

    private int length = 4;
    private OtpListener listener;

    public OtpView(Context context) {
        super(context);
        init();
    }

    public OtpView(Context context, AttributeSet attrs) {
        super(context, attrs);
        length = attrs.getAttributeIntValue(ANDROID_NS, "maxLength", 4);
        init();
    }

    private void init() {
        setInputType(InputType.TYPE_CLASS_NUMBER);
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(length)});
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() == length && listener != null) {
                    listener.onOtpEntered(s.toString());
                }
            }
        });
    }

    public void setListener(OtpListener listener) {
        this.listener = listener;
    }
}
