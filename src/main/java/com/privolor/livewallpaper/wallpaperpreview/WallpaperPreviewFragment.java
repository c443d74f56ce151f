/*
 * Shows a wallpaper preview drawn by a Libgdx child fragment created through reflection, with a
 * bottom sheet of overlay and touch particle effects to pick and then apply. The server config
 * fills both effect lists. Each pick goes through a selection listener, which either asks for a
 * rewarded-video unlock, starts a resource download, or commits the index and loads the particles
 * into the renderer. Unlocks and downloads record a pending target in lastOverlayIndex and
 * lastTouchIndex. That target is replayed through the same listeners once the reward arrives (on
 * the next onResume) or the download completes. Apply saves the chosen titles for the package and
 * posts OnApplyPackage on the event bus.
 */
package com.privolor.livewallpaper.wallpaperpreview;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.activity.ComponentActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;
import com.privolor.keyboard.theme.EventBus;
import com.privolor.keyboard.theme.kittyloveanimatedkeyboard.R;
import com.privolor.keyboard.theme.supercolor.ads.AdStatus;
import com.privolor.keyboard.theme.supercolor.ads.RewardedAdManager;
import com.privolor.keyboard.theme.supercolor.helper.VfxPreviewHelper;
import com.privolor.keyboard.theme.supercolor.prefs.AppPrefs;
import com.privolor.keyboard.theme.supercolor.reward.RewardsViewModel;
import com.privolor.keyboard.theme.utils.CommonUtils;
import com.privolor.keyboard.theme.utils.AnimationDurationUtils;
import com.privolor.keyboard.theme.utils.HintHelper;
import com.privolor.keyboard.theme.utils.StringUtils;
import com.privolor.keyboard.theme.utils.CrashReporter;
import com.privolor.livewallpaper.data.AppDiskManagerBase;
import com.privolor.livewallpaper.data.VfxServerConfig;
import com.privolor.livewallpaper.data.VfxServerEffect;
import com.privolor.livewallpaper.events.OnApplyPackage;
import com.privolor.livewallpaper.helper.SimpleDialog;
import com.privolor.livewallpaper.helper.UnlockWithVideoDialog;
import com.privolor.livewallpaper.helper.VfxDownloadState;
import com.privolor.livewallpaper.helper.VfxDownloader;

import effects.vfx.particle.data.ParticleConfig;
import effects.vfx.particle.data.VfxIndexMatcher;
import effects.vfx.particle.data.VfxSelection;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Wallpaper preview screen.
 * Displays a live preview of the wallpaper with bottom sheet for overlay and touch VFX selection.
 *
 * Hosts:
 * - {@link LibgdxPreview} — Libgdx rendering
 * - Bottom sheet with overlay/touch VFX lists
 * - Apply / Back buttons, swipe hint animation
 *
 */
public class WallpaperPreviewFragment extends Fragment {

    private static final String TAG = "WallpaperPreviewFrag";

    // Rewards & config providers
    private RewardsViewModel rewardsViewModel;
    /**
     * Obtained from the activity-scoped RewardsViewModel in onCreate, so the ad manager and its
     * LiveData are shared with other fragments of the same activity.
     */
    private RewardedAdManager adManager;
    /**
     * Activity-scoped; its config LiveData feeds configObserver, which fills both effect lists.
     */
    private PreviewConfigViewModel configViewModel;

    // VFX helper
    private VfxPreviewHelper vfxHelper;

    // Bottom sheet
    private BottomSheetBehavior bottomSheetBehavior;
    /**
     * The view the BottomSheetBehavior is bound to; hidden when the config is null and shown
     * otherwise.
     */
    private View bottomSheetView;
    private View notchArrowView;
    private ImageView swipeHintImage;
    private View swipeHintBackground;
    /**
     * Taken from swipeHintImage's background after HintHelper sets it; it stays null until the
     * hint first plays, so every stop path checks it first.
     */
    private AnimationDrawable swipeHintAnimation;

    // Rotation animations for notch arrow
    private RotateAnimation rotateArrowDown;
    /**
     * Both keep their end rotation through fillAfter so the arrow stays turned; down turns 0 to
     * 180 degrees about the view centre, up turns 180 to 359.
     */
    private RotateAnimation rotateArrowUp;

    // VFX recycler views & adapters
    private RecyclerView overlayList;
    private RecyclerView touchList;
    private VfxAdapter overlayAdapter;
    /**
     * Built over the initial empty lists and given new lists through setItems whenever config
     * arrives, because buildEffectItems replaces the list objects.
     */
    private VfxAdapter touchAdapter;

