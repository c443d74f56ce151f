package com.privolor.keyboard.theme.utils;

import android.graphics.drawable.AnimationDrawable;

/**
 * Timing helpers for frame animations.
 */
public class AnimationDurationUtils {

    /** One pass of the animation: the sum of its frames' durations. */
    public static int getDuration(AnimationDrawable animation) {
        // Stays zero when the animation has no frames.
        int duration = 0;
        for (int i = 0; i < animation.getNumberOfFrames(); i++) {
            duration += animation.getDuration(i);
        }
        return duration;
    }
}
