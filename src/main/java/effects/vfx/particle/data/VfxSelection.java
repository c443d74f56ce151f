/*
 * Keeps the titles of the overlay effect and the touch effect chosen for one wallpaper in a JSON
 * file inside that wallpaper's folder, read and written with Gson. load falls back to an empty
 * selection, and a null title means no effect of that kind is chosen.
 */
package effects.vfx.particle.data;

import android.util.Log;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;

/** The effects chosen for a wallpaper, kept as vfx_selection.json in its folder. */
public class VfxSelection {

    private static final String FILE = "vfx_selection.json";

    public String overlayTitle;
    public String touchTitle;

    /**
     * A missing file ends in the catch. An empty file makes Gson return null, which also falls
     * through, so callers never get null and both titles are then null.
     */
    public static VfxSelection load(String dir) {
        try (Reader reader = new FileReader(new File(dir, FILE))) {
            VfxSelection selection = new Gson().fromJson(reader, VfxSelection.class);
            if (selection != null) return selection;
        } catch (IOException e) {
            Log.d("VfxSelection", "nothing saved in " + dir);
        }
        return new VfxSelection();
    }

    public void save(String dir) {
        // mkdirs lets the first save into a new folder succeed. Write errors are only logged, so
        // save gives the caller no sign of failure.
        new File(dir).mkdirs();
        try (Writer writer = new FileWriter(new File(dir, FILE))) {
            new Gson().toJson(this, writer);
        } catch (IOException e) {
            Log.e("VfxSelection", "save", e);
        }
    }

    public boolean hasOverlay() {
        return overlayTitle != null;
    }

    public boolean hasTouch() {
        return touchTitle != null;
    }
}
