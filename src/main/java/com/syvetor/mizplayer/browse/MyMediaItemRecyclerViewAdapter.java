/*
 * Binds a MediaItem list to rows of media_list_item, with the title and bracketed year on top and
 * the prepared subtitle below. When a listener was supplied, a row click stores the item's key in
 * the shared object cache and notifies the listener. It then opens MediaTimelineViewActivity for
 * the item on the current device's host.
 */
package com.syvetor.mizplayer.browse;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.geniusgithub.mediaplayer.dlna.control.model.MediaItem;
import com.syvetor.mizplayer.MediaTimelineViewActivity;
import com.syvetor.mizplayer.SyvetorApplication;
import com.syvetor.mizplayer.R;

import java.util.List;

/**
 * {@link RecyclerView.Adapter} that can display a {@link MediaItem} and makes a call to the
 * specified {@link MediaItemFragment.OnListFragmentInteractionListener}.
 */
public class MyMediaItemRecyclerViewAdapter extends RecyclerView.Adapter<MyMediaItemRecyclerViewAdapter.ViewHolder> {

    /**
     * The list is held by reference, not copied, so changes to it need a notify call on this
     * adapter.
     */
    private final List<MediaItem> mValues;
    private final MediaItemFragment.OnListFragmentInteractionListener mListener;

    public MyMediaItemRecyclerViewAdapter(List<MediaItem> items, MediaItemFragment.OnListFragmentInteractionListener listener) {
        mValues = items;
        mListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.media_list_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        holder.mItem = mValues.get(position);

        // title and longDescription must be non-null. For example, title "Up" with longDescription
        // "2009" shows "Up (2009)", while an empty description leaves "Up " with a trailing space.
        String desc = mValues.get(position).longDescription.length() > 0 ? "(" + mValues.get(position).longDescription + ")" : "";
        String title = mValues.get(position).title + " " + desc;


        holder.mTitleView.setText(title);
        holder.mContentView.setText(mValues.get(position).res);

        // holder.mItem is read at click time, so a recycled holder opens the item it currently
        // shows.
        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Without a listener, clicks do nothing: no caching and no timeline screen.
                if (null != mListener) {
                    // Notify the active callbacks interface (the activity, if the
                    // fragment is attached to one) that an item has been selected.


                    SyvetorApplication.objectCacheManager.put("object_" + holder.mItem.getStringid(), holder.mItem.getKey());
                    mListener.onListFragmentInteraction(holder.mItem);

                    // Any failure while building or starting the intent, including reading the
                    // host of a null current device, is printed and dropped after the listener was
                    // already notified.
                    try {
                        Intent intent = new Intent();
                        intent.setClass(v.getContext(), MediaTimelineViewActivity.class);
                        intent.putExtra("media_item", holder.mItem);
                        intent.putExtra("host", SyvetorApplication.CURRENT_DEVICE.getHost());
                        v.getContext().startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final TextView mTitleView;
        public final TextView mContentView;
        public MediaItem mItem;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            mTitleView = (TextView) view.findViewById(R.id.item_title);
            mContentView = (TextView) view.findViewById(R.id.item_sub_title);

            // These padding values are in pixels, so the spacing changes with screen density.
            mTitleView.setPaddingRelative(3, 10, 0, 0);
            mContentView.setPaddingRelative(3, 5, 0, 10);
        }

        @Override
        public String toString() {
            return super.toString() + " '" + mContentView.getText() + "'";
        }
    }
}
