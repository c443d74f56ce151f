/*
 * Robolectric tests of the wallpaper gallery that Main opens from its menu. They cover setting the
 * still wallpaper, opening a detail page from the list and returning, downloading the paired live
 * wallpaper in a dialog that also carries an ad, and reporting a failed download. They also cover
 * handing a wallpaper to the system live-wallpaper chooser, the fallback when no wallpaper is
 * paired, and the preview video. PAIRED is the paired wallpaper's package; its files use the short
 * name kittylove.
 */
package com.privolor.keyboard.theme.supercolor.wallpaper;

import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.media.MediaPlayer;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.recyclerview.widget.RecyclerView;

import com.privolor.keyboard.theme.EventBus;
import com.privolor.keyboard.theme.kittyloveanimatedkeyboard.R;
import com.privolor.keyboard.theme.supercolor.AppHarness;
import com.privolor.keyboard.theme.supercolor.Main;
import com.privolor.keyboard.theme.utils.AppConstants;
import com.privolor.livewallpaper.data.AppDiskManager;
import com.privolor.livewallpaper.events.OpenMoreLiveWallpapersEvent;
import com.privolor.livewallpaper.libgdx.LibgdxWallpaperService;
import com.squareup.otto.Subscribe;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import static com.privolor.keyboard.theme.supercolor.AppHarness.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WallpaperGalleryFragmentTest {

    @Rule
    public final AppHarness app = new AppHarness();

    private static final String PAIRED = "com.privolor.livewallpaper.kittylove";
    private Main main;

    private WallpaperGalleryFragment openGallery() {
        main = app.startMain();
        // The menu item is driven straight through onOptionsItemSelected. idle then commits the
        // fragment swap so the gallery can be found in the content container.
        main.onOptionsItemSelected(new RoboMenuItem(R.id.action_wallpapers));
        AppHarness.idle();
        return (WallpaperGalleryFragment) main.getSupportFragmentManager().findFragmentById(R.id.activity_simple_content);
    }

    private TextView liveWallpaperButton() {
        return main.findViewById(R.id.fragment_wallpaper_apply_lw);
    }

    private Intent nextStarted() {
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void menuOpensGalleryWhoseListOpensDetailAndSetsTheWallpaper() {
        openGallery();
        main.findViewById(R.id.fragment_wallpaper_apply_sw).performClick();
        // The shadow WallpaperManager records the bitmap that was set, so a non-null system bitmap
        // proves the still wallpaper was applied.
        assertNotNull(shadowOf(WallpaperManager.getInstance(app.context)).getBitmap(WallpaperManager.FLAG_SYSTEM));

        RecyclerView list = main.findViewById(R.id.wallpaper_gallery_list);
        // The list fills from the content server on another thread. Its second row is the
        // "starfall" wallpaper whose detail page opens.
        idleUntil(() -> list.getChildCount() == 2);
        list.getChildAt(1).performClick();
        AppHarness.idle();
        assertEquals("starfall", ((TextView) main.findViewById(R.id.wallpaper_detail_name)).getText().toString());
        main.onBackPressed();
        AppHarness.idle();
        // Back returns to the gallery, so the detail page must have been pushed on the back stack
        // above it.
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.activity_simple_content) instanceof WallpaperGalleryFragment);
    }

    @Test
    public void downloadDialogFetchesTheFilesAndItsDismissalTurnsTheLabelToApply() {
        openGallery();
        // Before download the wallpaper's files are absent, so the label offers a download.
        assertEquals("Download live wallpaper", liveWallpaperButton().getText().toString());
        liveWallpaperButton().performClick();
        AppHarness.idle();
        DownloadThemeDialogWithAd dialog = (DownloadThemeDialogWithAd) main.getSupportFragmentManager().findFragmentByTag("WallpaperGallery");
        TextView status = dialog.getDialog().findViewById(R.id.download_status);
        // The download runs off the main thread, so the test polls until the status reads
        // "Downloaded" and the files exist under PAIRED.
        idleUntil(() -> "Downloaded".contentEquals(status.getText()));
        assertTrue(AppDiskManager.appResourcesExist(app.context, PAIRED, "kittylove"));
        // The dialog's native ad loads on its own. The test waits for its call-to-action so the
        // close does not race the ad's inflation.
        idleUntil(() -> ((View) dialog.getDialog().findViewById(R.id.download_native_ad_container)).findViewById(R.id.call_to_action) != null);

        dialog.getDialog().findViewById(R.id.download_close).performClick();
        AppHarness.idle();
        // Dismissing the dialog after a successful download turns the button label to Apply.
        assertEquals("Apply", liveWallpaperButton().getText().toString());
    }

    @Test
    public void failedDownloadSaysSo() {
        openGallery();
        // No content exists for this package on the server, so the dialog reports the failure in
        // its status text.
        DownloadThemeDialogWithAd.newInstance("com.privolor.livewallpaper.missing", false).show(main.getSupportFragmentManager(), "d");
        AppHarness.idle();
        TextView status = ((DownloadThemeDialogWithAd) main.getSupportFragmentManager().findFragmentByTag("d")).getDialog().findViewById(R.id.download_status);
        idleUntil(() -> status.getText().toString().startsWith("Download failed"));
    }

    @Test
    public void wallpaperWithItsFilesIsAppliedByTheSystem() throws Exception {
        File dir = AppDiskManager.getAppDir(app.context, PAIRED);
        dir.mkdirs();
        // An empty kittylove.png in the app folder is enough for the gallery to treat the files as
        // present, so the label reads Apply with no download.
        assertTrue(new File(dir, "kittylove.png").createNewFile());
        openGallery();
        assertEquals("Apply", liveWallpaperButton().getText().toString());
        liveWallpaperButton().performClick();
        AppHarness.idle();
        Intent intent = nextStarted();
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, intent.getAction());
        // The intent asks the system to switch to this app's LibgdxWallpaperService, and the
        // chosen package is stored under KEY_LIVE_WALLPAPER.
        assertEquals(new ComponentName(app.context, LibgdxWallpaperService.class),
                intent.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));
        assertEquals(PAIRED, PreferenceManager.getDefaultSharedPreferences(app.context).getString(Main.KEY_LIVE_WALLPAPER, null));
    }

    @Test
    public void withoutPairingTheDefaultIsAppliedOrMoreWallpapersOpen() throws Exception {
        WallpaperGalleryFragment gallery = openGallery();
        Field paired = WallpaperGalleryFragment.class.getDeclaredField("pairedShortName");
        paired.setAccessible(true);
        // Reflection clears the private pairedShortName field to stand for no pairing, so this
        // string must match the field's name.
        paired.set(gallery, null);
        List<Object> opened = new ArrayList<>();
        Object listener = new Object() {
            @Subscribe
            public void onOpen(OpenMoreLiveWallpapersEvent event) {
                opened.add(event);
            }
        };
        // The Otto subscriber is registered only around this one tap, so exactly one event means
        // the default wallpaper's absence sent the user to more wallpapers.
        EventBus.register(listener);
        liveWallpaperButton().performClick();
        EventBus.unregister(listener);
        assertEquals(1, opened.size());

        PackageInfo defaultWallpaper = new PackageInfo();
        defaultWallpaper.packageName = AppConstants.DEFAULT_LIVE_WALLPAPER;
        // Once the default wallpaper's package is installed, the same button applies it through
        // the system chooser and stores its package instead.
        shadowOf(app.context.getPackageManager()).installPackage(defaultWallpaper);
        liveWallpaperButton().performClick();
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, nextStarted().getAction());
        assertEquals(AppConstants.DEFAULT_LIVE_WALLPAPER, PreferenceManager.getDefaultSharedPreferences(app.context).getString(Main.KEY_LIVE_WALLPAPER, null));
    }

    @Test
    public void previewVideoPlaysAndGivesWayToTheThumbnailOnError() {
        openGallery();
        VideoView video = main.findViewById(R.id.keyboardVV);
        View thumbnail = main.findViewById(R.id.imgWallpaperThumb);
        View loading = main.findViewById(R.id.loadingVideoView);
        // The preview streams the paired wallpaper's video, and the loading view stays visible
        // until rendering starts.
        assertTrue(shadowOf(video).getVideoURIString().endsWith("/videos/kittylove.mp4"));
        assertEquals(View.VISIBLE, loading.getVisibility());

        MediaPlayer player = new MediaPlayer();
        shadowOf(video).getOnPreparedListener().onPrepared(player);
        // The info event is fired on the same player that was handed to onPrepared. Rendering
        // start hides both the loading view and the thumbnail.
        shadowOf(player).invokeInfoListener(MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, 0);
        assertEquals(View.GONE, loading.getVisibility());
        assertEquals(View.GONE, thumbnail.getVisibility());

        // After a playback error the video view is removed and the thumbnail comes back, so the
        // user is left with a still image.
        shadowOf(video).getOnErrorListener().onError(player, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        assertEquals(View.GONE, video.getVisibility());
        assertEquals(View.VISIBLE, thumbnail.getVisibility());
    }
}
