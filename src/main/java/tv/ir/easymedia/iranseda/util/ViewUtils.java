package tv.ir.easymedia.iranseda.util;

import android.view.View;

public final class ViewUtils {

    /**
     * Gives a sliding panel a hardware layer, so its animation redraws from the layer.
     */
    public static void setupAnimatedView(final View view) {
        // The layer stays until the type is set back to LAYER_TYPE_NONE.
        view.setLayerType(View.LAYER_TYPE_HARDWARE, null);
    }
}
