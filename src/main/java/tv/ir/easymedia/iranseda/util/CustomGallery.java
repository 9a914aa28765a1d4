package tv.ir.easymedia.iranseda.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

/**
 * The channel gallery of the channels screen.
 */
public class CustomGallery extends Gallery {

    /**
     * This is the constructor layout inflation uses.
     */
    public CustomGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
