package com.privolor.keyboard.theme.utils;

import android.content.Context;
import android.widget.ImageView;

public class HintHelper {

    /** Sets the named drawable (an animation-list) as the image's background. */
    public static void showHint(Context context, ImageView imageView, String drawableName) {
        // The drawable is looked up by name at run time, and getIdentifier gives 0 for an unknown
        // name.
        int drawable = context.getResources().getIdentifier(drawableName, "drawable", context.getPackageName());
        // An unknown name leaves the background as it was.
        if (drawable != 0) imageView.setBackgroundResource(drawable);
    }
}
