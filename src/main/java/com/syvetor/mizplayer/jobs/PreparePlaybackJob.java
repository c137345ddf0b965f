/*
 * Decides whether playback, or for actionType 1 a download, may start, and reports the outcome as
 * a PreparePlaybackEvent on the default EventBus, tagged with actionType and id. Checks run in a
 * fixed order, and a failing check posts its code and returns. In order, the codes are: no device
 * (-1), login needed on a primary-account card (7), no usable card (4), server disabled (2),
 * downloads disallowed (5), server version (3), sessions at the limit (1) and too little storage
 * (6). Code 0 follows when the checks pass. Exceptions in the checks are caught and posted as -1.
 */
package com.syvetor.mizplayer.jobs;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.syvetor.mizplayer.SyvetorApplication;
import com.syvetor.mizplayer.Util;
import com.syvetor.mizplayer.component.ConnectionManager;
import com.syvetor.mizplayer.events.PreparePlaybackEvent;

import java.io.File;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;

public class PreparePlaybackJob extends Job {

    /**
     * Remote config key whose value is sent as the login URL when the probe itself fails.
     */
    public static final String CONNECTIVITY_CHECK_ADDRESS = "connectivity_check_address";
    SharedPreferences sharedPreferences;
    /**
     * 0 for the one-argument constructor; 1 selects the download and storage checks.
     */
    int actionType;
    /**
     * id and fileSize keep -1 unless the four-argument constructor sets them, and with fileSize -1
     * the storage check is skipped.
     */
    long fileSize = -1;
    int id = -1;
    public PreparePlaybackJob(Params params) {
        super(params);
    }

    public PreparePlaybackJob(Params params, int actionType) {
        super(params);
        this.actionType = actionType;
    }

    public PreparePlaybackJob(Params params, int actionType, int id, long fileSize) {
        super(params);
        this.actionType = actionType;
        this.id = id;
        this.fileSize = fileSize;
    }

    @Override
    public void onAdded() {

    }

