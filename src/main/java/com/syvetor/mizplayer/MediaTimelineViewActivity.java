/*
 * Shows one media item passed in as a MediaItem extra, fetches its full details in the background,
 * and offers playback and download for a movie, episode or track with media parts, or a list of
 * its children otherwise. Loading runs as LoadMediaJob work that answers with LoadMediaEvent on
 * the main thread; an id not yet in the object cache is first resolved to a library key, then the
 * details are requested with this screen's view tag. Both buttons queue a PreparePlaybackJob, and
 * the PreparePlaybackEvent that answers either starts the player or a DownloadJob, or explains in
 * a dialog why not. The bus is listened to only between onStart and onStop, and mMediaObject, once
 * loaded, is what every action reads.
 */
package com.syvetor.mizplayer;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.birbit.android.jobqueue.Params;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.geniusgithub.mediaplayer.dlna.control.model.MediaItem;
import com.syvetor.mizplayer.api.plex.Media;
import com.syvetor.mizplayer.api.plex.Metadata;
import com.syvetor.mizplayer.api.plex.Stream;
import com.syvetor.mizplayer.events.LoadMediaEvent;
import com.syvetor.mizplayer.events.PreparePlaybackEvent;
import com.syvetor.mizplayer.jobs.DownloadJob;
import com.syvetor.mizplayer.jobs.LoadMediaJob;
import com.syvetor.mizplayer.jobs.PreparePlaybackJob;
import com.syvetor.mizplayer.media.MediaObject;
import com.syvetor.mizplayer.media.Subtitle;
import com.syvetor.mizplayer.player.PlayerActivity;
import com.syvetor.mizplayer.ui.ExpandableTextView;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MediaTimelineViewActivity extends AppCompatActivity {

    /**
     * Tag sent with the details request; onLoadMediaEvent accepts detail results only when they
     * carry it, so results meant for other screens are ignored.
     */
    private static final String VIEW_TYPE = "DETAILS";

    private MediaItem mediaItem;
    private String host;
    /**
     * Null until showDetails runs; startMediaAction ignores gate answers until then.
     */
    private MediaObject mMediaObject;

    private ImageView posterView;
    private TextView titleView, yearView, summaryView, statusView;
    private Button playButton, downloadButton;
    private ProgressBar progressBar;
    private LinearLayout childrenLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_media_timeline_view);
        posterView = (ImageView) findViewById(R.id.timeline_poster);
        titleView = (TextView) findViewById(R.id.timeline_title);
        yearView = (TextView) findViewById(R.id.timeline_year);
        summaryView = (TextView) findViewById(R.id.timeline_summary);
        statusView = (TextView) findViewById(R.id.timeline_status);
        playButton = (Button) findViewById(R.id.timeline_play_button);
        downloadButton = (Button) findViewById(R.id.timeline_download_button);
        progressBar = (ProgressBar) findViewById(R.id.timeline_progress);
        childrenLayout = (LinearLayout) findViewById(R.id.timeline_children);

        // The "media_item" extra is required; "host" is optional and falls back to the default
        // server address when missing or empty.
        mediaItem = (MediaItem) getIntent().getSerializableExtra("media_item");
        host = getIntent().getStringExtra("host");
        if (host == null || host.isEmpty()) {
            host = SyvetorApplication.getDefaultServerAddress(this);
        }
        titleView.setText(mediaItem.getTitle());
        // Until details arrive this shows the long description, which openChild fills with the
        // child's year.
        yearView.setText(mediaItem.getLongDescription());

        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                validateSession(PreparePlaybackEvent.PLAYBACK_ACTION);
            }
        });
        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                validateSession(PreparePlaybackEvent.DOWNLOAD_ACTION);
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The check keeps a repeated onStart from registering twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // Details load only while none are held, so returning from the player does not reload.
        // Events are not delivered while stopped, so an answer that arrives then is missed and
        // mMediaObject stays null, which makes the next onStart ask again.
        if (mMediaObject == null) {
            loadItem();
        }
    }

    @Override
    protected void onStop() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onStop();
    }

    // A known id maps to its library key in the cache; any other id is looked up by LoadMediaJob first.
    private void loadItem() {
        progressBar.setVisibility(View.VISIBLE);
        statusView.setVisibility(View.GONE);
        String id = mediaItem.getStringid();
        // A cached "object_" entry already holds the library key; openChild writes one for each
        // child it opens, so those screens skip the lookup step.
        if (SyvetorApplication.objectCacheManager.exists("object_" + id)) {
            loadDetails((String) SyvetorApplication.objectCacheManager.get("object_" + id, String.class));
        } else {
            // The lookup job answers with a LoadMediaEvent that has no view type, handled in
            // onLoadMediaEvent.
            SyvetorJobManager.getGeneralJobInstance(this).addJobInBackground(new LoadMediaJob(new Params(5000), id));
        }
    }

    private void loadDetails(String key) {
        // Directory items are requested as "dir" and anything else as "stream".
        String type = "dir".equals(mediaItem.getObjectClass()) ? "dir" : "stream";
        SyvetorJobManager.getGeneralJobInstance(this).addJobInBackground(new LoadMediaJob(new Params(5000), key, type, VIEW_TYPE, null));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoadMediaEvent(LoadMediaEvent event) {
        // An event without view type answers the id lookup: a key moves on to the details request,
        // no key shows the status text. Events tagged for this view carry the details, or show the
        // status text when empty; events tagged for other views fall through untouched.
        if (event.getViewType() == null) {
            if (event.getKey() != null) {
                loadDetails(event.getKey());
            } else {
                showStatus();
            }
        } else if (VIEW_TYPE.equals(event.getViewType())) {
            if (event.getMediaObject() == null) {
                showStatus();
            } else {
                showDetails(event.getMediaObject());
            }
        }
    }

    private void showStatus() {
        progressBar.setVisibility(View.GONE);
        statusView.setVisibility(View.VISIBLE);
    }

    private void showDetails(MediaObject mediaObject) {
        mMediaObject = mediaObject;
        progressBar.setVisibility(View.GONE);
        titleView.setText(mediaObject.getTitle());
        yearView.setText(mediaObject.getYear());
        if (mediaObject.getSummary() != null && !mediaObject.getSummary().isEmpty()) {
            summaryView.setText(mediaObject.getSummary());
            // The line count is only known after layout, so the check is posted to run once the
            // text is measured; summaries longer than four lines are collapsed behind a view-more
            // link. An empty or missing summary leaves the view as it was.
            summaryView.post(new Runnable() {
                @Override
                public void run() {
                    if (summaryView.getLineCount() > 4) {
                        ExpandableTextView.makeTextViewResizable(MediaTimelineViewActivity.this, summaryView, 4, getString(R.string.text_view_more), true);
                    }
                }
            });
        }
        loadPoster(mediaObject.getFanPoster());

        String type = mediaObject.getType();
        // Playback needs both a movie, episode or track type and at least one entry in the part
        // map; anything else gets no buttons and may list children instead.
        boolean playable = ("movie".equals(type) || "episode".equals(type) || "track".equals(type))
                && mediaObject.getMediaPartMap() != null && !mediaObject.getMediaPartMap().isEmpty();
        if (playable) {
            // The first part of the first media gives the item's size, which the gate job and the
            // space warning later read.
            mediaObject.setSize(firstMedia().Part.get(0).size);
        }
        playButton.setVisibility(playable ? View.VISIBLE : View.GONE);
        downloadButton.setVisibility(playable ? View.VISIBLE : View.GONE);

        // Old rows are cleared so a repeated details event does not duplicate the list; children
        // are listed only for items that are not playable.
        childrenLayout.removeAllViews();
        if (!playable && mediaObject.getMediaDirMap() != null) {
            for (final Metadata child : mediaObject.getMediaDirMap().values()) {
                TextView row = (TextView) getLayoutInflater().inflate(android.R.layout.simple_list_item_1, childrenLayout, false);
                row.setText(child.title);
                row.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        openChild(child);
                    }
                });
                childrenLayout.addView(row);
            }
        }
    }

    // The poster bytes are kept for the player's artwork.
    private void loadPoster(String url) {
        // The shared art entry is cleared first, so art from an earlier item does not linger when
        // this one has no poster or its load is still pending.
        SyvetorApplication.objectCacheManager.unset("object-player-art");
        if (url == null || url.isEmpty()) {
            return;
        }
        Glide.with(this).load(Uri.parse(url)).asBitmap().into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                posterView.setImageBitmap(resource);
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                // The bitmap is stored as JPEG at quality 90 under "object-player-art".
                resource.compress(Bitmap.CompressFormat.JPEG, 90, out);
                SyvetorApplication.objectCacheManager.put("object-player-art", out.toByteArray());
            }
        });
    }

    private void openChild(Metadata child) {
        // A key such as "/library/metadata/12/children" becomes "/library/metadata/12"; caching it
        // under "object_" plus that key lets the new screen's loadItem skip the lookup.
        String key = child.key.replace("/children", "");
        SyvetorApplication.objectCacheManager.put("object_" + key, key);
        MediaItem item = new MediaItem();
        item.setStringid(key);
        item.setKey(key);
        item.setTitle(child.title);
        // Playable child types are marked "stream" and the rest "dir", which decides what
        // loadDetails requests for the child.
        item.setObjectClass("episode".equals(child.type) || "movie".equals(child.type) || "track".equals(child.type) ? "stream" : "dir");
        item.setLongDescription(child.year != null ? child.year : "");

        // Each child opens a new instance of this activity with the same host.
        Intent intent = new Intent(this, MediaTimelineViewActivity.class);
        intent.putExtra("media_item", item);
        intent.putExtra("host", host);
        startActivity(intent);
    }

    /**
     * Both buttons show only for playable items, so mMediaObject and its size are set when this
     * runs. The single-instance id is shared with the download list's resume request, so the queue
     * holds at most one such waiting job, and the answer arrives in startMediaAction.
     */
    private void validateSession(int actionType) {
        SyvetorJobManager.getGeneralJobInstance(this).addJobInBackground(new PreparePlaybackJob(new Params(1000)
                .singleInstanceBy("PREPARE_PLAYBACK_JOB"), actionType, 0, mMediaObject.getSize()));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void startMediaAction(final PreparePlaybackEvent event) {
        // Gate answers that arrive before the details are loaded are ignored.
        if (mMediaObject == null) {
            return;
        }
        // Status 0 lets the requested action run; any other status is explained in a dialog
        // instead.
        if (event.getStatus() != 0) {
            showGateDialog(event);
        } else if (event.getActionType() == PreparePlaybackEvent.PLAYBACK_ACTION) {
            startPlayBack();
        } else if (event.getActionType() == PreparePlaybackEvent.DOWNLOAD_ACTION) {
            startDownload();
        }
    }

    private void showGateDialog(final PreparePlaybackEvent event) {
        int status = event.getStatus();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(true);
        builder.setTitle(R.string.text_pardon);
        DialogInterface.OnClickListener recharge = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Recharge opens the main activity with fragment=PAYMENT, which its
                // showFragmentExtra turns into the payment screen, either at creation or through
                // onNewIntent.
                Intent destIntent = new Intent(MediaTimelineViewActivity.this, MainNavigationActivity.class);
                destIntent.putExtra("fragment", "PAYMENT");
                startActivity(destIntent);
            }
        };
        if (status == 1) {
            builder.setMessage(R.string.text_max_sessions_reached);
        } else if (status == 2 || status == 3) {
            builder.setMessage(R.string.text_service_disabled);
        } else if (status == 5) {
            builder.setMessage(R.string.text_download_not_allowed);
        } else if (status == 4) {
            builder.setMessage(R.string.txt_no_card);
            builder.setPositiveButton(R.string.text_recharge, recharge);
            builder.setNegativeButton(R.string.pref_later, null);
        } else if (status == 7) {
            if (event.hasCredit()) {
                builder.setMessage(R.string.txt_requires_login_has_credit);
                builder.setPositiveButton(R.string.text_use_credit, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        useCachedCredit();
                    }
                });
            } else {
                builder.setMessage(R.string.txt_requires_login);
                builder.setPositiveButton(R.string.text_recharge, recharge);
            }
            // The event's meta string is opened as a URL, so the network-login button appears only
            // when one came with the event.
            if (event.getMeta() != null && !event.getMeta().isEmpty()) {
                builder.setNegativeButton(R.string.text_network_login, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(event.getMeta())));
                    }
                });
            }
            builder.setNeutralButton(R.string.pref_later, null);
        } else if (status == 6) {
            builder.setTitle(R.string.text_alert);
            // For status 6 the message includes the item's size in the same readable form the
            // download cards use.
            builder.setMessage(String.format(Locale.US, getString(R.string.text_download_insuffecient_space),
                    DownloadCardCursorAdapter.getReadableSize(mMediaObject.getSize())));
        } else {
            // Any status not handled above gets a generic error chosen by whether playback or
            // download was requested.
            builder.setMessage(event.getActionType() == PreparePlaybackEvent.PLAYBACK_ACTION
                    ? R.string.text_prepare_playback_error : R.string.text_prepare_download_error);
        }
        // Statuses 4 and 7 already set their own positive button, which a plain OK would replace;
        // every other status gets OK.
        if (status != 4 && status != 7) {
            builder.setPositiveButton(R.string.text_ok, null);
        }
        builder.create().show();
    }

    // Moves the cached card into the active one, as BrowseFragment does for a login-required network.
    private void useCachedCredit() {
        final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Copies the cached card's id, credit and type into the active card keys, defaulting to ""
        // and 0 when nothing is cached, and then clears the default account.
        sharedPreferences.edit()
                .putString(SyvetorApplication.getCardUUI(), sharedPreferences.getString(SyvetorApplication.getCachedCardUUI(), ""))
                .putInt(SyvetorApplication.getCardCredit(), sharedPreferences.getInt(SyvetorApplication.getCachedCardCredit(), 0))
                .putInt(SyvetorApplication.getCardType(), sharedPreferences.getInt(SyvetorApplication.getCachedCardType(), 0))
                .apply();
        SyvetorApplication.SERVER_INFO.setDefaultAccount("");
        // The prompt appears only when the preference was saved as false; if it was never saved
        // nothing is asked. Choosing yes stores true, so the prompt is not shown again.
        if (sharedPreferences.contains("pref_auto_use_credit") && !sharedPreferences.getBoolean("pref_auto_use_credit", false)) {
            new AlertDialog.Builder(this)
                    .setMessage(R.string.text_auto_use_credit)
                    .setPositiveButton(R.string.pref_yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            sharedPreferences.edit().putBoolean("pref_auto_use_credit", true).apply();
                        }
                    })
                    .setNegativeButton(R.string.pref_no, null)
                    .show();
        }
    }

    /**
     * Returns the first media in the part map's iteration order; it is reached only for playable
     * items, whose map is non-empty.
     */
    private Media firstMedia() {
        return mMediaObject.getMediaPartMap().values().iterator().next();
    }

    // Media URL with the access token, built as BrowseFragment builds it.
    private String buildMediaUrl() {
        // Part paths are shortened, so "/library/parts/55/file.mkv" becomes "/s/55/file.mkv".
        String path = firstMedia().Part.get(0).key.replace("library/parts", "s");
        // The access value is the MD5 of a fixed prefix, the rewritten path and this device's IP
        // address, encoded as URL-safe Base64 with the "=" padding removed.
        String access = "YOUR_ACCESS_SALT" + path + PlayerActivity.getIPAddress(true);
        access = new String(Base64.encode(Util.md5(access), Base64.URL_SAFE)).replace("=", "");
        return Util.buildURL(path, host, access, 0);
    }

    private HashMap<String, Subtitle> buildSubtitles() {
        HashMap<String, Subtitle> subtitleMap = new HashMap<>();
        // Without subtitle streams an empty map is returned, never null.
        if (mMediaObject.getSubtitleMap() == null) {
            return subtitleMap;
        }
        int i = 0;
        // Streams without a key are skipped and ids count only the kept ones, so of three streams
        // where the second has no key, the others get ids 0 and 1; names default to "sub.srt" when
        // no format is given.
        for (Stream s : mMediaObject.getSubtitleMap().values()) {
            if (s.key != null) {
                Subtitle subtitle = new Subtitle();
                String name = "sub." + (s.format != null ? s.format : "srt");
                subtitle.setName(name);
                subtitle.setLanguage(s.language != null ? s.language : getString(R.string.txt_unknown));
                subtitle.setURL(Util.buildURL(s.key, host, name, 1));
                subtitle.setStreamId(i++);
                subtitleMap.put(String.valueOf(subtitle.getStreamId()), subtitle);
            }
        }
        return subtitleMap;
    }

    private void startPlayBack() {
        String mediaPath = buildMediaUrl();

        // A one-item play list with every subtitle, starting from the beginning because RESUME is
        // 0.
        Intent intent = new Intent(this, PlayerActivity.class);
        intent.setData(Uri.parse(mediaPath));
        intent.putExtra("uri_list", new String[] {mediaPath});
        intent.putExtra("subtitle_list", buildSubtitles());
        intent.setAction("com.syvetor.mizplayer.player.action.VIEW_LIST");
        intent.putExtra("HOST", Uri.parse(mediaPath).getHost());
        intent.putExtra("KEY", mMediaObject.getKey());
        intent.putExtra("GUID", mMediaObject.getGuid());
        intent.putExtra("TYPE", mMediaObject.getType());
        intent.putExtra("TITLE", mMediaObject.getTitle());
        intent.putExtra("DURATION", mMediaObject.getDuration());
        intent.putExtra("INDEX", mMediaObject.getIndex());
        intent.putExtra("PARENT_INDEX", mMediaObject.getParentIndex());
        intent.putExtra("PARENT_KEY", mMediaObject.getParentKey());
        intent.putExtra("BITRATE_LIST", new Integer[] {firstMedia().bitrate});
        intent.putExtra("RESUME", 0L);
        startActivity(intent);
    }

    private void startDownload() {
        // The resolution is the first key of the same map firstMedia reads, so it names the media
        // whose part is downloaded.
        String resolution = mMediaObject.getMediaPartMap().keySet().iterator().next();
        String partKey = firstMedia().Part.get(0).key;
        // The extension is the text after the last dot, but only when that dot lies in the final
        // path segment: "/library/parts/55/file.mkv" gives "mkv", while "/library/parts/55/file"
        // falls back to "mp4".
        String extension = partKey.lastIndexOf('.') > partKey.lastIndexOf('/') ? partKey.substring(partKey.lastIndexOf('.') + 1) : "mp4";
        HashMap<String, Subtitle> subtitles = buildSubtitles();
        // Only the first subtitle, if there is one, goes along with the download.
        String sub = subtitles.isEmpty() ? null : subtitles.values().iterator().next().getURL();
        // The GUID's hash as text serves as single-instance id and tag, so the same item is not
        // queued twice while waiting; the shared group makes the queue run downloads one after
        // another.
        String key = String.valueOf(mMediaObject.getGuid().hashCode());
        SyvetorJobManager.getDownloadJobInstance(this).addJobInBackground(new DownloadJob(new Params(500)
                .setGroupId("DOWNLOAD_JOB")
                .singleInstanceBy(key)
                .addTags(key, "DOWNLOAD"),
                this, buildMediaUrl(), sub, resolution, mMediaObject, DownloadJob.ADD_DOWNLOAD, -1, extension));
    }
}
