/*
 * Keeps the app's download records, progress events and notifications in step with the download
 * manager's task states, on top of the player library's foreground download service. The library
 * calls getForegroundNotification repeatedly while tasks run and onTaskStateChanged on each state
 * change. Both deserialize the task's action data into a DownloadObject, skip subtitle titles,
 * write the new status to the database and post a DownloadProgressEvent on the event bus. They
 * share in-memory state: per-URL progress maps that pace credit checks, and a single byte baseline
 * plus sample fields that feed the median bitrate estimate sent with every event.
 */
package com.syvetor.mizplayer.download;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import com.birbit.android.jobqueue.Params;
import com.facebook.appevents.AppEventsConstants;
import com.google.android.exoplayer2.offline.DownloadManager;
import com.google.android.exoplayer2.offline.DownloadService;
import com.google.android.exoplayer2.scheduler.PlatformScheduler;
import com.google.android.exoplayer2.scheduler.Requirements;
import com.google.android.exoplayer2.ui.DownloadNotificationUtil;
import com.google.android.exoplayer2.util.Clock;
import com.google.android.exoplayer2.util.NotificationUtil;
import com.google.android.exoplayer2.util.SlidingPercentile;
import com.google.android.exoplayer2.util.Util;
import com.syvetor.mizplayer.MainNavigationActivity;
import com.syvetor.mizplayer.SyvetorApplication;
import com.syvetor.mizplayer.SyvetorJobManager;
import com.syvetor.mizplayer.R;
import com.syvetor.mizplayer.component.AppDatabase;
import com.syvetor.mizplayer.events.DownloadProgressEvent;
import com.syvetor.mizplayer.jobs.CheckCreditJob;
import com.syvetor.mizplayer.jobs.SyncProgressJob;
import com.syvetor.mizplayer.media.DownloadObject;

import java.io.IOException;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

public class SyvetorDownloadService extends DownloadService {
    public static final int ADD_DOWNLOAD = 0;
    public static final int REMOVE_DOWNLOAD = 1;
    public static final int DEFAULT_MAX_WEIGHT = 2000;
    /**
     * Status codes stored on DownloadObject and sent in DownloadProgressEvent; the service itself
     * sets only COMPLETE, PREPARING, IN_PROGRESS, PAUSED and DELETED.
     */
    public static final int DOWNLOAD_STATUS_COMPLETE = 10;
    public static final int DOWNLOAD_STATUS_PREPARING = 11;
    public static final int DOWNLOAD_STATUS_IN_PROGRESS = 12;
    public static final int DOWNLOAD_STATUS_PAUSED = 13;
    public static final int DOWNLOAD_STATUS_PENDING = 14;
    public static final int DOWNLOAD_STATUS_ERROR = 15;
    public static final int DOWNLOAD_STATUS_DELETED = 16;
    public static final int DOWNLOAD_STATUS_UNKNOWN = 17;
    public static final int DOWNLOAD_STATUS_TEMP = 18;
    private static final String CHANNEL_ID = "syvetor_download_channel";
    private static final int JOB_ID = 1;
    private static final int FOREGROUND_NOTIFICATION_ID = 998;
    /**
     * Used three ways: as the foreground notification refresh interval passed to super, as the
     * maximum weight of the sliding percentile, and as the elapsed-time threshold before an
     * estimate is published.
     */
    private static final int ELAPSED_MILLIS_FOR_ESTIMATE = 2000;
    private static final int BYTES_TRANSFERRED_FOR_ESTIMATE = 512 * 1024;

    private final String TAG = "SyvetorDownloadService";

    private final Clock clock;
    private final SlidingPercentile slidingPercentile;

    Intent intent;
    PendingIntent pendingIntent;
    int mProgress = 0;
    /**
     * Last positive download percentage seen for each download URL, filled from the foreground
     * notification callback and copied into records on state changes.
     */
    private HashMap<String, Integer> progressMap = new HashMap<>();
    /**
     * Percentage at which the last credit check was queued for each URL; compared against
     * progressMap to space checks five points apart.
     */
    private HashMap<String, Integer> lastProgressMap = new HashMap<>();
    /**
     * Sample fields for the bandwidth estimate; sampleStartTimeMs is set when a task starts, and
     * the totals accumulate for the service's lifetime.
     */
    private long sampleStartTimeMs;
    private long sampleBytesTransferred;
    private long totalBytesTransferred;
    private int streamCount;
    private long totalElapsedTimeMs;
    private long bitrateEstimate;
    private boolean isStarting;
    /**
     * Downloaded byte count at the first progress refresh after a start; it is one field for all
     * tasks, and a value of 0 means no baseline has been taken yet.
     */
    private long initialBytes = 0;

