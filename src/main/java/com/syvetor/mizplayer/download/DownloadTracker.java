/*
 * Tracks media downloads by content URI, saves the tracked actions to an action file, and walks
 * the user through picking a video quality before a download starts. The constructor loads saved
 * actions into an in-memory map. prepareDownload either resends the saved action for a known URI
 * or builds a DownloadHelper, first as DASH, and hands it to the inner dialog helper, which
 * retries once with the caller's extension if preparation fails. When the user confirms, the
 * dialog helper estimates the size of a DASH download, updates the stored download object and
 * passes a built action to startDownload, which records it, notifies listeners, saves the file and
 * sends the action to the download service. The fields mExtension and tempDownloadObject are
 * overwritten by each prepareDownload call and read by the dialog helper.
 */
package com.syvetor.mizplayer.download;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.offline.ActionFile;
import com.google.android.exoplayer2.offline.DownloadAction;
import com.google.android.exoplayer2.offline.DownloadHelper;
import com.google.android.exoplayer2.offline.DownloadManager;
import com.google.android.exoplayer2.offline.DownloadService;
import com.google.android.exoplayer2.offline.ProgressiveDownloadAction;
import com.google.android.exoplayer2.offline.ProgressiveDownloadHelper;
import com.google.android.exoplayer2.offline.StreamKey;
import com.google.android.exoplayer2.offline.TrackKey;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.dash.manifest.AdaptationSet;
import com.google.android.exoplayer2.source.dash.manifest.DashManifest;
import com.google.android.exoplayer2.source.dash.manifest.Representation;
import com.google.android.exoplayer2.source.dash.offline.DashDownloadHelper;
import com.google.android.exoplayer2.source.hls.offline.HlsDownloadHelper;
import com.google.android.exoplayer2.source.smoothstreaming.offline.SsDownloadHelper;
import com.google.android.exoplayer2.ui.DefaultTrackNameProvider;
import com.google.android.exoplayer2.ui.TrackNameProvider;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.util.Log;
import com.syvetor.mizplayer.R;
import com.syvetor.mizplayer.Util;
import com.syvetor.mizplayer.component.AppDatabase;
import com.syvetor.mizplayer.events.DownloadProgressEvent;
import com.syvetor.mizplayer.media.DownloadObject;
import com.syvetor.mizplayer.media.MediaObject;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArraySet;

import org.greenrobot.eventbus.EventBus;

public class DownloadTracker implements DownloadManager.Listener {
  /** Listens for changes in the tracked downloads. */
  public interface Listener {

    /** Called when the tracked downloads changed. */
    void onDownloadsChanged();
  }

  private static final String TAG = "DownloadTracker";

  private final Context context;
  private final DataSource.Factory dataSourceFactory;
  private final TrackNameProvider trackNameProvider;
  private final ActionFile actionFile;
  private final CopyOnWriteArraySet<Listener> listeners;
  /**
   * Maps each content URI to the first non-remove action started for it, plus any actions loaded
   * from the file. Its key set is what isDownloaded answers from, and only snapshots of its values
   * go to the write thread.
   */
  private final HashMap<Uri, DownloadAction> trackedDownloadStates;
  /**
   * Runs on its own HandlerThread, so action file writes leave the calling thread and run one
   * after another in posting order.
   */
  private final Handler actionFileWriteHandler;

  /**
   * Extension of the current preparation attempt. prepareDownload resets it to "mpd",
   * onPrepareError replaces it once for the retry, and onClick logs it.
   */
  private String mExtension = "mpd";
  /**
   * Object from the latest prepareDownload call. Each dialog helper copies it at construction and
   * writes the estimated size into that copy.
   */
  private DownloadObject tempDownloadObject;

  public DownloadTracker(
      Context context,
      DataSource.Factory dataSourceFactory,
      File actionFile,
      DownloadAction.Deserializer... downloadDeserializers) {
    // The application context is kept rather than the given one; it is later used for service
    // starts, toasts and the database.
    this.context = context.getApplicationContext();
    this.dataSourceFactory = dataSourceFactory;
    this.actionFile = new ActionFile(actionFile);
    trackNameProvider = new DefaultTrackNameProvider(context.getResources());
    listeners = new CopyOnWriteArraySet<>();
    trackedDownloadStates = new HashMap<>();
    HandlerThread actionFileWriteThread = new HandlerThread("DownloadTracker");
    actionFileWriteThread.start();
    actionFileWriteHandler = new Handler(actionFileWriteThread.getLooper());

    // An empty varargs array falls back to the default deserializers, so saved actions of any
    // built-in type can still be read.
    DownloadAction.Deserializer[] deserializers =
        downloadDeserializers.length > 0
            ? downloadDeserializers
            : DownloadAction.getDefaultDeserializers();
    // Loading in the constructor lets isDownloaded answer from the saved file before any download
    // starts in this session.
    loadTrackedActions(deserializers);
  }

