package com.privolor.keyboard.theme.supercolor.ads;

import androidx.lifecycle.ViewModel;

/** The activity's ads state; the gallery asks for it, nothing reads it yet. */
public class AdsViewModel extends ViewModel {
}
