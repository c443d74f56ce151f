/*
 * Shows one wallpaper's name and preview image. newInstance copies only shortname and preview_por
 * into the arguments; onViewCreated rebuilds a fresh AppAttrib from those two strings and passes
 * it through CarouselItem.from for the name and image URL, so no other AppAttrib field reaches the
 * screen.
 */
package com.privolor.keyboard.theme.supercolor.wallpaper;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.privolor.keyboard.theme.kittyloveanimatedkeyboard.R;
import com.privolor.keyboard.theme.supercolor.BaseFragment;
import com.privolor.keyboard.theme.supercolor.carousel.CarouselItem;
import com.privolor.livewallpaper.data.AppAttrib;
import com.squareup.picasso.Picasso;

/** A live wallpaper of the gallery: its preview image and name. */
public class WallpaperDetailFragment extends BaseFragment {

    public static WallpaperDetailFragment newInstance(AppAttrib wallpaper) {
        Bundle args = new Bundle();
        // Two plain strings in the Bundle let the fragment be restored without the AppAttrib
        // object.
        args.putString("arg_shortname", wallpaper.shortname);
        args.putString("arg_preview", wallpaper.preview_por);
        WallpaperDetailFragment fragment = new WallpaperDetailFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_wallpaper_detail;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Read back under the same two keys newInstance wrote.
        AppAttrib wallpaper = new AppAttrib();
        wallpaper.shortname = requireArguments().getString("arg_shortname");
        wallpaper.preview_por = requireArguments().getString("arg_preview");
        CarouselItem item = CarouselItem.from(requireContext(), wallpaper);
        ((TextView) view.findViewById(R.id.wallpaper_detail_name)).setText(item.name);
        // With no URL no image is requested, but the name is still set.
        if (item.imageUrl != null) {
            Picasso.get().load(item.imageUrl).placeholder(R.drawable.image_loading_placeholder)
                    .into((ImageView) view.findViewById(R.id.wallpaper_detail_image));
        }
    }
}