  public void addListener(Listener listener) {
    listeners.add(listener);
  }

  public void removeListener(Listener listener) {
    listeners.remove(listener);
  }

  /**
   * Being tracked counts as downloaded, so a URI whose download is only queued or still running
   * also returns true.
   */
  public boolean isDownloaded(Uri uri) {
    return trackedDownloadStates.containsKey(uri);
  }

  @SuppressWarnings("unchecked")
  public List<StreamKey> getOfflineStreamKeys(Uri uri) {
    // An untracked URI gives an empty list rather than null.
    if (!trackedDownloadStates.containsKey(uri)) {
      return Collections.emptyList();
    }
    return trackedDownloadStates.get(uri).getKeys();
  }

  public void prepareDownload(
      Activity activity,
      DownloadObject mediaDownloadObject,
      String downloadUrl,
      String extension, String guid) throws IOException {
    // The parsed URL is the map key, so a later call must pass the same URL string to find the
    // saved action.
    final Uri uri = Uri.parse(downloadUrl);
    if (isDownloaded(uri)) {
      Log.d("Syvetor Prepare", "URI: " + trackedDownloadStates.get(uri).uri.toString());
      Log.d("Syvetor Prepare", "TYPE: " + trackedDownloadStates.get(uri).type);
      // A known URI skips the dialog: its saved action is resent to the service, startDownload
      // rewrites the file, and the event is posted with the true flag.
      startDownload(trackedDownloadStates.get(uri));
      EventBus.getDefault().post(new DownloadProgressEvent(true));
    } else {
      // The first attempt always treats the URL as DASH. onPrepareError retries once with the
      // caller's extension when it is another one.
      mExtension = "mpd";
      tempDownloadObject = mediaDownloadObject;
      StartDownloadDialogHelper helper =
          new StartDownloadDialogHelper(
              activity, getDownloadHelper(uri, mExtension), Util.serializeObject(mediaDownloadObject), downloadUrl, guid, extension);
      // Preparation is asynchronous; the dialog or error toast appears later from onPrepared or
      // onPrepareError.
      helper.prepare();
    }
  }

