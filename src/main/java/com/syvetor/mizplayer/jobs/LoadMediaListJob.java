/*
 * Fetches a list of media items from a URL and publishes them as a MediaListEvent on the default
 * EventBus. The event either carries an id and child flag or, for the trend constructor, marks the
 * list as a trend list. onAdded builds the HTTP client with the application's shared cache, and
 * onRun uses it through loadObject and post. post reads the cache first, then the network, then a
 * rewritten URL. loadObject maps the first container's entries to MediaObjects and returns null on
 * caught failures, which onRun posts as it is.
 */
package com.syvetor.mizplayer.jobs;

import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParser;
import com.syvetor.mizplayer.SyvetorApplication;
import com.syvetor.mizplayer.Util;
import com.syvetor.mizplayer.api.plex.MediaContainer;
import com.syvetor.mizplayer.api.plex.Metadata;
import com.syvetor.mizplayer.component.ConnectionManager;
import com.syvetor.mizplayer.events.MediaListEvent;
import com.syvetor.mizplayer.media.MediaObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.CacheControl;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;

public class LoadMediaListJob extends Job {

    private String url;
    private OkHttpClient okHttpClient;
    /**
     * isTrend is set only by the third constructor and switches onRun to the trend event. id and
     * isChild travel only in the non-trend event.
     */
    private boolean isTrend, isChild;
    private int id;


    public LoadMediaListJob(Params params, String url, int id) {
        super(params);

        this.url = url;
        this.id = id;
    }

    public LoadMediaListJob(Params params, String url, int id, boolean isChild) {
        super(params);

        this.url = url;
        this.id = id;
        this.isChild = isChild;
    }

    public LoadMediaListJob(Params params, String url, boolean isTrend) {
        super(params);
        this.url = url;
        this.isTrend = isTrend;
    }

    @Override
    public void onAdded() {
        // Unlike LoadMediaJob, this passes the application's shared OkHttp cache, which post's
        // cache-first requests read from.
        okHttpClient = ConnectionManager.getOkHttpNoSSL(1, false, 15, true, SyvetorApplication.getInstance().OKHTTPCACHE);


    }

    @Override
    public void onRun() throws Throwable {
        // A null list, the result of a caught load or parse failure, is still posted, so listeners
        // must handle null.
        ArrayList<MediaObject> mediaObjectList = loadObject(url);
        if (!isTrend) {
            EventBus.getDefault().post(new MediaListEvent(id, mediaObjectList, isChild));
            Log.d("Syvetor LoadChildList", "FINISHED - Media Load Child List JOB");

        } else {
            EventBus.getDefault().post(new MediaListEvent(mediaObjectList, true));
        }
    }

    @Override
    protected RetryConstraint shouldReRunOnThrowable(@NonNull Throwable throwable, int runCount, int maxRunCount) {
        // Throwables that escape onRun are retried within the job queue's limits. IO and parse
        // failures inside loadObject are caught there and become a null list instead.
        return RetryConstraint.RETRY;
    }

    @Override
    protected void onCancel(int cancelReason, @Nullable Throwable throwable) {

    }


