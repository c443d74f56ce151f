/*
 * Shows a horizontal carousel of keyboard themes with an apply/download button and an ad slot
 * beneath it. loadThemes builds the themes list from the stored config, a synthetic paired entry
 * first, then the config's carousel entries, and feeds it to the adapter in the same order.
 * Positions from the item-changed listener are therefore looked up directly in that list. Each
 * change of the centred item updates selectedTheme, the button text and the ad label, and calls
 * refreshAdSlot, which onResume also calls. For native ads, the ad and a palette from the selected
 * theme's preview are zipped, so the call-to-action button can be tinted to match the preview. The
 * button click applies the paired theme or starts a download of the chosen one.
 */
package com.privolor.keyboard.theme.supercolor.customization;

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
import com.squareup.picasso.Picasso;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;
import com.privolor.keyboard.data.ConfigResponse;
import com.privolor.keyboard.data.ThemeAttrib;
import com.privolor.keyboard.theme.EventBus;
import com.privolor.keyboard.theme.kittyloveanimatedkeyboard.R;
import com.privolor.keyboard.theme.supercolor.Main;
import com.privolor.keyboard.theme.supercolor.ads.AdRequest;
import com.privolor.keyboard.theme.supercolor.ads.AdResult;
import com.privolor.keyboard.theme.supercolor.ads.BannerAd;
import com.privolor.keyboard.theme.supercolor.ads.LoadedAdResult;
import com.privolor.keyboard.theme.supercolor.ads.NativeAdBuilder;
import com.privolor.keyboard.theme.supercolor.helper.image.BitmapTinter;
import com.privolor.keyboard.theme.supercolor.helper.image.PaletteLoader;
import com.privolor.keyboard.theme.supercolor.helper.ThemeIdGenerator;
import com.privolor.keyboard.theme.supercolor.AnalyticsTracker;
import com.privolor.keyboard.theme.supercolor.prefs.AppPrefs;
import com.privolor.keyboard.theme.supercolor.prefs.AssetPaths;
import com.privolor.keyboard.theme.supercolor.config.AdConfig;
import com.privolor.keyboard.theme.supercolor.carousel.CarouselItem;
import com.privolor.keyboard.theme.supercolor.carousel.CarouselViewModel;
import com.privolor.keyboard.theme.supercolor.carousel.ThemeCarouselAdapter;
import com.privolor.keyboard.theme.utils.ConnectivityUtils;
import com.privolor.keyboard.theme.utils.DimensionUtils;
import com.privolor.keyboard.theme.utils.StringUtils;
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

public class KeyboardsCarouselFragment extends Fragment {

    /**
     * Set inside the zip combiner before showAd runs, so styleCtaButton uses the palette from the
     * same refresh.
     */
    private Palette palette; // palette extracted from the selected theme preview

    private AppEventsLogger eventsLogger;
    private Kohii videoManager;
    private ThemeAttrib selectedTheme;
    private ThemeCarouselAdapter adapter;
    private CarouselViewModel viewModel; // use the parent activity lifecycle for ViewModel
    /**
     * Index-aligned with the adapter's items: carousel position n maps to themes.get(n).
     */
    private List<ThemeAttrib> themes = new ArrayList<>();

    private TextView downloadButton;
    private ViewGroup adContainer;
    private TextView adLabel;
    /**
     * Disposed in onPause.
     */
    private CompositeDisposable disposables = new CompositeDisposable();
    private DiscreteScrollView carousel;

    /**
     * Starts at -1 so the first callback, for position 0, is not skipped by the equality check in
     * the listener.
     */
    private int selectedPosition = -1; // item position selected in themes carousel
    private AdConfig adConfig; // controls which kind of ad is displayed

    private Observable<LoadedAdResult> getAdsObservable() {
        return viewModel.loadNativeAd(true);
    }

