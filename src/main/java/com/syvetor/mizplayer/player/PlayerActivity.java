/*
 * Plays one or more media URIs with ExoPlayer in a full-screen activity, can hand playback to a
 * Cast receiver, and reports playback progress and credit status to a remote host over HTTPS.
 * initializePlayer copies intent extras into fields and builds the player, track selector, load
 * control and notification manager. It then assembles readyMediaSource, which merges the media
 * with side-loaded subtitles, and setupPlayer attaches whichever player is active. Player state
 * callbacks drive a single-thread scheduler running timelineTicker, which calls post; post
 * periodically calls checkCredit, whose replies reach the main-thread handler and show dialogs.
 * Further playlist items arrive as EventBus LoadMediaEvent events, and static fields such as
 * player, TYPE and CURRENT_BITRATE are shared with the static interceptor.
 */
package com.syvetor.mizplayer.player;

import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.MediaRouteButton;
import android.support.v7.media.MediaRouter;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.LoadControl;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.audio.AudioAttributes;
import com.google.android.exoplayer2.drm.DefaultDrmSessionManager;
import com.google.android.exoplayer2.drm.DrmSessionManager;
import com.google.android.exoplayer2.drm.FrameworkMediaCrypto;
import com.google.android.exoplayer2.drm.FrameworkMediaDrm;
import com.google.android.exoplayer2.drm.HttpMediaDrmCallback;
import com.google.android.exoplayer2.drm.UnsupportedDrmException;
import com.google.android.exoplayer2.ext.cast.CastPlayer;
import com.google.android.exoplayer2.ext.mediasession.MediaSessionConnector;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.extractor.mkv.MatroskaExtractor;
import com.google.android.exoplayer2.mediacodec.MediaCodecRenderer;
import com.google.android.exoplayer2.mediacodec.MediaCodecUtil;
import com.google.android.exoplayer2.offline.FilteringManifestParser;
import com.google.android.exoplayer2.offline.StreamKey;
import com.google.android.exoplayer2.source.BehindLiveWindowException;
import com.google.android.exoplayer2.source.ConcatenatingMediaSource;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.MergingMediaSource;
import com.google.android.exoplayer2.source.SingleSampleMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.dash.manifest.DashManifestParser;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.smoothstreaming.DefaultSsChunkSource;
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource;
import com.google.android.exoplayer2.text.CaptionStyleCompat;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.DebugTextViewHelper;
import com.google.android.exoplayer2.ui.DefaultTimeBar;
import com.google.android.exoplayer2.ui.PlaybackControlView;
import com.google.android.exoplayer2.ui.PlayerControlView;
import com.google.android.exoplayer2.ui.PlayerNotificationManager;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.google.android.exoplayer2.ui.SubtitleView;
import com.google.android.exoplayer2.ui.TrackSelectionView;
import com.google.android.exoplayer2.upstream.BandwidthMeter;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultAllocator;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.upstream.cache.CacheDataSource;
import com.google.android.exoplayer2.util.MimeTypes;
import com.google.android.exoplayer2.util.PriorityTaskManager;
import com.google.android.exoplayer2.util.Util;
import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.CastRemoteDisplayLocalService;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaQueueItem;
import com.google.android.gms.cast.framework.CastButtonFactory;
import com.google.android.gms.cast.framework.CastContext;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.reflect.TypeToken;
import com.syvetor.mizplayer.SyvetorApplication;
import com.syvetor.mizplayer.SyvetorJobManager;
import com.syvetor.mizplayer.R;
import com.syvetor.mizplayer.api.plex.Metadata;
import com.syvetor.mizplayer.api.plex.Stream;
import com.syvetor.mizplayer.component.AppCache;
import com.syvetor.mizplayer.component.ConnectionManager;
import com.syvetor.mizplayer.events.LoadMediaEvent;
import com.syvetor.mizplayer.jobs.LoadMediaJob;
import com.syvetor.mizplayer.jobs.PostRequestJob;
import com.syvetor.mizplayer.media.MediaObject;
import com.syvetor.mizplayer.media.MediaPlaybackObject;
import com.syvetor.mizplayer.media.Subtitle;
import com.syvetor.mizplayer.player.ext.OkHttpDataSourceFactory;
import com.wang.avi.AVLoadingIndicatorView;

import java.io.IOException;
import java.lang.reflect.Type;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import okhttp3.ConnectionPool;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * An activity that plays media using {@link SimpleExoPlayer}.
 */
