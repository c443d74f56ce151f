/*
 * Converts dp to pixels with the context's display metrics; on a density of 2.0, 8dp gives 16px.
 */
package com.privolor.keyboard.theme.utils;

import android.content.Context;
import android.util.TypedValue;

public class DimensionUtils {

    public static float dpToPx(float dp, Context context) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }
}
