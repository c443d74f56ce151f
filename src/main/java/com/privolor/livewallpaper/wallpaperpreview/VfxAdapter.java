/*
 * Shows a list of VfxItem as icons, with a selection mark, a lock while not downloaded, and a
 * progress view for positions in the pending set. Clicks are not handled here: each pushes the
 * row's adapter position into a PublishSubject that callers reach through selectionClicks. The
 * pending set is keyed by position and is cleared, with a full redraw, by both clearSelection and
 * setItems.
 */
package com.privolor.livewallpaper.wallpaperpreview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.privolor.keyboard.theme.kittyloveanimatedkeyboard.R;
import com.squareup.picasso.Picasso;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

/**
 * Effects of one kind: icon, selection mark, lock mark. setSelected marks an item whose download
 * runs; clearSelection drops those marks and redraws the items' own selection.
 */
public class VfxAdapter extends RecyclerView.Adapter<VfxAdapter.Holder> {

    private final Context context;
    /**
     * Delivers only clicks made after a subscriber joins; it only ever receives onNext, so it
     * never completes.
     */
    private final PublishSubject<Integer> clicks = PublishSubject.create();
    /**
     * Holds positions, not items, so it must be cleared whenever the list changes, or the marks
     * would land on other items.
     */
    private final Set<Integer> pending = new HashSet<>();
    private List<VfxItem> items;

    public VfxAdapter(Context context, List<VfxItem> items) {
        this.context = context;
        this.items = items;
    }

    /**
     * Takes the list as given and drops every pending mark.
     */
    public void setItems(List<VfxItem> items) {
        this.items = items;
        clearSelection();
    }

    public void setSelected(int position, boolean selected) {
        if (selected) pending.add(position);
        else pending.remove(position);
        // Rebinds only that row.
        notifyItemChanged(position);
    }

    public void clearSelection() {
        pending.clear();
        notifyDataSetChanged();
    }

    public Observable<Integer> selectionClicks() {
        return clicks;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Holder holder = new Holder(LayoutInflater.from(context).inflate(R.layout.item_vfx, parent, false));
        // The position is NO_POSITION (-1) when the row is clicked while being removed.
        holder.itemView.setOnClickListener(v -> clicks.onNext(holder.getAdapterPosition()));
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        VfxItem item = items.get(position);
        // A none item shows its own view in place of the icon, and no image is requested for it.
        holder.none.setVisibility(item.isNone ? View.VISIBLE : View.GONE);
        holder.icon.setVisibility(item.isNone ? View.GONE : View.VISIBLE);
        if (!item.isNone) Picasso.get().load(item.iconUrl).placeholder(R.drawable.image_loading_placeholder).into(holder.icon);
        // INVISIBLE rather than GONE keeps the row's layout the same whether or not it is
        // selected.
        holder.selected.setVisibility(item.selected ? View.VISIBLE : View.INVISIBLE);
        // The lock follows downloaded alone, whatever the item's other flags are.
        holder.lock.setVisibility(item.downloaded ? View.GONE : View.VISIBLE);
        // Follows the pending set, independently of item.selected.
        holder.progress.setVisibility(pending.contains(position) ? View.VISIBLE : View.GONE);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final View none;
        final View selected;
        final View lock;
        final View progress;

        Holder(View view) {
            super(view);
            icon = view.findViewById(R.id.vfx_icon);
            none = view.findViewById(R.id.vfx_none);
            selected = view.findViewById(R.id.vfx_selected);
            lock = view.findViewById(R.id.vfx_lock);
            progress = view.findViewById(R.id.vfx_progress);
        }
    }
}
