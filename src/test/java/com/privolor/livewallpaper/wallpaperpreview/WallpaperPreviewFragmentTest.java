/*
 * Robolectric tests of the wallpaper preview screen, opened by posting OnApplyPackage with the
 * preview flag. The screen shows an overlay list and a touch list of effects. Picking a free
 * effect downloads it and shows it in the renderer, while a locked effect first asks for a
 * rewarded video. Apply hands the wallpaper to the system, and the chosen effects come back when
 * the preview is reopened. Both dialog types are also checked for the results they deliver and for
 * how they handle back.
 */
package com.privolor.livewallpaper.wallpaperpreview;

import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.reward.RewardedAdActivity;
import com.google.gson.Gson;
import com.privolor.keyboard.theme.EventBus;
import com.privolor.keyboard.theme.kittyloveanimatedkeyboard.R;
import com.privolor.keyboard.theme.supercolor.AppHarness;
import com.privolor.keyboard.theme.supercolor.Main;
import com.privolor.livewallpaper.data.VfxServerConfig;
import com.privolor.livewallpaper.events.OnApplyPackage;
import com.privolor.livewallpaper.helper.SimpleDialog;
import com.privolor.livewallpaper.helper.UnlockWithVideoDialog;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import static com.privolor.keyboard.theme.supercolor.AppHarness.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WallpaperPreviewFragmentTest {

    private static final String PKG = "com.privolor.livewallpaper.kittylove";

    @Rule
    public final AppHarness app = new AppHarness();
    private Main main;

    @Before
    public void startMain() {
        // Every test starts from a running Main with the harness's content server set up.
        main = app.startMain();
    }

    private WallpaperPreviewFragment openPreview() {
        EventBus.getInstance().post(OnApplyPackage.newBuilder().packageName(PKG).showPreviewScreen(true).build());
        AppHarness.idle();
        // Each list has one "none" row plus one row per effect. Three rows means the config's two
        // effects have arrived, as emptyEffectListOfTheConfigLeavesOnlyNone shows with 0 → 1 and 1
        // → 2.
        idleUntil(() -> list(R.id.bs_vfx_overlay_list).getChildCount() == 3 && list(R.id.bs_vfx_touch_list).getChildCount() == 3);
        return (WallpaperPreviewFragment) main.getSupportFragmentManager().findFragmentById(R.id.activity_simple_content);
    }

    private RecyclerView list(int id) {
        return main.findViewById(id);
    }

    private void pick(int listId, int position) {
        list(listId).getChildAt(position).performClick();
        AppHarness.idle();
    }

    private String rendered() {
        // The renderer's first child is a TextView that lists the effects now drawn, such as
        // "overlay: snow".
        return ((TextView) ((ViewGroup) main.findViewById(R.id.wp_preview_renderer)).getChildAt(0)).getText().toString();
    }

    @Test
    public void effectIsDownloadedRenderedAndAppliedWithTheWallpaper() {
        openPreview();
        // Row 1 in each list is a free effect. It is downloaded and then rendered, hence the wait.
        pick(R.id.bs_vfx_overlay_list, 1);
        idleUntil(() -> rendered().contains("overlay: snow"));
        pick(R.id.bs_vfx_touch_list, 1);
        idleUntil(() -> rendered().contains("touch: sparkle"));
        // The hint shows once effects are being previewed.
        assertEquals(View.VISIBLE, main.findViewById(R.id.wp_preview_hint).getVisibility());

        main.findViewById(R.id.wp_preview_apply).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, intent.getAction());
    }

    @Test
    public void downloadEndingWhilePausedLeavesTheNextEffectFreeToDownload() {
        openPreview();
        // The click is not followed by idle, so the download is still running when Main pauses.
        list(R.id.bs_vfx_overlay_list).getChildAt(1).performClick();
        app.controller().pause();
        // The progress view hides while Main is paused. After resume, a new pick in the other list
        // must still download and render.
        idleUntil(() -> list(R.id.bs_vfx_overlay_list).getChildAt(1).findViewById(R.id.vfx_progress).getVisibility() == View.GONE);
        app.controller().resume();
        AppHarness.idle();
        pick(R.id.bs_vfx_touch_list, 1);
        idleUntil(() -> rendered().contains("touch: sparkle"));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void emptyEffectListOfTheConfigLeavesOnlyNone() {
        openPreview();
        // ViewModelProvider(main) returns the activity-scoped model that the fragment observes.
        // Pushing a new config through it rebuilds both lists.
        PreviewConfigViewModel model = new ViewModelProvider(main).get(PreviewConfigViewModel.class);
        ((MutableLiveData<VfxServerConfig>) model.getConfigLiveData()).setValue(
                new Gson().fromJson("{\"overlay\": [], \"touch\": [{\"title\": \"sparkle\"}]}", VfxServerConfig.class));
        // An empty overlay list leaves only the none row, and one touch effect gives two rows.
        idleUntil(() -> list(R.id.bs_vfx_overlay_list).getChildCount() == 1 && list(R.id.bs_vfx_touch_list).getChildCount() == 2);
    }

    @Test
    public void lockedEffectIsUnlockedByTheRewardedVideoAndApplied() {
        WallpaperPreviewFragment preview = openPreview();
        // Row 2 is locked, so picking it shows the unlock dialog in the preview's child fragment
        // manager.
        pick(R.id.bs_vfx_overlay_list, 2);
        UnlockWithVideoDialog dialog = (UnlockWithVideoDialog) preview.getChildFragmentManager().findFragmentByTag("UnlockWithVideoDialog");
        dialog.getDialog().findViewById(R.id.btnPositive).performClick();
        AppHarness.idle();
        // The positive button removes the dialog; either state counts, depending on how far
        // removal has gone.
        assertTrue(dialog.isRemoving() || !dialog.isAdded());

        Intent adScreen = shadowOf(main).getNextStartedActivity();
        assertEquals(RewardedAdActivity.class.getName(), adScreen.getComponent().getClassName());
        // Main is paused and stopped as a real switch to the ad screen would do. The ad activity
        // is then built from the very intent Main started.
        app.controller().pause().stop();
        ActivityController<RewardedAdActivity> ad = Robolectric.buildActivity(RewardedAdActivity.class, adScreen).setup();
        ad.get().findViewById(android.R.id.closeButton).performClick();
        app.controller().start().resume();
        // Closing the ad and returning to Main delivers the reward, so the locked "hearts" overlay
        // is rendered.
        idleUntil(() -> rendered().contains("overlay: hearts"));
        // The ad activity is torn down here because the harness ends only Main.
        ad.pause().stop().destroy();
    }

    @Test
    public void withoutNetworkTheVideoIsUnavailable() {
        WallpaperPreviewFragment preview = openPreview();
        // The network is cut after the lists have loaded, so only the video request sees the
        // device offline and the video-unavailable dialog appears.
        shadowOf((ConnectivityManager) app.context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        pick(R.id.bs_vfx_touch_list, 2);
        UnlockWithVideoDialog dialog = (UnlockWithVideoDialog) preview.getChildFragmentManager().findFragmentByTag("UnlockWithVideoDialog");
        dialog.getDialog().findViewById(R.id.btnPositive).performClick();
        AppHarness.idle();
        assertTrue(preview.getChildFragmentManager().findFragmentByTag("SimpleDialog") instanceof SimpleDialog);
    }

    @Test
    public void savedSelectionComesBack() {
        openPreview();
        pick(R.id.bs_vfx_overlay_list, 1);
        idleUntil(() -> rendered().contains("overlay: snow"));
        // Apply saves the selection before back leaves the preview.
        main.findViewById(R.id.wp_preview_apply).performClick();
        main.onBackPressed();
        AppHarness.idle();

        openPreview();
        // On reopening, row 1 is marked selected and the none row in position 0 is not.
        assertEquals(View.VISIBLE, list(R.id.bs_vfx_overlay_list).getChildAt(1).findViewById(R.id.vfx_selected).getVisibility());
        assertEquals(View.INVISIBLE, list(R.id.bs_vfx_overlay_list).getChildAt(0).findViewById(R.id.vfx_selected).getVisibility());
    }

    @Test
    public void dialogsDeliverTheirResultAndUnlockingIgnoresBack() {
        List<SimpleDialog.Result> results = new ArrayList<>();
        UnlockWithVideoDialog unlock = UnlockWithVideoDialog.newInstance(R.string.vfx_watch_video_to_unlock, results::add);
        unlock.show(main.getSupportFragmentManager(), "unlock");
        AppHarness.idle();
        unlock.getDialog().findViewById(R.id.btnPositive).performClick();
        // Back is pressed after the positive click, yet the unlock dialog stays showing.
        unlock.getDialog().onBackPressed();
        AppHarness.idle();
        assertTrue(unlock.getDialog().isShowing());

        SimpleDialog simple = SimpleDialog.newInstance(R.layout.dialog_video_not_available, results::add);
        simple.show(main.getSupportFragmentManager(), "simple");
        AppHarness.idle();
        simple.getDialog().findViewById(R.id.btnClose).performClick();
        AppHarness.idle();
        // The list's order proves the unlock dialog gave BUTTON_POSITIVE first and then the close
        // button gave BUTTON_NEGATIVE.
        assertEquals(List.of(SimpleDialog.Result.BUTTON_POSITIVE, SimpleDialog.Result.BUTTON_NEGATIVE), results);
        Fragment closed = main.getSupportFragmentManager().findFragmentByTag("simple");
        // Either state shows the simple dialog is closed, depending on how far removal has gone.
        assertTrue(closed == null || !closed.isAdded());
    }
}
