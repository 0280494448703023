/* Stand-in for the unserved library PageIndicatorView: a row of dots, one per page, with the
 * selected page's dot drawn larger and in the highlight colour. */
package com.rd;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class PageIndicatorView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float dotRadius;
    private int count;
    private int selection;

    public PageIndicatorView(Context context) {
        this(context, null);
    }

    /**
     * The stub reads no indicator attributes from the layout, so count, radius and colours come
     * only from code and constants, whereas the library reads them from its own XML attributes.
     */
    public PageIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        dotRadius = 4 * getResources().getDisplayMetrics().density;
    }

    public void setCount(int count) {
        this.count = count;
        requestLayout();
        invalidate();
    }

    public void setSelection(int selection) {
        this.selection = selection;
        invalidate();
    }

    /** The selected page, for reading back the indicator's state. */
    public int getSelection() {
        return selection;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = (int) (count * dotRadius * 4) + getPaddingLeft() + getPaddingRight();
        int height = (int) (dotRadius * 4) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float step = dotRadius * 4;
        float left = (getWidth() - count * step) / 2 + step / 2;
        float centerY = getHeight() / 2f;
        for (int i = 0; i < count; i++) {
            paint.setColor(i == selection ? 0xFFFF9800 : Color.LTGRAY);
            canvas.drawCircle(left + i * step, centerY, i == selection ? dotRadius * 1.5f : dotRadius, paint);
        }
    }
}
