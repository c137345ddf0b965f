/*
 * Queue job that fetches live channels from the current device on port 3035 and turns each entry
 * of the JSON response into a MediaObject of type "live". It posts the list in a
 * LoadChannelsEvent. The event is also posted with an empty list when no device is set or when the
 * job is cancelled, so a listener always gets an answer. Throwables during the run make the queue
 * retry the job.
 */
package com.syvetor.mizplayer.jobs;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.syvetor.mizplayer.SyvetorApplication;
import com.syvetor.mizplayer.component.ConnectionManager;
import com.syvetor.mizplayer.events.LoadChannelsEvent;
import com.syvetor.mizplayer.media.MediaObject;

import java.util.ArrayList;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;

public class LoadChannelsJob extends Job {

    /**
     * Reused across runs and cleared at the start of each one, so retries do not pile up duplicate
     * channels.
     */
    ArrayList<MediaObject> mediaItemList = new ArrayList<>();

    public LoadChannelsJob(Params params) {
        super(params);
    }

    @Override
    public void onAdded() {

    }

    @Override
    public void onRun() throws Throwable {
        mediaItemList.clear();
        // No device means nothing can be fetched; an empty list is posted right away.
        if (SyvetorApplication.CURRENT_DEVICE==null) {
            EventBus.getDefault().post(new LoadChannelsEvent(mediaItemList));
            return;
        }

        String path = "https://"+ SyvetorApplication.CURRENT_DEVICE.getHost() +":3035" +"/channels?is_live=1";
        Request request = new Request.Builder()
                .url(path)
                .header("user-agent", "Syvetor-Android-1.0")
                .build();
        OkHttpClient okHttpClient = ConnectionManager.getOkHttpNoSSL(1,path.startsWith("https"), 30,false,null);

        Response response = okHttpClient.newCall(request).execute();

        String body = response.body().string();
        // Expects a body shaped like {"response":{"data":{"recordsFiltered":n,"data":[...]}}}. A
        // missing level throws, which leads to a retry.
        JsonElement jsonResponse = new JsonParser().parse(body).getAsJsonObject().get("response");
        JsonElement data = jsonResponse.getAsJsonObject().get("data");
        // With recordsFiltered of 0 the array is not read, and an empty list is posted.
        if (data.getAsJsonObject().get("recordsFiltered").getAsInt()>0) {
            Log.d("Syvetor Channel", "RESULT LIST: " + data.getAsJsonObject().get("data").isJsonArray());
            JsonArray channels = data.getAsJsonObject().get("data").getAsJsonArray();
            for (JsonElement channel : channels) {
                MediaObject mediaObject = new MediaObject();
                // The channel art URL serves as both fan art and poster. channel_url fills both
                // GUID and key, which DownloadJob later reads as GUID and media key.
                mediaObject.setFanArt(channel.getAsJsonObject().get("channel_art").getAsString());
                mediaObject.setFanPoster(channel.getAsJsonObject().get("channel_art").getAsString());
                mediaObject.setType("live");
                // Live channels have no duration, size or rating, so these get fixed defaults
                // along with the year, bitrate, view group and view counts below.
                mediaObject.setDuration(Long.valueOf(0));
                mediaObject.setSize(Long.valueOf(0));
                mediaObject.setRating(Double.valueOf(0));
                mediaObject.setGuid(channel.getAsJsonObject().get("channel_url").getAsString());
                mediaObject.setKey(channel.getAsJsonObject().get("channel_url").getAsString());
                mediaObject.setTitle(channel.getAsJsonObject().get("channel_name").getAsString());
                mediaObject.setId(channel.getAsJsonObject().get("channel_id").getAsInt());
                mediaObject.setYear("2018");
                mediaObject.setBitrate(0);
                mediaObject.setViewGroup("NO_GROUP");
                mediaObject.setViewCount(0);
                mediaObject.setViewOffset(0L);
                mediaObject.setSummary(channel.getAsJsonObject().get("channel_info").getAsString());
                mediaItemList.add(mediaObject);
            }
        }
        EventBus.getDefault().post(new LoadChannelsEvent(mediaItemList));
    }

    @Override
    protected void onCancel(int cancelReason, @Nullable Throwable throwable) {
        // Posts an empty list so that waiting listeners are released when the queue gives up on
        // the job.
        EventBus.getDefault().post(new LoadChannelsEvent(new ArrayList<MediaObject>()));
    }

    @Override
    protected RetryConstraint shouldReRunOnThrowable(@NonNull Throwable throwable, int runCount, int maxRunCount) {
        // Every throwable requests a retry; how many runs are allowed is left to the queue's own
        // limits.
        return RetryConstraint.RETRY;
    }

}