    @Override
    public void onRun() throws Throwable {
        try {
            Log.d("Syvetor PrepareJob", "JOB START");
            if(SyvetorApplication.CURRENT_DEVICE == null) {
                EventBus.getDefault().post(new PreparePlaybackEvent(-1, actionType, id));
                return;
            }
            sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            // Connectivity is probed only while the server has named a primary account. A null
            // default account throws here and ends in code -1.
            if (!SyvetorApplication.SERVER_INFO.getDefaultAccount().isEmpty()) {
                try {
                    // The card type is 1 only while the primary-account card set by
                    // LoadServerInfoJob is active, so any other card skips the probe.
                    if (sharedPreferences.getInt(SyvetorApplication.getCardType(), 0) == 1) {
                        OkHttpClient okHttpClient = ConnectionManager.getOkHttpNoSSL(1, true, 30, false, null);
                        String urll = "online".equals("offline") ?
                                SyvetorApplication.mFirebaseRemoteConfig.getString(CONNECTIVITY_CHECK_ADDRESS)
                                : "https://google.com";
                        Request request1 = new Request.Builder().url(urll).build();
                        Response response = okHttpClient.newCall(request1).execute();
                        if(request1 != null && response.request() != null) {
                            Log.d("Syvetor PrepareJob", "Request: " + request1.url().host());
                            Log.d("Syvetor PrepareJob", "Request: " + response.request().url().host());
                            Log.d("Syvetor PrepareJob", "Request: " + response.request().url().toString());
                        }
                        if(!request1.url().host().replace("www.", "").equals(response.request().url().host().replace("www.", ""))) {
                            Log.d("Syvetor PrepareJob", "REQUIRES LOGIN");
                            SyvetorApplication.NETWORK_AUTHENTICATED = false;
                            if(sharedPreferences.getInt(SyvetorApplication.getCachedCardType(), -1) == 0 ){
                                if(sharedPreferences.getInt(SyvetorApplication.getCachedCardCredit(), 0) > 0){
                                    if(!sharedPreferences.getBoolean("pref_auto_use_credit", false)){
                                        EventBus.getDefault().post(new PreparePlaybackEvent(7, actionType, id, response.request().url().toString(), true));
                                        return;
                                    }
                                    //Restoring Old Card
                                    sharedPreferences.edit()
                                            .putString(SyvetorApplication.getCardUUI(),
                                                    sharedPreferences.getString(SyvetorApplication.getCachedCardUUI(), ""))
                                            .apply();
                                    sharedPreferences.edit()
                                            .putInt(SyvetorApplication.getCardCredit(),
                                                    sharedPreferences.getInt(SyvetorApplication.getCachedCardCredit(), 0))
                                            .apply();
                                    sharedPreferences.edit()
                                            .putInt(SyvetorApplication.getCardType(),
                                                    sharedPreferences.getInt(SyvetorApplication.getCachedCardType(), 0))
                                            .apply();
                                    // Clearing the default account makes later runs skip this
                                    // probe until LoadServerInfoJob sets a primary account again.
                                    // The cached keys are left in place.
                                    SyvetorApplication.SERVER_INFO.setDefaultAccount("");
                                } else {
                                    EventBus.getDefault().post(new PreparePlaybackEvent(7, actionType, id, response.request().url().toString(), false));
                                    return;
                                }
                            } else {
                                EventBus.getDefault().post(new PreparePlaybackEvent(7, actionType, id, response.request().url().toString(), false));
                                return;
                            }
                        }
                        else {
                            SyvetorApplication.NETWORK_AUTHENTICATED = true;
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    try {
                        Log.d("Syvetor PrepareJob", "REQUIRES LOGIN");
                        SyvetorApplication.NETWORK_AUTHENTICATED = false;
                        if (sharedPreferences.getInt(SyvetorApplication.getCachedCardType(), -1) == 0) {
                            if (sharedPreferences.getInt(SyvetorApplication.getCachedCardCredit(), 0) > 0) {
                                if(!sharedPreferences.getBoolean("pref_auto_use_credit", false)){
                                    EventBus.getDefault().post(new PreparePlaybackEvent(7, actionType, id, SyvetorApplication.mFirebaseRemoteConfig.getString(CONNECTIVITY_CHECK_ADDRESS), true));
                                    return;
                                }

                                //Restoring Old Card
                                sharedPreferences.edit()
                                        .putString(SyvetorApplication.getCardUUI(),
                                                sharedPreferences.getString(SyvetorApplication.getCachedCardUUI(), ""))
                                        .apply();
                                sharedPreferences.edit()
                                        .putInt(SyvetorApplication.getCardCredit(),
                                                sharedPreferences.getInt(SyvetorApplication.getCachedCardCredit(), 0))
                                        .apply();
                                sharedPreferences.edit()
                                        .putInt(SyvetorApplication.getCardType(),
                                                sharedPreferences.getInt(SyvetorApplication.getCachedCardType(), 0))
                                        .apply();
                                SyvetorApplication.SERVER_INFO.setDefaultAccount("");
                            } else {
                                EventBus.getDefault().post(new PreparePlaybackEvent(7, actionType, id, SyvetorApplication.mFirebaseRemoteConfig.getString(CONNECTIVITY_CHECK_ADDRESS), false));
                                return;
                            }
                        } else {
                            EventBus.getDefault().post(new PreparePlaybackEvent(7, actionType, id, SyvetorApplication.mFirebaseRemoteConfig.getString(CONNECTIVITY_CHECK_ADDRESS), false));
                            return;
                        }
                    } catch (Exception ex){
                        ex.printStackTrace();
                    }
                }
            }
            // Catches both an absent card and a zero credit, for example the 0 that PostRequestJob
            // stores when the credit header is missing.
            if (sharedPreferences.getString(SyvetorApplication.getCardUUI(), "").length() <= 0 ||
                    sharedPreferences.getInt(SyvetorApplication.getCardCredit(), 0) == 0) {
                EventBus.getDefault().post(new PreparePlaybackEvent(4, actionType, id));
                return;
            }

            if (SyvetorApplication.SERVER_INFO != null) {
                if (SyvetorApplication.SERVER_INFO.isDisabled() == 1) {
                    EventBus.getDefault().post(new PreparePlaybackEvent(2, actionType, id));
                    return;
                }

                // Only downloads (actionType 1) are blocked when the server reports downloads
                // disallowed.
                if (SyvetorApplication.SERVER_INFO.isDownloadAllowed() == 0 && actionType == 1) {
                    EventBus.getDefault().post(new PreparePlaybackEvent(5, actionType, id));
                    return;
                }
                // With the remote flag on, code 3 is posted only when Util.versionCompare returns
                // -1 for the server version against the configured server_version, and a null
                // server version passes. With the flag off, a null server version posts 0 and
                // returns before the session and storage checks.
                if (SyvetorApplication.mFirebaseRemoteConfig.getBoolean("server_update_required")) {
                    if (SyvetorApplication.SERVER_INFO.getVersion() != null && Util.versionCompare(SyvetorApplication.SERVER_INFO.getVersion(), SyvetorApplication.mFirebaseRemoteConfig.getString("server_version")) == -1) {
                        EventBus.getDefault().post(new PreparePlaybackEvent(3, actionType, id));
                        return;
                    }
                } else if(SyvetorApplication.SERVER_INFO.getVersion() == null){
                    EventBus.getDefault().post(new PreparePlaybackEvent(0, actionType, id));
                    return;
                }
            }

            String url = "https://" + SyvetorApplication.CURRENT_DEVICE.getHost() + ":3035/api?cmd=get_activity_count";
            Request request = new Request.Builder()
                    .url(url)
                    .header("user-agent", "Syvetor-Android-1.0")
                    .build();

            // Unlike the info fetch, errors here are caught at the end and reported as -1.
            OkHttpClient okHttpClient = ConnectionManager.getOkHttpNoSSL(1, url.startsWith("https"), 30, false, null);
            Response response = okHttpClient.newCall(request).execute();
            JsonElement data = new JsonParser().parse(response.body().string())
                    .getAsJsonObject().get("response")
                    .getAsJsonObject().get("data");
            Log.d("Syvetor PreparePlay", data.toString());

            // Example: with a limit of 2 and a stream_count of 2, code 1 is posted. A missing
            // stream_count throws and ends in -1.
            if (data.getAsJsonObject().get("stream_count").getAsInt() >= SyvetorApplication.SERVER_INFO.getMaxSessions()) {
                EventBus.getDefault().post(new PreparePlaybackEvent(1, actionType, id));
                return;
            }
            if(actionType == 1 && fileSize > 0) {
                // Any stored value other than "internal" selects the second cache directory.
                // Example: a 500 MB file against 400 MB free posts 6, while equal sizes pass.
                boolean useExternal = !sharedPreferences.getString("pref_storage_media_list", "internal").equals("internal");
                File storagePath = SyvetorApplication.mExternalCacheDirs[useExternal ? 1 : 0];
                long storageFreeSpace = SyvetorApplication.getStorageSize(storagePath);
                Log.d("Syvetor PreparePlay", "FILE SIZE:" + fileSize);
                Log.d("Syvetor PreparePlay", "FREE SPACE:" + storageFreeSpace);
                if (fileSize > storageFreeSpace) {
                    Log.d("Syvetor PreparePlay", "INSUFFECIENT SPACE:" + (storageFreeSpace - fileSize));
                    EventBus.getDefault().post(new PreparePlaybackEvent(6, actionType, id));
                    return;
                }
            }

            EventBus.getDefault().post(new PreparePlaybackEvent(0, actionType, id));
        } catch (Exception e) {
            e.printStackTrace();
            EventBus.getDefault().post(new PreparePlaybackEvent(-1, actionType, id));
        }
    }

    @Override
    protected void onCancel(int cancelReason, @Nullable Throwable throwable) {

    }

    @Override
    protected RetryConstraint shouldReRunOnThrowable(@NonNull Throwable throwable, int runCount, int maxRunCount) {
        // A throwable that escapes onRun cancels the job instead of retrying, so a rerun cannot
        // post a second event.
        return RetryConstraint.CANCEL;
    }
}
