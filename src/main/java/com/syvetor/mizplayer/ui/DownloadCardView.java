/*
 * Card for one download task, showing title, status, info text, a progress bar, a thumbnail and a
 * popup button. Callers fill the public task fields and the listener before the card is bound.
 * setupInnerViewElements then looks up the views and copies those fields into them. After binding,
 * the setters update both the stored field and the visible view; before binding they change
 * nothing.
 */
package com.syvetor.mizplayer.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.syvetor.mizplayer.R;
import com.syvetor.mizplayer.component.ImageLoader;

import it.gmariotti.cardslib.library.internal.Card;

/**
 * Custom card view to display downloaded tasks
 *
 * @see it.gmariotti.cardslib.library.internal.Card
 */
public class DownloadCardView extends Card {

    /**
     * These view references are null until setupInnerViewElements runs, and the setters test them
     * to tell whether the card is bound.
     */
    TextView title;
    TextView status;
    TextView info;
    ProgressBar progress;

    ImageView thumb;
    public String taskTitle = "";
    public String taskInfo = "";
    public String taskStatus = "";
    /**
     * Passed unchanged to ProgressBar.setProgress, so it is read against that bar's maximum.
     */
    public int taskProgress = 0;

    /**
     * Forwarded as the last argument to ImageLoader.loadThumbnail together with thumbUri.
     */
    public String libType;
    public String thumbUri;



    ImageView popupButton;

    /**
     * Attached to the popup button at bind time, so reassigning it later does not affect a card
     * that is already bound.
     */
    public View.OnClickListener onClickListener;

    /**
     * Constructor with the default inner layout
     *
     * @param context
     */
    public DownloadCardView(Context context) {
        this(context, R.layout.download_item_inner_content);
    }

    /**
     * Constructor with a custom inner layout
     *
     * @param context
     * @param innerLayout
     */
    public DownloadCardView(Context context, int innerLayout) {
        super(context, innerLayout);
    }

    /**
     * Set the title
     *
     * @param title
     */
    public void setTitle(String title) {
        // Before binding, the value is not even stored, so callers must set the public field
        // instead.
        if (this.title != null) {
            this.taskTitle = title;
            this.title.setText(title);
        }
    }

    public void setStatus(String status) {
        if (this.status != null) {
            this.taskStatus = status;
            this.status.setText(status);
        }
    }

    public void setInfo(String info) {
        if (this.info != null) {
            this.taskInfo = info;
            this.info.setText(info);
        }
    }

    public void setProgress(int progress){
        if(this.progress!=null){
            this.taskProgress = progress;
            this.progress.setProgress(taskProgress);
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
        title = (TextView) view.findViewById(R.id.download_task_title);
        this.title.setText(taskTitle);

        //Retrieve status and set value
        status = (TextView) view.findViewById(R.id.download_task_status);
        this.status.setText(taskStatus);


        //Retrieve TextView and set value
        info = (TextView) view.findViewById(R.id.download_task_info);
        this.info.setText(taskInfo);

        //Retrieve progress bar and set value
        progress = (ProgressBar) view.findViewById(R.id.download_task_progress);


        // Lollipop and later tint the bar through a color state list, while older versions color
        // the progress drawable with SRC_IN. Failures are ignored, so the progress value below is
        // still applied.
        try{
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                progress.setProgressTintList(ColorStateList.valueOf(view.getResources().getColor(R.color.colorAccent)));
            } else {
                progress.getProgressDrawable().setColorFilter(view.getResources().getColor(R.color.colorAccent), PorterDuff.Mode.SRC_IN);
            }
        }catch (Exception e){

        }
        progress.setProgress(taskProgress);


        thumb = (ImageView) view.findViewById(R.id.download_thumbnail);
        // A drawable in the primary color is handed to the image loader together with thumbUri and
        // libType.
        ImageLoader.loadThumbnail(getContext(), thumbUri, thumb, new ColorDrawable(getContext().getResources().getColor(R.color.colorPrimary)),libType);

        popupButton = (ImageView) view.findViewById(R.id.download_popup_button);
        popupButton.setOnClickListener(onClickListener);

    }
}
