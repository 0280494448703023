/* Stand-in for the unserved library AVLoadingIndicatorView: an indeterminate ProgressBar (the
 * platform spinner) used in the progress dialog. It draws one style for every indicator name. */
package com.wang.avi;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class AVLoadingIndicatorView extends ProgressBar {

    public AVLoadingIndicatorView(Context context) {
        super(context);
        setIndeterminate(true);
    }

    public AVLoadingIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setIndeterminate(true);
    }

    /** Names the animation; the stand-in keeps spinning the platform's indeterminate spinner. */
    public void setIndicator(String indicatorName) {
        setIndeterminate(true);
    }
}
