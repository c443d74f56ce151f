/*
 * Replacement for DiscreteScrollView's pivot (the library is not served here): the point that a
 * page is scaled around.
 */
package com.yarolegovich.discretescrollview.transform;

import android.view.View;

public class Pivot {

    public enum X {
        LEFT, CENTER, RIGHT;

        void apply(View view) {
            view.setPivotX(ordinal() * view.getWidth() / 2f);
        }
    }

    public enum Y {
        TOP, CENTER, BOTTOM;

        void apply(View view) {
            view.setPivotY(ordinal() * view.getHeight() / 2f);
        }
    }
}
