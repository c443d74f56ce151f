package effects.vfx.particle.data;

import com.privolor.livewallpaper.data.VfxServerEffect;

import java.util.List;

public class VfxIndexMatcher {

    /** The index of the effect with this title; 0, the "none" entry, when there is none. */
    public static int indexOf(List<VfxServerEffect> effects, String title) {
        for (int i = 0; i < effects.size(); i++) {
            // An effect with a null title throws here. A null title argument matches nothing and
            // gives 0.
            if (effects.get(i).getTitle().equals(title)) return i;
        }
        // Returning 0 relies on the "none" entry being first in the list.
        return 0;
    }
}
