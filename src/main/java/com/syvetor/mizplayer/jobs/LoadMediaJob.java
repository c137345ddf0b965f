/*
 * Fetches one media item from port 3030 on the current device's host and publishes the outcome as
 * a LoadMediaEvent on the default EventBus. Given an object id, the job resolves that id to an
 * object key, caches the key and posts only the key. Otherwise it parses the item's JSON into a
 * MediaObject. For items other than a movie, episode or track, it keeps loading the first child's
 * key until it has a directory, part or subtitle map. onAdded builds the HTTP client before onRun
 * uses it, and each request tries the response cache before the network.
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
import com.syvetor.mizplayer.R;
import com.syvetor.mizplayer.Util;
import com.syvetor.mizplayer.api.plex.Director;
import com.syvetor.mizplayer.api.plex.Genre;
import com.syvetor.mizplayer.api.plex.Media;
import com.syvetor.mizplayer.api.plex.MediaContainer;
import com.syvetor.mizplayer.api.plex.Metadata;
import com.syvetor.mizplayer.api.plex.Role;
import com.syvetor.mizplayer.api.plex.Stream;
import com.syvetor.mizplayer.component.ConnectionManager;
import com.syvetor.mizplayer.events.LoadMediaEvent;
import com.syvetor.mizplayer.media.MediaObject;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import okhttp3.CacheControl;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;

public class LoadMediaJob extends Job {

    /**
     * Set only by the first constructor. When it is non-null, onRun takes the key-resolving branch
     * and ignores type, viewType and mediaObject.
     */
    private String objectId;
    private String objectKey;
    /**
     * Optional item that is already loaded. When it is given, onRun skips the first fetch and only
     * overwrites the item's key with objectKey.
     */
    private MediaObject mediaObject;
    private OkHttpClient okHttpClient;
    /**
     * type selects how loadObject parses a response ("dir" or "stream"), and onRun reassigns it
     * while it walks child levels. viewType is passed to the resulting event unchanged.
     */
    private String type, viewType;
    /**
     * Stays -1 unless the six-argument constructor supplies a position. onRun echoes it back in
     * both success and failure events.
     */
    private int index = -1;
    int mParentIndex;
    String mParentKey;


    public LoadMediaJob(Params params, String objectId) {
        super(params);
        this.objectId = objectId;
    }

    public LoadMediaJob(Params params, String objectKey, String type, String viewType, MediaObject mediaObject) {
        super(params);
        this.objectKey = objectKey;
        this.type = type;
        this.viewType = viewType;
        this.mediaObject = mediaObject;
    }

    public LoadMediaJob(Params params, String objectKey, String type, String viewType, MediaObject mediaObject, int index) {
        super(params);
        this.objectKey = objectKey;
        this.type = type;
        this.viewType = viewType;
        this.mediaObject = mediaObject;
        this.index = index;
    }


    @Override
    public void onAdded() {
        // The client is created when the job is added, not in a constructor, so onRun and post
        // depend on onAdded having run first. This job passes null as the last argument, where
        // LoadMediaListJob passes the application's cache.
        okHttpClient = ConnectionManager.getOkHttpNoSSL(1, false, 15, true, null);
    }

    @Override
    public void onRun() throws Throwable {
        try {
            // Key-resolving branch. The resolved key is stored under "object_" + id and then
            // posted alone. If the lookup failed, the stored and posted key is null.
            if (objectId != null) {
                objectKey = loadObjectKey(objectId);
                SyvetorApplication.objectCacheManager.put("object_" + objectId, objectKey);
                EventBus.getDefault().post(new LoadMediaEvent(objectKey));

            } else {
                MediaObject object;

                if (mediaObject == null) {

                    object = loadObject(objectKey, type);
                } else {
                    object = mediaObject;
                    object.setKey(objectKey);
                }

                // Result unused; fails early when type is null
                type.equals("dir");

                boolean isCompleted = false;
                MediaObject subObject = object;

                // Playable items, and items that already carry a sub-object, are posted as they
                // are. Other items are walked downward: for example, a show whose "dir" load
                // returns season entries gets that season map and stops after one pass.
                if (object.getSubMediaObject() == null && !object.getType().equals("movie") && !object.getType().equals("episode") && !object.getType().equals("track")) {
                    type = "dir";

                    while (!isCompleted) {
                        // Each pass loads the key of the previous result. loadObject builds that
                        // key from the first entry of the response, so the walk follows the first
                        // child at every level.
                        subObject = loadObject(subObject.getKey(), type);

                        if (type.equals("dir")) {
                            Log.d("Syvetor ViewGroup", object.getType() + " --> " + object.getViewGroup() + " | " + subObject.getType() + " --> " + subObject.getViewGroup());
                            if (subObject.getMediaDirMap() != null) {
                                object.setMediaDirMap(subObject.getMediaDirMap());
                                // Episode or track children mean the next level holds playable
                                // media, so the loop switches to stream parsing for the following
                                // load.
                                if (subObject.getType().equals("episode") || subObject.getType().equals("track")) {
                                    type = "stream";
                                } else if (subObject.getType().equals("season") || subObject.getType().equals("album")) {
                                    isCompleted = true;
                                }
                            } else {
                                // A "dir" response that produced no directory map ends the walk.
                                isCompleted = true;
                            }

                        } else if (type.equals("stream")) {
                            if (subObject.getMediaPartMap() != null) {
                                object.setMediaPartMap(subObject.getMediaPartMap());
                                // This tests the top-level object's type, not the child's. Music
                                // objects therefore stop as soon as parts are found, even without
                                // subtitles.
                                if (object.getType().equals("artist") || object.getType().equals("album") || object.getType().equals("track")) {
                                    isCompleted = true;
                                }
                            }

                            // loadObject builds the subtitle map in the same block as the part
                            // map, so any stream response that produced parts also ends the walk
                            // here, whatever the object type.
                            if (subObject.getSubtitleMap() != null) {
                                object.setMediaPartMap(subObject.getMediaPartMap());
                                object.setSubtitleMap(subObject.getSubtitleMap());
                                isCompleted = true;
                            }

                        }
                    }
                }

                // The top-level object is posted carrying the maps copied from deeper levels. Its
                // own key and metadata are kept.
                EventBus.getDefault().post(new LoadMediaEvent(object, viewType, index));
            }
        }catch (Exception e){
            e.printStackTrace();
            EventBus.getDefault().post(new LoadMediaEvent(null, viewType, index));
        }

    }

    @Override
    protected RetryConstraint shouldReRunOnThrowable(@NonNull Throwable throwable, int runCount, int maxRunCount) {
        // No retries, because onRun already turns its exceptions into null-object events.
        return RetryConstraint.CANCEL;
    }

    @Override
    protected void onCancel(int cancelReason, @Nullable Throwable throwable) {

    }


    /**
     * Builds the MediaObject from the first Metadata entry of the first container. The remaining
     * entries are read only to fill the subtitle, part and directory maps.
     */
    public MediaObject loadObject(final String objectKey, String type) {


        String result = null;
        // On an IOException, result stays null, so the parsing below throws and onRun's catch
        // handles the failure.
        try {
            result = post("http://" + SyvetorApplication.CURRENT_DEVICE.getHost() + ":3030" + objectKey, null, "LOAD");
        } catch (IOException e) {
            e.printStackTrace();
        }

        // The custom deserializers are needed so Gson can turn the response into
        // Util.MediaContainerList and the nested Util.StreamList.
        GsonBuilder gsonb = new GsonBuilder();
        gsonb.registerTypeAdapter(Util.MediaContainerList.class, new Util.MediaContainerListDeserializer());
        gsonb.registerTypeAdapter(Util.StreamList.class, new Util.StreamListDeserializer());
        Gson parseGson = gsonb.create();

        Util.MediaContainerList mc = parseGson.fromJson(result, Util.MediaContainerList.class);

        new JsonParser().parse(result).getAsJsonObject().get("MediaContainer");


        MediaContainer<Metadata> mContainer = mc.getMediaContainers().get(0);

        Metadata metaData = mContainer.Metadata.get(0);


        Log.d("Syvetor Job", metaData.parentKey != null ? metaData.parentKey : "NO KEY");
        Log.d("Syvetor Job", metaData.parentIndex + "");
        Log.d("Syvetor Job", metaData.index + "");

        MediaObject mOb = new MediaObject();

        mOb.setDuration(metaData.duration);
        mOb.setRating(metaData.rating);
        mOb.setType(metaData.type);

        // Strips a fixed agent prefix and three language query suffixes from the guid. A missing
        // guid becomes an empty string.
        mOb.setGuid(metaData.guid != null ? metaData.guid.replace("com.plexapp.agents.", "").replace("?lang=en", "").replace("?lang=ar","").replace("?lang=xn","") : "");

        mOb.setKey(metaData.key);
        mOb.setIndex(metaData.index);
        mOb.setParentKey(metaData.parentKey);
        mOb.setParentIndex(metaData.parentIndex);


        mOb.setTitle(metaData.title);
        mOb.setYear(metaData.year);
        // The item's own viewGroup is used only when the container declares one. Otherwise the
        // value falls back to "NO_GROUP", which the stream branch below checks for.
        String viewGroup = mContainer.viewGroup != null ? metaData.viewGroup : "NO_GROUP";

        mOb.setViewGroup(viewGroup);
        mOb.setViewCount(metaData.viewCount);
        mOb.setViewOffset(metaData.viewOffset);
        // Falls back to the thumbnail when there is no art.
        mOb.setFanArt((metaData.art != null ? metaData.art : metaData.thumb));
        mOb.setFanPoster(Util.buildTranscodedURL(metaData.thumb));
        mOb.setSummary(metaData.summary);


        String genres = "";

        // Tags are joined as "A, B, ", and Util.removeLastStringDelimiter receives the string with
        // its trailing separator.
        if (metaData.Genre != null) {
            for (Genre genre : metaData.Genre) {
                genres += genre.tag + ", ";
            }
            mOb.setGenre(Util.removeLastStringDelimiter(genres));
        }

        if (metaData.Role != null) {
            String cast = "";

            // Cast is capped at the first three roles. With five roles, only the first three
            // appear.
            List<Role> castList = metaData.Role.size() <= 3 ? metaData.Role : metaData.Role.subList(0, 3);
            for (Role rl : castList) {
                cast += rl.tag + ", ";
            }
            mOb.setCast(Util.removeLastStringDelimiter(cast));
        }

        if (metaData.Director != null) {
            String director = "";
            for (Director dr : metaData.Director) {
                director += dr.tag + ", ";
            }
            mOb.setDirector(Util.removeLastStringDelimiter(director));
        }

        LinkedHashMap<String, Media> mediaParts = null;


        // Parts and subtitles are parsed in stream mode, for movies, and for episodes or tracks
        // whose viewGroup matches their type. Within that, they are parsed only when the key has
        // no "/children" and the viewGroup fell back to NO_GROUP.
        if (type.equals("stream") || mOb.getType().equals("movie") || (mOb.getType().equals("episode") && mOb.getViewGroup ().equals ("episode")) || (mOb.getType().equals("track") && mOb.getViewGroup().equals("track"))) {
            if (!mOb.getKey().contains("/children") && mOb.getViewGroup().equals("NO_GROUP")) {
                LinkedHashMap<String, Stream> subtitleStreams = new LinkedHashMap<>();
                // Numbers subtitles that have no language. With two such streams, the keys become
                // the unknown label plus ":1" and ":2".
                int j = 1;
                for (Metadata metadata : mContainer.Metadata) {
                    for (Media media : metadata.Media) {
                        List<Stream> streams = media.Part.get(0).Stream.getStreamList();
                        for (Stream stream : streams) {
                            // Only streams of type 3 that carry a non-empty key become subtitle
                            // entries. Two streams with the same language share a key, so the
                            // later one replaces the earlier.
                            if (stream.streamType == 3 && !(stream.key == null || stream.key.isEmpty ())) {
                                String key;
                                if (stream.language != null) {
                                    key = stream.language;
                                } else {
                                    key = getApplicationContext().getString(R.string.txt_unknown) + ":" + j;
                                    j++;
                                }
                                subtitleStreams.put(key, stream);
                            }
                        }
                    }
                }

                mOb.setSubtitleMap(subtitleStreams);
                mediaParts = new LinkedHashMap<>();
                for (Metadata metadata : mContainer.Metadata) {
                    for (Media media : metadata.Media) {
                        // Copies each entry's title onto its Media objects, so parts stay
                        // identifiable once they are flattened into one map.
                        media.title = metadata.title;
                        // Every track Media gets the label "Audio", so several track parts
                        // collapse to the last one put.
                        String resolution = "Audio";
                        if (!mOb.getType().equals("track")) {
                            try {
                                // Numeric resolutions gain a "p" ("1080" becomes "1080p"), and
                                // others are upper-cased. If parsing fails part-way, the exception
                                // is logged and the label built so far is kept.
                                resolution = Character.isDigit(media.videoResolution.charAt(0)) ? media.videoResolution + "p" : media.videoResolution.toUpperCase();

                                if (resolution.startsWith("SD")) {

                                    // SD labels gain a height bucket. For example, "sd" with
                                    // height 400 and bitrate 2000 becomes "SD - 360p - 2000kbps",
                                    // and a height below 300 gives 240.
                                    int newResolution = media.height >= 460 ? 480 :
                                            media.height >= 350 ? 360 :
                                                    media.height >= 300 ? 320 : 240;

                                    resolution += String.format(Locale.ENGLISH, " - %d", newResolution) + "p";
                                }
                                if (media.bitrate != 0) {
                                    resolution += String.format(Locale.ENGLISH, " - %d", media.bitrate) + "kbps";
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        // A duplicate label overwrites the earlier Media, but the map keeps the
                        // first insertion position.
                        mediaParts.put(resolution, media);
                    }

                }
                mOb.setMediaPartMap(mediaParts);
            }

        } else if (type.equals("dir") && (mOb.getType().equals("season") || mOb.getType().equals("episode") || mOb.getType().equals("album") || mOb.getType().equals("track"))) {

            LinkedHashMap<String, Metadata> mediaDirs = new LinkedHashMap<>();
            for (Metadata metadata : mContainer.Metadata) {
                Log.d("MizzGroup3", mOb.getType() + " || " + mOb.getViewGroup() + " ,  " + objectKey + " | " + metaData.title + " : " + metaData.key + " --- " + metadata.title + " : " + metadata.key);
                mediaDirs.put(metadata.title, metadata);
            }
            mOb.setMediaDirMap(mediaDirs);
        }

        return mOb;
    }

    /**
     * Posts the id as the form field "object_id" to the /subtitle endpoint and returns a cleaned
     * object key. Any failure, including a missing field, returns null.
     */
    public String loadObjectKey(final String objectId) {

        String subId = null;
        try {
            String result = post("http://" + SyvetorApplication.CURRENT_DEVICE.getHost() + ":3030/subtitle", objectId, "LOAD");

            // toString on the JSON element keeps the surrounding quotes, which is why they are
            // removed next.
            subId = (new JsonParser()).parse(result).getAsJsonObject().get("objectKey").toString();
            Log.d("Syvetor Key1", subId);
            subId = subId.replace("\"", "");
            // For example, "\"/library/metadata/12/children\"" ends as "/library/metadata/12/".
            subId = subId.replace("children", "");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return subId;
    }


    // Reads from the cache first; a 504 (nothing cached) repeats the request over the network.
    public String post(String url, String objectId, String action) throws IOException {
        Request.Builder builder = new Request.Builder();
        final Request request;
        // A non-null objectId turns the request into a form POST. Without it, the request is a
        // plain GET.
        if (objectId != null) {
            FormBody formBody = new FormBody.Builder()
                    .add("object_id", objectId)
                    .build();

            // Cache-only request that accepts cached entries up to 30 days stale.
            request = builder.url(url)
                    .cacheControl(new CacheControl.Builder().onlyIfCached().maxStale(30, TimeUnit.DAYS).build())
                    .header("Accept", "application/json")
                    .header("X-Plex-Client-Identifier", PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("clientUUID", ""))
                    .post(formBody)
                    .build();
        } else

            request = builder.url(url)
                    .cacheControl(new CacheControl.Builder().onlyIfCached().maxStale(30, TimeUnit.DAYS).build())
                    .header("Accept", "application/json")
                    .header("X-Plex-Client-Identifier", PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("clientUUID", ""))
                    .build();


        Response response = okHttpClient.newCall(request).execute();
        String result = "";
        int code = response.code();
        String headers;
        Log.d("Syvetor OKCACHE", "RESPONSE CODE: " + code);

        if (code == 504) {
            final Request request2;
            if (objectId != null) {
                FormBody formBody = new FormBody.Builder()
                        .add("object_id", objectId)
                        .build();

                // The retry sets no cache control, so the client follows its normal cache and
                // network rules.
                request2 = new Request.Builder().url(url)
                        .header("Accept", "application/json")
                        .header("X-Plex-Client-Identifier", PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("clientUUID", ""))
                        .post(formBody)
                        .build();
            } else {
                request2 = new Request.Builder().url(url)
                        .header("Accept", "application/json")
                        .header("X-Plex-Client-Identifier", PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("clientUUID", ""))
                        .build();
            }

            Response response2 = okHttpClient.newCall(request2).execute();
            // Only the body string is returned. The status code and headers are just logged, so an
            // error body reaches the caller like any other.
            result = response2.body().string();
            code = response2.code();
            headers = response2.headers().toString();

            Log.d("Syvetor OKCACHE-2", "RESPONSE Headers: " + headers);
            Log.d("Syvetor OKCACHE-2", "RESPONSE CODE: " + code);

        } else {
            result = response.body().string();
            code = response.code();
            headers = response.headers().toString();

            Log.d("Syvetor OKCACHE-1", "RESPONSE Headers: " + headers);
            Log.d("Syvetor OKCACHE-1", "RESPONSE CODE: " + code);
        }

        return result;

    }

}
