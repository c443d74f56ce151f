/*
 * Shows a looping preview video of a live wallpaper, either the one paired in the loaded config or
 * the default, plus two buttons: one sets a static wallpaper, the other applies or downloads the
 * live wallpaper. It also shows a horizontal list of further wallpapers, each opening a detail
 * fragment, and a native ad taken from a view model scoped to the activity. onViewCreated reads
 * the config into fields, wires the views and starts observing the ad. onResume registers on the
 * event bus, restarts the video and refreshes the apply label, and onPause unregisters. While
 * registered, a dismissed download dialog for the paired package refreshes that label again.
 */
package com.privolor.keyboard.theme.supercolor.wallpaper;

import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.ads.formats.NativeAd;
import com.privolor.keyboard.data.ConfigResponse;
import com.privolor.keyboard.theme.EventBus;
import com.privolor.keyboard.theme.kittyloveanimatedkeyboard.R;
import com.privolor.keyboard.theme.supercolor.BaseFragment;
import com.privolor.keyboard.theme.supercolor.Main;
import com.privolor.keyboard.theme.supercolor.ads.NativeAdBuilder;
import com.privolor.keyboard.theme.supercolor.ads.AdsViewModel;
import com.privolor.keyboard.theme.supercolor.ads.AdResult;
import com.privolor.keyboard.theme.supercolor.ads.LoadedAdResult;
import com.privolor.keyboard.theme.supercolor.prefs.AssetPaths;
import com.privolor.keyboard.theme.utils.AppConstants;
import com.privolor.keyboard.theme.utils.StringUtils;
import com.privolor.keyboard.theme.utils.CommonUtils;
import com.privolor.livewallpaper.data.AppAttrib;
import com.privolor.livewallpaper.data.AppDiskManager;
import com.privolor.livewallpaper.events.DialogDissmisedEvent;
import com.privolor.livewallpaper.events.OnApplyPackage;
import com.privolor.livewallpaper.events.OpenMoreLiveWallpapersEvent;

import com.squareup.otto.Subscribe;

import java.util.List;

public class WallpaperGalleryFragment extends  BaseFragment {
    private static final String TAG = "WallpaperGallery";
    /**
     * Stays null when the device cannot play video, so onResume and onStop skip playback and the
     * loading, overlay and thumbnail fields stay null too.
     */
    private VideoView videoView;
    /**
     * Null unless the config holds a paired live wallpaper; callers test it with
     * StringUtils.isEmpty to choose the default-wallpaper path.
     */
    private String pairedShortName;
    /**
     * Must be set in onViewCreated before setUpVideoView, because getVideoUri reads it.
     */
    private String videoFileName;

    private ImageView thumbnailView;
    private View blackVideoOverlay;
    private View loadingView;
    private TextView applyLwButton;
    private ViewGroup nativeAdContainer;
    private NativeAdViewModel viewModel;
    private NativeAdBuilder adBuilder;
    private AppEventsLogger eventsLogger;
    /**
     * The same list instance is handed to the adapter, so a clicked adapter position indexes
     * straight into it.
     */
    private List<AppAttrib> moreWallpapers;
    private WallpaperAdapter adapter;
    private RecyclerView galleryList;

    private Uri getVideoUri() {
        // The base URL is joined with "videos/" and the file name, so a short name "abc" gives
        // base + "videos/abc.mp4".
        return Uri.parse(AssetPaths.getBaseUrl(getContext()) + "videos/" + videoFileName);
    }


    private void hideLoadingViews() {
        // These null checks are needed because the views are only looked up in setUpVideoView,
        // which is skipped when video cannot play.
        if(loadingView != null)
            loadingView.setVisibility(View.GONE);
        if(blackVideoOverlay != null)
            blackVideoOverlay.setVisibility(View.GONE);
    }

    private void hideThumbnail() {
        if (thumbnailView != null)
            thumbnailView.setVisibility(View.GONE);
    }

    private void hideVideoView(){
        if(videoView == null)
            return;

        videoView.setVisibility(View.GONE);
    }

    private void openMoreLiveWallpapers() {
        EventBus.getInstance().post(new OpenMoreLiveWallpapersEvent());
    }

