package tv.ir.easymedia.iranseda.util;

import android.view.View;

import tv.ir.easymedia.iranseda.ErrorHelper;

public final class Utils {

    public static String getString(final int resId) {
        // ErrorHelper.init must have run. The string follows the app context's current locale.
        return ErrorHelper.getContext().getString(resId);
    }

    /**
     * Lays a list row out right to left, the reading order of its Persian text.
     */
    public static void initView(final View view) {
        // Applies to this view and the children that inherit its direction.
        view.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
    }
}