public class PlayerActivity extends AppCompatActivity
    implements View.OnClickListener, Player.EventListener, PlaybackControlView.VisibilityListener, CastPlayer.SessionAvailabilityListener, CacheDataSource.EventListener {
  /**
   * Intent keys read by initializePlayer. ACTION_VIEW carries a single URI in the intent data plus
   * EXTENSION_EXTRA and SUBTITLE_EXTRA. ACTION_VIEW_LIST carries URI_LIST_EXTRA, an optional
   * EXTENSION_LIST_EXTRA and SUBTITLE_LIST_EXTRA. Any other action makes initializePlayer show a
   * toast and stop before building a source.
   */
  public static final String URI_LIST_EXTRA = "uri_list";
  public static final String EXTENSION_LIST_EXTRA = "extension_list";
  public static final String SUBTITLE_LIST_EXTRA = "subtitle_list";
  public static final String SUBTITLE_EXTRA = "subtitle";
  public static final String EXTENSION_EXTRA = "extension";
  public static final String ACTION_VIEW = "com.syvetor.mizplayer.player.action.VIEW";
  public static final String ACTION_VIEW_LIST =
      "com.syvetor.mizplayer.player.action.VIEW_LIST";
  /**
   * DRM extras: the scheme is a UUID string parsed with UUID.fromString, so a malformed value
   * throws. The key request properties are a flat array of alternating header names and values,
   * consumed in pairs by buildDrmSessionManagerV18.
   */
  public static final String DRM_SCHEME_UUID_EXTRA = "drm_scheme_uuid";
  public static final String DRM_LICENSE_URL = "drm_license_url";
  public static final String DRM_KEY_REQUEST_PROPERTIES = "drm_key_request_properties";
  public static final String PREFER_EXTENSION_DECODERS = "prefer_extension_decoders";

  /**
   * One dialog instance, reused by dialogCallback for the no-credit, card-in-use, unauthorized and
   * charge messages. Only its title, message and button visibility change between uses.
   */
  AlertDialog alert;

  /**
   * Created in onCreate on the main thread around dialogCallback. checkCredit runs on background
   * threads and sends its status bundles here, so all dialog work happens on the UI thread. The
   * same handler is also given to the OkHttp data source factory.
   */
  public Handler handler;
  /**
   * Hold the last timeline request and response built by post (request, response) and the last
   * credit-check pair built by checkCredit (request2, response2); each call overwrites them.
   */
  Request request;
  Request request2;
  Response response;
  Response response2;
  AlertDialog.Builder builder;
  /**
   * Static, so the local ExoPlayer instance is shared by every activity instance in the process.
   * setupPlayer compares against it to decide whether the local view or the cast control view is
   * shown.
   */
  private static SimpleExoPlayer exoplayer;
  private DataSource.Factory mediaDataSourceFactory;
  private Handler mainHandler;
  /**
   * Created with the adaptive factory in initializePlayer and set to null by releasePlayer;
   * onClick, onTracksChanged and updateButtonVisibilities read its mapped track info.
   */
  private DefaultTrackSelector trackSelector;
  private TrackSelection.Factory videoTrackSelectionFactory;
  private LoadControl loadControl;
  private DefaultRenderersFactory renderersFactory;
  private boolean shouldAutoPlay;
  private DefaultTimeBar seekbar;

  boolean isPlaybackEventLogged;

  private TextView mediaTitle;
  private LinearLayout playerHeader;
  private TextView debugTextView;
  private DebugTextViewHelper debugViewHelper;
  private ImageButton retryButton;
  private SimpleExoPlayerView simpleExoPlayerView;

  private ImageButton aspectRatioButton;
  private ImageButton rotateButton;
  private ImageButton volumeButton;
  private ImageButton subtitleButton;
  private ImageButton qualityButton;
  private ImageButton audioTrackButton;
  private ImageButton infoButton;
  private SubtitleView subtitleLayout;

  /**
   * True whenever a new player has just been built or a playback error occurred. While true,
   * initializePlayer rebuilds readyMediaSource from the intent, and updateButtonVisibilities shows
   * the retry button.
   */
  private boolean playerNeedsSource;
  /**
   * Static and replaced on every onCreate. Its listener runs on each bandwidth sample, so any
   * bytes fetched over the network switch timeline reporting back on.
   */
  public static DefaultBandwidthMeter BANDWIDTH_METER;

  private MediaSessionConnector mediaSessionConnector;

  /**
   * Stops post from queuing the parent-list LoadMediaJob more than once. onPositionDiscontinuity
   * clears it when the next window is the last known playlist entry, so the following post fetches
   * more items.
   */
  private boolean isMediaListLoaded;

  /**
   * The playlist prepared on the local player. Its first window is built from the intent, and
   * loadMedia inserts later windows while playback runs.
   */
  ConcatenatingMediaSource readyMediaSource;

  MediaSource subtitleSource;
  MediaSource mergedSource;

  /**
   * A single worker thread, so timeline posts and the credit checks they trigger run one at a time
   * off the main thread. Once shutdownNow has been called on it, further execute or schedule calls
   * are rejected with an exception.
   */
  private final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();
  ScheduledFuture timelineTickHandle;

  /**
   * Buffer sizing for the load control: the segment size is in bytes and the other values are
   * milliseconds. With the initial values, playback starts after 2.5 s of buffer, resumes after
   * 7.5 s following a rebuffer, and the buffer holds 20 to 60 s. The fields are static and not
   * final, so the live and offline overrides in initializePlayer stay in effect for later players
   * in the same process.
   */
  private static int BUFFER_SEGMENT_SIZE = 16 * 1024;
  private static int MAX_ALLOCATORS = 2;
  private static int MIN_BUFFER_SIZE = 20 * 1000;
  private static int MAX_BUFFER_SIZE = 60 * 1000;
  private static int BUFFER_SIZE_TO_PLAY = 2500;
  private static int REBUFFER_SIZE_TO_PLAY = 7500;
  private static int BACK_BUFFER_SIZE = 20 * 1000;
  private final String TAG = "PlayerActivity";
  /**
   * Fallback key for bitrateMap and playlistMap when an item index is 0. It is read with
   * post-increment, so its first use yields 0.
   */
  int playlistIndex = 0;
  private long resumePosition;
  private long currentPosition;

  HashMap<Integer, WindowInfo> windowInfoMap;
  /**
   * Counts timeline posts. post runs checkCredit once the counter reaches 5 and then resets it, so
   * the first check comes on the sixth post and later checks come every fifth post.
   */
  int playbackCounter = 0;
  /**
   * Index of the selected video track group among renderer 0's groups. onTracksChanged sets it,
   * and it stays -1 if that lookup fails.
   */
  int selectedQualityIndex = -1;

  private int resumeWindow;
  boolean restorePlayBack = false;

  /**
   * Taken from the OFFLINE extra and cleared again on every bandwidth sample. It chooses the
   * offline load control, hides the buffering spinner and can disable Matroska cue seeking.
   */
  boolean IS_OFFLINE = false;
  /**
   * The extension and URL of the first URI. setupPlayer uses them to build the Cast queue item,
   * and onDestroy reports the extension as the format.
   */
  String CURRENT_EXTENTION = "";
  String CURRENT_URL = "";

  /**
   * Built once in onCreate. Its delegate releases the player, closes the progress dialog and
   * leaves the screen after the final state has been posted.
   */
  PlaybackControlTask playbackControlTask;
  /**
   * The first non-loopback IPv4 address of the device, or empty if there is none. It is sent as
   * X-Forwarded-For on every request and is part of the token signed in loadMedia.
   */
  String ipAddress = "";
  String deviceName = "";
  /**
   * Set by initializePlayer. cacheLastPlaybackPosition does nothing until this is non-null, so no
   * position is cached before a player has been set up.
   */
  Intent cacheIntent;

  ProgressDialog mProgressDialog;
  private MediaRouter mMediaRouter;
  private CastContext castContext;
  private static CastPlayer castPlayer;

  /**
   * Epoch seconds. Each is set only while still 0, so the first READY fixes startTime and the
   * first stop fixes stopTime; their difference is the playback_duration logged in onDestroy.
   */
  long startTime = 0;
  long stopTime = 0;
  private long bufferedDurationMs;
  /**
   * playStartTime is in milliseconds and is reset to 0 on release. lastPosition is the position
   * sent with the last non-live timeline post and is compared by timelineTicker.
   */
  private long playStartTime;
  private long lastPosition;

  String lang;
  SharedPreferences sharedPrefs;

  int pausePeriod = 0;
  boolean canExit = false;
  /**
   * wasPlaying turns true on the first READY state, and buffering is reported only after that, so
   * the initial load is not sent as buffering. currentState holds the state string sent to the
   * server: "", playing, paused, buffering or stopped.
   */
  boolean wasPlaying = false;
  boolean firstPlayback = true;
  String currentState = "";

  /**
   * DURATION is in milliseconds, like player positions. It bounds the reported time and decides
   * whether a position is worth caching for resume.
   */
  long DURATION;
  String TITLE;
  String HOST;
  String GUID;
  /**
   * KEY is the raw KEY extra URL-encoded when it contains a slash, and otherwise equals ratingKey.
   * ratingKey is the text after the last slash and is also used to build the X-MEDIA-KEY header.
   */
  String KEY;
  String ratingKey;
  String PARENT_KEY;
  int INDEX;
  int PARENT_INDEX;
  /**
   * Static because AdaptiveBitrateInterceptor reads it. initializePlayer maps "episode" and
   * "season" to "show", and "live" switches the buffering, reporting and request paths throughout.
   */
  static String TYPE;
  /**
   * Download progress, defaulting to 100 when absent. A value below 100 for offline Matroska or
   * WebM files disables cue seeking in getDefaultExtractorsFactory.
   */
  int PROGRESS;
  static Uri[] URI_LIST;
  /**
   * okHttpClient fetches media and carries AdaptiveBitrateInterceptor. okHttpClient2 sends the
   * timeline and credit requests.
   */
  static OkHttpClient okHttpClient;
  static OkHttpClient okHttpClient2;
  static boolean shouldStopNow;

  /**
   * CURRENT_BITRATE starts as BITRATE_LIST[0] and is replaced from bitrateMap when the window
   * changes. The interceptor sends it with a "k" suffix, and it is skipped while 0.
   */
  public static int CURRENT_BITRATE;
  public static int SELECTED_BITRATE;
  public static String CURRENT_STREAM = "";
  static Integer[] BITRATE_LIST;
  static Integer[] HEIGHT_LIST;
  static Integer[] WIDTH_LIST;
  /**
   * Maps a renderer index to its label. updateButtonVisibilities rebuilds it, and onClick uses the
   * label as the title of the track dialog.
   */
  HashMap<Integer, String> tracksMap = new HashMap<>();
  /**
   * Gate for timelineTicker. It is set when a source is ready or the player reports a state, and
   * cleared on release, on error and when a credit dialog pauses playback.
   */
  boolean isReady = false;
  boolean isAuthorized = false;
  boolean trackDynamicallyChanged = false;

  /**
   * Built once by buildDataSourceFactory(DefaultBandwidthMeter) and reused afterwards, so its
   * headers keep the values that were current when it was first built.
   */
  OkHttpDataSourceFactory okHttpDataSourceFactory;
  private byte[] artByteArray;
  /**
   * Selects which media cache instance the read-only cache data source uses. It is
   * AppCache.DEFAULT_STORAGE_INDEX unless the intent provides STORAGE_INDEX.
   */
  int STORAGE_INDEX = -1;
  /**
   * The currently attached player: exoplayer, castPlayer or a presentation player. It is static so
   * the interceptor can read its track selection, and null once released.
   */
  private static Player player;
  private PlayerNotificationManager playerNotificationManager;
  /**
   * Null until the first player error. After that it is "mpd", which forces every URI to be built
   * as DASH on the rebuild, and any later error is treated as final by onPlayerError.
   */
  String extraExtension;

  /**
   * Callbacks of the remote display service started by startCastService. When the service is
   * created, its own player is attached through setupPlayer, and playback starts once the remote
   * session begins.
   */
  private final CastRemoteDisplayLocalService.Callbacks serviceCallbacks = new CastRemoteDisplayLocalService.Callbacks() {
    @Override
    public void onServiceCreated(final CastRemoteDisplayLocalService service) {
      if (CastRemoteDisplayLocalService.getInstance() != null) {
        setupPlayer(((PresentationService) service).getPlayer());
      }
      Log.d(TAG, "onServiceCreated");
    }

    @Override
    public void onRemoteDisplaySessionStarted(final CastRemoteDisplayLocalService castRemoteDisplayLocalService) {

      if (CastRemoteDisplayLocalService.getInstance() != null) {
        ((PresentationService) castRemoteDisplayLocalService).getPlayer().setPlayWhenReady(true);
      }
      Log.d(TAG, "onServiceStarted");
    }

    @Override
    public void onRemoteDisplaySessionError(com.google.android.gms.common.api.Status status) {
      int errorCode = status.getStatusCode();
      Log.d(TAG, "onServiceError: "+errorCode);
    }

    @Override
    public void onRemoteDisplaySessionEnded(CastRemoteDisplayLocalService castRemoteDisplayLocalService) {
    Log.d(TAG,"onServiceEnded");
    }
  };
  /**
   * Route selection remembers the Cast device and switches to castPlayer unless a remote display
   * is already running. Unselection reads the remote player's time before stopping the service,
   * then returns to the local player and resumes from that time.
   */
  private final MediaRouter.Callback mMediaRouterCallback = new MediaRouter.Callback() {
    @Override
    public void onRouteSelected(MediaRouter router, MediaRouter.RouteInfo route) {
      CastDevice device = CastDevice.getFromBundle(mMediaRouter.getSelectedRoute().getExtras());

      if (device != null) {
        Log.d(TAG, "CAST DEVICE: " + mMediaRouter.getSelectedRoute().toString());
        mCastDevice = device;
      }
      // Because mCastDevice was just set, setupPlayer also starts the remote display service when
      // it switches to castPlayer.
      if(!isRemoteDisplaying())
      setupPlayer(castPlayer);
      Log.d(TAG, "onRouteSelected");
    }

    @Override
    public void onRouteUnselected(MediaRouter router, MediaRouter.RouteInfo info) {
      Log.d(TAG, "onRouteUnselected");
      if (isRemoteDisplaying()) {
        CastRemoteDisplayLocalService.getInstance().onDismissPresentation();
        // The time is read before stopService so the service instance still exists; setupPlayer
        // then seeks the local player to it.
        resumePosition = ((PresentationService)CastRemoteDisplayLocalService.getInstance()).getCurrentTime();
        CastRemoteDisplayLocalService.stopService();
      }
      mCastDevice = null;
      simpleExoPlayerView.setVisibility(View.VISIBLE);
      castControlView.setVisibility(View.GONE);
      setupPlayer(exoplayer);
      player.setPlayWhenReady(true);
    }
  };
  /**
   * Moves playback from the current player to newPlayer and does nothing if they are the same. The
   * old player's position is kept only when positive, so a fresh player does not overwrite a
   * resume point. Example: the local player is at 90 000 ms and castPlayer is chosen;
   * resumePosition becomes 90000, the local player stops and castPlayer loads the queue item at
   * 90000. The media session and notification are moved to the new player last.
   */
  private void setupPlayer(Player newPlayer) {
    if (player == newPlayer) {
      return;
    }
    if(newPlayer == exoplayer) {
      simpleExoPlayerView.setVisibility(View.VISIBLE);
      castControlView.setVisibility(View.GONE);
    } else {
      simpleExoPlayerView.setVisibility(View.GONE);
      castControlView.setVisibility(View.VISIBLE);
    }
    if (player != null) {
      if (player.getCurrentPosition() > 0) {
        resumePosition = player.getCurrentPosition();
      }
      playerNotificationManager.setPlayer(null);

    }
    // windowIndex ends up C.INDEX_UNSET when there is no old player or it had ended, and 0
    // otherwise; it is only passed on to setCurrentMediaSource.
    int windowIndex = C.INDEX_UNSET;
    if (player != null) {
      int playbackState = player.getPlaybackState();
      if (playbackState != Player.STATE_ENDED) {
        windowIndex = player.getCurrentWindowIndex();
        if (windowIndex != 0) {
          windowIndex = 0;
        }
      }
      if (player == exoplayer) {
        exoplayer.stop();
      }

    }
    player = newPlayer;
    // Starts the remote display service only when switching to a non-local player, a Cast device
    // is known and no service is running yet.
    if(!isRemoteDisplaying() && player != exoplayer && mCastDevice != null) {
      startCastService(mCastDevice);
    }

    // Media queue management.
    castMediaQueueCreationPending = player == castPlayer;
    // The local player is prepared with the whole concatenated playlist, then seeks to
    // resumePosition within its first window.
    if (player == exoplayer) {
      exoplayer.prepare(readyMediaSource);
      updateButtonVisibilities();
      player.seekTo(resumePosition);
    }
    if (player == castPlayer) {
      MediaQueueItem mediaQueueItem = buildMediaQueueItem(TITLE, CURRENT_URL, CURRENT_EXTENTION);
      setCurrentMediaSource(mediaQueueItem, windowIndex, resumePosition, true);
    } else {
      PresentationService service = (PresentationService) CastRemoteDisplayLocalService.getInstance();
      if(service != null) {
        castControlView.setPlayer(service.getPlayer());
        service.getPlayer().prepare(readyMediaSource);
        service.getPlayer().seekTo(resumePosition);
        service.getPlayer().addListener(this);
      }
    }
    mediaSessionConnector.setPlayer(player, null, null);
    SyvetorApplication.MEDIA_SESSION.setActive(true);
    playerNotificationManager.setPlayer(player);
  }

  /**
   * Loads the queue item into castPlayer at resumePosition on the first call after a switch.
   * Otherwise it only sets playWhenReady on the current player. windowIndex is accepted but not
   * read.
   */
  private void setCurrentMediaSource(MediaQueueItem mediaQueueItem,  int windowIndex, long resumePosition, boolean playWhenReady) {
    if (castMediaQueueCreationPending) {
      castMediaQueueCreationPending = false;
      castPlayer.loadItem(mediaQueueItem, resumePosition);
    } else {
      player.setPlayWhenReady(playWhenReady);
    }
  }

  private MediaRouteButton mediaRouteButton;
  private  CastDevice mCastDevice;
  private PlayerControlView castControlView;
  private MediaObject mediaObject;
  private byte[] bitmapStream;
  private boolean reportTimeLine;
  String playbackStatus;

  private boolean isVisible;
  private boolean isRemoteDisplaying() {
    return CastRemoteDisplayLocalService.getInstance() != null;
  }
  MediaPlaybackObject mediaPlaybackObject;

 /**
  * Playlist window index mapped to a title; loadMedia fills it and onPositionDiscontinuity reads
  * it to retitle the header. bitrateMap below uses the same keys for each window's bitrate.
  */
 private HashMap<Integer,String> playlistMap = new HashMap<>();

  private HashMap<Integer,Integer> bitrateMap = new HashMap<>();

  /**
   * Sets up language, the media session, both HTTP clients, the bandwidth meter, dialogs, views
   * and listeners. The player itself is built later, by initializePlayer from onStart on API
   * levels above 23 or from onResume otherwise.
   */
  @SuppressWarnings("ResourceType")
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
    sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
    lang = sharedPrefs.getString("language_list", "ar");
    SyvetorApplication.updateLanguage(getBaseContext(), lang);
    mAudioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);

    SyvetorApplication.MEDIA_SESSION = new MediaSessionCompat(this, getPackageName());
    SyvetorApplication.MEDIA_SESSION.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS | MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);
    mediaSessionConnector = new MediaSessionConnector(SyvetorApplication.MEDIA_SESSION);
    // The media client is rebuilt with a one-connection pool, 60 s timeouts and redirects
    // followed. The bitrate interceptor is added as a network interceptor, so it runs on every
    // network request, including each redirect hop.
    okHttpClient2 = ConnectionManager.getOkHttpNoSSL(1, true, 30, false, null);
    okHttpClient = ConnectionManager.getOkHttpNoSSL(1, false, 60, true, null);
    okHttpClient = okHttpClient.newBuilder()
        .connectionPool(new ConnectionPool(1, 60, TimeUnit.SECONDS))
        .retryOnConnectionFailure(true)
        .connectTimeout(60, TimeUnit.SECONDS)
        .writeTimeout(60, TimeUnit.SECONDS)
        .readTimeout(60, TimeUnit.SECONDS)
        .addNetworkInterceptor(new AdaptiveBitrateInterceptor())
        .followRedirects(true)
        .build();
    deviceName = SyvetorApplication.getDeviceName();
    ipAddress = getIPAddress(true);
    mProgressDialog = new ProgressDialog(this);

    // The callback returns false and handles nothing; the handler only gives the bandwidth meter a
    // thread for listener calls, here the main thread on which onCreate runs.
    Handler.Callback bandwidthCallback = new Handler.Callback() {
      @Override
      public boolean handleMessage(Message msg) {
        return false;
      }
    };
    Handler bandwidthHandler = new Handler(bandwidthCallback);
    // Each network sample turns timeline reporting on and clears the offline flag.
    // onCachedBytesRead does the opposite, so reportTimeLine follows where the last bytes came
    // from.
    BANDWIDTH_METER = new DefaultBandwidthMeter(bandwidthHandler, new BandwidthMeter.EventListener() {
      @Override
      public void onBandwidthSample(int elapsedMs, long bytes, long bitrate) {
        Log.d("Syvetor Player", "BANDWIDTH2: "+BANDWIDTH_METER.getBitrateEstimate()/1024);
        reportTimeLine = true;
        IS_OFFLINE = false;
      }
    });

    try {
      // The spinner exists only once the dialog is shown, so it is tinted in the show listener; a
      // failure is only logged.
      mProgressDialog.setOnShowListener(new DialogInterface.OnShowListener() {
        @Override
        public void onShow(DialogInterface dialog) {
          ProgressBar mProgressBar = (ProgressBar) mProgressDialog.findViewById(android.R.id.progress);
          Drawable progressDrawable = mProgressBar.getIndeterminateDrawable();
          progressDrawable.setColorFilter(getResources().getColor(R.color.colorAccent), PorterDuff.Mode.SRC_IN);
        }
      });
    } catch (Exception e) {
      e.printStackTrace();
    }

    mProgressDialog.setMessage(getString(R.string.text_leaving));


    mProgressDialog.setCancelable(false);
    mProgressDialog.setCanceledOnTouchOutside(false);
    builder = new AlertDialog.Builder(this);
    builder.setCancelable(false);
    builder.setTitle(R.string.text_no_credit);
    builder.setMessage(R.string.credit_expired);
    // Positive button: marks the session stopped and runs playbackControlTask, which posts that
    // state and then releases the player and leaves. The status check keeps a task that is already
    // running from being started again.
    builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int which) {

        currentState = "stopped";
        if (playbackControlTask.getStatus() != AsyncTask.Status.RUNNING) {
          mProgressDialog.setMessage(getString(R.string.text_leaving));
          showProgress(true);
          playbackControlTask.execute(currentState);
        }
      }
    });
    // The negative button only dismisses the dialog; dialogCallback shows it instead of the
    // positive one for the charge notice.
    builder.setNegativeButton(android.R.string.ok, new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int which) {
        // Do nothing
      }
    });
    alert = builder.create();
    // Runs on the main thread for each status bundle from checkCredit. 509 and 403 show the
    // no-credit dialog, 423 card-in-use and 401 unauthorized; each of these pauses playback and
    // clears isReady. 200 with "notify" only shows the remaining credit. A missing status or
    // credit value throws and is caught below.
    Handler.Callback dialogCallback = new Handler.Callback() {
      @Override
      public boolean handleMessage(Message msg) {
        try {
          if (player != null) {
            String responseStatus = msg.getData().getString("status");
            String responseCredit = msg.getData().getString("credit");

            if (responseStatus.equals("509") || responseStatus.equals("403")) {
              // For 509 a credit of zero or less is also stored as 0 in preferences; an unparsable
              // credit is only logged.
              if (responseStatus.equals("509")) {
                try {
                  int credit = Integer.parseInt(responseCredit);
                  if (credit <= 0) {
                    PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putInt(SyvetorApplication.getCardCredit(), 0).apply();
                  }
                } catch (Exception e) {
                  e.printStackTrace();
                }
              }

              player.setPlayWhenReady(false);
              isReady = false;
              alert.setTitle(getString(R.string.text_no_credit));
              alert.setMessage(getString(R.string.credit_expired));
              alert.show();
              alert.getButton(DialogInterface.BUTTON_POSITIVE).setVisibility(View.VISIBLE);
              alert.getButton(DialogInterface.BUTTON_NEGATIVE).setVisibility(View.GONE);

            } else if (responseStatus.equals("423")) {

              player.setPlayWhenReady(false);
              isReady = false;
              alert.setTitle(getString(R.string.text_error));
              alert.setMessage(getString(R.string.text_card_in_use));
              alert.show();
              alert.getButton(DialogInterface.BUTTON_POSITIVE).setVisibility(View.VISIBLE);
              alert.getButton(DialogInterface.BUTTON_NEGATIVE).setVisibility(View.GONE);

            } else if (responseStatus.equals("401")) {

              player.setPlayWhenReady(false);
              isReady = false;
              alert.setTitle(getString(R.string.text_error));
              alert.setMessage(getString(R.string.text_card_unauthorized));
              alert.show();
              alert.getButton(DialogInterface.BUTTON_POSITIVE).setVisibility(View.VISIBLE);
              alert.getButton(DialogInterface.BUTTON_NEGATIVE).setVisibility(View.GONE);

            } else  if (responseStatus.equals("200") && msg.getData().containsKey("notify")) {
              alert.setTitle(getString(R.string.app_name));
              // Picks the message by credit: a credit of 3 to 10, such as 5, uses
              // text_charge_success; 2 or 11 use text_charge_success1. "XX" is then replaced with
              // the raw credit string.
              int cedit = Integer.parseInt(responseCredit);
              int msgInt = R.string.text_charge_success1;
              if(cedit >= 3 && cedit <= 10) {
                msgInt = R.string.text_charge_success;
              }
              String msg0 = getString(msgInt);
              alert.setMessage(msg0.replace("XX", responseCredit));
              alert.show();
              alert.getButton(DialogInterface.BUTTON_POSITIVE).setVisibility(View.GONE);
              alert.getButton(DialogInterface.BUTTON_NEGATIVE).setVisibility(View.VISIBLE);
            }

          }
        } catch (Exception e) {
          e.printStackTrace();
        }
        return false;
      }
    };
    handler = new Handler(dialogCallback);

    shouldAutoPlay = false;
    clearResumePosition();
    setContentView(R.layout.player_activity);
    findViewById(R.id.root).setOnClickListener(this);
    playerHeader = (LinearLayout) findViewById(R.id.player_header);
    debugTextView = (TextView) findViewById(R.id.debug_text_view);
    mediaTitle = (TextView) findViewById(R.id.media_name_text_view);
    retryButton = (ImageButton) findViewById(R.id.media_retry_button);
    infoButton =  (ImageButton) findViewById(R.id.media_info_button);
    aspectRatioButton =  (ImageButton) findViewById(R.id.aspect_ratio_button);
    volumeButton = (ImageButton) findViewById(R.id.media_volume_button);
    subtitleButton =  (ImageButton) findViewById(R.id.media_subtitle_button);
    qualityButton =  (ImageButton) findViewById(R.id.media_quality_button);
    audioTrackButton = (ImageButton) findViewById(R.id.media_audiotrack_button);
    rotateButton = (ImageButton) findViewById(R.id.media_screen_rotate_button);
    mediaRouteButton  = (MediaRouteButton)findViewById(R.id.cast_button);

    // The route callback is registered only when CastContext could be obtained; if getting it
    // fails, castContext stays null and the cast paths in initializePlayer are skipped.
    CastButtonFactory.setUpMediaRouteButton(getApplicationContext(), mediaRouteButton);
    try {
      castContext = CastContext.getSharedInstance(this);
    } catch (Exception e) {
      e.printStackTrace();
    }
    mMediaRouter = MediaRouter.getInstance(getApplicationContext());
    if(castContext != null) {
      mMediaRouter.addCallback(castContext.getMergedSelector(), mMediaRouterCallback, MediaRouter.CALLBACK_FLAG_REQUEST_DISCOVERY);
    }

    retryButton = (ImageButton) findViewById(R.id.media_retry_button);
    retryButton.setOnClickListener(this);
    try {
      avi = (AVLoadingIndicatorView) findViewById(R.id.av_loading_indicator);
    } catch (Exception e) {
      e.printStackTrace();
    }

    simpleExoPlayerView = (SimpleExoPlayerView) findViewById(R.id.player_view);
    castControlView =  (PlayerControlView) findViewById(R.id.cast_control_view);
    castControlView.setShowTimeoutMs(0);
    simpleExoPlayerView.setControllerVisibilityListener(this);
    simpleExoPlayerView.requestFocus();
    // Toggles between portrait and sensor landscape based on the current configuration; the button
    // starts hidden.
    rotateButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (getResources().getConfiguration().orientation ==  Configuration.ORIENTATION_LANDSCAPE){
          setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }else if (getResources().getConfiguration().orientation ==  Configuration.ORIENTATION_PORTRAIT){
          setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
      }
    });
    rotateButton.setVisibility(View.GONE);
    // Runs CheckCreditTask with notify set to true, so a 200 reply shows the remaining credit; the
    // progress dialog closes when the task finishes, whatever the outcome.
    infoButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (player != null) {
          mProgressDialog.setMessage(getString(R.string.text_please_wait));
          showProgress(true);
          CheckCreditTask checkCreditTask = new CheckCreditTask(new AsyncResponse() {
            @Override
            public void processFinish(Object output) {
              showProgress(false);
            }
          });
          checkCreditTask.execute(true);
        }
      }
    });
    infoButton.setVisibility(View.GONE);
    // Cycles the resize mode FIT, FILL, ZOOM and back to FIT; any other mode, such as fixed width
    // or height, goes to FIT.
    aspectRatioButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if(simpleExoPlayerView != null) {
          Log.d("Syvetor Player", "RESIZE: " + simpleExoPlayerView.getResizeMode());
          Log.d("Syvetor Player", "RESIZE FILL: " + AspectRatioFrameLayout.RESIZE_MODE_FILL);
          Log.d("Syvetor Player", "RESIZE ZOOM: " + AspectRatioFrameLayout.RESIZE_MODE_ZOOM);
          Log.d("Syvetor Player", "RESIZE HEIGHT: " + AspectRatioFrameLayout.RESIZE_MODE_FIXED_HEIGHT);
          Log.d("Syvetor Player", "RESIZE WIDTH: " + AspectRatioFrameLayout.RESIZE_MODE_FIXED_WIDTH);
          Log.d("Syvetor Player", "RESIZE FIT: " + AspectRatioFrameLayout.RESIZE_MODE_FIT);
          switch (simpleExoPlayerView.getResizeMode()) {
            case AspectRatioFrameLayout.RESIZE_MODE_FIT:
              simpleExoPlayerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FILL);
              showToast("تمدد");
              break;
            case AspectRatioFrameLayout.RESIZE_MODE_FILL:
              simpleExoPlayerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_ZOOM);
              showToast("اقتصاص الصورة");
              break;
            default:
              simpleExoPlayerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);
              showToast("ملء الشاشة");
              break;
          }
        }
      }
    });

    if(SyvetorApplication.CURRENT_DEVICE != null && !SyvetorApplication.SERVER_INFO.getDefaultAccount().isEmpty()) {
      infoButton.setVisibility(View.GONE);
    }
    // ADJUST_SAME with FLAG_SHOW_UI only opens the system volume panel without changing the
    // volume; after 500 ms the immersive flags are applied again.
    volumeButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        try {
          mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_SAME, AudioManager.FLAG_SHOW_UI);
          Handler handler = new Handler(Looper.getMainLooper());
          handler.postDelayed(new Runnable() {
            @Override
            public void run() {
              // Restore the immersive mode after the volume panel is shown
              try {
                updateDecorView();
              } catch (Exception e) {
                e.printStackTrace();
              }
            }
          }, 500);
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    });
    subtitleLayout = (SubtitleView) findViewById(R.id.exo_subtitles);
    // White text with a black outline, and 0 (fully transparent) for the background and window
    // colours.
    int foregroundColor = Color.argb(255, 255, 255, 255);
    int edgeColor = Color.argb(255, 0, 0, 0);
    Typeface typeFace = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf");
    CaptionStyleCompat subtitleStyle = new CaptionStyleCompat(foregroundColor,0,0 , CaptionStyleCompat.EDGE_TYPE_OUTLINE, edgeColor, typeFace);
    simpleExoPlayerView.getSubtitleView().setStyle(subtitleStyle);
    // The size preference is a string multiplier; "1.2" gives 1.2 times
    // SubtitleView.DEFAULT_TEXT_SIZE_FRACTION, and an unparsable value falls back to 1.2.
    try {
      simpleExoPlayerView.getSubtitleView().setFractionalTextSize(Float.valueOf(sharedPrefs.getString("pref_video_subsize_list", "1.2")) * SubtitleView.DEFAULT_TEXT_SIZE_FRACTION);
    } catch (Exception e) {
      simpleExoPlayerView.getSubtitleView().setFractionalTextSize(1.2f * SubtitleView.DEFAULT_TEXT_SIZE_FRACTION );
    }

    // After the final post the player is released, so the onBackPressed call at the end reaches
    // the player == null branch and closes the activity.
    playbackControlTask = new PlaybackControlTask(new AsyncResponse() {
      @Override
      public void processFinish(Object output) {
        releasePlayer();
        mProgressDialog.setMessage(getString(R.string.text_leaving));
        showProgress(false);
        onBackPressed();
      }
    });

    // Used by initializePlayer with audio focus handling turned on; on API levels below Lollipop
    // it stays null and is not applied.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      audioAttributes = new AudioAttributes.Builder()
          .setUsage(C.USAGE_MEDIA)
          .setContentType(C.CONTENT_TYPE_MUSIC)
          .build();
    }
    telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
    // Registered once a source has been built. A ringing or active call pauses playback. When the
    // phone goes idle, any paused player is resumed, whatever paused it, and seeks just past its
    // current position.
    phoneStateListener = new PhoneStateListener() {
      @Override
      public void onCallStateChanged(int state, String incomingNumber) {
        if (player != null) {

          if (state == TelephonyManager.CALL_STATE_RINGING) {
            //Incoming call: pause playback
            if (player.getPlayWhenReady()) {
              player.setPlayWhenReady(false);
            }
          } else if(state == TelephonyManager.CALL_STATE_IDLE) {

            if (!player.getPlayWhenReady()) {
              player.setPlayWhenReady(true);
              //Not in call: resume playback
              player.seekTo(player.getCurrentPosition() + 1L);
            }

          } else if(state == TelephonyManager.CALL_STATE_OFFHOOK) {

            //A call is dialing, active or on hold
            if (player.getPlayWhenReady()) {
              player.setPlayWhenReady(false);
            }
          }
          super.onCallStateChanged(state, incomingNumber);
        }
      }
    };
  }

  @Override
  public void onWindowFocusChanged(boolean hasFocus) {
    super.onWindowFocusChanged(hasFocus);
    if (hasFocus) {
      try {
        updateDecorView();
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Hides the status and navigation bars and lays content out behind them; the sticky immersive
   * flag exists only from KitKat, hence the version check.
   */
  private void updateDecorView() {
    int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
        | View.SYSTEM_UI_FLAG_FULLSCREEN
        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
      uiOptions |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
    }
    getWindow().getDecorView().setSystemUiVisibility(uiOptions);
  }

  /**
   * Only calls super, so getIntent keeps returning the intent the activity was created with.
   */
  @Override
  public void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
  }

  /**
   * Saves the resume position under a key built from the last path segment of the decoded KEY.
   * Example: "a%2Fb%2F42" decodes to "a/b/42" and is stored as "object-resume-<UDN>-42". Positions
   * of 0 or at least DURATION are skipped, so unstarted or finished items get no resume point. The
   * whole playback object is also stored as the last item.
   */
  public void cacheLastPlaybackPosition() {
    try {
      if (cacheIntent != null && SyvetorApplication.UDN != null) {
        currentPosition = player != null ? player.getCurrentPosition() : currentPosition;
        if(currentPosition !=0 && currentPosition < DURATION) {
          Log.d("Syvetor Resume", KEY);
          String resumeKey = URLDecoder.decode(KEY);
          if(resumeKey.contains("/")) {
            resumeKey = resumeKey.substring(resumeKey.lastIndexOf("/")+1);
          }
          SyvetorApplication.objectCacheManager.put("object-resume-" + SyvetorApplication.UDN + "-" + resumeKey, Long.valueOf(currentPosition));
          mediaPlaybackObject.setResume(currentPosition);
          SyvetorApplication.objectCacheManager.put("object-last-" + SyvetorApplication.UDN, mediaPlaybackObject);
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
  /**
   * Registers for LoadMediaEvent. On API levels above 23 the player is built here, so it exists
   * while the activity is visible in multi-window; older levels build it in onResume.
   */
  @Override
  public void onStart() {
    super.onStart();
    if (!EventBus.getDefault().isRegistered(this)) {
      EventBus.getDefault().register(this);
    }
    Log.d(TAG, "START ACTIVITY");
    if (Util.SDK_INT > 23) {
      initializePlayer();
    }

  }

  /**
   * Builds the player only if none exists, so returning from the background keeps the current one;
   * the language is applied again in case it changed while the activity was hidden.
   */
  @Override
  public void onResume() {
    super.onResume();
    isVisible = true;
    Log.d(TAG, "RESUME ACTIVITY");
    if (player != null) {
      showLoading(false);
    }

    sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
    String lang = sharedPrefs.getString("language_list", "ar");
    SyvetorApplication.updateLanguage(getBaseContext(), lang);
    if (player == null) {
      initializePlayer();
    }
  }

  /**
   * Unless background playback is enabled in preferences, playback is paused and the position
   * cached; a player that is already paused is left alone.
   */
  @Override
  public void onPause() {
    super.onPause();
    isVisible = false;
    Log.d(TAG, "PAUSE ACTIVITY");
    if (player != null && player.getPlayWhenReady()) {
      if (!sharedPrefs.getBoolean("pref_video_bgplay", false)) {
        player.setPlayWhenReady(false);
        cacheLastPlaybackPosition();
      }
    }
  }

  /**
   * Called after the storage permission request in initializePlayer. Only the first result is
   * checked: granted runs initializePlayer again, and denied closes the activity.
   */
  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
      initializePlayer();
    } else {
      showToast(R.string.storage_permission_denied);
      finish();
    }
  }

  /**
   * Shuts down reporting, stops listening for calls and queues a credit request with action 5 for
   * servers without a default account. It then detaches the notification, resets the media route
   * and stops any remote display. If a status was recorded, playback analytics are logged with the
   * elapsed seconds: for 125 s the content-view value is 125 × 0.0046 = 0.575, sent only above 30
   * s while reporting is on.
   */
  @Override
  public void onDestroy() {
    super.onDestroy();
    Log.d(TAG, "DESTROY ACTIVITY");
    scheduler.shutdownNow();
    if (telephonyManager != null) {
      telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
    }

    if (SyvetorApplication.CURRENT_DEVICE != null && SyvetorApplication.SERVER_INFO.getDefaultAccount().isEmpty()) {
      SyvetorJobManager.getGeneralJobInstance(this)
          .addJobInBackground(new PostRequestJob("https://" + SyvetorApplication.CURRENT_DEVICE.getHost() + ":3035/charge/?action=" + 5, "CREDIT"));
    }
    if(playerNotificationManager != null) {
      playerNotificationManager.setPlayer(null);
    }

    if(stopTime == 0) {
      stopTime = System.currentTimeMillis() / 1000;
    }

    if (mMediaRouter != null) {
      mMediaRouter.selectRoute(mMediaRouter.getDefaultRoute());
      mMediaRouter.removeCallback(mMediaRouterCallback);
    }
    if (isRemoteDisplaying()) {
      CastRemoteDisplayLocalService.stopService();
    }
    mCastDevice = null;
    if (playbackStatus != null) {
      Bundle bundle = new Bundle();
      bundle.putString("status", playbackStatus);
      bundle.putInt("playback_duration", (int) (stopTime - startTime));
      try {
        bundle.putString("title", TITLE);
        bundle.putString("guid", GUID);
        bundle.putString("type", TYPE);
        bundle.putLong("media_duration", DURATION);
        bundle.putString("format", CURRENT_EXTENTION);
        bundle.putInt("bitrate", CURRENT_BITRATE);
        if (SyvetorApplication.CURRENT_DEVICE != null) {
          String deviceModel = SyvetorApplication.CURRENT_DEVICE.getFriendlyName();
          if (deviceModel.toLowerCase().contains("plex")) {
            deviceModel = deviceModel.replace("syvetor-", "").replace("Plex Media Server:", "").trim();
          }
          bundle.putString("server_token", SyvetorApplication.SERVER_TOKEN != null ? SyvetorApplication.SERVER_TOKEN : "");
          bundle.putString("server_name", deviceModel);
          bundle.putString("user", PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("clientUUID", ""));
        }
        SyvetorApplication.fbAppEventsLogger.logEvent("playback_status", bundle);
        if (SyvetorApplication.SERVER_INFO != null) {
          Bundle params = new Bundle();
          params.putString("fb_content_id", GUID);
          params.putString("fb_content_type", "PLAY");
          params.putString("fb_currency", "YR");
          double valueToSum = (stopTime - startTime) * 0.0046;
          if ((stopTime - startTime) > 30 && reportTimeLine) {
             SyvetorApplication.fbAppEventsLogger.logEvent("fb_mobile_content_view", valueToSum, params);
          }
        }

        // After a successful playback, subscribes once per type to the "syvetor_" + TYPE messaging
        // topic; the "topic_" + TYPE preference records the subscription so later playbacks skip
        // it.
        if(!TYPE.isEmpty()) {
          if(playbackStatus.equals("success") && !PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).contains("topic_" + TYPE)) {
            FirebaseMessaging.getInstance().subscribeToTopic("syvetor_" + TYPE);
            Log.d("Syvetor Job", "Subscribed Topic: syvetor_" + TYPE );
            PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putBoolean("topic_" + TYPE, true).apply();
          }
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }

  }

  /**
   * Unregisters from EventBus and, on API levels above 23, stops call listening. The language is
   * applied again with the device language as fallback.
   */
  @Override
  public void onStop() {
    super.onStop();
    if (EventBus.getDefault().isRegistered(this)) {
      EventBus.getDefault().unregister(this);
    }
    Log.d(TAG, "STOP ACTIVITY");
    if (Util.SDK_INT > 23 && telephonyManager != null) {
      telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
    }
    sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
    lang = sharedPrefs.getString("language_list", Locale.getDefault().getDisplayLanguage());
    SyvetorApplication.updateLanguage(getBaseContext(), lang);

  }

  /**
   * Any key shows the controller. Volume keys also restore the immersive mode 500 ms later. The
   * event goes to the activity first and reaches the player view's media key handling only if the
   * activity did not consume it.
   */
  @Override
  public boolean dispatchKeyEvent(KeyEvent event) {
    try {
      simpleExoPlayerView.showController();
      if(event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN || event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
          @Override
          public void run() {
            // Restore the immersive mode after the volume panel is shown
            try {
              updateDecorView();
            } catch (Exception e) {
              e.printStackTrace();
            }
          }
        }, 500);
      }
      return super.dispatchKeyEvent(event) || (simpleExoPlayerView.dispatchMediaKeyEvent(event)) ;
    } catch (Exception e) {
      e.printStackTrace();
      return super.dispatchKeyEvent(event);
    }
  }

  // Activity input

  @Override
  public void onClick(View view) {
    // The retry button rebuilds the player or source. Any other clicked view is a track button
    // whose tag is the renderer index set by prepareControlButton. Adaptive selection is offered
    // for video, or for audio when the media has no video tracks.
    try {
      if (view == retryButton) {
        initializePlayer();
      } else {
        MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
        if (mappedTrackInfo != null) {
          int rendererIndex = (Integer) view.getTag();
          int rendererType = mappedTrackInfo.getRendererType(rendererIndex);
          boolean allowAdaptiveSelections =
              rendererType == C.TRACK_TYPE_VIDEO
                  || (rendererType == C.TRACK_TYPE_AUDIO
                  && mappedTrackInfo.getTypeSupport(C.TRACK_TYPE_VIDEO) == MappingTrackSelector.MappedTrackInfo.RENDERER_SUPPORT_NO_TRACKS);
          Pair<android.app.AlertDialog, TrackSelectionView> dialogPair =
              TrackSelectionView.getDialog(this, tracksMap.get(((Integer) view.getTag())), trackSelector, rendererIndex);
          dialogPair.second.setShowDisableOption(true);
          dialogPair.second.setAllowAdaptiveSelections(allowAdaptiveSelections);
          dialogPair.first.show();
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  // PlaybackControlView.VisibilityListener implementation

  @Override
  public void onVisibilityChange(int visibility) {
    // The header row follows the controller's visibility.
    playerHeader.setVisibility(visibility);
  }

  /**
   * Two-step exit. While reporting, the first press pauses and sends one tick, and the next press
   * posts "stopped" through playbackControlTask and exits when it finishes; nothing happens if the
   * state is already stopped. Without reporting, the first press pauses and the second releases
   * the player and calls this method again, which then reaches super.onBackPressed because player
   * is null.
   */
  @Override
  public void onBackPressed() {
    if (player != null) {
      if (reportTimeLine) {
        if (player.getPlayWhenReady()) {
          player.setPlayWhenReady(false);
          updateGlobalPosition();
          scheduler.execute(timelineTicker);
          showToast(getString(R.string.text_back_to_exit));
        } else {
          Log.d(TAG, "Playback Status: " + currentState);
          if (!currentState.equals("stopped")) {
            currentState = "stopped";
            if (stopTime == 0) {
              stopTime = System.currentTimeMillis() / 1000;
            }
            if (timelineTickHandle != null) {
              timelineTickHandle.cancel(true);
            }
            scheduler.shutdownNow();
            mProgressDialog.setMessage(getString(R.string.text_leaving));
            showProgress(true);
            playbackControlTask.execute("stopped");
          }
        }
      } else if (player.getPlayWhenReady()) {
        player.setPlayWhenReady(false);
        showToast(getString(R.string.text_back_to_exit));
      } else {
        releasePlayer();
        mProgressDialog.setMessage(getString(R.string.text_leaving));
        onBackPressed();
      }
    } else {
      super.onBackPressed();
    }
  }

  // Internal methods

  public void checkCredit(boolean notify) throws IOException {
    // Runs on a background thread, from post or CheckCreditTask, and only while reporting for a
    // server without a default account. A "status" response header overrides the HTTP code, except
    // for 423. With notify false, 401, 403 and 423 are forwarded; with notify true, 200 is
    // forwarded with the "notify" flag. Example: 403 with header status 509 and credit 0 shows the
    // no-credit dialog.
    if (reportTimeLine && SyvetorApplication.SERVER_INFO.getDefaultAccount().isEmpty()) {

      request2 =
          new Request.Builder()
              .url("https://" + HOST + ":3035/check" + "?action=" + 2)
              .header("X-Plex-Client-Identifier", PreferenceManager.getDefaultSharedPreferences(PlayerActivity.this).getString("clientUUID", ""))
              .header("Card-Identifier", PreferenceManager.getDefaultSharedPreferences(PlayerActivity.this).getString(SyvetorApplication.getCardUUI(), ""))
              .header("X-Forwarded-For", ipAddress)
              .build();
      response2 = PlayerActivity.okHttpClient2.newCall(request2).execute();

      int status = response2.code();
      Message msg = new Message();
      Bundle bundle = new Bundle();
      if (((notify == false && status == 401) || status == 403) || status == 423) {

        if (handler != null) {
          if (status == 423) {
            bundle.putString("status", String.valueOf(status));
          } else {
            bundle.putString("status", response2.header("status") != null ? response2.header("status") : String.valueOf(status));
          }
          bundle.putString("credit", response2.header("credit"));
          msg.setData(bundle);
          handler.sendMessage(msg);
        }

      } else  if (status == 200 && notify == true) {
        bundle.putString("status", response2.header("status") != null ? response2.header("status") : String.valueOf(status));
        bundle.putString("credit", response2.header("credit"));
        bundle.putBoolean("notify", true);
        msg.setData(bundle);
        handler.sendMessage(msg);
      }
      try {
        response2.close();
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Dismisses first, so a request to show replaces any dialog already showing; exceptions, such as
   * when the window is gone, are ignored.
   */
  private void showProgress(boolean state) {

    try {
      mProgressDialog.dismiss();
      if (state) {
        mProgressDialog.show();
      }
    } catch (Exception e) {

    }

  }

  /**
   * Walks the view tree depth-first, hiding every play and pause button it finds and logging each
   * child.
   */
  private void list_children(View view) {

    ViewGroup root = (ViewGroup) view;

    for(int i=0;i<root.getChildCount();i++){
      View v = root.getChildAt(i);

      if(v instanceof  ViewGroup){
        // it's a layout, recursion!
        list_children(v);
      }
      if(v.getId() == R.id.exo_play || v.getId() == R.id.exo_pause ) {
        v.setVisibility(View.INVISIBLE);
      }
      Log.d("Syvetor Player", v.toString());
    }
  }

  /**
   * Hides the control with the given id if the player view contains it.
   */
  private void hidePlaybackControllers(int id) {
    if(simpleExoPlayerView.findViewById(id) != null) {
      simpleExoPlayerView.findViewById(id).setVisibility(View.INVISIBLE);
    }
  }

  /**
   * Key request properties are applied as name/value pairs; with an odd-length array the last
   * element is ignored. Example: five entries give the pairs 0–1 and 2–3. License requests go
   * through the HTTP factory that reports to the bandwidth meter.
   */
  private DrmSessionManager<FrameworkMediaCrypto> buildDrmSessionManagerV18(UUID uuid,
                                                                            String licenseUrl, String[] keyRequestPropertiesArray) throws UnsupportedDrmException {
    HttpMediaDrmCallback drmCallback =
        new HttpMediaDrmCallback(licenseUrl,
            buildHttpDataSourceFactory(true));
    if (keyRequestPropertiesArray != null) {
      for (int i = 0; i < keyRequestPropertiesArray.length - 1; i += 2) {
        drmCallback.setKeyRequestProperty(keyRequestPropertiesArray[i], keyRequestPropertiesArray[i + 1]);
      }
    }
    return new DefaultDrmSessionManager<>(uuid, FrameworkMediaDrm.newInstance(uuid), drmCallback, null, mainHandler, null);
  }

  /**
   * Reads the intent into fields and the playback object. It builds a new player when none exists,
   * rebuilds the media source when playerNeedsSource is set, and finally attaches castPlayer or
   * the local player. It may return early, without a player or source, when DRM fails, the action
   * is unknown or storage permission must first be requested.
   */
  private void initializePlayer() {
    mediaPlaybackObject = new MediaPlaybackObject();
    wasPlaying = false;
    showLoading(true);
    Intent intent = getIntent();
    cacheIntent = intent;
    // Each extra is copied only when present, so values from an earlier call remain when an extra
    // is missing.
    if (intent.hasExtra("HOST")) {
      HOST = intent.getStringExtra("HOST");
      mediaPlaybackObject.setHost(HOST);
    }
    if (intent.hasExtra("KEY")) {
      mediaPlaybackObject.setKey(intent.getStringExtra("KEY"));
      ratingKey = intent.getStringExtra("KEY");
      // Example: "/a/b/42" gives ratingKey "42" and KEY "%2Fa%2Fb%2F42"; a plain "42" leaves both
      // as "42".
      if (ratingKey.contains("/")) {
        ratingKey = ratingKey.substring(ratingKey.lastIndexOf("/") + 1, ratingKey.length());
        KEY = URLEncoder.encode(intent.getStringExtra("KEY"));
      } else {
        KEY = ratingKey;
      }
    }
    if (intent.hasExtra("DURATION")) {
      DURATION = intent.getLongExtra("DURATION", 0);
      mediaPlaybackObject.setDuration(DURATION);
    }
    if (intent.hasExtra("TITLE")) {
      TITLE = intent.getStringExtra("TITLE");
      mediaTitle.setText(TITLE != null ? TITLE : "No Title");
      mediaPlaybackObject.setTitle(TITLE);
    }
    if (intent.hasExtra("GUID")) {
      GUID = intent.getStringExtra("GUID");
      mediaPlaybackObject.setGuid(GUID);
    }
    if (intent.hasExtra("OFFLINE")) {
      IS_OFFLINE = intent.getBooleanExtra("OFFLINE", false);
    }
    // PROGRESS is read only when the OFFLINE extra exists and otherwise keeps its previous value.
    if (intent.hasExtra("OFFLINE")) {
      PROGRESS = intent.getIntExtra("PROGRESS", 100);
    }
    if (intent.hasExtra("INDEX")) {
      INDEX = intent.getIntExtra("INDEX", 0);
      mediaPlaybackObject.setIndex(INDEX);
    }
    if (intent.hasExtra("PARENT_INDEX")) {
      PARENT_INDEX = intent.getIntExtra("PARENT_INDEX", 0);
      mediaPlaybackObject.setParentIndex(PARENT_INDEX);
    }
    if (intent.hasExtra("PARENT_KEY")) {
      PARENT_KEY = intent.getStringExtra("PARENT_KEY");
      mediaPlaybackObject.setParentKey(PARENT_KEY);
    }
    if (intent.hasExtra("STORAGE_INDEX")) {
      STORAGE_INDEX = intent.getIntExtra("STORAGE_INDEX", AppCache.DEFAULT_STORAGE_INDEX);
    } else {
      STORAGE_INDEX = AppCache.DEFAULT_STORAGE_INDEX;
    }
    if (intent.hasExtra("TYPE")) {
      TYPE = intent.getStringExtra("TYPE");
      TYPE = TYPE.equals("episode") || TYPE.equals("season") ? "show" : TYPE;
      mediaPlaybackObject.setType(TYPE);
    }
    if (intent.hasExtra("BITRATE_LIST")) {
      // Serializable arrays arrive as Object[]; Arrays.copyOf converts them to Integer[], and any
      // element that is not an Integer raises ArrayStoreException.
      Object[] objectArray = (Object[]) getIntent().getSerializableExtra("BITRATE_LIST");
      Integer[] bitRateArray = Arrays.copyOf(objectArray, objectArray.length, Integer[].class);
      BITRATE_LIST = bitRateArray;
      mediaPlaybackObject.setBitrateArray(bitRateArray);
    }
    if (intent.hasExtra("WIDTH_LIST") && intent.hasExtra("HEIGHT_LIST")) {
      Object[] objectArray = (Object[]) getIntent().getSerializableExtra("WIDTH_LIST");
      Integer[] widthArray = Arrays.copyOf(objectArray, objectArray.length, Integer[].class);
      WIDTH_LIST = widthArray;
      mediaPlaybackObject.setWidthArray(widthArray);

      objectArray = (Object[]) getIntent().getSerializableExtra("HEIGHT_LIST");
      Integer[] heightArray = Arrays.copyOf(objectArray, objectArray.length, Integer[].class);
      HEIGHT_LIST = heightArray;
      mediaPlaybackObject.setHeightArray(heightArray);
    }

    if (intent.hasExtra("RESUME")) {
      resumePosition = intent.getLongExtra("RESUME", 0);
      mediaPlaybackObject.setResume(resumePosition);
    }

    try {
      // Live streams hide the seek bar, duration and position; a missing view throws and is only
      // logged.
      if (TYPE.equals("live")) {
        simpleExoPlayerView.findViewById(R.id.exo_progress).setVisibility(View.INVISIBLE);
        simpleExoPlayerView.findViewById(R.id.exo_duration).setVisibility(View.INVISIBLE);
        simpleExoPlayerView.findViewById(R.id.exo_position).setVisibility(View.INVISIBLE);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    // A new cache wrapper is made on each call, but it wraps the same OkHttp factory once that has
    // been built.
    mediaDataSourceFactory = buildDataSourceFactory(true);
    mainHandler = new Handler();
    // The cookie manager is installed process-wide and accepts cookies only from the server that
    // sent them.
    if (CookieHandler.getDefault() != DEFAULT_COOKIE_MANAGER) {
      CookieHandler.setDefault(DEFAULT_COOKIE_MANAGER);
    }

    if (player == null) {

      // Maps each height to the bitrate at the same index, so HEIGHT_LIST needs at least as many
      // entries as BITRATE_LIST.
      if (BITRATE_LIST != null && HEIGHT_LIST != null) {
        for (int i = 0; i < BITRATE_LIST.length; i++) {
          selectionFormatsMap.put(HEIGHT_LIST[i], BITRATE_LIST[i]);
        }
      }
      videoTrackSelectionFactory =
          new AdaptiveTrackSelection.Factory(BANDWIDTH_METER);
      trackSelector = new DefaultTrackSelector(videoTrackSelectionFactory);
      UUID drmSchemeUuid = intent.hasExtra(DRM_SCHEME_UUID_EXTRA)
          ? UUID.fromString(intent.getStringExtra(DRM_SCHEME_UUID_EXTRA)) : null;
      DrmSessionManager<FrameworkMediaCrypto> drmSessionManager = null;
      // A DRM source needs API 18 or later and a working session manager; otherwise a toast
      // explains why and no player is built.
      if (drmSchemeUuid != null) {
        String drmLicenseUrl = intent.getStringExtra(DRM_LICENSE_URL);
        String[] keyRequestPropertiesArray = intent.getStringArrayExtra(DRM_KEY_REQUEST_PROPERTIES);
        int errorStringId = R.string.error_drm_unknown;
        if (Util.SDK_INT < 18) {
          errorStringId = R.string.error_drm_not_supported;
        } else {
          try {
            drmSessionManager = buildDrmSessionManagerV18(drmSchemeUuid, drmLicenseUrl, keyRequestPropertiesArray);
          } catch (UnsupportedDrmException e) {
            errorStringId = e.reason == UnsupportedDrmException.REASON_UNSUPPORTED_SCHEME
                ? R.string.error_drm_unsupported_scheme : R.string.error_drm_unknown;
          }
        }
        if (drmSessionManager == null) {
          showToast(errorStringId);
          return;
        }
      }
      // Extension renderers are preferred over the platform decoders when both can handle a
      // format.
      renderersFactory =
          new DefaultRenderersFactory(this, drmSessionManager, DefaultRenderersFactory.EXTENSION_RENDERER_MODE_PREFER);

      // Live: 16 KiB segments and a 15–60 s buffer; playback starts after 10 s and resumes after
      // 15 s following a rebuffer. The 20 s back buffer is not retained from keyframes, and time
      // thresholds take priority over size.
      if (TYPE.equals("live")) {
        BUFFER_SEGMENT_SIZE = 16 * 1024;
        MIN_BUFFER_SIZE = 15 * 1000;
        MAX_BUFFER_SIZE = 60 * 1000;
        BUFFER_SIZE_TO_PLAY = 10 * 1000;
        REBUFFER_SIZE_TO_PLAY = 15 * 1000;
        MAX_ALLOCATORS = 2;
        loadControl =
            new DefaultLoadControl.Builder()
                .setAllocator(new DefaultAllocator(true, BUFFER_SEGMENT_SIZE, MAX_ALLOCATORS))
                .setBufferDurationsMs(MIN_BUFFER_SIZE, MAX_BUFFER_SIZE,BUFFER_SIZE_TO_PLAY ,REBUFFER_SIZE_TO_PLAY )
                .setPriorityTaskManager(new PriorityTaskManager())
                .setBackBuffer(BACK_BUFFER_SIZE, false)
                .setPrioritizeTimeOverSizeThresholds(true)
                .createDefaultLoadControl();
        exoplayer = ExoPlayerFactory.newSimpleInstance(this, renderersFactory, trackSelector, loadControl);
      } else {
        // Offline files use 64 KiB segments and a 15–30 s buffer, starting after 1 s and resuming
        // after 3 s. Online non-live media keeps whatever the static fields currently hold.
        if (IS_OFFLINE) {
          BUFFER_SEGMENT_SIZE = 64 * 1024;
          MIN_BUFFER_SIZE = 15 * 1000;
          MAX_BUFFER_SIZE = 30 * 1000;
          BUFFER_SIZE_TO_PLAY = 1 * 1000;
          REBUFFER_SIZE_TO_PLAY = 3 * 1000;
          MAX_ALLOCATORS = 2;
        }
        // Create a default LoadControl
        loadControl =
            new DefaultLoadControl.Builder()
                .setAllocator(new DefaultAllocator(true, BUFFER_SEGMENT_SIZE, MAX_ALLOCATORS))
                .setBufferDurationsMs(MIN_BUFFER_SIZE, MAX_BUFFER_SIZE, BUFFER_SIZE_TO_PLAY ,REBUFFER_SIZE_TO_PLAY )
                .setPriorityTaskManager(new PriorityTaskManager())
                .setBackBuffer(BACK_BUFFER_SIZE, false)
                .setPrioritizeTimeOverSizeThresholds(true)
                .createDefaultLoadControl();
        exoplayer = ExoPlayerFactory.newSimpleInstance(this, renderersFactory, trackSelector, loadControl);
      }

      exoplayer.addListener(this);

      // Passing true lets the player request and react to audio focus itself.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        exoplayer.setAudioAttributes(audioAttributes, true);
      }
      simpleExoPlayerView.setPlayer(exoplayer);
      simpleExoPlayerView.setControllerShowTimeoutMs(5000);
      // Offline playback hides the buffering spinner in the player view, matching showLoading.
      if (IS_OFFLINE) {
        simpleExoPlayerView.setShowBuffering(false);
      }
      // A new CastPlayer is created with every local player; the session listener and cast control
      // view are bound to it.
      if (castContext != null) {
        castPlayer = new CastPlayer(castContext);
        castPlayer.setSessionAvailabilityListener(this);
        castControlView.setPlayer(castPlayer);
        castPlayer.addListener(this);
      }

      try {
        // Artwork comes from the ART extra or, when STORAGE_INDEX is absent, from the cached
        // player art. Any decode or cache failure is only logged, leaving the default artwork.
        if (intent.hasExtra("ART")) {
          bitmapStream = getIntent().getByteArrayExtra("ART");
          simpleExoPlayerView.setDefaultArtwork(BitmapFactory.decodeByteArray(bitmapStream, 0, bitmapStream.length));
          mediaPlaybackObject.setArt(bitmapStream);
        } else if (SyvetorApplication.objectCacheManager.exists("object-player-art") && !intent.hasExtra("STORAGE_INDEX")) {
          Type type = new TypeToken<byte[]>() {}.getType();
          bitmapStream = (byte[]) SyvetorApplication.objectCacheManager.get("object-player-art", type);
          simpleExoPlayerView.setDefaultArtwork(BitmapFactory.decodeByteArray(bitmapStream, 0, bitmapStream.length));
          mediaPlaybackObject.setArt(bitmapStream);
        }
      } catch (Exception e) {
        e.printStackTrace();
      }

      // The notification reopens this activity by bringing the existing instance to the front and
      // decodes the large icon from bitmapStream each time it is built.
      playerNotificationManager = new PlayerNotificationManager(
            this,
            "syvetor_player_channel",
            997,
            new PlayerNotificationManager.MediaDescriptionAdapter() {
              @Override
              public String getCurrentContentTitle(Player player) {
                return TITLE;
              }

              @Nullable @Override
              public PendingIntent createCurrentContentIntent(Player player) {
                Intent intent = new Intent(getApplicationContext(), PlayerActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                return PendingIntent.getActivity(getApplicationContext(), 0, intent, 0);
              }

              @Nullable @Override
              public String getCurrentContentText(Player player) {
                return "";
              }

              @Nullable @Override
              public Bitmap getCurrentLargeIcon(Player player, PlayerNotificationManager.BitmapCallback callback) {
                if(bitmapStream != null) {
                  return BitmapFactory.decodeByteArray(bitmapStream, 0, bitmapStream.length);
                }
                return null;
              }
            }
    );
      // Neither stop nor previous/next actions are shown in the notification.
      playerNotificationManager.setStopAction(null);
      playerNotificationManager.setUseNavigationActions(false);
      playerNotificationManager.setSmallIcon(R.mipmap.ic_syvetor_logo);
      if (SyvetorApplication.MEDIA_SESSION != null) {
        playerNotificationManager.setMediaSessionToken(SyvetorApplication.MEDIA_SESSION.getSessionToken());
      }
      playerNotificationManager.setColor(getResources().getColor(R.color.colorPrimary));
      playerNotificationManager.setColorized(true);
      playerNotificationManager.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
      // A freshly built player has no source yet, so the block below must run.
      playerNeedsSource = true;
    }
    if (playerNeedsSource) {
      String action = intent.getAction();
      Uri[] uris = null;
      String[] extensions = null;
      HashMap<String,Subtitle> subtitle = new HashMap<>();

      if (ACTION_VIEW.equals(action)) {
        uris = new Uri[] {intent.getData()};
        mediaPlaybackObject.setData(intent.getData());
        extensions = new String[] {intent.getStringExtra(EXTENSION_EXTRA)};
        subtitle = ((HashMap<String,Subtitle>)intent.getSerializableExtra(SUBTITLE_EXTRA));
      } else if (ACTION_VIEW_LIST.equals(action)) {
        String[] uriStrings = intent.getStringArrayExtra(URI_LIST_EXTRA);
        mediaPlaybackObject.setUrlArray(uriStrings);
        uris = new Uri[uriStrings.length];
        for (int i = 0; i < uriStrings.length; i++) {
          uris[i] = Uri.parse(uriStrings[i]);
        }
        extensions = intent.getStringArrayExtra(EXTENSION_LIST_EXTRA);
        if(extensions == null) {
          // Without an extension list every entry is null, and buildMediaSource then infers the
          // type from the URI path.
          extensions = new String[uriStrings.length];
          mediaPlaybackObject.setExtensionArray(extensions);

        }
        subtitle = ((HashMap<String,Subtitle>)intent.getSerializableExtra(SUBTITLE_LIST_EXTRA));
      } else {
        showToast(getString(R.string.unexpected_intent_action, action));
        return;
      }
      // If permission is requested, onRequestPermissionsResult calls this method again with the
      // same intent.
      if (Util.maybeRequestReadExternalStoragePermission(this, uris)) {
        // The player will be reinitialized if the permission is granted.
        return;
      }
      MediaSource[] mediaSources = new MediaSource[uris.length];
      MediaSource[] subtitleSources = null;

      // The subtitle extra must be present; these lines and the one reading BITRATE_LIST[0] throw
      // if the map or bitrate list is missing.
      if(!subtitle.isEmpty()) {
        subtitleSources = new MediaSource[subtitle.size()];
      }
      URI_LIST = uris;
      CURRENT_STREAM = uris[0].toString();
      CURRENT_BITRATE = BITRATE_LIST[0];
      // Key for the first window: INDEX − 1 when INDEX is non-zero, otherwise playlistIndex++,
      // which yields 0 on first use. Example: INDEX 3 stores CURRENT_BITRATE under 2.
      bitrateMap.put((INDEX !=0 ? INDEX-1: playlistIndex++), CURRENT_BITRATE);
      for (int i = 0; i < uris.length; i++) {
        // After a first error extraExtension overrides every per-URI extension.
        mediaSources[i] = buildMediaSource(uris[i], extraExtension != null ? extraExtension : extensions[i]);
        // Only .ass, .ssa and .srt URLs become sources; other URLs leave a null slot. When at
        // least one matches, the media is rebuilt as a progressive extractor source with the URI
        // string's hash as cache key. Example: [x.srt, y.vtt] fills slot 0 and leaves slot 1 null.
        if(!subtitle.isEmpty()) {
          int subIndex = 0;
          for (Subtitle item : subtitle.values()) {
            String mimeType =  null;
            if(item.getURL().endsWith(".ass") || item.getURL().endsWith(".ssa")) {
              mimeType = MimeTypes.TEXT_SSA;
            } else if(item.getURL().endsWith(".srt")) {
              mimeType = MimeTypes.APPLICATION_SUBRIP;
            }
            Log.d("Syvetor Subtitle","SUB: " + item.getURL());
            if(mimeType != null) {
              Format subtitleFormat = Format.createTextSampleFormat(null, mimeType, null, Format.NO_VALUE, C.SELECTION_FLAG_FORCED, item.getLanguage(), Format.NO_VALUE, null, Format.OFFSET_SAMPLE_RELATIVE, null);
              subtitleSource = new SingleSampleMediaSource(Uri.parse(item.getURL()), mediaDataSourceFactory, subtitleFormat, C.TIME_UNSET);
              subtitleSources[subIndex] = subtitleSource;
              mediaSources[i] = new ExtractorMediaSource(uris[i],
                  mediaDataSourceFactory, getDefaultExtractorsFactory(uris[i].getLastPathSegment()), mainHandler, null, String.valueOf(uris[i].toString().hashCode()));
              subIndex++;
            }
          }
        }
        // Every URI's source is merged into one source, and each subtitle is nested in turn. The
        // loop stops at the first null slot; slots fill from 0, so any nulls are at the end.
        mergedSource = new MergingMediaSource(mediaSources);
        if(subtitleSources != null) {
          for (int j = 0; j < subtitleSources.length && subtitleSources[j] != null; j++) {
            mergedSource = new MergingMediaSource(mergedSource, subtitleSources[j]);
          }
        }
      }

      // Only this merged source is added, so the concatenation starts with a single window and
      // later items come from loadMedia.
      CURRENT_EXTENTION = extensions[0];
      CURRENT_URL = URI_LIST[0].toString();
      readyMediaSource = new ConcatenatingMediaSource();
      readyMediaSource.addMediaSource(mergedSource);
      playerNeedsSource = false;

      if (telephonyManager != null) {
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
      }
      isReady = true;

    }
    // A running cast session takes precedence over the local player.
    if (!playerNeedsSource) {
      if (castPlayer != null) {
        setupPlayer(castPlayer.isCastSessionAvailable() ? castPlayer : exoplayer);
      } else {
        setupPlayer(exoplayer);
      }

    }


  }


  /**
   * Network interceptor for media requests. When CURRENT_BITRATE is non-zero it adds X-BITRATE, or
   * X-LIVE-BITRATE for live, set to the value plus "k"; 4000 gives "4000k". The live path also
   * computes half the selected format's bitrate in units of 1024 for logging, but the header
   * assignment replaces it. Any exception sends the original request unchanged.
   */
  private static class AdaptiveBitrateInterceptor implements Interceptor {

     @Override
     public Response intercept(Interceptor.Chain chain)
         throws IOException {
      Request original = chain.request();

      try {
        String bitrate = "";
        int storedBitrate = CURRENT_BITRATE;

        if (TYPE.equals("live")) {
          TrackSelection selection = player.getCurrentTrackSelections().get(0);
          if(selection != null && selection.getSelectedFormat().bitrate > 0) {
            bitrate = (selection.getSelectedFormat().bitrate) / 1024 / 2  + "k";
            Log.d("Syvetor Player","SAMPLE BITRATE: " + player.getCurrentTrackSelections().get(0).getSelectedFormat().bitrate);
          }
        }

        Request request = storedBitrate == 0 ? original.newBuilder()
            .build() : original.newBuilder()
            .header(TYPE.equals("live") ? "X-LIVE-BITRATE" : "X-BITRATE",bitrate = String.valueOf(storedBitrate) + "k")
            .build();
        Log.d("Syvetor Player", "ESTIMATED BITRATE: " + bitrate);
        Log.d("Syvetor Player", "ESTIMATED BITRATE: " + CURRENT_BITRATE);
        return chain.proceed(request);
      } catch (Exception e) {
        e.printStackTrace();
        return chain.proceed(original);
      }
    }

  }

  /**
   * Picks the source type from the extension if given, else from the last path segment. Smooth
   * Streaming, DASH filtered by offline stream keys, HLS with chunkless preparation, and
   * progressive files are supported. Any other type, or any failure, falls through to the catch,
   * which builds a progressive source; an exception escapes only if that fails too.
   */
  private MediaSource buildMediaSource(Uri uri, String extension) {
    try {
      @C.ContentType int type = !TextUtils.isEmpty(extension) ? Util.inferContentType("." + extension)
          : Util.inferContentType(uri.getLastPathSegment());
      Log.d("Syvetor Player","EXTENSION EXTRACTOR: " + uri.getLastPathSegment());
      switch (type) {
        case C.TYPE_SS:
          return new SsMediaSource(uri, buildDataSourceFactory(true),
              new DefaultSsChunkSource.Factory(mediaDataSourceFactory), mainHandler, null);
        case C.TYPE_DASH:
          return new DashMediaSource.Factory(mediaDataSourceFactory)
              .setManifestParser(
                  new FilteringManifestParser<>(new DashManifestParser(), getOfflineStreamKeys(uri)))
              .createMediaSource(uri);
        case C.TYPE_HLS:
          DataSource.Factory dataSourceFactory = buildDataSourceFactory(true);
          return new HlsMediaSource.Factory(dataSourceFactory).setAllowChunklessPreparation(true).createMediaSource(uri, mainHandler, null);
        case C.TYPE_OTHER:
          return new ExtractorMediaSource(uri,
              mediaDataSourceFactory, getDefaultExtractorsFactory(uri.getLastPathSegment()), mainHandler, null, String.valueOf(uri.toString().hashCode()));
        default:
          {
            throw new IllegalStateException("Unsupported type: " + type);
          }
      }
    } catch (Exception e) {
      try {
        return new ExtractorMediaSource(uri,
            mediaDataSourceFactory, getDefaultExtractorsFactory(uri.getLastPathSegment()), mainHandler, null, String.valueOf(uri.toString().hashCode()));
      } catch (Exception e2) {
        e.printStackTrace();
        throw new IllegalStateException("Unsupported type");
      }
    }

  }

  /**
   * For an incomplete offline Matroska or WebM download, the extractor is told not to seek to the
   * cues element, which may lie in bytes not yet downloaded; otherwise defaults are used.
   */
  private ExtractorsFactory getDefaultExtractorsFactory(String path) {
    if(IS_OFFLINE && PROGRESS < 100 && (path.toLowerCase().endsWith(".mkv") || path.toLowerCase().endsWith(".webm"))) {
      return new DefaultExtractorsFactory().setMatroskaExtractorFlags(MatroskaExtractor.FLAG_DISABLE_SEEK_FOR_CUES);
    } else {
      return new DefaultExtractorsFactory();
    }
  }
  /**
   * Installed as the process default by initializePlayer; selectionFormatsMap maps a video height
   * to its bitrate.
   */
  private static final CookieManager DEFAULT_COOKIE_MANAGER;
  private HashMap<Integer, Integer>  selectionFormatsMap = new HashMap<>();
  private AudioAttributes audioAttributes;
  PhoneStateListener phoneStateListener;
  TelephonyManager telephonyManager;

  static {
    // Accepts only cookies set by the host that served the response.
    DEFAULT_COOKIE_MANAGER = new CookieManager();
    DEFAULT_COOKIE_MANAGER.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
  }

  /**
   * Stream keys recorded by the application's download tracker; the DASH manifest is filtered down
   * to them.
   */
  private List<StreamKey> getOfflineStreamKeys(Uri uri) {
    return ((SyvetorApplication) getApplication()).getDownloadTracker().getOfflineStreamKeys(uri);
  }

  /**
   * Detaches the media session and notification, caches the position and releases whichever player
   * is active. Clearing player makes the next onResume or initializePlayer build a new one.
   */
  private void releasePlayer() {
    if (player != null) {
      mediaSessionConnector.setPlayer(null, null, null);
      SyvetorApplication.MEDIA_SESSION.setActive(false);
      cacheLastPlaybackPosition();
      isReady = false;
      shouldAutoPlay = player.getPlayWhenReady();
      playStartTime = 0;
      try {
        playerNotificationManager.setPlayer(null);
      } catch (Exception e) {e.printStackTrace();}
      player.release();
      player = null;
      trackSelector = null;
    }

  }

  /**
   * Requires a non-null player; it is called after errors and on discontinuities while a source is
   * pending.
   */
  private void updateResumePosition() {
    resumeWindow = player.getCurrentWindowIndex();
    resumePosition = player.getCurrentPosition();
  }

  /**
   * Resets only the window; resumePosition keeps its value.
   */
  private void clearResumePosition() {
    resumeWindow = C.INDEX_UNSET;
  }

  /**
   * Returns a new DataSource factory.
   *
   */
  private DataSource.Factory buildDataSourceFactory(boolean useBandwidthMeter) {
    // Wraps the shared OkHttp factory in a DefaultDataSourceFactory, which also serves local URIs,
    // and then in a read-only cache for the selected storage index. The boolean picks whether
    // network reads are measured by BANDWIDTH_METER.
    return SyvetorApplication.buildReadOnlyCacheDataSource(new DefaultDataSourceFactory(this,
        buildDataSourceFactory(useBandwidthMeter ? BANDWIDTH_METER : null)), AppCache.getMediaCacheInstance(getApplicationContext(), STORAGE_INDEX));
  }

  /**
   * Returns a new HttpDataSource factory.
   *
   */
  private HttpDataSource.Factory buildHttpDataSourceFactory(boolean useBandwidthMeter) {
    // Used only for DRM license requests.
    return ((SyvetorApplication) getApplication()).buildHttpDataSourceFactory(useBandwidthMeter ? BANDWIDTH_METER : null);
  }

  private boolean castMediaQueueCreationPending;
  private AVLoadingIndicatorView avi;

  /**
   * Per-window settings with setters that return the object, so calls can be chained.
   */
  class WindowInfo {
    int id;
    int requiredBandwidth;
    int seekPosition;

    public int getId() {
      return id;
    }

    public WindowInfo setId(int id) {
      this.id = id;
      return this;
    }

    public int getRequiredBandwidth() {
      return requiredBandwidth;
    }

    public WindowInfo setRequiredBandwidth(int requiredBandwidth) {
      this.requiredBandwidth = requiredBandwidth;
      return this;
    }

    public int getSeekPosition() {
      return seekPosition;
    }

    public WindowInfo setSeekPosition(int seekPosition) {
      this.seekPosition = seekPosition;
      return this;
    }
  }

  /**
   * Runs checkCredit with the given notify flag on a background thread and logs any failure; the
   * delegate then runs on the main thread with null.
   */
  public class CheckCreditTask extends AsyncTask<Boolean, String, String> {
    public AsyncResponse delegate = null;

    public CheckCreditTask(AsyncResponse delegate){
      this.delegate = delegate;
    }

    @Override
    protected String doInBackground(Boolean ...booleans) {
      try {
        checkCredit(booleans[0]);
      } catch (Exception e) {
        e.printStackTrace();
      }
      return null;
    }
    @Override
    protected void onPostExecute(String response) {
      delegate.processFinish(response);
    }

  }

  /**
   * Posts the value currentState holds when it runs, not the argument given to execute, so callers
   * set currentState first. The delegate runs on the main thread afterwards even if the post
   * failed.
   */
  public class PlaybackControlTask extends AsyncTask<String, String, String> {

    public AsyncResponse delegate = null;

    public PlaybackControlTask(AsyncResponse delegate){
      this.delegate = delegate;
    }

    @Override
    protected String doInBackground(String ...strings) {
      try {
        if (reportTimeLine) {
          post(currentState);
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
      return null;
    }
    @Override
    protected void onPostExecute(String response) {
      delegate.processFinish(response);
    }

  }


  /**
   * Completion callback for both tasks, invoked from onPostExecute on the main thread.
   */
  public interface AsyncResponse {
    void processFinish(Object output);
  }

  /**
   * Built once per activity. The meter and handler given on the first call, and the header values
   * current then, stay fixed. Headers go both into the cached request properties and into the
   * factory's default properties. X-Segmented is "false" for a single bitrate or live media, and
   * X-MEDIA-KEY is ratingKey plus ".mpd", for example "42.mpd". initializePlayer sets TYPE,
   * BITRATE_LIST and ratingKey before the first call.
   */
  private DataSource.Factory buildDataSourceFactory(DefaultBandwidthMeter bandwidthMeter) {
    if (okHttpDataSourceFactory == null) {
      HttpDataSource.RequestProperties cachedRequestProperties =
          new HttpDataSource.RequestProperties();
      cachedRequestProperties.set("User-Agent", "Syvetor-Android-1.0");
      if (SyvetorApplication.CURRENT_DEVICE != null && SyvetorApplication.SERVER_INFO.getDefaultAccount().isEmpty()) {
        cachedRequestProperties.set("X-Plex-Client-Identifier", android.preference.PreferenceManager.getDefaultSharedPreferences(SyvetorApplication.getInstance().getApplicationContext()).getString("clientUUID", ""));
      }
      cachedRequestProperties.set("X-Forwarded-For", ipAddress);
      if (BITRATE_LIST != null && (BITRATE_LIST.length == 1 || TYPE.equals("live"))) {
        cachedRequestProperties.set("X-Segmented", "false");
      }
      cachedRequestProperties.set("X-GZIP", "true");
      cachedRequestProperties.set("X-Action-Type", "play");
      cachedRequestProperties.set("X-MEDIA-KEY", ratingKey + ".mpd");

      okHttpDataSourceFactory = new OkHttpDataSourceFactory(okHttpClient, "Syvetor-Android-1.0", bandwidthMeter, handler, cachedRequestProperties);
      okHttpDataSourceFactory.getDefaultRequestProperties().set("User-Agent", "Syvetor-Android-1.0");
      if (SyvetorApplication.CURRENT_DEVICE != null && SyvetorApplication.SERVER_INFO.getDefaultAccount().isEmpty()) {
        okHttpDataSourceFactory.getDefaultRequestProperties().set("X-Plex-Client-Identifier", android.preference.PreferenceManager.getDefaultSharedPreferences(SyvetorApplication.getInstance().getApplicationContext()).getString("clientUUID", ""));
      }
      okHttpDataSourceFactory.getDefaultRequestProperties().set("X-Forwarded-For", ipAddress);
      if (BITRATE_LIST != null && (BITRATE_LIST.length == 1 || TYPE.equals("live"))) {
        okHttpDataSourceFactory.getDefaultRequestProperties().set("X-Segmented", "false");
      }
      okHttpDataSourceFactory.getDefaultRequestProperties().set("X-GZIP", "true");
      okHttpDataSourceFactory.getDefaultRequestProperties().set("X-Action-Type", "play");
      okHttpDataSourceFactory.getDefaultRequestProperties().set("X-MEDIA-KEY", ratingKey + ".mpd");
      Log.d("Syvetor Player", "MEDIA KEY: " + ratingKey + ".mpd");
    }
    return okHttpDataSourceFactory;
  }

  // ExoPlayer.EventListener implementation

  @Override
  public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

  }

  /**
   * The listener callbacks here and below with empty bodies have no effect on playback.
   */
  @Override
  public void onLoadingChanged(boolean isLoading) {

  }

  @Override
  public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

  }

  @Override
  public void onSeekProcessed() {

  }

  @Override
  public void onRepeatModeChanged(int repeatMode) {

  }

  /**
   * Maps player states to the reported state. ENDED pauses, marks stopped, cancels the periodic
   * tick and sends one tick. BUFFERING after real playback sends one tick, except for live media.
   * READY marks success; when playing, a fixed-rate ticker starts at 5 s and repeats at the
   * configured interval, 20 s by default, so a value of 30 ticks at 5, 35, 65 s. When paused, a
   * single tick is sent.
   */
  @Override
  public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
    // Playback state changed for the current window

    if (player != null) {
      if (playStartTime == 0) {
        playStartTime = System.currentTimeMillis();
      }
      isReady = true;
      if (playbackState == Player.STATE_ENDED) {

        showControls();
        if(stopTime == 0) {
          stopTime = System.currentTimeMillis() / 1000;
        }
        player.setPlayWhenReady(false);
        currentState = "stopped";
        if (timelineTickHandle != null) {
          timelineTickHandle.cancel(true);
        }
        updateGlobalPosition();
        scheduler.execute(timelineTicker);
      } else if (playbackState == Player.STATE_BUFFERING) {

        showLoading(true);
        if (wasPlaying) {
          currentState = "buffering";
          if (!TYPE.equals("live")) {
            updateGlobalPosition();
            scheduler.execute(timelineTicker);
          }
        }
      } else if (playbackState == Player.STATE_READY) {
        playbackStatus = "success";
        if (startTime == 0) {
          startTime = System.currentTimeMillis() / 1000;
        }

        showLoading(false);
        wasPlaying = true;
        if (firstPlayback) {
          firstPlayback = false;
        }
        if (player.getPlayWhenReady()) {
          currentPosition = player.getCurrentPosition();
          if (!currentState.equals("playing")) {
            currentState = "playing";
            long interval;
            try {
              interval = Long.parseLong(SyvetorApplication.mFirebaseRemoteConfig.getString("player_timeline_report_interval"));
            } catch (Exception ex) {
              Log.e("Syvetor Error", "Could not parse player timeline report interval");
              interval = 20;
            }
            updateGlobalPosition();
            timelineTickHandle = scheduler.scheduleAtFixedRate(timelineTicker, 5, interval, TimeUnit.SECONDS);
          }
        } else {
          currentState = "paused";
          try {
            updateGlobalPosition();
            scheduler.execute(timelineTicker);
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
        showLoading(false);
      }
    }
    if (player != null) {
      updateButtonVisibilities();
    }

  }

  /**
   * Returns the cached position, because the scheduler thread may not call the player directly.
   */
  private long getGlobalPosition() {
    return globalPosition;
  }

  /**
   * Must run on the player's application thread; timelineTicker posts it there.
   */
  private void updateGlobalPosition() {
    if (player != null) {
      globalPosition = player.getCurrentPosition();
    }
  }

  private long globalPosition;

  /**
   * Runs on the scheduler thread. It asks the player thread to refresh the position and reads the
   * cached value, which may still be from the previous refresh. Non-live media posts when the
   * position moved and the state changed or is playing; repeated playing posts need at least 19 s
   * of progress. Example: after a playing post at 40 s, 55 s is skipped and 60 s is sent. Live
   * media posts every tick.
   */
  final Runnable timelineTicker = new Runnable() {
    public void run() {
      try {
        if (isReady == true && reportTimeLine == true) {

          Handler playerHandler = new Handler(player.getApplicationLooper());
          playerHandler.post(new Runnable(){
            @Override
            public void run(){
              updateGlobalPosition();
            }
          });
          long position = getGlobalPosition();
          String state = currentState;
          if (!TYPE.equals("live")) {
            if ((lastAction.equals(state) == false || state.equals("playing")) && (lastPosition != position)) {
              if (!lastAction.equals("playing") || (position / 1000  - lastPosition /1000) >= 19 || !state.equals("playing")) {
                post(currentState);
                lastAction = state;
                lastPosition  = getGlobalPosition();
              }
            }
          } else {

            post(currentState);
            lastAction = state;
            lastPosition = 0;
          }
        }
      }
      catch (Exception e) {
        e.printStackTrace();
      }

    }
  };
/**
 * The state sent with the last non-live timeline post; compared with the current state by
 * timelineTicker.
 */
private String lastAction = "";


  /**
   * Blocking network call, run on background threads, and skipped when reporting is off. The first
   * call queues a LoadMediaJob for the parent after 5 s if PARENT_INDEX is positive. Non-live
   * media reports the position clamped to DURATION: 125000 with DURATION 120000 is sent as 120000.
   * Live media skips buffering and sends epoch seconds. After "stopped" the player is released on
   * the UI thread and the scheduler shut down.
   */
  public void post(final String state) {

    try {
      if (!reportTimeLine) {
        return;
      }

      if (!isMediaListLoaded) {
        if (PARENT_INDEX > 0) {
          mediaObject = null;
          SyvetorJobManager.getGeneralJobInstance(getApplicationContext()).addJob(new LoadMediaJob(new com.birbit.android.jobqueue.Params(100).groupBy("LOAD_MEDIA_LIST").setDelayMs(5000), PARENT_KEY, "stream", "GROUP", mediaObject));
        }
        isMediaListLoaded = true;
      }

      if (!TYPE.equals("live")) {
        request =
            new Request.Builder()
                .url(("https://" + HOST + ":3035/:/timeline" + "?hasMDE=1&state=" + state + "&key=" + KEY + "&time=" + ((getGlobalPosition() < DURATION ? getGlobalPosition() : DURATION)) + "&duration=" + DURATION + "&ratingKey=" + ratingKey))
                .header("X-Plex-Platform", "Android")
                .header("X-Plex-Device", "Android")
                .header("X-Plex-Client-Identifier", android.preference.PreferenceManager.getDefaultSharedPreferences(this).getString("clientUUID", ""))
                .header("X-Plex-Device-Vendor", "play")
                .header("X-Plex-Product", "Plex")
                .header("X-Plex-Device-Name", deviceName)
                .header("X-Plex-Model", PreferenceManager.getDefaultSharedPreferences(PlayerActivity.this).getString(SyvetorApplication.getCardUUI(), ""))
                .header("X-Plex-Version", "3.2.1")
                .header("X-Plex-Platform-Version", ipAddress)
                .header("X-Forwarded-For", ipAddress)
                .build();
      } else {
        if(state.equals("buffering")) {
          return;
        }
        request =
            new Request.Builder()
                .url(("https://" + HOST + ":3035/live_session?state="+state+"&action=play&rating_key=" + KEY+"&time=" +String.valueOf(System.currentTimeMillis() / 1000)+"&player=Syvetor&platform=Android&view_offset=0&model=" + deviceName+"&machine_id="+android.preference.PreferenceManager.getDefaultSharedPreferences(this).getString("clientUUID", "")))
                .header("X-Forwarded-For", ipAddress)
                .header("X-UUID", PreferenceManager.getDefaultSharedPreferences(PlayerActivity.this).getString(SyvetorApplication.getCardUUI(), ""))
                .build();
      }

      response = okHttpClient2.newCall(request).execute();

      if (state.equals("stopped") && response != null) {
        runOnUiThread(new Runnable() {
          @Override
          public void run() {
            releasePlayer();
          }
        });
        scheduler.shutdownNow();
      }
      if (state.equals("pause") && isReady == false) {
        scheduler.shutdownNow();
      }

      // The credit check runs inline on this background thread and never for the stopped state;
      // the counter restarts at 0 and the increment below makes it 1.
      if (!state.equals("stopped") && playbackCounter >= 5) {
        checkCredit(false);
        playbackCounter = 0;
      }
      try {
        response.close();
      } catch (Exception e) {
        e.printStackTrace();
      }
      playbackCounter++;
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * On a window change the header title and CURRENT_BITRATE follow the new window's entries. When
   * the next window is the last known playlist entry, isMediaListLoaded is cleared so the next
   * post fetches more items. A missing bitrate entry fails on unboxing and is caught.
   */
  @Override
  public void onPositionDiscontinuity(int reason) {
    if (playerNeedsSource) {
      updateResumePosition();
    }
    try {
      if (player != null) {
        Log.d("Syvetor Discont", "WINDOW CURRENT: "+ player.getCurrentWindowIndex());
          if(playlistMap.containsKey(player.getCurrentWindowIndex())) {
            mediaTitle.setText(playlistMap.get(player.getCurrentWindowIndex()));
            CURRENT_BITRATE = bitrateMap.get(player.getCurrentWindowIndex());
          if(player.getNextWindowIndex() != C.INDEX_UNSET) {
            if (player.getNextWindowIndex() == playlistMap.size() - 1) {
              isMediaListLoaded = false;
            }
          }

        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }

  }

  /**
   * An empty timeline makes the next setCurrentMediaSource call load the Cast queue item again.
   */
  @Override
  public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {
    if (timeline.isEmpty()) {
      castMediaQueueCreationPending = true;

    }
  }

  /**
   * Pauses, clears isReady and shows a decoder-specific message for renderer failures. The first
   * error sets extraExtension to "mpd" and rebuilds the player, so every URI is retried as DASH.
   * Later errors mark the status as "error". A behind-live-window error calls initializePlayer
   * again; other errors keep the position and show the retry button.
   */
  @Override
  public void onPlayerError(ExoPlaybackException e) {
    player.setPlayWhenReady(false);
    isReady = false;
    String errorString = null;
    if (e.type == ExoPlaybackException.TYPE_RENDERER) {
      Exception cause = e.getRendererException();
      if (cause instanceof MediaCodecRenderer.DecoderInitializationException) {
        // Special case for decoder initialization failures.
        MediaCodecRenderer.DecoderInitializationException decoderInitializationException =
            (MediaCodecRenderer.DecoderInitializationException) cause;
        if (decoderInitializationException.decoderName == null) {
          if (decoderInitializationException.getCause() instanceof MediaCodecUtil.DecoderQueryException) {
            errorString = getString(R.string.error_querying_decoders);
          } else if (decoderInitializationException.secureDecoderRequired) {
            errorString =
                getString(
                    R.string.error_no_secure_decoder, decoderInitializationException.mimeType);
          } else {
            errorString = getString(R.string.error_no_decoder, decoderInitializationException.mimeType);
          }
        } else {
          errorString = getString(
                  R.string.error_instantiating_decoder,
                  decoderInitializationException.decoderName);
        }
      }
    }
    if (errorString != null) {
      showToast(errorString);
    }
    playerNeedsSource = true;
    if (extraExtension == null) {
      extraExtension = "mpd";
      releasePlayer();
      initializePlayer();
    } else {
      playbackStatus = "error";
      if (isBehindLiveWindow(e)) {
        initializePlayer();
      } else {

        updateResumePosition();
        updateButtonVisibilities();
        showControls();
      }
    }
  }



  /**
   * Records the selected video group index, ignoring failures, refreshes the track buttons and
   * warns about each track type that has tracks but no renderer able to play them.
   */
  @SuppressWarnings("ReferenceEquality")
  @Override
  public void onTracksChanged(TrackGroupArray ignored, final TrackSelectionArray trackSelections) {
    try {
      selectedQualityIndex = trackSelector.getCurrentMappedTrackInfo().getTrackGroups(0).indexOf(player.getCurrentTrackSelections().get(0).getTrackGroup());
    } catch (Exception e){}
    updateButtonVisibilities();
    try{
      MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
      if (mappedTrackInfo != null) {
        if (mappedTrackInfo.getTrackTypeRendererSupport(C.TRACK_TYPE_VIDEO)
            == MappingTrackSelector.MappedTrackInfo.RENDERER_SUPPORT_UNSUPPORTED_TRACKS) {
          showToast(R.string.error_unsupported_video);
        }
        if (mappedTrackInfo.getTrackTypeRendererSupport(C.TRACK_TYPE_AUDIO)
            == MappingTrackSelector.MappedTrackInfo.RENDERER_SUPPORT_UNSUPPORTED_TRACKS) {
          showToast(R.string.error_unsupported_audio);
        }
        if (mappedTrackInfo.getTrackTypeRendererSupport(C.TRACK_TYPE_TEXT)
            == MappingTrackSelector.MappedTrackInfo.RENDERER_SUPPORT_UNSUPPORTED_TRACKS) {
          showToast("TEXT NOT SUPPORTED");
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }

  }

  // User controls

  private void updateButtonVisibilities() {
    // Hides all track buttons and rebuilds tracksMap from the renderers that currently have
    // tracks; when two renderers share a type, the later one owns that button. The retry button
    // shows while a source is pending and hides the spinner.
    try {
      tracksMap.clear();
      audioTrackButton.setVisibility(View.GONE);
      qualityButton.setVisibility(View.GONE);
      subtitleButton.setVisibility(View.GONE);

      retryButton.setVisibility(playerNeedsSource ? View.VISIBLE : View.GONE);
      if (retryButton.getVisibility() == View.VISIBLE) {
        showLoading(false);
      }
      if (player == null) {
        return;
      }
      MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
      if (mappedTrackInfo == null) {
        return;
      }
      for (int i = 0; i < mappedTrackInfo.length; i++) {
        TrackGroupArray trackGroups = mappedTrackInfo.getTrackGroups(i);
        if (player == null) {
          return;
        }
        if (trackGroups.length != 0) {
          switch (player.getRendererType(i)) {
            case C.TRACK_TYPE_AUDIO:
              prepareControlButton(audioTrackButton, i);
              tracksMap.put(i, getString(R.string.text_audio));

              break;
            case C.TRACK_TYPE_VIDEO:
              prepareControlButton(qualityButton, i);
              tracksMap.put(i, getString(R.string.text_video));
              break;
            case C.TRACK_TYPE_TEXT:
              prepareControlButton(subtitleButton, i);
              tracksMap.put(i, getString(R.string.text_subtitle));
              break;
          }
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * The tag carries the renderer index that onClick reads back.
   */
  public void prepareControlButton(ImageButton button, int mappingId) {
    if(button != null) {
      button.setTag(mappingId);
      button.setOnClickListener(this);
      button.setVisibility(View.VISIBLE);
    }
  }

  /**
   * Shows only the header row, not the playback controller.
   */
  private void showControls() {
    playerHeader.setVisibility(View.VISIBLE);
  }

  private void showToast(int messageId) {
    showToast(getString(messageId));
  }

  private void showToast(String message) {
    Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
  }
  /**
   * Offline playback hides the spinner even while loading; the presentation service's loading view
   * mirrors the local state when a remote display is running.
   */
  private void showLoading(boolean loading) {
    if(avi != null) {
      if (loading) {
        if(IS_OFFLINE) {
          avi.hide();
        } else {
          avi.smoothToShow();
        }
        if (isRemoteDisplaying()) {
          ((PresentationService) CastRemoteDisplayLocalService.getInstance()).showLoading(true);
        }
      } else {
        avi.hide();
        if (isRemoteDisplaying()) {
          ((PresentationService) CastRemoteDisplayLocalService.getInstance()).showLoading(false);
        }
      }
    }
  }

  /**
   * Walks the source exception's cause chain and returns true as soon as a
   * BehindLiveWindowException is found; other error types return false at once.
   */
  private static boolean isBehindLiveWindow(ExoPlaybackException e) {
    if (e.type != ExoPlaybackException.TYPE_SOURCE) {
      return false;
    }
    Throwable cause = e.getSourceException();
    while (cause != null) {
      if (cause instanceof BehindLiveWindowException) {
        return true;
      }
      cause = cause.getCause();
    }
    return false;
  }


  /**
   * Starts the remote display service for the chosen device. Its notification reopens this
   * activity, reusing the existing instance on top of the stack through CLEAR_TOP and SINGLE_TOP.
   */
  private void startCastService(CastDevice castDevice) {
    Intent notificationIntent = new Intent(this, PlayerActivity.class);
    notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

    PendingIntent notificationPendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);

    CastRemoteDisplayLocalService.NotificationSettings settings =
        new CastRemoteDisplayLocalService.NotificationSettings.Builder()
            .setNotificationPendingIntent(notificationPendingIntent).build();
    CastRemoteDisplayLocalService.startService(
        this,
        PresentationService.class,
        "CC1AD845",
        castDevice,
        settings,
        serviceCallbacks);
  }

  /**
   * Builds a buffered Cast item with movie metadata; contentType receives the extension string
   * exactly as passed in.
   */
  private static MediaQueueItem buildMediaQueueItem(String title , String url, String contentType ) {
    MediaMetadata movieMetadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE);
    movieMetadata.putString(MediaMetadata.KEY_TITLE, title);
    MediaInfo mediaInfo = new MediaInfo.Builder(url)
        .setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
        .setContentType(contentType)
        .setMetadata(movieMetadata)
        .build();
    return new MediaQueueItem.Builder(mediaInfo).build();
  }

  @Override
  public void onCastSessionAvailable() {

  }

  @Override
  public void onCastSessionUnavailable() {

  }

  /**
   * Bytes served from the cache turn timeline reporting off until the next network bandwidth
   * sample turns it back on.
   */
  @Override
  public void onCachedBytesRead(long cacheSizeBytes, long cachedBytesRead) {
    Log.d("Syvetor Player","Subtitle Cache: "+ cacheSizeBytes + ", " + cachedBytesRead);
    reportTimeLine = false;
  }



  @Override
  public void onCacheIgnored(int reason) {

  }

  /**
   * Runs on an EventBus background thread. A GROUP event adds up to four new titles to playlistMap
   * and queues a CHILD job for each item other than the current INDEX, with delays of 3000, 6000,
   * 9000 ms. Example: items 2–5 with INDEX 2 queue jobs for 3, 4 and 5. A CHILD event builds a
   * source for each media part, with its subtitles, and inserts it into the playlist.
   */
  @Subscribe(threadMode = ThreadMode.BACKGROUND)
  public void loadMedia(LoadMediaEvent mediaEvent) {

    Log.d("Syvetor PLAYER GROUP", "WE ARE HERE");
    if (mediaEvent.getMediaObject() != null) {
      mediaObject = mediaEvent.getMediaObject();

      if (mediaEvent.getViewType().equals("GROUP")) {
        Log.d("Syvetor PLAYER GROUP", mediaObject.getTitle() != null ? mediaObject.getTitle() : "NO_TITLE");

        if (mediaObject.getMediaDirMap() != null) {
          int limit = 0;
          int indexSum = 0;
          for (Metadata item : mediaObject.getMediaDirMap().values()) {
            if(!playlistMap.containsKey(item.index-1)) {
              playlistMap.put(item.index == 0 ? playlistIndex : item.index-1, item.title);
              limit ++;

              Log.d("Syvetor PLAYER GROUP", "" + item.index);
              Log.d("Syvetor PLAYER GROUP", item.title != null ? item.title : "NO_SUB_TITLE");
              Log.d("Syvetor PLAYER GROUP", item.key != null ? item.key : "NO_SUB_KEY");
              Log.d("Syvetor PLAYER GROUP", item.parentKey != null ? item.parentKey : "NO_SUB_PARENT_KEY");
              if (item.index != INDEX) {
                SyvetorJobManager.getGeneralJobInstance(getApplicationContext()).addJob(new LoadMediaJob(new com.birbit.android.jobqueue.Params(100).groupBy("LOAD_MEDIA_LIST").setDelayMs(3000 + indexSum), item.key, "stream", "CHILD", mediaObject, item.index));

                indexSum = indexSum + 3000;
              }

              if (limit == 4) {
                break;
              }
            }
          }
        }
      } else {

        Log.d("Syvetor PLAYER CHILD", mediaObject.getTitle() != null ? mediaObject.getTitle() : "NO_CHILD_TITLE");
        Log.d("Syvetor PLAYER CHILD", mediaObject.getMediaPartMap() != null ? "" + mediaObject.getMediaPartMap().size() : "NO_CHILD_MAP");
        Log.d("Syvetor PLAYER CHILD", "CURRENT INDEX: " + mediaEvent.getIndex());
        if (mediaObject.getMediaPartMap() != null) {
          Log.d("Syvetor PLAYER CHILD", "SUBTITLES: " + (mediaObject.getSubtitleMap() != null ? mediaObject.getSubtitleMap().size() : "NO SUBTITLES"));

          for (String mediaPartMapKey : mediaObject.getMediaPartMap().keySet()) {
            Log.d("Syvetor PLAYER CHILDKEY", mediaObject.getMediaPartMap() != null ? mediaPartMapKey : "NO_CHILD_KEY");

            bitrateMap.put((mediaEvent.getIndex() != 0 ? mediaEvent.getIndex()-1: playlistIndex++), mediaObject.getMediaPartMap().get(mediaPartMapKey).bitrate);
            // The part path is rewritten, then signed: an MD5 of the prefix, path and device IPv4
            // address, Base64 URL-safe with padding removed, which buildURL puts into the media
            // URL.
            String mediaPartKey = mediaObject.getMediaPartMap().get(mediaPartMapKey).Part.get(0).key.replace("library/parts", "s");

            String token = "SIGNING_SALT" + mediaPartKey + getIPAddress(true);

            String key = new String(Base64.encode(com.syvetor.mizplayer.Util.md5(token), Base64.URL_SAFE)).replace("=", "");
            String mediaURL = com.syvetor.mizplayer.Util.buildURL(mediaPartKey, SyvetorApplication.CURRENT_DEVICE.getHost(), key, 0);

            HashMap<String, Subtitle> subtitleHashMap = new HashMap<String, Subtitle>();
            if (!mediaObject.getSubtitleMap().isEmpty()) {
              int subIndex = 0;
              for (String subs : mediaObject.getSubtitleMap().keySet()) {
                Stream stream = mediaObject.getSubtitleMap().get(subs);
                if (stream.key != null) {
                  Subtitle model = new Subtitle();
                  String subName = "sub." + (stream.format != null ? stream.format : "srt");
                  String subURL = com.syvetor.mizplayer.Util.buildURL(stream.key, SyvetorApplication.getDefaultServerAddress(getApplicationContext()), subName, 1);
                  String language = stream.language != null ? stream.language : getString(R.string.txt_unknown);


                  model.setName(subName);
                  model.setLanguage(language);
                  model.setURL(subURL);
                  model.setStreamId(subIndex);
                  subtitleHashMap.put(String.valueOf(model.getStreamId()), model);
                  subIndex++;
                }
              }
            }

            MediaSource[] subsMediaSource = null;
            if (!subtitleHashMap.isEmpty()) {
              subsMediaSource = new MediaSource[subtitleHashMap.size()];
              int subIndex = 0;
              for (Subtitle item : subtitleHashMap.values()) {
                String mimeType = null;
                if (item.getURL().endsWith(".ass") || item.getURL().endsWith(".ssa")) {
                  mimeType = MimeTypes.TEXT_SSA;
                } else if (item.getURL().endsWith(".srt")) {
                  mimeType = MimeTypes.APPLICATION_SUBRIP;
                }
                Log.d("Syvetor Subtitle", "SUB: " + item.getURL());
                if (mimeType != null) {
                  Format subtitleFormat = Format.createTextSampleFormat(null, mimeType, null, Format.NO_VALUE, C.SELECTION_FLAG_FORCED, item.getLanguage(), Format.NO_VALUE, null, Format.OFFSET_SAMPLE_RELATIVE, null);
                  subsMediaSource[subIndex] = new SingleSampleMediaSource(Uri.parse(item.getURL()), mediaDataSourceFactory, subtitleFormat, C.TIME_UNSET);
                  subIndex++;
                }
              }
            }

            // The cache key is the hash of GUID, so every window built here shares the same cache
            // key.
            ExtractorMediaSource mediaSource = new ExtractorMediaSource(Uri.parse(mediaURL),
                mediaDataSourceFactory, getDefaultExtractorsFactory(Uri.parse(mediaURL).getLastPathSegment()), mainHandler, null, String.valueOf(GUID.hashCode()));
            MergingMediaSource mergedMediaSource = new MergingMediaSource(mediaSource);
            if (subsMediaSource != null) {
              for (int j = 0; j < subsMediaSource.length && subsMediaSource[j] != null; j++) {
                mergedMediaSource = new MergingMediaSource(mergedMediaSource, subsMediaSource[j]);
              }
            }

            // Index n is inserted at n − 1, clamped to the playlist size; index 3 with one window
            // already present lands at position 1, the end. Index 0 is appended.
            if (mediaEvent.getIndex() > 0) {
              readyMediaSource.addMediaSource(Math.min(mediaEvent.getIndex() - 1, readyMediaSource.getSize()), mergedMediaSource);
            } else {
              readyMediaSource.addMediaSource(mergedMediaSource);
            }
          }
        }
      }
    }
  }

  AudioManager mAudioManager;

  /**
   * Returns the first non-loopback address of the requested family, in interface enumeration
   * order. IPv6 results lose their zone suffix and are upper-cased, so "fe80::1%wlan0" becomes
   * "FE80::1". An empty string means nothing matched or enumeration failed.
   */
  public static String getIPAddress(boolean useIPv4) {
    try {
      List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
      for (NetworkInterface intf : interfaces) {
        List<InetAddress> addrs = Collections.list(intf.getInetAddresses());
        for (InetAddress addr : addrs) {
          if (!addr.isLoopbackAddress()) {
            String sAddr = addr.getHostAddress();
            boolean isIPv4 = sAddr.indexOf(':') < 0;

            if (useIPv4) {
              if (isIPv4)
                return sAddr;
            } else {
              if (!isIPv4) {
                int delim = sAddr.indexOf('%'); // drop IPv6 zone suffix
                return delim<0 ? sAddr.toUpperCase() : sAddr.substring(0, delim).toUpperCase();
              }
            }
          }
        }
      }
    } catch (Exception ignored) { }
    return "";
  }
}
