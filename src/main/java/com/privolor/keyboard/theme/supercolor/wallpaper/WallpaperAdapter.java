/*
 * Binds a list of AppAttrib entries to rows that show a name and a preview picture, both derived
 * through CarouselItem.from, with Picasso loading the picture behind a placeholder. A click on a
 * row is passed, with the row's current adapter position, to a single optional listener set
 * through setOnItemClickListener.
 */
package com.privolor.keyboard.theme.supercolor.wallpaper;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.privolor.keyboard.theme.kittyloveanimatedkeyboard.R;
import com.privolor.keyboard.theme.supercolor.carousel.CarouselItem;
import com.privolor.livewallpaper.data.AppAttrib;
import com.squareup.picasso.Picasso;

import java.util.List;

/** The gallery's list of more live wallpapers: preview image and name. */
public class WallpaperAdapter extends RecyclerView.Adapter<WallpaperAdapter.Holder> {

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * Kept as given, not copied; the owner must call a notify method after changing it.
     */
    private final List<AppAttrib> wallpapers;
    private OnItemClickListener listener;

    public WallpaperAdapter(List<AppAttrib> wallpapers) {
        this.wallpapers = wallpapers;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Holder holder = new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_wallpaper, parent, false));
        // The listener is read at click time, so one set after rows exist still gets clicks;
        // getAdapterPosition gives NO_POSITION (-1) for a row being removed.
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) listener.onItemClick(v, holder.getAdapterPosition());
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        CarouselItem item = CarouselItem.from(holder.itemView.getContext(), wallpapers.get(position));
        holder.name.setText(item.name);
        // A null URL skips the load and leaves the ImageView as it was.
        if (item.imageUrl != null) {
            Picasso.get().load(item.imageUrl).placeholder(R.drawable.image_loading_placeholder).into(holder.image);
        }
    }

    @Override
    public int getItemCount() {
        return wallpapers.size();
    }

    /**
     * Holds the two views, looked up once per inflated row.
     */
    static class Holder extends RecyclerView.ViewHolder {
        final ImageView image;
        final TextView name;

        Holder(View view) {
            super(view);
            image = view.findViewById(R.id.wallpaper_item_image);
            name = view.findViewById(R.id.wallpaper_item_name);
        }
    }
}
