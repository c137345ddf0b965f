/*
 * A content row inflates its layout into itself, binds its art and title views, and fills them
 * from a MediaItem. The placeholder is shared by all rows and stays null until loadDefaultDrawable
 * runs.
 */
package com.syvetor.mizplayer.browse.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.geniusgithub.mediaplayer.dlna.control.model.MediaItem;
import com.syvetor.mizplayer.R;
import com.syvetor.mizplayer.base.adapter.BaseListAdapter;
import com.syvetor.mizplayer.component.ImageLoader;

/** A content list row: the item's art and title. */
public class ContentItemView extends LinearLayout implements BaseListAdapter.ItemView<MediaItem> {
    /**
     * Shared by every row; built from the primary colour.
     */
    private static Drawable sDefaultDrawable;

    @BindView(R.id.imageView)
    ImageView mImageView;
    @BindView(R.id.tv_content)
    TextView mTVName;

    public interface onContentItemClickListener extends BaseListAdapter.OnItemClickListener<MediaItem> {
    }

    public static void loadDefaultDrawable(Resources res) {
        sDefaultDrawable = new ColorDrawable(res.getColor(R.color.colorPrimary));
    }

    public ContentItemView(Context context) {
        super(context);
        inflate(context, R.layout.content_item, this);
        ButterKnife.bind(this);
    }

    @Override
    public void setData(MediaItem item) {
        mTVName.setText(item.getTitle());
        // An empty album URI shows the placeholder without loading; the URI must not be null here.
        if (item.getAlbumUri().isEmpty()) {
            mImageView.setImageDrawable(sDefaultDrawable);
        } else {
            // An empty library type makes the loader crop the image to fill.
            ImageLoader.loadThumbnail(getContext(), item.getAlbumUri(), mImageView, sDefaultDrawable, "");
        }
    }
}
