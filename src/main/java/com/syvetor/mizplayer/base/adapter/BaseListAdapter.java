/*
 * Adapter for Android list widgets in which each row view binds its own item through
 * ItemView.setData. getView reuses the recycled view when one is passed and otherwise asks the
 * subclass for a new row. It then binds the item and attaches a click handler that forwards to the
 * registered listener.
 */
package com.syvetor.mizplayer.base.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/** List adapter whose rows are views made by createView that show their item themselves. */
public abstract class BaseListAdapter<T, V extends View & BaseListAdapter.ItemView<T>> extends BaseAdapter {

    public interface ItemView<T> {
        void setData(T item);
    }

    public interface OnItemClickListener<T> {
        void onItemClick(T item, int position);
    }

    private final Context mContext;
    private List<T> mData;
    private OnItemClickListener<T> mListener;

    public BaseListAdapter(Context context, List<T> data) {
        mContext = context;
        mData = data;
    }

    public abstract V createView(Context context, int pos);

    public void setData(List<T> data) {
        mData = data;
    }

    public void setOnItemClickListener(OnItemClickListener<T> listener) {
        mListener = listener;
    }

    @Override
    public int getCount() {
        // mData must not be null. setData swaps the list reference without notifying the widget.
        return mData.size();
    }

    @Override
    public T getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    @SuppressWarnings("unchecked")
    public View getView(final int position, View convertView, ViewGroup parent) {
        // The cast assumes every recycled view was made by createView.
        V view = convertView != null ? (V) convertView : createView(mContext, position);
        final T item = mData.get(position);
        view.setData(item);
        // The listener is set again on every bind, so a recycled row reports its current item and
        // position. mListener is read at click time, so a listener set after binding still
        // receives clicks.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) mListener.onItemClick(item, position);
            }
        });
        return view;
    }
}
