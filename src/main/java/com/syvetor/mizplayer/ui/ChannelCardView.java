package com.syvetor.mizplayer.ui;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvetor.mizplayer.R;
import com.syvetor.mizplayer.component.ImageLoader;

import it.gmariotti.cardslib.library.internal.Card;

/**
 * Custom card view to display channels
 *
 * @see it.gmariotti.cardslib.library.internal.Card
 */
public class ChannelCardView extends Card {

    /**
     * Bound only in setupInnerViewElements; until then it is null and the setters skip both the
     * field and the view.
     */
    TextView title;
    /**
     * Copied into the title view each time the inner view is set up, so assign it before the card
     * is shown.
     */
    public String channelTitle = "";

    TextView info;
    public String channelInfo = "";

    TextView key;
    public String channelKey = "";

    ImageView thumb;
    /**
     * Stays null unless set; the loader receives it as is and shows the primary-colour placeholder
     * meanwhile.
     */
    public String thumbUri;


    ImageView popupButton;


    /**
     * Constructor with the default inner layout
     *
     * @param context
     */
    public ChannelCardView(Context context) {
        this(context, R.layout.channel_item_inner_content);
    }

    /**
     * Constructor with a custom inner layout
     *
     * @param context
     * @param innerLayout
     */
    public ChannelCardView(Context context, int innerLayout) {
        super(context, innerLayout);
    }

    /**
     * Set the title
     *
     * @param title
     */
    public void setTitle(String title) {
        // Before the inner view exists this does nothing, not even store the value; assign
        // channelTitle directly in that case.
        if (this.title != null) {
            channelTitle = title;
            this.title.setText(title);
        }
    }

    public void setInfo(String info) {
        if (this.info != null) {
            channelInfo = info;
            this.info.setText(info);
        }
    }

    public void setKey(String key) {
        channelKey = key;
        if (this.key != null) {
            this.key.setText(key);
        }
    }


    /**
     * This method sets up the inner view
     *
     * @param parent
     * @param view
     */
    public void setupInnerViewElements(ViewGroup parent, View view) {

        //Retrieve title and set value
        title = (TextView) view.findViewById(R.id.channel_task_title);
        title.setText(channelTitle);


        info = (TextView) view.findViewById(R.id.channel_task_info);
        info.setText(channelInfo);


        //Retrieve thumbnail
        thumb = (ImageView) view.findViewById(R.id.channel_thumbnail);
        // Thumbnail is requested on every inner-view setup, so recycled rows reload their image.
        ImageLoader.loadThumbnail(getContext(), thumbUri, thumb, new ColorDrawable(getContext().getResources().getColor(R.color.colorPrimary)), "show");

    }
}
