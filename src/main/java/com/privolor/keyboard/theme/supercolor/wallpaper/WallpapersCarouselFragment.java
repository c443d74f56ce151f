/*
 * Shows live wallpapers from the stored remote config in a horizontal video carousel, keeps the
 * selected wallpaper in step with the carousel position, and labels one button either unlock or
 * apply. Under the carousel it shows one ad, chosen by the flags in AdConfig. A native ad is
 * loaded together with a palette taken from the selected wallpaper's preview image, and that
 * palette tints the ad's call-to-action button. The fragment is registered on the event bus only
 * between onResume and onPause. While registered, a dismissed download dialog for the selected
 * wallpaper sets the reward flag. Pressing the button either posts an apply event or opens the
 * download dialog, and a pending apply is recorded on the next resume.
 */
package com.privolor.keyboard.theme.supercolor.wallpaper;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.PaintDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ViewModelProvider;
import androidx.palette.graphics.Palette;

import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.formats.NativeAd;
import com.squareup.otto.Subscribe;
import com.squareup.picasso.Picasso;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;
import com.privolor.keyboard.data.ConfigResponse;
import com.privolor.keyboard.theme.EventBus;
import com.privolor.keyboard.theme.kittyloveanimatedkeyboard.R;
import com.privolor.keyboard.theme.supercolor.ads.AdRequest;
import com.privolor.keyboard.theme.supercolor.ads.AdResult;
import com.privolor.keyboard.theme.supercolor.ads.BannerAd;
import com.privolor.keyboard.theme.supercolor.ads.LoadedAdResult;
import com.privolor.keyboard.theme.supercolor.ads.NativeAdBuilder;
import com.privolor.keyboard.theme.supercolor.carousel.CarouselItem;
import com.privolor.keyboard.theme.supercolor.carousel.CarouselViewModel;
import com.privolor.keyboard.theme.supercolor.carousel.ThemeCarouselAdapter;
import com.privolor.keyboard.theme.supercolor.config.AdConfig;
import com.privolor.keyboard.theme.supercolor.helper.image.BitmapTinter;
import com.privolor.keyboard.theme.supercolor.helper.image.PaletteLoader;
import com.privolor.keyboard.theme.supercolor.prefs.AppPrefs;
import com.privolor.keyboard.theme.supercolor.prefs.AssetPaths;
import com.privolor.keyboard.theme.utils.CommonUtils;
import com.privolor.keyboard.theme.utils.ConnectivityUtils;
import com.privolor.keyboard.theme.utils.DimensionUtils;
import com.privolor.keyboard.theme.utils.StringUtils;
import com.privolor.livewallpaper.data.AppAttrib;
import com.privolor.livewallpaper.data.AppDiskManager;
import com.privolor.livewallpaper.events.DialogDissmisedEvent;
import com.privolor.livewallpaper.events.OnApplyPackage;
import com.yarolegovich.discretescrollview.DSVOrientation;
import com.yarolegovich.discretescrollview.DiscreteScrollView;
import com.yarolegovich.discretescrollview.transform.Pivot;
import com.yarolegovich.discretescrollview.transform.ScaleTransformer;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;
import java.util.List;

import kohii.v1.exoplayer.Kohii;

public class WallpapersCarouselFragment extends Fragment {

    private static final String TAG = "WallpapersCarousel";

    private DiscreteScrollView carouselView;
    private ThemeCarouselAdapter adapter;
    private TextView downloadButton;
    private ViewGroup adContainer;
    /**
     * Set only in the zip combiner inside refreshAd and read by applyButtonBackground; while it is
     * null, the call-to-action falls back to R.color.detail_native_cta.
     */
    private Palette palette;

    private CarouselViewModel viewModel;
    private Kohii kohii;
    private CompositeDisposable disposables = new CompositeDisposable();
    private AppEventsLogger analytics;

    /**
     * Kept in the same order as the adapter's items, so a carousel position indexes straight into
     * this list.
     */
    private List<AppAttrib> apps = new ArrayList<>();
    /**
     * Starts at -1 so the first item-changed callback, even for position 0, is never treated as a
     * repeat of the current selection.
     */
    private int selectedIndex = -1;
    private AppAttrib selectedApp;
    /**
     * Set by applyWallpaper and cleared on the next onResume, which is when
     * AppPrefs.markWallpaperApplied is recorded.
     */
    private boolean applyPending;

