/*
 * Turns each row of the download table into a card showing title, status, transferred size, speed
 * and progress, and gives each card a popup menu to play, resume or delete that download. Values
 * pushed in through the four set…Info methods sit in maps keyed by the row _id as text and are
 * consulted every time a card is built. The menu's actions leave the adapter in three ways:
 * playback starts PlayerActivity directly from the downloaded file, resume queues a
 * PreparePlaybackJob carrying the cursor position, and delete posts a DeleteDownloadEvent on the
 * EventBus.
 */
package com.syvetor.mizplayer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import com.birbit.android.jobqueue.Params;
import com.syvetor.mizplayer.events.DeleteDownloadEvent;
import com.syvetor.mizplayer.jobs.DownloadJob;
import com.syvetor.mizplayer.jobs.PreparePlaybackJob;
import com.syvetor.mizplayer.media.MediaObject;
import com.syvetor.mizplayer.media.Subtitle;
import com.syvetor.mizplayer.player.PlayerActivity;
import com.syvetor.mizplayer.ui.DownloadCardView;

import java.util.HashMap;
import java.util.Map;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardCursorAdapter;

import org.greenrobot.eventbus.EventBus;

/**
 * Download rows: one DownloadCardView per download_objects row; the live progress of the service
 * (keyed by the row _id) overrides the stored columns.
 */
public class DownloadCardCursorAdapter extends CardCursorAdapter {

    /**
     * Item ids for the card's popup menu; onMenuItemClick tells the actions apart by these, and
     * any item that is neither play nor resume is treated as delete.
     */
    private static final int MENU_PLAY = 1, MENU_RESUME = 2, MENU_DELETE = 3;

    /**
     * Last reported transfer speed in bits per second; a row without an entry shows no speed at
     * all.
     */
    private final Map<String, Long> bandwidthInfo = new HashMap<>();
    /**
     * Overrides for the status, cached-bytes and percent columns; once set, an entry wins over the
     * column on every later bind of that row until it is overwritten.
     */
    private final Map<String, Integer> statusInfo = new HashMap<>();
    private final Map<String, Long> cacheInfo = new HashMap<>();
    private final Map<String, Float> progressInfo = new HashMap<>();

    public DownloadCardCursorAdapter(Activity activity) {
        super(activity);
    }

    /**
     * Callers must use the key the cards read, String.valueOf of the row's _id, or the value is
     * never picked up.
     */
    public void setBandwidthInfo(String key, long bitsPerSecond) {
        bandwidthInfo.put(key, bitsPerSecond);
    }

    public void setStatusInfo(String key, int status) {
        statusInfo.put(key, status);
    }

    public void setCacheInfo(String key, long bytes) {
        cacheInfo.put(key, bytes);
    }

    public void setProgressInfo(String key, float percent) {
        progressInfo.put(key, percent);
    }

    /**
     * Delegates to DownloadJob so cards and downloads format sizes alike;
     * MediaTimelineViewActivity also uses it for its space warning.
     */
    public static String getReadableSize(long size) {
        return DownloadJob.getReadableSize(size);
    }

