/*
 * Shows one vertical row per key of the row map, each a title over its own horizontal poster list.
 * Rows are ordered by ascending key, worked out again on every bind, so keys need not be
 * contiguous. Tapping a poster saves its key in the object cache and builds a MediaItem from it.
 * It then tells the listener and opens the timeline screen against the default server address.
 */
package com.syvetor.mizplayer.browse;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.geniusgithub.mediaplayer.dlna.control.model.MediaItem;
import com.syvetor.mizplayer.MediaTimelineViewActivity;
import com.syvetor.mizplayer.R;
import com.syvetor.mizplayer.SyvetorApplication;
import com.syvetor.mizplayer.component.ImageLoader;
import com.syvetor.mizplayer.media.MediaObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.TreeSet;

/**
 * Home rows: each loaded category is a title over a horizontal list of posters.
 */
public class HorizontalRecyclerViewAdapter extends RecyclerView.Adapter<HorizontalRecyclerViewAdapter.RowHolder> {

    /**
     * Held by reference, not copied.
     */
    private final HashMap<Integer, ArrayList<MediaObject>> itemsByRow;
    private final HashMap<Integer, String> rowTitles;
    private final BrowseFragment.OnLoadListFragmentInteractionListener listener;

    public HorizontalRecyclerViewAdapter(HashMap<Integer, ArrayList<MediaObject>> itemsByRow, HashMap<Integer, String> rowTitles,
                                         HashMap<Integer, String> rowUrls, BrowseFragment.OnLoadListFragmentInteractionListener listener) {
        this.itemsByRow = itemsByRow;
        this.rowTitles = rowTitles;
        this.listener = listener;
    }

    @Override
    public RowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RowHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.home_row, parent, false));
    }

    @Override
    public void onBindViewHolder(RowHolder holder, int position) {
        // Sorts the keys on each bind, so position n maps to the n-th smallest key; for example,
        // keys {5, 2, 9} give rows 2, 5, 9 for positions 0, 1, 2.
        int row = new ArrayList<>(new TreeSet<>(itemsByRow.keySet())).get(position);
        holder.title.setText(rowTitles.get(row));
        // A new poster adapter per bind, so a recycled row shows the list of the row now bound.
        holder.list.setAdapter(new PosterAdapter(itemsByRow.get(row)));
    }

    @Override
    public int getItemCount() {
        return itemsByRow.size();
    }

    // Opens the details of a poster, as the Home poster does.
    private void open(Context context, MediaObject mediaObject) {
        // Strips "/children" so the key names the object itself; for example,
        // "/library/7/children" becomes "/library/7".
        String key = mediaObject.getKey().replace("/children", "");
        // Saved under "object_" plus the key, with the key as the value.
        SyvetorApplication.objectCacheManager.put("object_" + key, key);
        MediaItem item = new MediaItem();
        item.setStringid(key);
        item.setKey(key);
        item.setTitle(mediaObject.getTitle());
        item.setAlbumUri(mediaObject.getFanPoster());
        String type = mediaObject.getType();
        // Movies, episodes and tracks become playable "stream" items; every other type, including
        // null, becomes "dir".
        item.setObjectClass("movie".equals(type) || "episode".equals(type) || "track".equals(type) ? "stream" : "dir");
        // The year goes in the long description, or "" when absent.
        item.setLongDescription(mediaObject.getYear() != null ? mediaObject.getYear() : "");
        // The listener is told first, and the timeline opens whether or not one is set.
        if (listener != null) {
            listener.onListFragmentInteraction(item);
        }
        Intent intent = new Intent(context, MediaTimelineViewActivity.class);
        intent.putExtra("media_item", item);
        intent.putExtra("host", SyvetorApplication.getDefaultServerAddress(context));
        context.startActivity(intent);
    }

    static class RowHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final RecyclerView list;

        RowHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.home_row_title);
            list = (RecyclerView) view.findViewById(R.id.home_row_list);
            // Set once per holder, so each inner list scrolls horizontally.
            list.setLayoutManager(new LinearLayoutManager(view.getContext(), LinearLayoutManager.HORIZONTAL, false));
        }
    }

    static class PosterHolder extends RecyclerView.ViewHolder {
        final ImageView poster;
        final TextView title;

        PosterHolder(View view) {
            super(view);
            poster = (ImageView) view.findViewById(R.id.home_row_item_poster);
            title = (TextView) view.findViewById(R.id.home_row_item_title);
        }
    }

    private class PosterAdapter extends RecyclerView.Adapter<PosterHolder> {
        private final ArrayList<MediaObject> items;

        PosterAdapter(ArrayList<MediaObject> items) {
            this.items = items;
        }

        @Override
        public PosterHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new PosterHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.home_row_item, parent, false));
        }

        @Override
        public void onBindViewHolder(PosterHolder holder, int position) {
            final MediaObject mediaObject = items.get(position);
            final Context context = holder.itemView.getContext();
            holder.title.setText(mediaObject.getTitle());
            // Passes the media type so the loader can choose crop or fit; a primary-colour
            // drawable serves as both placeholder and error image.
            ImageLoader.loadThumbnail(context, mediaObject.getFanPoster(), holder.poster,
                    new ColorDrawable(context.getResources().getColor(R.color.colorPrimary)), mediaObject.getType());
            // Replaced on each bind, so the click opens the item now bound.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    open(context, mediaObject);
                }
            });
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }
}