    /**
     * Read in onCreateView for the layout id, so it has to be assigned in onCreate, which the
     * fragment lifecycle runs first.
     */
    private AdConfig config;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The provider is scoped to the activity, so every fragment of that activity that asks for
        // CarouselViewModel gets the same instance.
        viewModel = new ViewModelProvider(requireActivity()).get(CarouselViewModel.class);
        kohii = Kohii.get(this);
        analytics = AppEventsLogger.newLogger(getContext());
        config = AdConfig.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        // The view is not attached to the parent here because the fragment manager attaches it.
        return inflater.inflate(config.carouselLayout, parent, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Subscribe
    public void onDownloadEvent(DialogDissmisedEvent e) {
        // A null event or an event with an empty package name is ignored, as is any event that
        // arrives before a wallpaper is selected.
        boolean ok = e != null && !StringUtils.isEmpty(e.packageName);
        if (!ok || selectedApp == null) return;

        // The package name is reduced to a short name and compared with the selected wallpaper, so
        // a dismissed dialog for any other wallpaper unlocks nothing.
        ok = CommonUtils.getShortName(e.packageName).equals(selectedApp.shortname);

        if (!ok) return;
        // The reward flag is one app-wide preference and is not stored per wallpaper.
        AppPrefs.setRewardUnlocked(getContext(), true);
        updateApplyButton();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with the register call in onResume, so bus events reach this fragment only while
        // it is resumed.
        EventBus.unregister(this);
        // cancel all registered subscriptions
        if (disposables != null) disposables.dispose();
    }

    @Override
    public void onResume() {
        super.onResume();
        EventBus.register(this);
        // The label is rebuilt on every resume because files may have been downloaded, or the
        // reward unlocked, while the fragment was paused.
        updateApplyButton();
        refreshAd();
        if (applyPending) {
            applyPending = false;
            AppPrefs.markWallpaperApplied(getContext());
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        carouselView = view.findViewById(R.id.carousel);
        adapter = new ThemeCarouselAdapter(getContext(), R.layout.item_videocarousel_theme, kohii);
        carouselView.setOrientation(DSVOrientation.HORIZONTAL);
        // Two items on each side stay laid out, so neighbouring previews are ready before they
        // scroll into view.
        carouselView.setOffscreenItems(2);
        carouselView.setOverScrollEnabled(true);
        // Scale down the side elements
        carouselView.setItemTransformer(new ScaleTransformer.Builder()
                .setMaxScale(1.0F)
                .setMinScale(0.8F)
                .setPivotX(Pivot.X.CENTER)
                .setPivotY(Pivot.Y.CENTER)
                .build()
        );

        carouselView.setAdapter(adapter);
        carouselView.addOnItemChangedListener((holder, position) -> {
            // The listener can report the same position again; the guard skips the button update,
            // the ad reload and the analytics event in that case.
            if (selectedIndex == position) return;
            selectedIndex = position;
            // The bounds check covers positions with no matching entry, for example when loadApps
            // found an empty config and left apps empty.
            if (apps.size() > position) {
                selectedApp = apps.get(position);
                updateApplyButton();
                refreshAd();

                Bundle bundle = new Bundle();
                bundle.putString("lw", selectedApp.shortname);
                analytics.logEvent("Carousel_Item_Selected", bundle);
            }
        });

        adContainer = view.findViewById(R.id.wallpaper_native_ad_container);
        if (config.fallbackAdEnabled) {
            // Keeps the ad slot at least 120 dp tall even while it holds no ad.
            adContainer.setMinimumHeight((int) DimensionUtils.dpToPx(120.0F, getContext()));
        }

        downloadButton = view.findViewById(R.id.wallpaper_download);
        downloadButton.setOnClickListener(downloadClickListener);
        // Runs after the adapter and the click listener are set, because bindCarouselItems fills
        // the adapter and scrolls the carousel.
        loadApps();

        //Kohii to play videos in this view
        kohii.register(this).addBucket(carouselView);

        Bundle bundle = new Bundle();
        bundle.putString("Screen", "set_wallpaper_carousel");
        analytics.logEvent("Show_Screen", bundle);
    }

    /**
     * Picks the button colour from the palette, trying the vibrant swatch, then muted, then
     * dominant, and uses the app's CTA colour when there is no palette or no swatch.
     */
    private void applyButtonBackground(View ctaView) {
        if (ctaView == null) return;
        Context context = getContext();
        if (context == null) return;

        Palette.Swatch swatch = null;
        if (palette != null) {
            swatch = palette.getVibrantSwatch();
            if (swatch == null) {
                swatch = palette.getMutedSwatch();
            }
            if (swatch == null) {
                swatch = palette.getDominantSwatch();
            }
        }
        int color = (swatch == null) ? ContextCompat.getColor(context, R.color.detail_native_cta) : swatch.getRgb();

        StateListDrawable drawableStates = new StateListDrawable();
        PaintDrawable paint = new PaintDrawable(color);
        // Every native layout except the small one gets 30 dp rounded corners; the small layout
        // keeps square corners.
        if (config.nativeAdLayout != R.layout.admob_native_small) {
            paint.setCornerRadius(DimensionUtils.dpToPx(30.0F, context));
        }
        // An empty state set matches every view state, so the same fill is shown whether or not
        // the button is pressed.
        drawableStates.addState(new int[]{}, paint);
        ctaView.setBackground(drawableStates);
    }

    /**
     * If the wallpaper's files are already on disk the button applies it at once; otherwise it
     * opens the download dialog for that package.
     */
    private final View.OnClickListener downloadClickListener = v -> {
        if (selectedApp == null) return;
        String lwName = selectedApp.shortname;
        // The package id is always the fixed prefix plus the short name, so a short name of "neon"
        // gives "com.privolor.livewallpaper.neon".
        String appId = "com.privolor.livewallpaper." + lwName;
        if (AppDiskManager.appResourcesExist(getContext(), appId, lwName)) {
            Log.d(TAG, "onDownloadClick - appResourcesExist");
            Bundle bundle = new Bundle();
            bundle.putString("label", "apply_default_lw");
            analytics.logEvent("buttonClick", bundle);
            applyWallpaper(appId);
        } else {
            Log.d(TAG, "onDownloadClick - appResourcesExist false");
            Bundle bundle = new Bundle();
            bundle.putString("label", "download_gallery_lw");
            bundle.putString("App_Name", lwName);
            analytics.logEvent("buttonClick", bundle);
            DownloadThemeDialogWithAd dialog = DownloadThemeDialogWithAd.newInstance(appId, false);
            dialog.show(getFragmentManager(), TAG);
        }
    };

    private Observable<LoadedAdResult> loadAdSource() {
        // The view model is always asked to load with a fallback.
        boolean withFallback = true;
        return viewModel.loadNativeAd(withFallback);
    }

    private Single<Palette> loadPreviewPalette() {
        // The preview URL is used only when the selected wallpaper has a preview path; otherwise
        // the bundled thumbnail is decoded.
        String assetPath = selectedApp != null ? selectedApp.preview_por : null;
        Picasso picasso = Picasso.get();
        PaletteLoader.BitmapLoaderBuilder builder = PaletteLoader.builder();
        builder.picasso(picasso);
        if (StringUtils.isNotEmpty(assetPath)) {
            builder.url(getPreviewPath());
        } else {
            builder.resource(R.drawable.wallpaper_thumb);
        }

        // The bitmap is loaded through Picasso and moved to the main thread before BitmapTinter
        // builds the palette with a fixed colour argument.
        return Single.create(builder.build())
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap(bitmap -> BitmapTinter.generatePalette(bitmap, Color.parseColor("#42a847")));
    }

    private String getPreviewPath() {
        String assetPath = (selectedApp != null) ? selectedApp.preview_por : null;
        if (StringUtils.isNotEmpty(assetPath)) {
            // The preview path is relative and is joined to the base URL with the images/ folder;
            // for example, a path of a.jpg becomes base + "images/a.jpg".
            assetPath = AssetPaths.getBaseUrl(getContext()) + "images/" + assetPath;
        } else {
            assetPath = getResources().getResourceName(R.drawable.wallpaper_thumb);
        }
        return assetPath;
    }

    private void refreshAd() {
        // Premium users get an empty slot when the config says premium hides ads; INVISIBLE rather
        // than GONE keeps the slot's space in the layout.
        if (AdConfig.getInstance().premiumHidesAds && AppPrefs.isPremium(getContext())) {
            if (adContainer != null) {
                adContainer.removeAllViews();
                adContainer.setVisibility(View.INVISIBLE);
            }
            return;
        }

        // Only the first enabled option runs, in this order: native, banner, placeholder,
        // fallback.
        if (config.nativeAdEnabled) {
            // Zip pairs the ad result with the palette, which is a single value, so the stream
            // emits at most once. The palette is stored before displayAd runs and tints the
            // button.
            Observable.zip(loadAdSource(),
                    loadPreviewPalette().toObservable(),
                    (adResult, palette) -> {
                        this.palette = palette;
                        return adResult;
                    })
                    .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(WallpapersCarouselFragment.this, Lifecycle.Event.ON_PAUSE)))
                    .subscribe(WallpapersCarouselFragment.this::displayAd, error -> {
                        Log.e(TAG, "loadAndDisplayAd", error);
                    });
        } else if (config.bannerAdEnabled) {
            Context context = getContext();
            String adUnitId = getString(R.string.admob_banner_main);
            AdSize adSize = AdSize.BANNER;
            boolean offline = ConnectivityUtils.isOffline(context);
            boolean activityFinishing = ConnectivityUtils.isActivityFinishing(context);
            AdRequest.Builder adRequestBuilder = AdRequest.builder();
            adRequestBuilder.setPlacement("detail_lw");
            AdRequest adRequest = adRequestBuilder.build();
            BannerAd bannerAd = new BannerAd(context, adUnitId, adSize, "wallpaper", offline, activityFinishing, adRequest);
            bannerAd.load();
            // Any earlier ad view is removed, so the slot holds exactly one banner.
            adContainer.setBackgroundColor(Color.TRANSPARENT);
            adContainer.removeAllViews();
            adContainer.addView(bannerAd.getAdView());
            adContainer.setVisibility(View.VISIBLE);
        } else if (config.placeholderAdEnabled) {
            showAdSlot();
        } else if (config.fallbackAdEnabled) {
            hideAdSlot();
        }
    }