    // Effect data from server config
    private List<VfxItem> overlayItems = new ArrayList<>();
    /**
     * Item lists run parallel to the effect lists: item i describes effect i, so an adapter
     * position indexes both.
     */
    private List<VfxItem> touchItems = new ArrayList<>();
    private List<VfxServerEffect> overlayEffects = new ArrayList<>();
    private List<VfxServerEffect> touchEffects = new ArrayList<>();

    // Current and pending selection indices
    private int overlayIndex = 0;
    /**
     * Committed selections, used to render, save and apply; the listeners change them only after
     * the effect is unlocked and its files are on disk.
     */
    private int touchIndex = 0;
    private int lastOverlayIndex = 0;
    /**
     * Pending target of an unlock or download. Both are set together so a replay can re-dispatch
     * both listeners. The side that did not change equals its committed index and returns early.
     */
    private int lastTouchIndex = 0;

    // State
    private Observable<MotionEvent> touchEventStream;
    /**
     * Timer that ends the swipe hint; disposed when the hint is stopped early.
     */
    private Disposable swipeHintDisposable;
    /**
     * Subscription of the running download, disposed in onDestroyView.
     */
    private Disposable pendingDisposable;
    private long lastProgressTime;
    /**
     * Set by rewardObserver when the ad pays out and consumed in onResume, where the pending
     * effect is unlocked.
     */
    private boolean rewardGranted = false;
    /**
     * Title of the most recent locked effect picked; applyPendingVfx unlocks it when a reward
     * arrives.
     */
    private String pendingVfxTitle;
    private String wallpaperPackageName;
    private String themeId;

    /**
     * Guards downloadVfxResources so only one download runs at a time; cleared when a download
     * finishes or fails, or the view is destroyed mid-download.
     */
    private boolean isDownloading;

    /**
     * AutoDispose scope bound to this fragment's lifecycle, so a subscription made in onResume is
     * disposed at the matching onPause.
     */
    private final AndroidLifecycleScopeProvider scopeProvider = AndroidLifecycleScopeProvider.from(this);

    // ──── Observers & Listeners ─────────────────────────────────────────────────

    private Observer<AdStatus> adStatusObserver = status -> {
        // Drives the second half of the unlock flow started by dialogResultConsumer. Once the ad
        // is ready, the unlock dialog is closed and the ad shown. On error, a video-unavailable
        // dialog replaces it. Other statuses are ignored.
        switch (status) {
            case READY:
                closeUnlockDialog();
                adManager.showAd(getActivity());
                break;
            case ERROR:
                closeUnlockDialog();
                showVideoUnavailableDialog();
                break;
        }
    };

    /**
     * Only marks the reward; the unlock itself waits for onResume, when the fragment is back in
     * front after the ad.
     */
    private Observer<RewardItem> rewardObserver = rewardItem -> {
        rewardGranted = true;
    };

    /**
     * Runs on every config emission while the view exists and rebuilds both lists from scratch.
     */
    private Observer<VfxServerConfig> configObserver = config -> {
        if (config == null) {
            bottomSheetView.setVisibility(View.GONE);
            return;
        }
        bottomSheetView.setVisibility(View.VISIBLE);

        overlayEffects = config.getOverlayVfxEffects();
        // Each server list gets a "none" entry at index 0 only when it lacks one, so position 0
        // always means no effect and a second "none" is never added. An empty list from the config
        // gets just the "none" entry.
        if (overlayEffects.isEmpty() || !overlayEffects.get(0).isNone()) overlayEffects.add(0, VfxServerEffect.NONE());
        touchEffects = config.getTouchVfxEffects();
        if (touchEffects.isEmpty() || !touchEffects.get(0).isNone()) touchEffects.add(0, VfxServerEffect.NONE());

        // Indices are restored before the items are built, because buildEffectItems derives each
        // item's selected flag from overlayIndex and touchIndex.
        restoreSelectedIndices();
        buildEffectItems();
        // Needed because buildEffectItems creates new list objects that the adapters do not yet
        // hold.
        overlayAdapter.setItems(overlayItems);
        touchAdapter.setItems(touchItems);
    };