    private void updateApplyButton() {
        // The package name is the fixed prefix plus the paired short name. The label reads "apply"
        // only when that package's resources are already on disk, and otherwise offers a download.
        // With no pairing it reads "apply" when the default live wallpaper is there to apply.
        String packageName = "com.privolor.livewallpaper." + pairedShortName;

        int textRes = (StringUtils.isEmpty(pairedShortName)
                ? Main.isAvailable(getContext(), AppConstants.DEFAULT_LIVE_WALLPAPER)
                : AppDiskManager.appResourcesExist(getContext(), packageName, pairedShortName))?
                R.string.apply
                :R.string.download_livewallpaper;

        // applyLwButton is assigned in onViewCreated, which runs before onResume, the first caller
        // here.
        applyLwButton.setText(textRes);
    }

    private void showLoadingViews(){
        if(loadingView != null)
            loadingView.setVisibility(View.VISIBLE);

        if(blackVideoOverlay != null)
            blackVideoOverlay.setVisibility(View.VISIBLE);
    }

    private void showThumbnail() {
        if (thumbnailView != null)
            thumbnailView.setVisibility(View.VISIBLE);
    }

    private void showVideoView(){
        if(videoView == null)
            return;

        videoView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call the fragment's onCreateOptionsMenu and onOptionsItemSelected are not
        // invoked.
        setHasOptionsMenu(true);
        eventsLogger = AppEventsLogger.newLogger(getContext());

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.wallpapers_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Subscribe
    public void  onDownloadEvent(DialogDissmisedEvent event) {
        if (event == null || StringUtils.isEmpty(event.packageName))
            return;

        String shortName = CommonUtils.getShortName(event.packageName);

        // shortName is the receiver of equals, so a null pairedShortName simply makes the
        // comparison false.
        if (shortName.equals(pairedShortName)) {
            updateApplyButton();
        }
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Any other item is left to the superclass, which decides the returned value.
        if (id != R.id.action_more) {
           return super.onOptionsItemSelected(item);
        }

        // Stores where the install flow was started, logs the dialog being shown, then asks the
        // bus to open the list of more live wallpapers.
        PreferenceManager.getDefaultSharedPreferences(getActivity())
                .edit().putString("install_lw_location", "set_wallpaper").apply();
        final Bundle dialogData = new Bundle();
        dialogData.putString("action", "Show");
        dialogData.putString("label", "set_wallpaper");
        eventsLogger.logEvent("install_wave_lw_dialog", dialogData);
        openMoreLiveWallpapers();

        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the register call in onResume, so the fragment receives bus events only while
        // it is resumed.
        EventBus.unregister(this);
    }

    @Override
    public void onResume() {

        super.onResume();
        Log.d(TAG, "onResume");
        EventBus.register(this);
        // The video may have been paused in onStop. The loading views cover it again until the
        // info listener sees rendering start and hides them.
        if(videoView != null){
            showVideoView();
            if(!videoView.isPlaying()){
                showLoadingViews();
                videoView.start();
            }
        }

        // The label is recomputed on each resume, since resources can be downloaded while the
        // fragment is away.
        updateApplyButton();
    }

    @Override
    public void onStop() {
        super.onStop();
        if(videoView != null){
            videoView.pause();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        nativeAdContainer = view.findViewById(R.id.native_ad_container);

        // This default file is used when the config is empty or has no pairing.
        videoFileName = "defaultlivewallpaper.mp4";
        ConfigResponse response = ConfigResponse.load(getActivity());
        // An empty config leaves pairedShortName and moreWallpapers null.
        if(!response.isEmpty()) {
            if (response.hasPairedLW()) {
                pairedShortName = response.pairedLW.shortname;
                videoFileName = response.pairedLW.shortname + ".mp4";
            }

            if (response.hasMoreLivewallpapers())
                moreWallpapers = response.more_lw;
        }

        if(CommonUtils.canPlayVideo(getActivity())){
            setUpVideoView(view);
        } else {
            ImageView img = view.findViewById(R.id.imgWallpaperThumb);
            img.setVisibility(View.VISIBLE);
            ((RelativeLayout)img.getParent()).setBackgroundColor(Color.TRANSPARENT);
        }

        Button btnApplySystemWallpaper = view.findViewById(R.id.fragment_wallpaper_apply_sw);
        btnApplySystemWallpaper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Bundle dialogData = new Bundle();
                dialogData.putString("option", "final");
                eventsLogger.logEvent("click_set_static_wallpaper", dialogData);

                Main.setStaticWallpaper(getContext());
            }
        });

