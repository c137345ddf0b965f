/*
 * Adapts a list of MediaItem entries into ContentItemView rows through BaseListAdapter, and lets
 * the caller pause or resume ImageLoader requests for the adapter's context.
 */
package com.syvetor.mizplayer.browse.view;

import android.content.Context;

import com.geniusgithub.mediaplayer.dlna.control.model.MediaItem;
import com.syvetor.mizplayer.base.adapter.BaseListAdapter;
import com.syvetor.mizplayer.component.ImageLoader;

import java.util.List;

public class ContentAdapter extends BaseListAdapter<MediaItem, ContentItemView> {
    private Context mContext;
    private boolean mBusy = false;
    public ContentAdapter(Context context, List<MediaItem> list) {
        super(context, list);
        mContext = context;
        // Default drawable resources are loaded each time an adapter is built, before any row view
        // is created.
        ContentItemView.loadDefaultDrawable(context.getResources());
    }

    @Override
    public ContentItemView createView(Context context, int pos) {
        return new ContentItemView(context);
    }

    /**
     * Passing true pauses ImageLoader requests for the stored context; passing false resumes them.
     */
    public void setFlagBusy(boolean flagBusy){
        this.mBusy=flagBusy;
        if (mBusy){
            ImageLoader.pauseRequests(mContext);
        }else {
            ImageLoader.resumeRequests(mContext);
        }
    }
}