    /**
     * Builds a new card for the row the cursor is on. Every value the listeners need is copied
     * into a final local first, because the cursor moves on to other rows and the menu must act on
     * this row's data later.
     */
    @Override
    protected Card getCardFromCursor(Cursor cursor) {
        final Context context = mContext;
        // The cursor position is what a resume request carries back to the download screen.
        final int position = cursor.getPosition();
        final int id = cursor.getInt(cursor.getColumnIndex("_id"));
        final String url = cursor.getString(cursor.getColumnIndex("url"));
        final String sub = cursor.getString(cursor.getColumnIndex("sub"));
        final String extension = cursor.getString(cursor.getColumnIndex("extension"));
        final int storageIndex = cursor.getInt(cursor.getColumnIndex("storageIndex"));
        final MediaObject mediaObject = readMediaObject(cursor);
        String key = String.valueOf(id);

        // Each figure prefers the live map entry and falls back to the stored column.
        final int status = statusInfo.containsKey(key) ? statusInfo.get(key) : cursor.getInt(cursor.getColumnIndex("status"));
        final int progress = progressInfo.containsKey(key) ? progressInfo.get(key).intValue() : cursor.getInt(cursor.getColumnIndex("progress"));
        // Without a live byte count the amount is estimated from the percent: a 2,000,000,000-byte
        // file at progress 25 gives 2,000,000,000 * 25 / 100 = 500,000,000. Multiplying in long
        // before dividing avoids int overflow and avoids losing small sizes to an early division.
        long cached = cacheInfo.containsKey(key) ? cacheInfo.get(key) : mediaObject.getSize() * progress / 100;
        long bandwidth = bandwidthInfo.containsKey(key) ? bandwidthInfo.get(key) : 0;

        DownloadCardView card = new DownloadCardView(context);
        card.taskTitle = Util.formatMediaName(mediaObject.getTitle(), mediaObject.getYear());
        card.taskStatus = statusText(context, status);
        // The speed appears only while in progress with a positive bandwidth; dividing by 8 turns
        // bits into bytes, so 8,000,000 bits/s shows as the readable form of 1,000,000 bytes per
        // second.
        card.taskInfo = getReadableSize(cached) + " / " + getReadableSize(mediaObject.getSize())
                + (status == DownloadJob.DOWNLOAD_STATUS_IN_PROGRESS && bandwidth > 0 ? " - " + getReadableSize(bandwidth / 8) + "/s" : "");
        card.taskProgress = progress;
        card.thumbUri = mediaObject.getFanPoster();
        card.libType = mediaObject.getType();
        card.onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The menu is rebuilt on each click from the status captured at bind time: a
                // complete row offers play, an in-progress row offers only delete, and every other
                // status offers resume.
                PopupMenu popupMenu = new PopupMenu(context, view);
                Menu menu = popupMenu.getMenu();
                if (status == DownloadJob.DOWNLOAD_STATUS_COMPLETE) {
                    menu.add(Menu.NONE, MENU_PLAY, Menu.NONE, R.string.download_menu_play);
                } else if (status != DownloadJob.DOWNLOAD_STATUS_IN_PROGRESS) {
                    // A stopped transfer goes back to the queue, so queued rows resume too.
                    menu.add(Menu.NONE, MENU_RESUME, Menu.NONE, R.string.download_menu_resume);
                }
                menu.add(Menu.NONE, MENU_DELETE, Menu.NONE, R.string.download_menu_delete);
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        if (item.getItemId() == MENU_PLAY) {
                            // The stored progress and storage index travel to the player along
                            // with the file's URL.
                            playOffline(context, url, sub, extension, mediaObject, progress, storageIndex);
                        } else if (item.getItemId() == MENU_RESUME) {
                            // DownloadFragment answers the gate and restarts the row at this cursor position.
                            SyvetorJobManager.getGeneralJobInstance(context).addJobInBackground(new PreparePlaybackJob(new Params(1000)
                                    .singleInstanceBy("PREPARE_PLAYBACK_JOB"), 1, position, mediaObject.getSize()));
                        } else {
                            // Removal is left to whatever EventBus subscriber handles
                            // DeleteDownloadEvent; the adapter itself deletes nothing.
                            EventBus.getDefault().post(new DeleteDownloadEvent(id, url, sub, mediaObject));
                        }
                        // Returning true marks the click as consumed.
                        return true;
                    }
                });
                popupMenu.show();
            }
        };
        return card;
    }

    /**
     * Rebuilds a MediaObject from nine stored columns, all of which the row must have; any other
     * field on the object keeps its default.
     */
    private static MediaObject readMediaObject(Cursor cursor) {
        MediaObject mediaObject = new MediaObject();
        mediaObject.setTitle(cursor.getString(cursor.getColumnIndex("title")));
        mediaObject.setYear(cursor.getString(cursor.getColumnIndex("year")));
        mediaObject.setKey(cursor.getString(cursor.getColumnIndex("media_key")));
        mediaObject.setGuid(cursor.getString(cursor.getColumnIndex("guid")));
        mediaObject.setType(cursor.getString(cursor.getColumnIndex("type")));
        mediaObject.setDuration(cursor.getLong(cursor.getColumnIndex("duration")));
        mediaObject.setSize(cursor.getLong(cursor.getColumnIndex("size")));
        mediaObject.setBitrate(cursor.getInt(cursor.getColumnIndex("bitrate")));
        mediaObject.setFanPoster(cursor.getString(cursor.getColumnIndex("fanPoster")));
        return mediaObject;
    }

    /**
     * Maps a status code to its label; a code outside the six known ones yields an empty label
     * rather than failing.
     */
    private static String statusText(Context context, int status) {
        switch (status) {
            case DownloadJob.DOWNLOAD_STATUS_COMPLETE:
                return context.getString(R.string.download_status_complete);
            case DownloadJob.DOWNLOAD_STATUS_PREPARING:
                return context.getString(R.string.download_status_preparing);
            case DownloadJob.DOWNLOAD_STATUS_IN_PROGRESS:
                return context.getString(R.string.download_status_in_progress);
            case DownloadJob.DOWNLOAD_STATUS_PAUSED:
                return context.getString(R.string.download_status_paused);
            case DownloadJob.DOWNLOAD_STATUS_PENDING:
                return context.getString(R.string.download_status_pending);
            case DownloadJob.DOWNLOAD_STATUS_ERROR:
                return context.getString(R.string.download_status_error);
            default:
                return "";
        }
    }

    // Plays the row from the media cache it was downloaded into.
    private static void playOffline(Context context, String url, String sub, String extension, MediaObject mediaObject, int progress, int storageIndex) {
        // At most one subtitle is passed: the row's stored URL, keyed "0" with stream id 0 and
        // named after the URL's last path segment, with an unknown language because none is
        // stored.
        HashMap<String, Subtitle> subtitleMap = new HashMap<>();
        if (sub != null) {
            Subtitle subtitle = new Subtitle();
            subtitle.setName(Uri.parse(sub).getLastPathSegment());
            subtitle.setLanguage(context.getString(R.string.txt_unknown));
            subtitle.setURL(sub);
            subtitle.setStreamId(0);
            subtitleMap.put("0", subtitle);
        }
        // A one-item play list: the URI and extension arrays each hold just this file.
        Intent intent = new Intent(context, PlayerActivity.class);
        intent.setAction(PlayerActivity.ACTION_VIEW_LIST);
        intent.setData(Uri.parse(url));
        intent.putExtra(PlayerActivity.URI_LIST_EXTRA, new String[] {url});
        intent.putExtra(PlayerActivity.EXTENSION_LIST_EXTRA, new String[] {extension});
        intent.putExtra(PlayerActivity.SUBTITLE_LIST_EXTRA, subtitleMap);
        intent.putExtra("HOST", Uri.parse(url).getHost());
        // KEY is added only when present, while TYPE falls back to "movie" when the row has none.
        if (mediaObject.getKey() != null) {
            intent.putExtra("KEY", mediaObject.getKey());
        }
        intent.putExtra("GUID", mediaObject.getGuid());
        intent.putExtra("TYPE", mediaObject.getType() != null ? mediaObject.getType() : "movie");
        intent.putExtra("TITLE", mediaObject.getTitle());
        intent.putExtra("DURATION", mediaObject.getDuration());
        intent.putExtra("BITRATE_LIST", new Integer[] {mediaObject.getBitrate()});
        // These three extras set this launch apart from the online one in
        // MediaTimelineViewActivity, which sends RESUME and index extras instead.
        intent.putExtra("OFFLINE", true);
        intent.putExtra("PROGRESS", progress);
        intent.putExtra("STORAGE_INDEX", storageIndex);
        context.startActivity(intent);
    }
}
