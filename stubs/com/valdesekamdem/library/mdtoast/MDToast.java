/* Stand-in for the unserved library MDToast: a plain android.widget.Toast carrying the message.
 * The type argument (info, success, warning, error) selects the library's colours; a platform
 * text toast has one look, so the stand-in shows every type the same way. */
package com.valdesekamdem.library.mdtoast;

import android.content.Context;
import android.widget.Toast;

public class MDToast extends Toast {

    public static final int LENGTH_SHORT = Toast.LENGTH_SHORT;
    public static final int TYPE_INFO = 0;

    public MDToast(Context context) {
        super(context);
    }

    public static MDToast makeText(Context context, String message, int duration, int type) {
        MDToast toast = new MDToast(context);
        toast.setText(message);
        toast.setDuration(duration);
        return toast;
    }
}