    /**
     * Returns one MediaObject per Metadata entry in the first container, in response order.
     * Returns null when the request throws an IOException or parsing fails.
     */
    public ArrayList<MediaObject> loadObject(String url) {


        Log.d("Syvetor LoadList", "LOAD URL: " + url);

        String result = null;
        try {
            result = post(url, null, "LOAD");
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }

        try {

            GsonBuilder gsonb = new GsonBuilder();
            gsonb.registerTypeAdapter(Util.MediaContainerList.class, new Util.MediaContainerListDeserializer());
            gsonb.registerTypeAdapter(Util.StreamList.class, new Util.StreamListDeserializer());
            Gson parseGson = gsonb.create();

            Util.MediaContainerList mediaContainerList = parseGson.fromJson(result, Util.MediaContainerList.class);

            Log.d("Syvetor ListLoad", new JsonParser().parse(result).getAsJsonObject().get("MediaContainer").toString());


            MediaContainer<Metadata> mContainer = mediaContainerList.getMediaContainers().get(0);

            Log.d("Syvetor ListLoad", "SIZE: " + mContainer.getIdentifier ());

            ArrayList<MediaObject> mediaList = new ArrayList<>();


            // Unlike the single-item job, every entry is mapped, and tagline, leaf count and child
            // count are also copied.
            for (Metadata metadata : mContainer.Metadata) {
                MediaObject mOb = new MediaObject();

                mOb.setDuration(metadata.duration);
                mOb.setRating(metadata.rating);
                mOb.setType(metadata.type);

                mOb.setGuid(metadata.guid != null ? metadata.guid.replace("com.plexapp.agents.", "").replace("?lang=en", "").replace("?lang=ar","").replace("?lang=xn","") : "");

                mOb.setKey(metadata.key);
                mOb.setIndex(metadata.index);
                mOb.setParentKey(metadata.parentKey);
                mOb.setParentIndex(metadata.parentIndex);

                mOb.setTitle(metadata.title);
                mOb.setTagline(metadata.tagline);
                mOb.setYear(metadata.year);

                // The entry's own viewGroup is used only when the container declares one.
                // Otherwise the value falls back to "NO_GROUP".
                String viewGroup = mContainer.viewGroup != null ? metadata.viewGroup : "NO_GROUP";

                mOb.setViewGroup(viewGroup);
                mOb.setViewCount(metadata.viewCount);

                mOb.setLeafCount(metadata.leafCount);
                mOb.setChildCount(metadata.childCount);

                mOb.setViewOffset(metadata.viewOffset);
                mOb.setFanArt((metadata.art != null ? metadata.art : metadata.thumb));
                mOb.setFanPoster(Util.buildTranscodedURL(metadata.thumb));
                mOb.setSummary(metadata.summary);

                mediaList.add(mOb);
            }

            return mediaList;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }


    // Reads from the cache first; a 504 repeats the request over the network,
    // a 500 repeats it with the URL from Util.optimizeURLVersion.
    public String post(String url, String objectId, String action) throws IOException {
        Request.Builder builder = new Request.Builder();


        final Request request;
        if (objectId != null) {
            FormBody formBody = new FormBody.Builder()
                    .add("object_id", objectId)
                    .build();

            // Cache-only request that accepts entries up to 10 minutes stale, a much shorter
            // window than the single-item job's 30 days.
            request = builder.url(url)
                    .cacheControl(new CacheControl.Builder().onlyIfCached().maxStale(10, TimeUnit.MINUTES).build())
                    .header("Accept", "application/json")
                    .header("X-Plex-Client-Identifier", PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("clientUUID", ""))
                    .post(formBody)
                    .build();
        } else

            request = builder.url(url)
                    .cacheControl(new CacheControl.Builder().onlyIfCached().maxStale(10, TimeUnit.MINUTES).build())
                    .header("Accept", "application/json")
                    .header("X-Plex-Client-Identifier", PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("clientUUID", ""))
                    .build();

        String result = "";
        Response response = okHttpClient.newCall(request).execute();
        int code = response.code();
        String headers;
        Log.d("Syvetor OKCACHE", "RESPONSE CODE: " + code);

        // A cache miss is retried with FORCE_NETWORK, which bypasses the cache for this call.
        if (code == 504) {
            final Request request2;
            if (objectId != null) {
                FormBody formBody = new FormBody.Builder()
                        .add("object_id", objectId)
                        .build();

                request2 = new Request.Builder().url(url)
                        .header("Accept", "application/json")
                        .cacheControl(CacheControl.FORCE_NETWORK)
                        .header("X-Plex-Client-Identifier", PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("clientUUID", ""))
                        .post(formBody)
                        .build();
            } else {
                request2 = new Request.Builder().url(url)
                        .cacheControl(CacheControl.FORCE_NETWORK)
                        .header("Accept", "application/json")
                        .header("X-Plex-Client-Identifier", PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("clientUUID", ""))
                        .build();
            }

            Response response2 = okHttpClient.newCall(request2).execute();
            result = response2.body().string();
            code = response2.code();

            // A network 500 falls through to the block below instead of returning. For example:
            // cache miss (504), then a network 500, then a retry with the rewritten URL.
            if (code != 500) {
                return result;
            }
        }
        // Also entered when the first cache-only call itself returned 500. A form POST is retried
        // on the same URL, while a GET is retried on the URL rewritten by Util.optimizeURLVersion.
        // This retry's body is returned whatever its status.
        if (code == 500) {
            final Request request2;
            final String url2;
            if (objectId != null) {
                FormBody formBody = new FormBody.Builder()
                        .add("object_id", objectId)
                        .build();
                url2 = url;
                request2 = new Request.Builder().url(url2)
                        .header("Accept", "application/json")
                        .header("X-Plex-Client-Identifier", PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("clientUUID", ""))
                        .post(formBody)
                        .build();
            } else {
                url2 = Util.optimizeURLVersion(url);

                Log.d("Syvetor OKCACHE-2", "NEW URL: "+ url2);

                request2 = new Request.Builder().url(url2)
                        .header("Accept", "application/json")
                        .header("X-Plex-Client-Identifier", PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("clientUUID", ""))
                        .build();
            }

            Response response2 = okHttpClient.newCall(request2).execute();
            result = response2.body().string();
            code = response2.code();
            headers = response2.headers().toString();

            Log.d("Syvetor OKCACHE-2", "RESPONSE Headers: " + headers);
            Log.d("Syvetor OKCACHE-2", "RESPONSE CODE: " + code);
        } else {
            // Any other first status, such as a cache hit, returns the first response's body. The
            // cached response's headers and code are only logged.
            if (response.cacheResponse() != null) {
                Log.d("Syvetor OKCACHE-3", "HAS CACHED RESPONSE");
                headers = response.cacheResponse().headers().toString();
                code = response.cacheResponse().code();

                Log.d("Syvetor OKCACHE-3", "RESPONSE2 Headers: " + headers);
                Log.d("Syvetor OKCACHE-3", "RESPONSE2 CODE: " + code);

            }

            result = response.body().string();
            code = response.code();

        }

        Log.d("Syvetor OKCACHE-3", "-------------------");

        return result;

    }

}