    /**
     * Turns the notch arrow to match the sheet: down when collapsed, up when expanded; dragging
     * and settling states are ignored.
     */
    private BottomSheetBehavior.BottomSheetCallback sheetCallback = new BottomSheetBehavior.BottomSheetCallback() {
        @Override public void onStateChanged(View view, int newState) {
            if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
                notchArrowView.startAnimation(rotateArrowDown);
            } else if (newState == BottomSheetBehavior.STATE_EXPANDED) {
                notchArrowView.startAnimation(rotateArrowUp);
            }
        }
        @Override public void onSlide(View view, float slideOffset) { }
    };

    /**
     * Handles overlay picks in three stages. A locked effect starts the unlock flow, and an effect
     * without files on disk starts a download. Only after both checks pass is the index committed
     * and rendered. The early return on an unchanged index makes replays of an untouched side a
     * no-op.
     */
    private final Consumer<Integer> overlaySelectListener = position -> {
        if (position == overlayIndex) {
            return;
        }

        // Out-of-range positions fall back to 0, the none entry. This runs after the equality
        // check, so position 7 on a 5-entry list while index 3 is selected becomes 0.
        position = (position < 0) ? 0 : position;
        position = (position >= overlayEffects.size()) ? 0 : position;
        VfxServerEffect effect = overlayEffects.get(position);
        final Context context = requireContext();
        if (!VfxUnlocker.isUnlocked(context, effect)) {
            pendingVfxTitle = effect.getTitle();
            lastOverlayIndex = position;
            // The touch side's committed index is copied so that a later replay of the touch
            // listener returns at once.
            lastTouchIndex = touchIndex;
            promptUnlock();
            // The locked title is still passed to vfxHelper.applyOverlay, while overlayIndex keeps
            // its previous value until the unlock is replayed.
            vfxHelper.applyOverlay(effect.getTitle());
            return;
        }
        String effectTitle = effect.getTitle();
        // Relative path vfx/overlay/<title>, built with the platform separator, that
        // VfxDownloader.isDownloaded checks.
        String filepath = "vfx" + File.separator + "overlay" + File.separator + effectTitle;
        // The none entry has no files, so it skips the download check.
        if (!effect.isNone() && !VfxDownloader.isDownloaded(context, filepath)) {
            lastOverlayIndex = position;
            lastTouchIndex = touchIndex;
            downloadVfxResources(context, effectTitle, "overlay");
            // Marks the item while its download runs; revertSelection later calls setSelected with
            // false for the same index.
            if (overlayAdapter != null) overlayAdapter.setSelected(position, true);
            return;
        }

        // Update UI
        for (int i = 0; i < overlayItems.size(); i++) {
            // Leaves exactly one item flagged as selected, the one at position.
            VfxItem item = overlayItems.get(i);
            boolean newSelected = i == position;
            if (newSelected != item.selected) {
                item.selected = newSelected;
            }
        }
        overlayAdapter.clearSelection();
        // On this path the index is set only after the unlock and download checks have passed.
        overlayIndex = position;
        // Render
        loadOverlayEffect(effect);
    };

    /**
     * Mirrors overlaySelectListener for touch effects, using vfx/touch paths and
     * vfxHelper.applyTouch, and may also show the swipe hint.
     */
    private final Consumer<Integer> touchSelectListener = position -> {
        if (position == touchIndex) {
            return;
        }
        position = (position < 0) ? 0 : position;
        position = (position >= touchEffects.size()) ? 0 : position;
        VfxServerEffect effect = touchEffects.get(position);
        final Context context = requireContext();
        if (!VfxUnlocker.isUnlocked(context, effect)) {
            pendingVfxTitle = effect.getTitle();
            lastTouchIndex = position;
            lastOverlayIndex = overlayIndex;
            promptUnlock();
            vfxHelper.applyTouch(effect.getTitle());
            return;
        }
        String effectTitle = effect.getTitle();
        String filepath = "vfx" + File.separator + "touch" + File.separator + effectTitle;
        if (!effect.isNone() && !VfxDownloader.isDownloaded(context, filepath)) {
            lastTouchIndex = position;
            lastOverlayIndex = overlayIndex;
            downloadVfxResources(context, effectTitle, "touch");
            if (touchAdapter != null) touchAdapter.setSelected(position, true);
            return;
        }

        for (int i = 0; i < touchItems.size(); i++) {
            VfxItem item = touchItems.get(i);
            boolean newSelected = i == position;
            if (newSelected != item.selected) {
                item.selected = newSelected;
            }
        }
        touchAdapter.clearSelection();
        touchIndex = position;

        // Render
        loadTouchEffect(effect);

        // Only a real touch effect offers the hint; position 0 is none, so there is nothing to
        // swipe for.
        if (position > 0) {
            showSwipeHintIfNeeded();
        }
    };

    /**
     * Any touch on the renderer ends a running hint early. This path does not set the shown
     * preference, so the hint can play again on a later touch-effect pick.
     */
    private final Consumer<MotionEvent> touchEventListener = e -> {
        if (swipeHintAnimation != null && swipeHintAnimation.isRunning()) {
            stopSwipeHint();
        }
    };

    /**
     * Error sink for the onResume subscriptions; errors are only logged.
     */
    private final Consumer<Throwable> throwableConsumer = throwable -> {
        Log.e(TAG, "throwableConsumer", throwable);
    };

    private final Consumer<VfxDownloadState> downloadStateConsumer = state -> {
        Log.d(TAG, "onReceiveVfxDownloadState - state.progress " + state.progress + " " + "state.success " + state.success);
        // Download states that arrive while the fragment is not resumed run no toast or
        // re-selection. A finished download still clears isDownloading and the item's mark.
        if (!getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
            if (!state.isProgressing()) {
                isDownloading = false;
                revertSelection();
            }
            return;
        }

        final Context context = getContext();
        // On error the in-progress mark is removed and isDownloading cleared, so picking the
        // effect again starts a new download.
        if (state.hasError()) {
            Toast.makeText(context, "Error downloading resources. Please try again.", Toast.LENGTH_LONG).show();
            isDownloading = false;
            revertSelection();
        }
        if (state.isComplete()) {
            isDownloading = false;
            // Replays both pending targets now that the files exist. Example: a download for
            // overlay index 2 left lastOverlayIndex at 2 and lastTouchIndex equal to touchIndex.
            // The overlay listener now commits and renders index 2, while the touch listener
            // returns at its equality check.
            revertSelection();
            overlaySelectListener.accept(lastOverlayIndex);
            touchSelectListener.accept(lastTouchIndex);
        }
        // Progress only refreshes lastProgressTime, at most once every 2500 ms; nothing else is
        // shown for it.
        if (state.isProgressing()) {
            if (state.progress > 0) {
                if (System.currentTimeMillis() - lastProgressTime > 2500) {
                    lastProgressTime = System.currentTimeMillis();
                }
            }
        }
    };

    /**
     * A positive answer in the unlock dialog requests an ad; the outcome arrives through
     * adStatusObserver.
     */
    private Consumer<SimpleDialog.Result> dialogResultConsumer = result -> {
        if (SimpleDialog.Result.BUTTON_POSITIVE.equals(result)) {
            adManager.loadAd();
        }
    };

    // ──── Factory ───────────────────────────────────────────────────────────────

    public static WallpaperPreviewFragment newInstance(String wallpaperPackageName) {
        // The package name travels in the arguments so it survives recreation;
        // getArgWallpaperPackageName reads it back.
        final Bundle bundle = new Bundle();
        bundle.putSerializable("arg_wallpaper_packagename", wallpaperPackageName);
        WallpaperPreviewFragment fragment = new WallpaperPreviewFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    // ──── Lifecycle ─────────────────────────────────────────────────────────────

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before the view exists; its init with the theme id follows in onViewCreated.
        vfxHelper = new VfxPreviewHelper(getContext());
        rewardsViewModel = ViewModelProviders.of(getActivity()).get(RewardsViewModel.class);
        configViewModel = new ViewModelProvider(getActivity()).get(PreviewConfigViewModel.class);
        adManager = rewardsViewModel.getAdManager();
        // These observers use the fragment itself as owner, so they stay registered across view
        // recreation, unlike the config observer, which is bound to the view lifecycle.
        adManager.getRewardLiveData().observe(this, rewardObserver);
        adManager.getAdStatusLiveData().observe(this, adStatusObserver);
        wallpaperPackageName = getArgWallpaperPackageName();
        // Derived once from the package name and passed to vfxHelper.init in onViewCreated.
        themeId = CommonUtils.getThemeId(wallpaperPackageName);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_wallpaper_preview, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Create the Libgdx preview fragment
        if (savedInstanceState == null) {
            // The renderer is created only on first creation; after recreation the child manager
            // restores it, touchEventStream stays null here, and onResume skips the touch
            // subscription.
            final LibgdxPreview libgdxFragment = createLibgdxPreviewFragment(wallpaperPackageName);
            if (libgdxFragment != null) {
                Log.d(TAG, "libgdxPreviewFragment created");
                touchEventStream = libgdxFragment.getTouchEventStream();
                final FragmentTransaction childFragmentTransaction = getChildFragmentManager().beginTransaction();
                // This tag must match the lookups in loadBackgroundParticle and loadTouchParticle.
                childFragmentTransaction.replace(R.id.wp_preview_renderer, libgdxFragment.fragment(), "LibgdxNestableFragment");
                childFragmentTransaction.commit();
            } else {
                Log.d(TAG, "libgdxPreviewFragment missing");
            }
        }

        bottomSheetView = view.findViewById(R.id.bottom_sheet_vfx_list);
        View bottomSheetShowButton = view.findViewById(R.id.bs_vfx_btn_show);
        View applyButton = view.findViewById(R.id.wp_preview_apply);
        View backButton = view.findViewById(R.id.wp_preview_back);
        notchArrowView = view.findViewById(R.id.bs_vfx_notch_arrow);
        swipeHintImage = view.findViewById(R.id.wp_preview_hint);
        swipeHintBackground = view.findViewById(R.id.wp_preview_hint_bg);
        // The dim background of the hint starts hidden; playSwipeHint shows it.
        swipeHintBackground.setVisibility(View.GONE);

        bottomSheetBehavior = BottomSheetBehavior.from(bottomSheetView);
        // The sheet opens expanded, so the first collapse turns the arrow down.
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        bottomSheetBehavior.addBottomSheetCallback(sheetCallback);

        bottomSheetShowButton.setOnClickListener(v -> toggleBottomSheet());
        applyButton.setOnClickListener(v -> applyWallpaper());
        backButton.setOnClickListener(v -> goBack());

        rotateArrowDown = new RotateAnimation(0, 180, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, .5f);
        rotateArrowDown.setDuration(100);
        rotateArrowDown.setFillAfter(true);

        rotateArrowUp = new RotateAnimation(180, 359, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, .5f);
        rotateArrowUp.setDuration(100);
        rotateArrowUp.setFillAfter(true);

        // The adapters must exist before the config observer is attached, because configObserver
        // calls setItems on them and onResume subscribes to their clicks.
        setupRecyclerViews(view);
        hideParticleViews(view);

        // Bound to the view lifecycle, so a late config does not reach views after onDestroyView.
        configViewModel.getConfigLiveData().observe(getViewLifecycleOwner(), configObserver);
        vfxHelper.init(themeId);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Click streams are subscribed again on every resume, and AutoDispose ends them at pause,
        // so picks are handled only while resumed.
        overlayAdapter.selectionClicks().as(AutoDispose.autoDisposable(scopeProvider)).subscribe(overlaySelectListener, throwableConsumer);
        touchAdapter.selectionClicks().as(AutoDispose.autoDisposable(scopeProvider)).subscribe(touchSelectListener, throwableConsumer);
        if (touchEventStream != null) {
            touchEventStream
                    .observeOn(AndroidSchedulers.mainThread())
                    .as(AutoDispose.autoDisposable(scopeProvider))
                    .subscribe(touchEventListener, throwableConsumer);
        }

        // Returning from the rewarded ad resumes the fragment; the flag is cleared first so the
        // unlock runs once per reward.
        if (rewardGranted) {
            rewardGranted = false;
            applyPendingVfx();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // The callback is removed with the view so it cannot start animations on a destroyed notch
        // arrow. A running download and the swipe hint's timer end with the view.
        bottomSheetBehavior.removeBottomSheetCallback(sheetCallback);
        if (pendingDisposable != null && !pendingDisposable.isDisposed()) {
            pendingDisposable.dispose();
            // isDownloading is cleared only when a live download was cut off, so the next view can
            // start one.
            isDownloading = false;
        }
        if (swipeHintAnimation != null && swipeHintAnimation.isRunning()) {
            stopSwipeHint();
        }
        super.onDestroyView();
    }

    // ──── Wallpaper Application ─────────────────────────────────────────────────

    private void applyWallpaper() {
        // The selection is saved before the titles are read, so the stored titles match those
        // applied.
        saveSelection();
        String bgName = "none";
        // Falls back to the title none when config never arrived or an index lies past the list
        // end.
        if (overlayEffects != null && overlayIndex < overlayEffects.size()) {
            bgName = overlayEffects.get(overlayIndex).getTitle();
        }
        String touchName = "none";
        if (touchEffects != null && touchIndex < touchEffects.size()) {
            touchName = touchEffects.get(touchIndex).getTitle();
        }

        vfxHelper.save(bgName, touchName);

        // The apply itself is handled by subscribers of OnApplyPackage.
        EventBus.getInstance().post(new OnApplyPackage(wallpaperPackageName));
    }

    // ──── Background & Touch Particle Rendering ─────────────────────────────────

    private void loadBackgroundParticle(ParticleConfig config) {
        // Runs the pending replace from onViewCreated so the renderer can be found by tag right
        // after creation; if the tagged fragment is not a LibgdxPreview, the config is dropped.
        getChildFragmentManager().executePendingTransactions();
        Fragment fragment = getChildFragmentManager().findFragmentByTag("LibgdxNestableFragment");
        if (fragment instanceof LibgdxPreview) {
            ((LibgdxPreview) fragment).loadBackgroundParticles(config);
        }
    }

    private void loadTouchParticle(ParticleConfig config) {
        getChildFragmentManager().executePendingTransactions();
        Fragment fragment = getChildFragmentManager().findFragmentByTag("LibgdxNestableFragment");
        if (fragment instanceof LibgdxPreview) {
            ((LibgdxPreview) fragment).loadTouchParticle(config);
        }
    }

    // ──── Libgdx Fragment Instantiation ────────────────────────────────────────

    private static LibgdxPreview createLibgdxPreviewFragment(String wallpaperPackageName) {
        // Returns null when the class is absent, cannot be instantiated, or is not both a Fragment
        // and a LibgdxPreview; the class is looked up by name at runtime.
        LibgdxPreview libgdxPreviewFragment = null;
        try {
            Class libgdxPreviewFragmentClass = Class.forName("com.privolor.livewallpaper.libgdx.LibgdxPreviewFragment");
            Object fragment = libgdxPreviewFragmentClass.newInstance();
            if (fragment instanceof Fragment) {
                Fragment f = (Fragment) fragment;
                final Bundle args = new Bundle();
                // Uses the same key as this fragment's own arguments.
                args.putString("arg_wallpaper_packagename", wallpaperPackageName);
                f.setArguments(args);
                if (fragment instanceof LibgdxPreview) {
                    libgdxPreviewFragment = (LibgdxPreview) fragment;
                }
            }
        } catch (ClassNotFoundException e) {
            Log.e(TAG, "createLibgdxPreviewFragment", e);
        } catch (IllegalAccessException e) {
            Log.e(TAG, "createLibgdxPreviewFragment", e);
        } catch (InstantiationException e) {
            Log.e(TAG, "createLibgdxPreviewFragment", e);
        } catch (Exception e) {
            // Other failures go to CrashReporter instead of the log; every path falls through to
            // return the result, which may be null.
            CrashReporter.logException(e);
        }
        return libgdxPreviewFragment;
    }

    // ──── Helpers ───────────────────────────────────────────────────────────────

    private void goBack() {
        // Delegates to the activity's back handling; does nothing when detached.
        ComponentActivity activity = getActivity();
        if (activity != null) {
            activity.onBackPressed();
        }
    }

    /**
     * Both lists scroll horizontally and start with the empty item lists; content arrives later
     * through setItems.
     */
    private void setupRecyclerViews(View root) {
        overlayList = root.findViewById(R.id.bs_vfx_overlay_list);
        touchList = root.findViewById(R.id.bs_vfx_touch_list);

        final Context context = getContext();
        LinearLayoutManager overlayLayoutManager = new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false);
        LinearLayoutManager touchLayoutManager = new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false);
        overlayList.setLayoutManager(overlayLayoutManager);
        touchList.setLayoutManager(touchLayoutManager);

        overlayAdapter = new VfxAdapter(context, overlayItems);
        touchAdapter = new VfxAdapter(context, touchItems);
        overlayList.setAdapter(overlayAdapter);
        touchList.setAdapter(touchAdapter);
    }

    /**
     * Hides these five views of the layout each time the view is created.
     */
    private void hideParticleViews(View root) {
        View nextOverlayView = root.findViewById(R.id.wp_preview_next_particle_bg);
        View nextTouchView = root.findViewById(R.id.wp_preview_next_particle_touch);
        View loadOverlayView = root.findViewById(R.id.wp_preview_load_bg_particle);
        View loadTouchView = root.findViewById(R.id.wp_preview_load_touch_particle);
        View deleteVfxDirView = root.findViewById(R.id.wp_preview_delete_vfx_dir);

        loadOverlayView.setVisibility(View.GONE);
        loadTouchView.setVisibility(View.GONE);
        nextOverlayView.setVisibility(View.GONE);
        nextTouchView.setVisibility(View.GONE);
        deleteVfxDirView.setVisibility(View.GONE);
    }

    /**
     * Returns an empty string when there are no arguments or the key is missing, so later path and
     * theme-id code gets a non-null name.
     */
    private String getArgWallpaperPackageName() {
        Bundle args = getArguments();
        if (args == null) {
            return "";
        }
        if (!args.containsKey("arg_wallpaper_packagename")) {
            return "";
        }
        return getArguments().getString("arg_wallpaper_packagename", "");
    }

    // ──── Effect list building ──────────────────────────────────────────────────

    private void buildEffectItems() {
        // Builds a fresh item per effect; the item's downloaded flag comes from
        // VfxUnlocker.isUnlocked, not from a disk check.
        final Context context = getContext();

        overlayItems = new ArrayList<>();
        // The counter starts at -1 and is incremented first, so it equals the effect's position in
        // the loop.
        int i = -1;
        for (VfxServerEffect effect : overlayEffects) {
            i++;
            VfxItem vfxItem = new VfxItem();
            vfxItem.selected = (overlayIndex == i);
            vfxItem.downloaded = VfxUnlocker.isUnlocked(context, effect);
            vfxItem.iconUrl = effect.getVfxIconUrl();
            vfxItem.isNone = effect.isNone();
            overlayItems.add(vfxItem);
        }

        touchItems = new ArrayList<>();
        int j = -1;
        for (VfxServerEffect effect : touchEffects) {
            j++;
            VfxItem touchItem = new VfxItem();
            touchItem.selected = (touchIndex == j);
            touchItem.downloaded = VfxUnlocker.isUnlocked(context, effect);
            touchItem.iconUrl = effect.getVfxIconUrl();
            touchItem.isNone = effect.isNone();
            touchItems.add(touchItem);
        }
    }

    // ──── VFX selection restore / save ──────────────────────────────────────────

    private void restoreSelectedIndices() {
        // Reads the saved titles from the package's folder under downloadedThemes and maps them
        // back to positions in the fresh lists; a side without a saved title keeps its current
        // index.
        String subdir = getDownloadedThemePath();
        VfxSelection sel = VfxSelection.load(subdir);
        if (sel.hasOverlay()) overlayIndex = VfxIndexMatcher.indexOf(overlayEffects, sel.overlayTitle);
        if (sel.hasTouch()) touchIndex = VfxIndexMatcher.indexOf(touchEffects, sel.touchTitle);
    }

    private void saveSelection() {
        // Nothing is saved until both lists exist; once config arrives, each list holds at least
        // the none entry.
        if (overlayEffects.isEmpty() || touchEffects.isEmpty()) return;
        VfxServerEffect overlay = overlayEffects.get(overlayIndex);
        VfxServerEffect touch = touchEffects.get(touchIndex);
        VfxSelection sel = new VfxSelection();
        sel.overlayTitle = overlay.getTitle();
        sel.touchTitle = touch.getTitle();
        sel.save(getDownloadedThemePath());
    }

    // ──── Bottom sheet toggle ───────────────────────────────────────────────────

    private void toggleBottomSheet() {
        // Any state other than expanded, such as collapsed or dragging, expands the sheet.
        boolean isExpanded = BottomSheetBehavior.STATE_EXPANDED == bottomSheetBehavior.getState();
        if (isExpanded) {
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        } else {
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        }
    }

    // ──── Swipe hint animation ──────────────────────────────────────────────────

    private void showSwipeHintIfNeeded() {
        // The preference is set only after a hint plays to its end, so the hint repeats until one
        // run completes.
        if (AppPrefs.isSwipeHintShown(getContext())) return;
        playSwipeHint();
    }

    private void playSwipeHint() {
        if (swipeHintAnimation != null && swipeHintAnimation.isRunning()) {
            // hint already playing
            return;
        }
        final Context context = getContext();
        // The cast below treats the background set here as an AnimationDrawable; when there is
        // none, the method returns without showing anything.
        HintHelper.showHint(context, swipeHintImage, "animation_swipe_hint");
        swipeHintAnimation = (AnimationDrawable) swipeHintImage.getBackground();
        if (swipeHintAnimation == null) return;

        swipeHintImage.setVisibility(View.VISIBLE);
        swipeHintBackground.setVisibility(View.VISIBLE);

        // The hint lasts five times the value from getDuration; for example, 600 ms gives a 3000
        // ms timer.
        int duration = AnimationDurationUtils.getDuration(swipeHintAnimation);
        duration *= 5;
        swipeHintAnimation.start();
        // The timer waits on the computation scheduler and finishes on the main thread, where the
        // views are hidden.
        swipeHintDisposable = Completable.complete()
                .delay(duration, TimeUnit.MILLISECONDS, Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(() -> {
                    stopSwipeHint();
                    AppPrefs.setSwipeHintShown(context, true);
                }, throwable -> {
                    Log.e(TAG, "playSwipeHintAnimation", throwable);
                    stopSwipeHint();
                });
    }

    private void stopSwipeHint() {
        // Precondition: swipeHintAnimation is non-null; every caller checks that first.
        swipeHintAnimation.stop();
        swipeHintImage.setVisibility(View.GONE);
        swipeHintBackground.setVisibility(View.GONE);
        // Cancels the pending timer when the stop came from a touch or from onDestroyView.
        if (swipeHintDisposable != null && !swipeHintDisposable.isDisposed()) {
            swipeHintDisposable.dispose();
        }
    }

    // ──── VFX effect loading ────────────────────────────────────────────────────

    private void loadOverlayEffect(VfxServerEffect effect) {
        // The none entry loads ParticleConfig.EMPTY instead of building a config from files.
        ParticleConfig particleConfig = ParticleConfig.EMPTY;
        if (!effect.isNone()) {
            particleConfig = VfxParticleFactory.create(requireContext(), effect.getTitle(), "overlay");
        }
        loadBackgroundParticle(particleConfig);
    }

    private void loadTouchEffect(VfxServerEffect effect) {
        ParticleConfig particleConfig = ParticleConfig.EMPTY;
        if (!effect.isNone()) {
            particleConfig = VfxParticleFactory.create(requireContext(), effect.getTitle(), "touch");
        }
        loadTouchParticle(particleConfig);
    }

    // ──── VFX download ────────────────────────────────────────────────────────

    private void downloadVfxResources(final Context context, String effectTitle, String kind) {
        // A second request while one runs is dropped, even though the caller has already stored
        // its target indices.
        if (isDownloading) return;
        isDownloading = true;
        pendingDisposable = VfxDownloader.download(context, effectTitle, kind)
                .subscribe(downloadStateConsumer, throwable -> Log.e(TAG, "downloadVfxResources", throwable));
    }

    /**
     * Calls setSelected with false at both pending indices, undoing the in-progress mark set by
     * the listeners.
     */
    private void revertSelection() {
        if (overlayAdapter != null) {
            overlayAdapter.setSelected(lastOverlayIndex, false);
        }
        if (touchAdapter != null) {
            touchAdapter.setSelected(lastTouchIndex, false);
        }
    }

    // ──── Dialogs & rewards ────────────────────────────────────────────────────

    private void promptUnlock() {
        showUnlockDialog();
    }

    private void showUnlockDialog() {
        // dialogResultConsumer receives the user's answer.
        UnlockWithVideoDialog dialog = UnlockWithVideoDialog.newInstance(R.string.vfx_watch_video_to_unlock, dialogResultConsumer);
        dialog.show(getChildFragmentManager(), "UnlockWithVideoDialog");
    }

    /**
     * Looked up by the tag used in showUnlockDialog; nothing happens if it was already dismissed.
     */
    private void closeUnlockDialog() {
        Fragment fragment = getChildFragmentManager().findFragmentByTag("UnlockWithVideoDialog");
        if (fragment instanceof UnlockWithVideoDialog) {
            ((UnlockWithVideoDialog) fragment).dismiss();
        }
    }

    private void showVideoUnavailableDialog() {
        SimpleDialog dialog = SimpleDialog.newInstance(R.layout.dialog_video_not_available, null);
        dialog.show(getChildFragmentManager(), "SimpleDialog");
    }

    private void applyPendingVfx() {
        // Nothing happens without a pending title.
        if (StringUtils.isNotEmpty(pendingVfxTitle)) {
            handleRewardedVideoCompleted(pendingVfxTitle);
            vfxHelper.unlock(pendingVfxTitle);
        }
    }

    private void handleRewardedVideoCompleted(String effectTitle) {
        // The unlock is stored first, so the replayed listeners pass their unlock check and go on
        // to download or render.
        VfxUnlocker.unlock(getContext(), effectTitle);
        // Index 0 is the none entry, so only positive pending indices are replayed; the try blocks
        // keep a failing overlay replay from skipping the touch one.
        if (lastOverlayIndex > 0) {
            overlayItems.get(lastOverlayIndex).downloaded = true;
            overlayAdapter.notifyItemChanged(lastOverlayIndex);
            try {
                overlaySelectListener.accept(lastOverlayIndex);
            } catch (Exception e) {
                Log.e(TAG, "onRewardedVideoCompleted", e);
            }
        }
        if (lastTouchIndex > 0) {
            touchItems.get(lastTouchIndex).downloaded = true;
            touchAdapter.notifyItemChanged(lastTouchIndex);
            try {
                touchSelectListener.accept(lastTouchIndex);
            } catch (Exception e) {
                Log.e(TAG, "onRewardedVideoCompleted", e);
            }
        }
    }

    private String getDownloadedThemePath() {
        // The same folder that restoreSelectedIndices reads and saveSelection writes: the
        // package's subfolder under downloadedThemes.
        File dirFile = AppDiskManagerBase.getAppsDir(getContext(), "downloadedThemes/");
        File subdir = new File(dirFile, wallpaperPackageName);
        return subdir.getAbsolutePath();
    }
}