    // extracts a palette from the preview image of the selected theme
    private Single<Palette> loadPaletteSingle() {
        // The preview URL is read when this method runs, so the palette follows whichever theme is
        // selected at that moment.
        Picasso picasso = Picasso.get();
        PaletteLoader.BitmapLoaderBuilder loaderBuilder = PaletteLoader.builder();
        loaderBuilder.picasso(picasso);
        loaderBuilder.url(getPreviewUrl());
        // The bitmap is loaded first and the palette is computed on the scheduler passed to observeOn();
        // the green value is a tint colour passed to the palette generator.
        return Single.create(loaderBuilder.build()).observeOn(AndroidSchedulers.mainThread()).flatMap(bitmap -> BitmapTinter.generatePalette(bitmap, Color.parseColor("#42a847")));
    }

    // returns the preview of the selected item in the themes carousel or a generic placeholder if not available
    private String getPreviewUrl() {
        // Example: preview "a.png" yields the base URL followed by "images/a.png". A null theme or
        // an empty preview yields the resource name of wallpaper_thumb instead, which has the
        // "package:type/name" form rather than a URL.
        String url = null;
        if (null != selectedTheme) {
            url = selectedTheme.preview;
        }
        return StringUtils.isNotEmpty(url) ?
                AssetPaths.getBaseUrl(getContext()) + "images/" + url :
                getResources().getResourceName(R.drawable.wallpaper_thumb);
    }

