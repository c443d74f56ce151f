/*
 * Binds CarouselItems into pages inflated from the given layout. Each bind sets the name, shows
 * the preview image from the server or a built-in thumbnail, and hands the item's video URI to
 * Kohii, which plays it in the page's VideoView. The image stays over the video until the player
 * reports that rendering started, then it is hidden. setItems swaps the whole list and redraws
 * every page.
 */
package com.privolor.keyboard.theme.supercolor.carousel;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.privolor.keyboard.theme.kittyloveanimatedkeyboard.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import kohii.v1.exoplayer.Kohii;

/** Carousel pages: name, preview image, and the preview video that Kohii plays when centred. */
public class ThemeCarouselAdapter extends RecyclerView.Adapter<ThemeCarouselAdapter.Holder> {

    private final Context context;
    private final int itemLayout;
    private final Kohii kohii;
    private List<CarouselItem> items = new ArrayList<>();

    public ThemeCarouselAdapter(Context context, int itemLayout, Kohii kohii) {
        this.context = context;
        this.itemLayout = itemLayout;
        this.kohii = kohii;
    }

    /**
     * The list is kept by reference; changing it later without a notify call leaves the adapter
     * out of step with it.
     */
    public void setItems(List<CarouselItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(itemLayout, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        CarouselItem item = items.get(position);
        holder.name.setText(item.name);
        // Views are recycled, so an image hidden for an earlier item's video must be made visible
        // again before the new video starts.
        holder.image.setVisibility(View.VISIBLE);
        if (item.imageUrl != null) {
            // Picasso shows the loading placeholder until the image arrives, and cancels any
            // earlier load into the same recycled view.
            Picasso.get().load(item.imageUrl).placeholder(R.drawable.image_loading_placeholder).into(holder.image);
        } else {
            holder.image.setImageResource(R.drawable.wallpaper_thumb);
        }
        // the preview image covers the video until its first frame is drawn
        holder.video.setOnInfoListener((MediaPlayer mp, int what, int extra) -> {
            if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                holder.image.setVisibility(View.GONE);
            }
            // Returning false reports the info event as not handled here.
            return false;
        });
        kohii.setUp(item.videoUri).bind(holder.video);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView name;
        final ImageView image;
        final VideoView video;

        Holder(View view) {
            super(view);
            name = view.findViewById(R.id.carousel_item_name);
            image = view.findViewById(R.id.carousel_item_image);
            video = view.findViewById(R.id.carousel_item_video);
        }
    }
}
