/*
 * Reports the playback state and position of one media item to the current device's timeline
 * endpoint over HTTPS, as a job the queue runs off the caller's thread. The constructor only
 * records the action, position and item. onRun derives the keys, clamps the position, builds a
 * single GET with client-identifying headers and sends it synchronously. Failures inside onRun are
 * printed, not rethrown, and anything that does escape is cancelled rather than retried.
 */
package com.syvetor.mizplayer.jobs;

import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;
import com.syvetor.mizplayer.SyvetorApplication;
import com.syvetor.mizplayer.Util;
import com.syvetor.mizplayer.component.ConnectionManager;
import com.syvetor.mizplayer.media.MediaObject;

import java.net.URLEncoder;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class SyncProgressJob extends Job {
    MediaObject mediaObject;
    String action;
    long progress;
    Request request;
    Response response;
    String ratingKey;
    String key;
    /**
     * A new client is built for each job instance when the field initialiser runs, before the
     * constructor body.
     */
    OkHttpClient okHttpClient = ConnectionManager.getOkHttpNoSSL(2, true, 30, false, null);

    public SyncProgressJob(Params params, String action, long progress, MediaObject mediaObject) {

        super(params);

        this.action = action;
        this.progress = progress;
        this.mediaObject = mediaObject;
    }

    @Override
    public void onAdded() {

    }

    @Override
    public void onRun() throws Throwable {
        try {

            ratingKey = mediaObject.getKey();
            // Keeps the text after the last slash, e.g. "/library/metadata/123" gives "123"; with
            // no slash, lastIndexOf returns -1, so the whole key is kept.
            ratingKey = ratingKey.substring(ratingKey.lastIndexOf("/") + 1, ratingKey.length());

            // Form-encodes the full key so its slashes become %2F and it fits in one query
            // parameter.
            key = URLEncoder.encode(mediaObject.getKey());

            // With no current device there is no host to address, so the job ends without a
            // request.
            if (SyvetorApplication.CURRENT_DEVICE == null) {

                return;

            }

            // Caps the reported time at the item's duration, e.g. progress 125000 with duration
            // 120000 is sent as 120000; values below the duration pass unchanged.
            if (progress > mediaObject.getDuration()) {
                progress = mediaObject.getDuration();
            }

            // The client identifier and model headers fall back to "" when the preference is
            // missing. Action, progress and duration are appended to the query unencoded, while
            // key is the encoded form from above.
            request = new Request.Builder()
                    .url("https://" + SyvetorApplication.CURRENT_DEVICE.getHost() + ":3035/:/timeline?hasMDE=1&" +
                            "state=" + action + "&key=" + key + "&time=" + progress + "&duration=" + mediaObject.getDuration() + "&ratingKey=" + ratingKey)
                    .header("X-Plex-Platform", "Android")
                    .header("X-Plex-Device", "Android")
                    .header("X-Plex-Client-Identifier", PreferenceManager.getDefaultSharedPreferences(SyvetorApplication.getInstance().getApplicationContext()).getString("clientUUID", ""))
                    .header("X-Plex-Device-Vendor", "download")
                    .header("X-Plex-Product", "Plex")
                    .header("X-Plex-Device-Name", SyvetorApplication.getDeviceName())
                    .header("X-Plex-Model", PreferenceManager.getDefaultSharedPreferences(SyvetorApplication.getInstance().getApplicationContext()).getString(SyvetorApplication.getCardUUI(), ""))
                    .header("X-Plex-Version", "3.2.1")
                    .header("X-Plex-Platform-Version", Util.getIPAddress(true))
                    .header("X-Forwarded-For", Util.getIPAddress(true))
                    .build();
            // Runs on the job thread and blocks until the server answers; the body is never read,
            // only closed so the connection is released.
            response = okHttpClient.newCall(request).execute();
            response.close();
        } catch (Exception e) {
            // Swallowing here makes onRun return normally, so a network failure ends the job as
            // completed and never reaches shouldReRunOnThrowable.
            e.printStackTrace();
        }
    }

    @Override
    protected void onCancel(int cancelReason, @Nullable Throwable throwable) {

    }

    @Override
    protected RetryConstraint shouldReRunOnThrowable(@NonNull Throwable throwable, int runCount, int maxRunCount) {
        // Any throwable that escapes onRun stops the job instead of scheduling another attempt.
        return RetryConstraint.CANCEL;
    }
}