    public SyvetorDownloadService() {
        // Passing ELAPSED_MILLIS_FOR_ESTIMATE as the update interval means the foreground
        // notification, and with it the progress handling below, is refreshed about every 2000 ms.
        super(FOREGROUND_NOTIFICATION_ID, ELAPSED_MILLIS_FOR_ESTIMATE, CHANNEL_ID,
                R.string.action_downloads);
        clock = Clock.DEFAULT;
        slidingPercentile = new SlidingPercentile(ELAPSED_MILLIS_FOR_ESTIMATE);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Applies the saved language, with "ar" as the default, before any notification text is
        // built, so strings come out in the chosen locale.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        String lang_code = prefs.getString("language_list", "ar");
        SyvetorApplication.updateLanguage(getBaseContext(), lang_code);

        intent = new Intent(getApplicationContext(), MainNavigationActivity.class);
        intent.putExtra("fragment", "DOWNLOADS");
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // The same instance is reused for every notification built by this service, so it has to
        // fire on every tap.
        pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    @Override
    protected DownloadManager getDownloadManager() {
        return SyvetorApplication.getInstance().getDownloadManager();
    }

    @Override
    protected PlatformScheduler getScheduler() {
        // Below API 21 no scheduler is returned, so the platform cannot restart downloads for this
        // service.
        return Util.SDK_INT >= 21 ? new PlatformScheduler(this, JOB_ID) : null;
    }

    @Override
    protected Requirements getRequirements() {
        // Network type 0 with neither idle nor charging required.
        return new Requirements(0,false,false);
    }

    @Override
    protected Notification getForegroundNotification(DownloadManager.TaskState[] taskStates) {
        String mediaName = null;
        DownloadObject downloadObject = null;
        // Only tasks in the started state are handled; if several are started, the notification
        // title comes from the last non-subtitle one.
        for (int i = 0; i < taskStates.length; i++) {
            if (taskStates[i].state == DownloadManager.TaskState.STATE_STARTED) {
                try {
                    DownloadObject startedObject = ((DownloadObject) com.syvetor.mizplayer.Util.deserializeObject(taskStates[i].action.data));
                    // Subtitle downloads are not shown or tracked
                    if (!startedObject.getMediaObject().getTitle().endsWith("- Subtitle")) {
                        downloadObject = startedObject;

                        // The first refresh after a start stores the current byte count as the
                        // baseline; while downloadedBytes is still 0 this branch keeps running, so
                        // no progress is recorded until bytes arrive.
                        if (initialBytes == 0) {
                            initialBytes = taskStates[i].downloadedBytes;
                        } else if (taskStates[i].downloadedBytes < downloadObject.getMediaObject().getSize()) {
                            // Dividing before multiplying keeps the value integral; for example
                            // duration 5,400,000 and 37.8 percent gives 54,000 × 37 = 1,998,000,
                            // since the cast truncates the percentage.
                            long seek = downloadObject.getMediaObject().getDuration() / 100 * (long) taskStates[i].downloadPercentage;
                            SyncProgressJob syncProgressJob = new SyncProgressJob(new Params(80).singleInstanceBy("DOWNLOAD_SYNC_PROGRESS_JOB"), "playing", seek, downloadObject.getMediaObject());
                            SyvetorJobManager.getSyncJobInstance(getApplicationContext()).addJobInBackground(syncProgressJob);

                            updateProgress(downloadObject.getUrl(), (int) taskStates[i].downloadPercentage);
                        }

                        downloadObject.setStatus(DOWNLOAD_STATUS_IN_PROGRESS);
                        downloadObject.setStartTime(System.currentTimeMillis());

                        // Runs on every notification refresh, so the record's status and start
                        // time are rewritten about every two seconds while the task runs.
                        AppDatabase.getAppDatabaseOnMainThread(getApplicationContext()).downloadObjectDao().update(downloadObject);
                        EventBus.getDefault().post(new DownloadProgressEvent(taskStates[i].downloadedBytes, taskStates[i].downloadPercentage, String.valueOf(downloadObject.getId()), bitrateEstimate, DOWNLOAD_STATUS_IN_PROGRESS));

                        // Check credit every 5 percent of progress when no default account is set
                        if (getProgress(downloadObject.getUrl()) >= (getLastProgress(downloadObject.getUrl()) + 5)) {
                            if (SyvetorApplication.SERVER_INFO.getDefaultAccount().isEmpty()) {
                                Log.d("Syvetor Download", "CHECK CREDIT: " + getProgress(downloadObject.getUrl()) + " - LAST: " + getLastProgress(downloadObject.getUrl()));
                                CheckCreditJob checkCreditJob = new CheckCreditJob(new Params(100).singleInstanceBy("CHECK_CREDIT_JOB"), downloadObject.getMediaObject().getGuid());
                                SyvetorJobManager.getGeneralJobInstance(getApplicationContext()).addJobInBackground(checkCreditJob);

                                // Records the percentage at which this check was queued; if a
                                // default account is set this never runs, so the condition above
                                // stays true but no job is queued.
                                lastProgressMap.put(downloadObject.getUrl(), progressMap.get(downloadObject.getUrl()));
                            }
                        }

                        // Passes bytes downloaded since the baseline, not since the last refresh,
                        // so each sample counts all bytes from the start of the task.
                        refreshBandwidthInfo((int) (taskStates[i].downloadedBytes - initialBytes));
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }
        // The title is the formatted name and year of the tracked download, or null when no
        // non-subtitle task is started.
        return DownloadNotificationUtil.buildProgressNotification(this, R.mipmap.ic_syvetor_logo,
                CHANNEL_ID, pendingIntent,
                downloadObject != null ? com.syvetor.mizplayer.Util.formatMediaName(downloadObject.getMediaObject().getTitle(), downloadObject.getMediaObject().getYear()) : mediaName, taskStates);
    }

    /**
     * Zero and negative percentages are ignored, so a stored value is always at least 1 and a new
     * task's 0 percent never replaces an earlier entry.
     */
    private void updateProgress(String url, int prog) {
        if (prog > 0) {
            progressMap.put(url, prog);
        }
    }

    /**
     * Returns -1 when nothing is stored; with no last entry the credit check threshold is -1 + 5 =
     * 4, so the first check fires at 4 percent, the next at 9.
     */
    private int getProgress(String url) {
        if (progressMap.containsKey(url)) {
            return progressMap.get(url);
        }

        return -1;
    }

    private int getLastProgress(String url) {
        if (lastProgressMap.containsKey(url)) {
            return lastProgressMap.get(url);
        }

        return -1;
    }

    @Override
    protected void onTaskStateChanged(DownloadManager.TaskState taskState) {
        DownloadObject downloadObject = null;
        Notification notification = null;
        try {
            // If deserialization throws, the task has no record to update, so nothing below runs.
            downloadObject = ((DownloadObject) com.syvetor.mizplayer.Util.deserializeObject(taskState.action.data));

            if (downloadObject.getMediaObject().getTitle().endsWith("- Subtitle")) {
                return;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return;
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            return;
        }
        // A queued download (not a removal) is stored as preparing, but listeners receive the
        // pending code.
        if (taskState.state == DownloadManager.TaskState.STATE_QUEUED && !taskState.action.isRemoveAction) {

            Log.d("SyvetorDownloadService", "Download Status: QUEUED");

            downloadObject.setStatus(DOWNLOAD_STATUS_PREPARING);

            // Copies the last recorded percentage into the record, so a requeued download keeps
            // its shown progress.
            if (getProgress(downloadObject.getUrl()) != -1) {
                downloadObject.setProgress(progressMap.get(downloadObject.getUrl()));
            }

            AppDatabase.getAppDatabaseOnMainThread(getApplicationContext()).downloadObjectDao().update(downloadObject);
            EventBus.getDefault().post(new DownloadProgressEvent(taskState.downloadedBytes, taskState.downloadPercentage, String.valueOf(downloadObject.getId()), bitrateEstimate, DOWNLOAD_STATUS_PENDING));

        } else if (taskState.state == DownloadManager.TaskState.STATE_STARTED && !taskState.action.isRemoveAction) {

            Log.d("SyvetorDownloadService", "Download Status: STARTED");

            // Starting a task resets the sample clock and clears the byte baseline, so the next
            // notification refresh takes a new baseline.
            sampleStartTimeMs = clock.elapsedRealtime();
            initialBytes = 0;


            downloadObject.setStatus(DOWNLOAD_STATUS_IN_PROGRESS);

            if (getProgress(downloadObject.getUrl()) != -1) {
                downloadObject.setProgress(progressMap.get(downloadObject.getUrl()));
            }

            AppDatabase.getAppDatabaseOnMainThread(getApplicationContext()).downloadObjectDao().update(downloadObject);
            EventBus.getDefault().post(new DownloadProgressEvent(taskState.downloadedBytes, taskState.downloadPercentage, String.valueOf(downloadObject.getId()), bitrateEstimate, DOWNLOAD_STATUS_IN_PROGRESS));

        } else if (taskState.state == DownloadManager.TaskState.STATE_CANCELED) {

            Log.d("SyvetorDownloadService", "Download Status: STATE_CANCELED");

            // The record is marked deleted and removed from the database; listeners receive the
            // paused code with a zero bitrate.
            downloadObject.setStatus(DOWNLOAD_STATUS_DELETED);

            if (getProgress(downloadObject.getUrl()) != -1) {
                downloadObject.setProgress(progressMap.get(downloadObject.getUrl()));
            }

            EventBus.getDefault().post(new DownloadProgressEvent(taskState.downloadedBytes, taskState.downloadPercentage, String.valueOf(downloadObject.getId()), 0, DOWNLOAD_STATUS_PAUSED));

            AppDatabase.getAppDatabaseOnMainThread(getApplicationContext()).downloadObjectDao().delete(downloadObject);

        } else if(taskState.state == DownloadManager.TaskState.STATE_FAILED) {

            Log.d("SyvetorDownloadService", "Download Status: STATE_FAILED");

            // Clearing the baseline makes the next started refresh measure bytes from its own
            // starting point.
            initialBytes = 0;

            downloadObject.setStatus(DOWNLOAD_STATUS_PAUSED);

            if (getProgress(downloadObject.getUrl()) != -1) {
                downloadObject.setProgress(progressMap.get(downloadObject.getUrl()));
            }

            EventBus.getDefault().post(new DownloadProgressEvent(taskState.downloadedBytes, taskState.downloadPercentage, String.valueOf(downloadObject.getId()), bitrateEstimate, DOWNLOAD_STATUS_PAUSED));

            AppDatabase.getAppDatabaseOnMainThread(getApplicationContext()).downloadObjectDao().update(downloadObject);

            // The seek position is sent only if some bytes were downloaded, using the same
            // duration-per-percent arithmetic as the progress sync.
            if (taskState.downloadedBytes > 0) {

                long seek = downloadObject.getMediaObject().getDuration() / 100 * (long) taskState.downloadPercentage;
                Log.d("SyvetorDownloadService", "PAUSE-FAIL: " + seek + " , " + taskState.downloadPercentage + " , " + taskState.downloadedBytes + " : " + downloadObject.getMediaObject().getSize());
                SyncProgressJob syncProgressJob = new SyncProgressJob(new Params(80).singleInstanceBy("DOWNLOAD_SYNC_STOPPED_JOB"), "stopped", seek, downloadObject.getMediaObject());
                SyvetorJobManager.getSyncJobInstance(getApplicationContext()).addJobInBackground(syncProgressJob);
            }

        } else if(taskState.state == DownloadManager.TaskState.STATE_COMPLETED) {

            Log.d("SyvetorDownloadService", "Download Status: STATE_COMPLETED");

            // A completed download marks the record complete at 100 percent; a completed removal
            // deletes the record instead.
            if (!taskState.action.isRemoveAction) {

                downloadObject.setStatus(DOWNLOAD_STATUS_COMPLETE);
                downloadObject.setProgress(100);

                AppDatabase.getAppDatabaseOnMainThread(getApplicationContext()).downloadObjectDao().update(downloadObject);
                EventBus.getDefault().post(new DownloadProgressEvent(taskState.downloadedBytes, taskState.downloadPercentage, String.valueOf(downloadObject.getId()), bitrateEstimate, DOWNLOAD_STATUS_COMPLETE));

                notification = DownloadNotificationUtil.buildDownloadCompletedNotification(this, R.mipmap.ic_syvetor_logo,
                        CHANNEL_ID, pendingIntent, com.syvetor.mizplayer.Util.formatMediaName(downloadObject.getMediaObject().getTitle(), downloadObject.getMediaObject().getYear()));

                Bundle bundle = new Bundle();
                bundle.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, downloadObject.getMediaObject().getGuid());
                bundle.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, "DOWNLOAD");
                bundle.putString(AppEventsConstants.EVENT_PARAM_CURRENCY, "YR");
                // The logged value is 0.0046 times duration / 1000; for a duration of 3,600,000
                // this is 0.0046 × 3600 = 16.56.
                SyvetorApplication.fbAppEventsLogger.logEvent(AppEventsConstants.EVENT_NAME_VIEWED_CONTENT, 0.0046 * (downloadObject.getMediaObject().getDuration() / 1000), bundle);

            } else {

                downloadObject.setStatus(DOWNLOAD_STATUS_DELETED);

                EventBus.getDefault().post(new DownloadProgressEvent(taskState.downloadedBytes, taskState.downloadPercentage, String.valueOf(downloadObject.getId()), 0, DOWNLOAD_STATUS_DELETED));

                AppDatabase.getAppDatabaseOnMainThread(getApplicationContext()).downloadObjectDao().delete(downloadObject);

            }

            // Both completion paths send a stopped sync; for a finished download the position is
            // the full duration, for a removal it is the proportional position.
            if (taskState.downloadedBytes > 0) {
                long seek = downloadObject.getMediaObject().getDuration() / 100 * (long) taskState.downloadPercentage;

                if (!taskState.action.isRemoveAction) {
                    seek = downloadObject.getMediaObject().getDuration();
                }

                Log.d("SyvetorDownloadService", "STOPPED: " + seek + " , " + taskState.downloadPercentage + " , " + taskState.downloadedBytes + " : " + downloadObject.getMediaObject().getSize() + " -- " + downloadObject.getMediaObject().getDuration());
                SyncProgressJob syncProgressJob = new SyncProgressJob(new Params(100).singleInstanceBy("DOWNLOAD_SYNC_STOPPED_JOB"), "stopped", seek, downloadObject.getMediaObject());
                SyvetorJobManager.getSyncJobInstance(getApplicationContext()).addJobInBackground(syncProgressJob);
            }
        }

        if (!taskState.action.isRemoveAction && notification != null) {
            // Adding taskId + 1 to the foreground id gives each completed task its own
            // notification that cannot replace the foreground one, as task ids are not negative.
            NotificationUtil.setNotification(this, taskState.taskId + FOREGROUND_NOTIFICATION_ID + 1, notification);
        }
    }


    // Adds a bandwidth sample and updates the median bitrate estimate
    public void refreshBandwidthInfo(int downloadedBytes) {
        // Adds the bytes, measures time since the sample start, folds both into the running totals
        // and adds a weighted sample before clearing the byte count.
        sampleBytesTransferred += downloadedBytes;

        long nowMs = clock.elapsedRealtime();
        // Elapsed time is measured from the last STARTED callback unless the streamCount branch
        // below moves the start forward.
        int sampleElapsedTimeMs = (int) (nowMs - sampleStartTimeMs);
        totalElapsedTimeMs += sampleElapsedTimeMs;
        totalBytesTransferred += sampleBytesTransferred;
        if (sampleElapsedTimeMs > 0) {
            // For 1,048,576 bytes over 4000 ms the long arithmetic gives 1,048,576 × 8000 / 4000 =
            // 2,097,152 bits per second, with any remainder dropped before the float conversion.
            float bitsPerSecond = sampleBytesTransferred * 8000 / sampleElapsedTimeMs;
            // Samples are weighted by the square root of their byte count, so larger transfers
            // count more without dominating linearly; the percentile keeps at most 2000 weight.
            slidingPercentile.addSample((int) Math.sqrt(sampleBytesTransferred), bitsPerSecond);
            // No estimate is published until at least 2000 ms or 512 KiB have been seen in total;
            // before that bitrateEstimate keeps its previous value, 0 at first.
            if (totalElapsedTimeMs >= ELAPSED_MILLIS_FOR_ESTIMATE
                    || totalBytesTransferred >= BYTES_TRANSFERRED_FOR_ESTIMATE) {
                float bitsPerSecondEstimate = slidingPercentile.getPercentile(0.5f);
                // A NaN median is published as -1.
                bitrateEstimate = Float.isNaN(bitsPerSecondEstimate) ? -1
                        : (long) bitsPerSecondEstimate;
            }
        }
        // The sample start moves to now only while streamCount stays positive after the decrement.
        if (--streamCount > 0) {
            sampleStartTimeMs = nowMs;
        }
        // The byte count is cleared after every call, so the next sample starts from the bytes
        // passed in then.
        sampleBytesTransferred = 0;
    }
}
