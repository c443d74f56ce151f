/*
 * Replacement for DiscreteScrollView's item transformer (the library is not served here).
 */
package com.yarolegovich.discretescrollview.transform;

import android.view.View;

public interface DiscreteScrollItemTransformer {
    /** position: the page's distance from the centre in pages, from -1 to 1. */
    void transformItem(View item, float position);
}