        applyLwButton = view.findViewById(R.id.fragment_wallpaper_apply_lw);
        applyLwButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // With no pairing, the default live wallpaper is applied if it is available, and
                // otherwise the user is sent to the list of more live wallpapers.
                if(StringUtils.isEmpty(pairedShortName)) {
                    if(Main.isAvailable(getContext(), AppConstants.DEFAULT_LIVE_WALLPAPER)) {
                        final Bundle dialogData = new Bundle();
                        dialogData.putString("label", "apply_default_lw_no_pairing");
                        eventsLogger.logEvent("buttonClick", dialogData);
                        Main.applyDefaultLiveWallpaper(getContext());
                    } else {
                        openMoreLiveWallpapers();
                    }
                    return;
                }
                String packageName = "com.privolor.livewallpaper." + pairedShortName;
                // The outcome mirrors the label chosen in updateApplyButton. Present resources are
                // applied through an OnApplyPackage bus event. Missing ones open the download
                // dialog, whose dismissal later reaches onDownloadEvent.
                if (AppDiskManager.appResourcesExist(getContext(), packageName, pairedShortName)) {
                    Log.d(TAG, "resources for " + pairedShortName + " already exist. Skipping.");
                    final Bundle dialogData = new Bundle();
                    dialogData.putString("label", "apply_default_lw");
                    eventsLogger.logEvent("buttonClick", dialogData);
                    EventBus.getInstance().post(new OnApplyPackage(packageName));
                } else {
                    final Bundle dialogData = new Bundle();
                    dialogData.putString("label", "download_default_lw");
                    eventsLogger.logEvent("buttonClick", dialogData);
                    DownloadThemeDialogWithAd download = DownloadThemeDialogWithAd.newInstance(packageName, false);
                    download.show(getFragmentManager(), "WallpaperGallery");
                }
            }
        });


        // This must follow the config read above, because the list is built from moreWallpapers.
        setupThemesList(view);

        final Bundle conversionData = new Bundle();
        conversionData.putString("Screen", "set_wallpaper");
        eventsLogger.logEvent("Show_Screen", conversionData);

        if(getActivity() != null) {
            // The view model is scoped to the activity, so the ad it holds outlives this
            // fragment's view. The observer is bound to the fragment's lifecycle and is removed
            // when that lifecycle is destroyed.
            viewModel = ViewModelProviders.of(getActivity()).get(NativeAdViewModel.class);
            viewModel.getNativeAd().observe(this, nativeAdObserver);

            ViewModelProviders.of(getActivity()).get(AdsViewModel.class);
        }

        // LiveData delivers to an observer only once its lifecycle is started, which happens after
        // onViewCreated, so adBuilder is set before displayAdView can run.
        adBuilder = new NativeAdBuilder(getContext());
    }

    private void setupThemesList(View view) {
        // With no extra wallpapers, galleryList and adapter stay null.
        if(moreWallpapers == null || moreWallpapers.isEmpty()) {
            Log.d(TAG, "setupThemesList - missing more wallpapers. Skipping.");
            return;
        }

        galleryList = view.findViewById(R.id.wallpaper_gallery_list);
        // The list size does not depend on its contents, so the layout can skip remeasuring when
        // items change.
        galleryList.setHasFixedSize(true);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        galleryList.setLayoutManager(layoutManager);
        adapter = new WallpaperAdapter(moreWallpapers);
        adapter.setOnItemClickListener(itemClickListener);
        galleryList.setAdapter(adapter);
    }

    private final WallpaperAdapter.OnItemClickListener itemClickListener = new WallpaperAdapter.OnItemClickListener() {

        @Override
        public void onItemClick(View view, int position) {
            Log.d(TAG, "onItemClick - position " + position);
            // The position comes from the adapter built over moreWallpapers, so it is a valid
            // index into that list.
            WallpaperDetailFragment fragment = WallpaperDetailFragment.newInstance(
                    moreWallpapers.get(position));

            FragmentTransaction transaction = getFragmentManager().beginTransaction();

            // The detail fragment is added over the content container rather than replacing it,
            // and it goes on the back stack so Back returns to this gallery.
            transaction.add(R.id.activity_simple_content, fragment);
            transaction.addToBackStack(null);
            transaction.commit();
        }
    };

    private void setUpVideoView(View view) {
        videoView =  view.findViewById(R.id.keyboardVV);
        blackVideoOverlay = view.findViewById(R.id.step_2_hide_black_video);
        thumbnailView = view.findViewById(R.id.imgWallpaperThumb);
        loadingView = view.findViewById(R.id.loadingVideoView);

        float desiredVideoHeight = getResources().getDimension(R.dimen.lw_video_player_height);
        // Width follows from the rounded height. For a dimension of 200.4 px, height is 200 and
        // width is round(200 / 0.822) = round(243.3) = 243.
        float height = Math.round(desiredVideoHeight);
        int width = Math.round(height / 0.822f);
        Log.d(TAG, "setUpVideoView - desiredVideoHeight " + desiredVideoHeight +
                " computedWidth " + (height / 0.822f) + " width " + width +
        " height " + height);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, (int) height);
        // The fixed-size video is centred in its RelativeLayout parent.
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        videoView.setLayoutParams(layoutParams);

        Uri uri = getVideoUri();
        Log.d(TAG, "uri - " + uri);
        videoView.setVideoURI(uri);
        videoView.setZOrderOnTop(false);

        showVideoView();

        // Looping and the render-start handling are set up only once the player is prepared.
        videoView.setOnPreparedListener(preparedListener);

        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // On a playback error the video and loading views are hidden and the static
                // thumbnail is shown instead. Returning true marks the error as handled, so
                // VideoView shows no error dialog of its own.
                Log.d(TAG, "what: " + what + " extra: " + extra);

                hideVideoView();
                hideLoadingViews();
                showThumbnail();

                return true;
            }
        });

        // The thumbnail is hidden and the loading views shown until the info listener sees the
        // first video frame render.
        hideThumbnail();
        showLoadingViews();
    }

    private MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mp) {
            Log.d(TAG, "onPrepared");
            // Looping keeps the preview playing without a completion handler.
            mp.setLooping(true);

            mp.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                @Override
                public boolean onInfo(MediaPlayer mp, int what, int extra) {
                    Log.d(TAG, "onInfo what " + what + " extra " + extra);
                    // Only the first rendered frame removes the loading cover and the thumbnail.
                    // Every other info code returns false, so it is left unhandled.
                    if (MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START == what) {
                        hideLoadingViews();
                        hideThumbnail();
                        return true;
                    }
                    return false;
                }
            });
        }
    };

    @Override
    public int getLayoutId() {
        // Every view id looked up in onViewCreated and setUpVideoView must exist in this layout.
        return R.layout.fragment_wallpaper_gallery;
    }

    /**
     * callback to receive Native Ad from viewmodel
     * when Ad is loaded, populate an ad view and add it to the native ad container
     */
    private final Observer<AdResult> nativeAdObserver = new Observer<AdResult>() {
        @Override
        public void onChanged(AdResult adResult) {
            // Each new result from the view model is passed on, including loading and error
            // states, and displayNativeAd filters them.
            displayNativeAd(adResult);
        }
    };
    private void displayNativeAd(AdResult adResult) {

        Log.d(TAG, "displayNative");
        // Error and loading results are ignored. Only a loaded result is cast to LoadedAdResult
        // and shown.
        if (adResult.isError()) {
            Log.d(TAG, "displayNative - error. Skipping.");
        }else if (!adResult.isLoading()) {

            if (adResult.isLoaded()) {
                NativeAd nativeAd = ((LoadedAdResult) adResult).nativeAd;
                displayAdView(nativeAd);
            } else {
                adResult.isEmpty();
            }
        }
    }

    private void displayAdView(NativeAd nativeAd) {
        Log.d(TAG, "displayAd");
        View adView = adBuilder.buildAdView(nativeAd, R.layout.admob_wallpaper_native_content, R.layout.admob_wallpaper_native_app_install);

        // Clearing the container first makes a newly loaded ad replace the previous one rather
        // than stack below it.
        nativeAdContainer.removeAllViews();
        nativeAdContainer.addView(adView);
    }
}
