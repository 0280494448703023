/* Stand-in for the unserved library LikeButton: a heart drawn in code, filled red when liked and a
 * grey outline when not. A tap toggles it and tells the OnLikeListener; setLiked only sets it. */
package com.like;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

public class LikeButton extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path heart = new Path();
    private boolean liked;
    private OnLikeListener onLikeListener;

    public LikeButton(Context context) {
        this(context, null);
    }

    public LikeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
        paint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    public void setLiked(boolean liked) {
        this.liked = liked;
        invalidate();
    }

    /** The liked state, for reading back what the button shows. */
    public boolean isLiked() {
        return liked;
    }

    public void setOnLikeListener(OnLikeListener listener) {
        onLikeListener = listener;
    }

    /**
     * A tap changes the state at once with no burst animation, unlike the library's LikeButton,
     * which animates circles and dots when liked.
     */
    @Override
    public boolean performClick() {
        setLiked(!liked);
        if (onLikeListener != null) {
            if (liked) {
                onLikeListener.liked(this);
            } else {
                onLikeListener.unLiked(this);
            }
        }
        return super.performClick();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = (int) (32 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float s = Math.min(getWidth(), getHeight()) * 0.8f;
        float x = (getWidth() - s) / 2;
        float y = (getHeight() - s) / 2;
        heart.reset();
        heart.moveTo(x + s / 2, y + s * 0.95f);
        heart.cubicTo(x - s * 0.1f, y + s * 0.5f, x + s * 0.1f, y - s * 0.05f, x + s / 2, y + s * 0.25f);
        heart.cubicTo(x + s * 0.9f, y - s * 0.05f, x + s * 1.1f, y + s * 0.5f, x + s / 2, y + s * 0.95f);
        heart.close();
        paint.setColor(liked ? Color.RED : Color.GRAY);
        paint.setStyle(liked ? Paint.Style.FILL : Paint.Style.STROKE);
        canvas.drawPath(heart, paint);
    }
}
