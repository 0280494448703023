/*
 * Applies one typeface from the app's assets to every instance, whichever of the three
 * constructors inflation or code uses. Each constructor calls init after super, so the typeface
 * replaces any typeface that XML attributes set.
 */
package typeface;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

/**
 * TextView that draws its text in the app's bold font, fonts/Roboto_Bold.ttf from the assets.
 */
public class CustomFontTextView extends AppCompatTextView {

    public CustomFontTextView(Context context) {
        super(context);
        init(context);
    }

    public CustomFontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CustomFontTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // The path is relative to the app's assets folder.
        Typeface custom_font = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto_Bold.ttf");
        setTypeface(custom_font);
    }
}