    private void refreshAdSlot() {
        // Premium users get an emptied container set to INVISIBLE, which keeps its layout space,
        // rather than GONE.
        if (adConfig.premiumHidesAds && AppPrefs.isPremium(getContext())) {

            // skip ads display
            if (null != adContainer) {
                adContainer.removeAllViews();
                adContainer.setVisibility(View.INVISIBLE);
            }
        } else {
            // Only the first enabled kind is used, checked in this order: native, banner,
            // placeholder, fallback.
            if (adConfig.nativeAdEnabled) {

                // display a native ad
                Observable.zip(getAdsObservable(), loadPaletteSingle().toObservable(), (ad, palette) -> {
                    KeyboardsCarouselFragment.this.palette = palette;
                    return ad;
                })
                        .as(AutoDispose.autoDisposable(
                                AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_PAUSE)))
                        .subscribe(adResult -> KeyboardsCarouselFragment.this.showAd(adResult),
                                error -> Log.e("KeyboardCarousel", "loadAndDisplayAd", error));

            } else if (adConfig.bannerAdEnabled) {

                // The banner's view is placed in the container right after load() is called,
                // replacing any previous ad view.
                Context context = getContext();
                String adUnitId = getString(R.string.admob_banner_main);
                AdSize adSize = AdSize.BANNER;
                boolean offline = ConnectivityUtils.isOffline(context);
                boolean activityFinishing = ConnectivityUtils.isActivityFinishing(context);
                AdRequest.Builder requestBuilder = AdRequest.builder();
                requestBuilder.setPlacement("detail_kb");
                AdRequest adRequest = requestBuilder.build();
                BannerAd bannerAd = new BannerAd(context, adUnitId, adSize, "keyboard", offline, activityFinishing, adRequest);
                bannerAd.load();

                adContainer.setBackgroundColor(Color.TRANSPARENT);
                adContainer.removeAllViews();
                adContainer.addView(bannerAd.getAdView());
                adContainer.setVisibility(View.VISIBLE);

            } else if (adConfig.placeholderAdEnabled) {

                displayPlaceholderAd();

            } else if (adConfig.fallbackAdEnabled) {

                displayFallbackAd();
            }
        }
    }

    /**
     * A fresh list replaces the old one. If the config is empty, the list stays empty and the
     * adapter is not updated, so the listener's bounds check rejects every position.
     */
    private void loadThemes() {
        themes = new ArrayList<>();
        // add remote keyboards
        ConfigResponse config = ConfigResponse.load(getContext());

        if (!config.isEmpty()) {

            // add paired as first carousel item
            ThemeAttrib paired = new ThemeAttrib();
            paired.shortname = ThemeIdGenerator.getPairedThemeName();
            // The paired item's preview falls back to the config icon when the preview is null or
            // empty.
            paired.preview = config.preview == null || config.preview.isEmpty() ? config.icon : config.preview;
            paired.isPaired = true;
            themes.add(paired);

            // then add the carousel items from config
            if (config.kb_carousel != null && !config.kb_carousel.isEmpty()) {
                // A null or empty carousel list leaves the paired entry as the only item.
                themes.addAll(config.kb_carousel);
            }

            displayThemes(themes);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The ViewModel is keyed to the activity, so it outlives this fragment's view.
        viewModel = new ViewModelProvider(requireActivity()).get(CarouselViewModel.class);
        videoManager = Kohii.get(this);
        eventsLogger = AppEventsLogger.newLogger(getContext());
        adConfig = AdConfig.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout comes from the ad config and must contain every view id looked up in
        // onViewCreated.
        return inflater.inflate(adConfig.carouselLayout, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregistering here pairs with the registration in onResume, so this fragment receives
        // events only while it is resumed.
        EventBus.unregister(this);
        if (null != disposables) {
            disposables.dispose();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        EventBus.register(this);
        // Runs on every resume as well as on each item change, so ads are reloaded after returning
        // to the screen.
        refreshAdSlot();
        AnalyticsTracker.getInstance().logScreen("Keyboard Carousel");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // view is available only past this event

        adLabel = view.findViewById(R.id.ad_label);

        // adapter provides page holders for particular items in the carousel
        this.carousel = view.findViewById(R.id.carousel);
        adapter = new ThemeCarouselAdapter(getContext(), R.layout.item_videocarousel_keyboard, videoManager);

        this.carousel.setOrientation(DSVOrientation.HORIZONTAL);
        this.carousel.setOffscreenItems(2);
        this.carousel.setOverScrollEnabled(true);
        ScaleTransformer.Builder transformerBuilder = new ScaleTransformer.Builder();
        // The centred item is drawn at full size, and neighbouring items shrink toward 90% around
        // their centre.
        transformerBuilder.setMaxScale(1f);
        transformerBuilder.setMinScale(0.9f);
        transformerBuilder.setPivotX(Pivot.X.CENTER);
        transformerBuilder.setPivotY(Pivot.Y.CENTER);
        this.carousel.setItemTransformer(transformerBuilder.build());
        this.carousel.setAdapter(adapter);

        // react to the centered carousel item changing
        this.carousel.addOnItemChangedListener((viewHolder, position) -> {
            // The listener can report the same position again; returning early avoids reloading
            // the ad and logging a duplicate selection.
            if (selectedPosition == position) {
                return;
            }
            selectedPosition = position;
            // Guards against positions outside the themes list, for example while the list is
            // empty.
            if (position < themes.size()) {

                selectedTheme = themes.get(position);

                if (selectedTheme.isPaired) {

                    // downloadButton is assigned further down, before loadThemes fills the
                    // adapter.
                    downloadButton.setText(R.string.apply);

                    if (null != adLabel) {
                        adLabel.setVisibility(View.GONE);
                    }
                } else {

                    downloadButton.setText(R.string.download_theme);

                    if (null != adLabel) {
                        adLabel.setVisibility(View.VISIBLE);
                    }
                }

                refreshAdSlot();

                Bundle b = new Bundle();
                b.putString("kb", selectedTheme.shortname);
                eventsLogger.logEvent("Carousel_Item_Selected", b);
            }
        });

        adContainer = view.findViewById(R.id.wallpaper_native_ad_container);

        // Fallback ads reserve a minimum height of 120 dp in the container.
        if (adConfig.fallbackAdEnabled) {
            adContainer.setMinimumHeight((int) DimensionUtils.dpToPx(120, getContext()));
        }

        downloadButton = view.findViewById(R.id.wallpaper_download);
        downloadButton.setOnClickListener(applyClickListener);

        loadThemes();

        // Registered after the adapter is set, with the carousel as the container whose items the
        // video manager tracks.
        videoManager.register(this).addBucket(carousel);

        Bundle b = new Bundle();
        b.putString("Screen", "Customization");
        eventsLogger.logEvent("Show_Screen", b);
    }

    /**
     * One CarouselItem is built per theme in list order, keeping adapter positions equal to list
     * indices. A null or empty list leaves the adapter unchanged.
     */
    private void displayThemes(List<ThemeAttrib> themes) {
        if (null != themes && !themes.isEmpty()) {

            List<CarouselItem> resources = new ArrayList<>(themes.size());
            for (ThemeAttrib theme : themes) {
                CarouselItem item = CarouselItem.from(getContext(), theme);
                resources.add(item);
            }

            // carousel view gets resources from adapter for the items available for scroll
            adapter.setItems(resources);
        }
    }

    /**
     * Error results are dropped. Loaded results are cast and rendered as native ads. Any other
     * result is shown through its own show().
     */
    private void showAd(AdResult adResult) {
        Log.d("KeyboardCarousel", "displayNative");
        if (adResult.isError()) {
            Log.d("KeyboardCarousel", "displayNative - error. Skipping.");
            return;
        }
        if (adResult.isLoaded()) {
            LoadedAdResult loadedAdResult = (LoadedAdResult) adResult;
            showNativeAd(loadedAdResult.nativeAd);
        } else {
            adResult.show();
        }
    }

    private void showNativeAd(NativeAd nativeAd) {

        NativeAdBuilder builder = new NativeAdBuilder(getContext());
        // The view is built from the configured native layout and replaces whatever the container
        // held.
        View v = builder.build(nativeAd, adConfig.nativeAdLayout);

        adContainer.removeAllViews();
        adContainer.addView(v);
        adContainer.setVisibility(View.VISIBLE);

        // cta style
        styleCtaButton(v.findViewById(R.id.call_to_action));
    }

    @SuppressWarnings("deprecation")
    private void styleCtaButton(View ctaView) {
        if (null == ctaView) {
            return;
        }

        Context context = getContext();
        if (null == context) {
            return;
        }

        int color;
        Palette.Swatch extractedColorObject = null;
        if (null != palette) {
            // Swatches are tried in order vibrant, muted, dominant; the first non-null one gives the colour,
            // otherwise the resource default is used.
            extractedColorObject = palette.getVibrantSwatch();
            if (null == extractedColorObject) {
                extractedColorObject = palette.getMutedSwatch();
            }
            if (null == extractedColorObject) {
                extractedColorObject = palette.getDominantSwatch();
            }
        }
        // The colour resource is used when no palette was loaded or it has none of the three
        // swatches.
        if (null == extractedColorObject) {
            color = ContextCompat.getColor(context, R.color.detail_native_cta);
        } else {
            color = extractedColorObject.getRgb();
        }

        // A single state with an empty state set matches every view state, so the same rectangle
        // is drawn whether or not the button is pressed.
        StateListDrawable shape = new StateListDrawable();

        PaintDrawable rect = new PaintDrawable(color);
        if (adConfig.nativeAdLayout != R.layout.admob_native_small) {
            // no corners applied for admob small layout
            rect.setCornerRadius(DimensionUtils.dpToPx(30, context));
        }

        shape.addState(new int[]{}, rect);
        ctaView.setBackground(shape);
    }

    private void displayPlaceholderAd() {
    }

    private void displayFallbackAd() {
    }

    private final View.OnClickListener applyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            Bundle b = new Bundle();
            b.putString("label", "apply_kb");
            eventsLogger.logEvent("buttonClick", b);
            // The click is logged even when no theme is selected, because logging comes before
            // this check.
            if (null == selectedTheme) {
                return; // avoid NPE
            }

            // The paired theme is applied directly through the activity; any other theme is
            // downloaded by its shortname.
            if (selectedTheme.isPaired) {
                Main.applyTheme(getActivity(), selectedTheme.shortname);
            } else {
                Main.downloadTheme(getContext(), selectedTheme.shortname);
            }
        }
    };
}