    private void showAdSlot() {
    }

    private void hideAdSlot() {
    }

    private void displayAd(AdResult adResult) {
        Log.d(TAG, "displayNative");
        // An error is only logged. A loaded result is shown. A result that is neither loaded nor
        // still loading is skipped. While loading, nothing is done.
        if (adResult.isError()) {
            Log.d(TAG, "displayNative - error. Skipping.");
        } else if (adResult.isLoaded()) {
            // The cast depends on isLoaded being true only for a LoadedAdResult.
            LoadedAdResult loadedAdResult = (LoadedAdResult) adResult;
            displayNativeAd(loadedAdResult.nativeAd);
        } else if (!adResult.isLoading()) {
            adResult.skip();
        }
    }

    private void displayNativeAd(NativeAd nativeAd) {
        NativeAdBuilder nativeAdBuilder = new NativeAdBuilder(getContext());
        View adView = nativeAdBuilder.build(nativeAd, AdConfig.getInstance().nativeAdLayout);
        adContainer.removeAllViews();
        adContainer.addView(adView);
        adContainer.setVisibility(View.VISIBLE);
        View ctaView = adView.findViewById(R.id.call_to_action);
        // The call-to-action is tinted after the ad view is in the container, using the palette
        // stored by the zip combiner.
        applyButtonBackground(ctaView);
    }

