/*
 * Gson target for the effects config: the field names match the JSON keys, and both default to
 * empty lists, so a missing key gives an empty list instead of null.
 */
package com.privolor.livewallpaper.data;

import java.util.ArrayList;
import java.util.List;

/** The content server's vfx/config.json: overlay and touch effects. */
public class VfxServerConfig {

    private List<VfxServerEffect> overlay = new ArrayList<>();
    private List<VfxServerEffect> touch = new ArrayList<>();

    public List<VfxServerEffect> getOverlayVfxEffects() {
        return overlay;
    }

    public List<VfxServerEffect> getTouchVfxEffects() {
        return touch;
    }
}