  /**
   * Two remove actions are sent because the kind of the earlier download is not recorded here: a
   * progressive one keyed by the URL's hashCode, the same key onClick uses, and a DASH one. Each
   * sits in its own try block, so a failure in the first does not stop the second.
   */
  public void removeDownload(DownloadObject mediaDownloadObject, String downloadUrl, String extension) {
    try {
      final DownloadAction downloadAction = new ProgressiveDownloadAction(
          Uri.parse(downloadUrl),
          true,
          Util.serializeObject(mediaDownloadObject),
          String.valueOf(downloadUrl.hashCode()));
      startServiceWithAction(downloadAction);
    } catch (Exception e) {
      e.printStackTrace();
    }

    try {
      final DashDownloadHelper dashDownloadHelper = new DashDownloadHelper(Uri.parse(downloadUrl), dataSourceFactory);
      startServiceWithAction(dashDownloadHelper.getRemoveAction(Util.serializeObject(mediaDownloadObject)));
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  // DownloadManager.Listener implementation

  @Override
  public void onInitialized(DownloadManager downloadManager) {
    // Do nothing.
  }

  /**
   * Only a completed remove action changes state. Progress, failures and finished downloads leave
   * the map alone, and removing an untracked URI triggers no notification or write.
   */
  @Override
  public void onTaskStateChanged(DownloadManager downloadManager, DownloadManager.TaskState taskState) {
    DownloadAction action = taskState.action;
    Uri uri = action.uri;
    if (action.isRemoveAction
        && taskState.state == DownloadManager.TaskState.STATE_COMPLETED) {
      // A download has been removed.
      if (trackedDownloadStates.remove(uri) != null) {
        handleTrackedDownloadStatesChanged();
      }
    }
  }

  @Override
  public void onIdle(DownloadManager downloadManager) {
    // Do nothing.
  }

  // Internal methods

  private void loadTrackedActions(DownloadAction.Deserializer[] deserializers) {
    try {
      // If loading throws, nothing has been put yet and the map stays empty.
      DownloadAction[] allActions = actionFile.load(deserializers);
      for (DownloadAction action : allActions) {
        // When the file holds several actions for one URI, the later one replaces the earlier in
        // the map.
        trackedDownloadStates.put(action.uri, action);
      }
    } catch (IOException e) {
      Log.e(TAG, "Failed to load tracked actions", e);
    }
  }

  /**
   * Listeners are called synchronously first. The values are then copied into an array, so changes
   * made to the map after this call do not alter the pending write.
   */
  private void handleTrackedDownloadStatesChanged() {
    for (Listener listener : listeners) {
      listener.onDownloadsChanged();
    }
    final DownloadAction[] actions = trackedDownloadStates.values()
        .toArray(new DownloadAction[0]);
    actionFileWriteHandler.post(
        () -> {
          try {
            // A failed store is only logged; the in-memory map is kept as is, so file and memory
            // may differ until the next successful write.
            actionFile.store(actions);
          } catch (IOException e) {
            Log.e(TAG, "Failed to store tracked actions", e);
          }
        });
  }

  /**
   * Remove actions go straight to the service without touching the map; the entry is dropped only
   * when onTaskStateChanged reports completion. For other actions an existing entry is kept, so
   * the first action for a URI stays tracked, but listeners and the file are updated every time.
   */
  public void startDownload(DownloadAction action) {
    if (action.isRemoveAction) {
      startServiceWithAction(action);
    } else {
      if (!trackedDownloadStates.containsKey(action.uri)) {
        trackedDownloadStates.put(action.uri, action);
      }
      handleTrackedDownloadStatesChanged();
      startServiceWithAction(action);
    }
  }

  private void startServiceWithAction(DownloadAction action) {
    // The final true argument asks for the service to be started in the foreground.
    DownloadService.startWithAction(context, SyvetorDownloadService.class, action, true);
  }

  private DownloadHelper getDownloadHelper(Uri uri, String extension) {
    // The type comes from the given extension, for example "mpd" gives DASH and "m3u8" gives HLS,
    // and anything unrecognised becomes TYPE_OTHER and is fetched progressively.
    int type = com.google.android.exoplayer2.util.Util.inferContentType(uri, extension);
    switch (type) {
      case C.TYPE_DASH:
        return new DashDownloadHelper(uri, dataSourceFactory);
      case C.TYPE_SS:
        return new SsDownloadHelper(uri, dataSourceFactory);
      case C.TYPE_HLS:
        return new HlsDownloadHelper(uri, dataSourceFactory);
      case C.TYPE_OTHER:
        return new ProgressiveDownloadHelper(uri);
      default:
        throw new IllegalStateException("Unsupported type: " + type);
    }
  }

  // Internal classes.

  private final class StartDownloadDialogHelper
      implements DownloadHelper.Callback, DialogInterface.OnClickListener {

    /**
     * Not final because onPrepareError swaps in the retry helper; onClick works with whichever
     * helper was prepared last.
     */
    private DownloadHelper downloadHelper;
    /**
     * Replaced in onClick by a re-serialized object carrying the estimated size.
     */
    private byte[] downloadObjectData;
    /**
     * Copied from the outer field at construction, so a later prepareDownload call does not change
     * which object this dialog updates.
     */
    private final DownloadObject tempDownloadObject = DownloadTracker.this.tempDownloadObject;
    private final String extension;
    private final String url;
    private final String guid;

    private final AlertDialog.Builder builder;
    private final View dialogView;
    /**
     * Parallel to trackTitles: list row i stands for trackKeys.get(i), and onClick relies on that
     * pairing.
     */
    private final List<TrackKey> trackKeys;
    /**
     * Every track whose container MIME type is not video. These are added to each download
     * whatever row is checked.
     */
    private final List<TrackKey> extraTrackKeys;
    private final ArrayAdapter<String> trackTitles;
    private final ListView representationList;

    public StartDownloadDialogHelper(
        Activity activity, DownloadHelper downloadHelper, byte[] downloadObjectData, String url, String guid, String extension) {
      this.downloadHelper = downloadHelper;
      this.downloadObjectData = downloadObjectData;
      this.extension = extension;
      this.url = url;
      this.guid = guid;
      builder =
          new AlertDialog.Builder(activity)
              .setTitle(R.string.text_download_options)
              .setPositiveButton(R.string.text_start_action, this)
              .setNegativeButton(R.string.pref_cancel, null);

      // Inflate with the builder's context to ensure the correct style is used.
      LayoutInflater dialogInflater = LayoutInflater.from(builder.getContext());

      dialogView = dialogInflater.inflate(R.layout.start_download_dialog, null);
      trackKeys = new ArrayList<>();
      extraTrackKeys = new ArrayList<>();
      trackTitles =
          new ArrayAdapter<>(builder.getContext(), android.R.layout.simple_list_item_single_choice);
      representationList = dialogView.findViewById(R.id.representation_list);
      representationList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
      representationList.setAdapter(trackTitles);
      representationList.setItemChecked(0, true);
    }

    public void prepare() {
      downloadHelper.prepare(this);
    }

    @Override
    public void onPrepared(DownloadHelper helper) {
      // Walks every period, track group and track of the prepared helper. Each video track adds
      // one key and one title together, so the two lists always stay the same length.
      for (int i = 0; i < downloadHelper.getPeriodCount(); i++) {
        TrackGroupArray trackGroups = downloadHelper.getTrackGroups(i);
        for (int j = 0; j < trackGroups.length; j++) {
          TrackGroup trackGroup = trackGroups.get(j);
          for (int k = 0; k < trackGroup.length; k++) {
            if (trackGroup.getFormat(k).containerMimeType.contains("video/")) {
              trackKeys.add(new TrackKey(i, j, k));
              String quality = "";
              String resolution = "";
              // Example: a height of 720 fails the 1000 test but passes 700, giving "HD - 720p". A
              // height of 240 matches no branch, both strings stay empty, and the track name
              // provider's label is used instead.
              if (trackGroup.getFormat(k).height >= 1000) {
                quality = "HD";
                resolution = "1080p";
              } else if (trackGroup.getFormat(k).height >= 700) {
                quality = "HD";
                resolution = "720p";
              } else if (trackGroup.getFormat(k).height >= 460) {
                quality = "SD";
                resolution = "480p";
              } else if (trackGroup.getFormat(k).height >= 340) {
                quality = "SD";
                resolution = "360p";
              } else if (trackGroup.getFormat(k).height >= 300) {
                quality = "SD";
                resolution = "320p";
              }

              if (resolution.isEmpty() && quality.isEmpty())
                trackTitles.add(
                    String.format(
                    Locale.ENGLISH,
                    "%s",
                    trackNameProvider.getTrackName(trackGroup.getFormat(k))));
              else {
                trackTitles.add(
                    String.format(
                        Locale.ENGLISH,
                        "%s - %s",
                        quality,
                        resolution));
              }
            } else {
              extraTrackKeys.add(new TrackKey(i, j, k));
            }
          }
        }
      }
      // The quality list is shown only when at least one video track was found.
      if (!trackKeys.isEmpty()) {
        builder.setView(dialogView);
      }
      // No titles means no video tracks, so the builder is turned into a plain yes/cancel
      // confirmation.
      if (trackTitles.isEmpty()) {
        builder
            .setTitle(R.string.text_start_download)
            .setPositiveButton(R.string.pref_yes, this)
            .setNegativeButton(R.string.pref_cancel, null);
      }
      builder.create().show();
    }

    @Override
    public void onPrepareError(DownloadHelper helper, IOException e) {
      Log.e(TAG, "Failed to start download", e);
      // mExtension is still "mpd" only on the first failure, so the retry happens once, and only
      // when the caller's extension is another one. Any other failure shows a toast.
      if (DownloadTracker.this.mExtension.equals("mpd") && !"mpd".equals(this.extension)) {
        DownloadTracker.this.mExtension = this.extension;
        // A new helper for the same URL, prepared with this same callback, so success still
        // arrives at onPrepared and this dialog's fields are reused.
        downloadHelper = DownloadTracker.this.getDownloadHelper(Uri.parse(url), DownloadTracker.this.mExtension);
        downloadHelper.prepare(this);
      } else {
        Toast.makeText(
            context.getApplicationContext(),
            R.string.text_prepare_download_error,
            Toast.LENGTH_LONG)
            .show();
      }
    }

    // DialogInterface.OnClickListener implementation

    @Override
    public void onClick(DialogInterface dialog, int which) {
      // Checked rows are mapped back to track keys by row index.
      List<TrackKey> downloadTrackKeys = new ArrayList<>();
      for (int i = 0; i < representationList.getCount(); i++) {
        if (representationList.isItemChecked(i)) {
          downloadTrackKeys.add(trackKeys.get(i));
        }
      }
      if (!extraTrackKeys.isEmpty()) {
        downloadTrackKeys.addAll(extraTrackKeys);
      }
      // Proceeds when something is selected or when there are no video tracks at all. If video
      // tracks exist but none is checked, the click does nothing.
      if (!downloadTrackKeys.isEmpty() || trackKeys.isEmpty()) {
        try {
          Log.d("Syvetor Tracker", "Download Extension: " + mExtension);
          double approx_size = 0.0;
          //Just for mpd streams --  selecting tracks
          try {
            // For a non-DASH helper this cast throws and is caught below, so the estimate and
            // database update are skipped and the original object data is used. The copy keeps
            // only the selected streams.
            DashManifest manifest = ((DashDownloadHelper) downloadHelper).getManifest().copy(toStreamKeys(downloadTrackKeys));

            Log.d("Syvetor Tracker", "Length : " + (manifest.durationMs / 1000));
            // Sums the bitrate of every representation left in the copied manifest, across all
            // periods, which covers the selected video plus every extra track.
            long totalBitrate = 0;
            for (int i = 0; i < manifest.getPeriodCount(); i++) {
              Log.d(
                  "Syvetor Tracker",
                  "Period " + i + ": " + manifest.getPeriodDurationMs(i));
              Log.d(
                  "Syvetor Tracker",
                  "Period " + i + ": " + manifest.getPeriodDurationUs(i));
              Log.d(
                  "Syvetor Tracker",
                  "Period Bitrate "
                      + i
                      + ": "
                      + manifest.getPeriod(i).adaptationSets.get(0).representations.get(0).format.bitrate);
              Iterator<AdaptationSet> adaptationSetIterator = manifest.getPeriod(i).adaptationSets.iterator();

              while (adaptationSetIterator.hasNext()) {
                AdaptationSet adaptationSet = adaptationSetIterator.next();
                Iterator<Representation> representationIterator = adaptationSet.representations.iterator();

                while (representationIterator.hasNext()) {
                  Representation representation = representationIterator.next();
                  totalBitrate += representation.format.bitrate;
                }
              }
            }
            //approx estimation size based on bitrates(in bits) and video length(in sec) and divide it by 8 to find out the file size in bytes.
            if (totalBitrate > 0) {
                // Worked example: 2,000,000 bits/s over a durationMs of 600000 gives 2,000,000 ×
                // 600 / 8 = 150,000,000 bytes, then ×0.45 gives 67,500,000. The arithmetic is in
                // long, so the seconds and the division by 8 are truncated before conversion to
                // double.
                double finalSize = totalBitrate * (manifest.durationMs / 1000) / 8;
                approx_size = (finalSize * 0.45);
                if (tempDownloadObject != null) {
                  MediaObject mediaObject = tempDownloadObject.getMediaObject();
                  mediaObject.setSize((long)approx_size);
                  mediaObject.setExtension("mpd");
                  tempDownloadObject.setMediaObject(mediaObject);
                  // The database row is updated before the action is built, so the stored object
                  // and the action payload carry the same size.
                  AppDatabase.getAppDatabaseOnMainThread(context)
                      .downloadObjectDao()
                      .update(tempDownloadObject);
                  downloadObjectData = Util.serializeObject(tempDownloadObject);
                }
            }
          } catch (Exception e) {
            e.printStackTrace();
          }

          DownloadAction downloadAction;
          // A DASH, HLS or SmoothStreaming helper builds a stream-key action. A single file is
          // downloaded progressively with the same hashCode key that removeDownload uses.
          if (!(downloadHelper instanceof ProgressiveDownloadHelper)) {
            downloadAction = downloadHelper.getDownloadAction(downloadObjectData, downloadTrackKeys);
          } else {
            downloadAction = new ProgressiveDownloadAction(
                Uri.parse(url),
                false,
                downloadObjectData,
                String.valueOf(url.hashCode())
            );
          }

          // startDownload records the action, saves the file and starts the service; the event
          // here is posted without the flag used for resumed downloads.
          startDownload(downloadAction);
          EventBus.getDefault().post(new DownloadProgressEvent());
        } catch (Exception e) {
          e.printStackTrace();
          // Any failure while building or starting the action ends with the same error toast as a
          // failed preparation.
          Toast.makeText(context.getApplicationContext(), R.string.text_prepare_download_error, Toast.LENGTH_LONG).show();
        }
      }
    }

    /**
     * Converts each period, group and track index triple into a StreamKey with the same indices,
     * the form the DASH manifest copy expects.
     */
    private List<StreamKey> toStreamKeys(List<TrackKey> trackKeys) {
      List<StreamKey> streamKeys = new ArrayList<>(trackKeys.size());
      for (int i = 0; i < trackKeys.size(); i++) {
        TrackKey trackKey = trackKeys.get(i);
        streamKeys.add(new StreamKey(trackKey.periodIndex, trackKey.groupIndex, trackKey.trackIndex));
      }
      return streamKeys;
    }
  }
}