    private void loadApps() {
        // A new list is made on each call, so loading again does not duplicate entries.
        apps = new ArrayList<>();
        Context context = getContext();
        ConfigResponse remoteConfig = ConfigResponse.load(context);
        // An empty config leaves the carousel empty and selectedApp null, so the button handlers
        // return early.
        if (!remoteConfig.isEmpty()) {
            if (remoteConfig.hasPairedLW()) {
                // The paired wallpaper, when present, comes first at index 0, ahead of the other
                // wallpapers.
                apps.add(remoteConfig.pairedLW);
            }
            if (remoteConfig.hasMoreLivewallpapers()) {
                apps.addAll(remoteConfig.more_lw);
            }
            bindCarouselItems(apps);
        }
    }

    private void bindCarouselItems(List<AppAttrib> apps) {
        if (apps == null || apps.isEmpty()) {
            return;
        }

        final List<CarouselItem> items = new ArrayList<>(apps.size());
        for (AppAttrib a : apps) {
            items.add(CarouselItem.from(getContext(), a));
        }
        // Items are built in the same order as apps, which the item-changed listener relies on
        // when it maps a position to an AppAttrib.
        adapter.setItems(items);

        // The carousel starts at the middle item: for five items this gives index 2, the middle
        // one; for four it gives 2 as well.
        int index = (int) Math.floor(items.size() / 2f);
        carouselView.scrollToPosition(index);
    }

    private void updateApplyButton() {
        if (selectedApp == null) return;
        final Context context = getContext();
        if (context == null) return;

        String lwName = selectedApp.shortname;
        String appId = "com.privolor.livewallpaper." + lwName;
        // The label becomes apply only when both checks pass; a wallpaper that is downloaded but
        // has no unlocked reward still shows unlock.
        boolean filesOnDisk = AppDiskManager.appResourcesExist(context, appId, lwName);
        boolean rewardUnlocked = AppPrefs.isRewardUnlocked(context);

        int stringRes = R.string.unlock;
        if (filesOnDisk && rewardUnlocked) {
            stringRes = R.string.apply;
        }
        downloadButton.setText(stringRes);
    }

    private void applyWallpaper(String appId) {
        Log.d(TAG, "applyWallpaper");
        // The flag is set before the event is posted, so the next onResume records the wallpaper
        // as applied.
        applyPending = true;
        EventBus.getInstance().post(OnApplyPackage.newBuilder().packageName(appId)
                .showPreviewScreen(true)
                .build());
    }

}
