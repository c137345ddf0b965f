/*
 * Background queue job that either registers and starts a media download (plus an optional
 * subtitle file) or removes one, handing the actual transfer to the application's download
 * tracker. The queue calls onAdded first, which looks up the DownloadObject row in the app
 * database and, for an add, inserts a new one. onRun then uses that row to prepare, start or
 * remove the download. The class also holds helpers for a median bandwidth estimate, a lazily
 * built OkHttp data source factory with fixed request headers, and a timeline status report to the
 * current device. These helpers share the key fields set in onRun and the static BANDWIDTH_METER
 * that every constructor replaces.
 */
package com.syvetor.mizplayer.jobs;

import android.app.Activity;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;
import com.google.android.exoplayer2.offline.DownloadAction;
import com.google.android.exoplayer2.offline.ProgressiveDownloadAction;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.util.Clock;
import com.google.android.exoplayer2.util.SlidingPercentile;
import com.syvetor.mizplayer.SyvetorApplication;
import com.syvetor.mizplayer.Util;
import com.syvetor.mizplayer.component.AppCache;
import com.syvetor.mizplayer.component.AppDatabase;
import com.syvetor.mizplayer.component.ConnectionManager;
import com.syvetor.mizplayer.media.DownloadObject;
import com.syvetor.mizplayer.media.MediaObject;
import com.syvetor.mizplayer.player.ext.OkHttpDataSourceFactory;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.concurrent.TimeUnit;

import okhttp3.ConnectionPool;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class DownloadJob extends Job {

    /**
     * Status codes stored on DownloadObject rows, spanning 10 to 18. A row inserted by this job
     * starts at DOWNLOAD_STATUS_TEMP.
     */
    public static final int DOWNLOAD_STATUS_UNKNOWN = 17;
    public static final int DOWNLOAD_STATUS_DELETED = 16;
    public static final int DOWNLOAD_STATUS_ERROR = 15;
    public static final int DOWNLOAD_STATUS_PENDING = 14;
    public static final int DOWNLOAD_STATUS_PAUSED = 13;
    public static final int DOWNLOAD_STATUS_IN_PROGRESS = 12;
    public static final int DOWNLOAD_STATUS_PREPARING = 11;
    public static final int DOWNLOAD_STATUS_COMPLETE = 10;
    public static final int DOWNLOAD_STATUS_TEMP = 18;

    /**
     * Maximum total weight the SlidingPercentile keeps before dropping its oldest samples. Samples
     * weigh the square root of their byte count, so 256 KiB samples weigh 512 each and only about
     * three of them fit.
     */
    public static final int DEFAULT_MAX_WEIGHT = 2000;

    /**
     * Action codes. With ADD_DOWNLOAD, onAdded may insert a row and onRun prepares the download.
     * With REMOVE_DOWNLOAD, onRun asks the tracker to remove it.
     */
    public static final int ADD_DOWNLOAD = 0;
    public static final int REMOVE_DOWNLOAD = 1;

    OkHttpClient okHttpClient;
    OkHttpClient timelineHttpClient;
    OkHttpDataSourceFactory okHttpDataSourceFactory;
    private final Clock clock;
    /**
     * Static and shared by all instances. Every constructor replaces it with a fresh meter, so the
     * most recently built job decides which meter buildDataSourceFactory(true) hands out.
     */
    public static DefaultBandwidthMeter BANDWIDTH_METER;

    String url;
    String title;
    String resolution;
    String extension;
    String sub;
    String GUID;
    int action;
    /**
     * -1 means no database id is known; onAdded then finds the row by URL and storage index
     * instead of by id.
     */
    int id = -1;
    String ipAddress = "";
    long progress = 0;
    long lastOffset = 0;
    long previouslyDownloadedBytes = 0;
    private float currentDownloadPercentage = 0;
    private long currentDownloadBytes = 0;
    Response response;
    Request request;

    MediaObject mediaObject;
    DownloadObject downloadObject;

    boolean isCancelled;
    boolean isComplete;
    boolean isFailed;

    Timer timer;
    private DownloadAction downloadAction;
    /**
     * Median-of-samples state used by refreshBandwidthInfo. The totals accumulate across calls,
     * and only the per-sample byte count is reset after each call.
     */
    private final SlidingPercentile slidingPercentile;
    private long bitrateEstimate;
    /**
     * An estimate is published once either at least 2000 ms of sampled time or 512 KiB in total
     * has been seen, whichever comes first.
     */
    private static final int ELAPSED_MILLIS_FOR_ESTIMATE = 2000;
    private static final int BYTES_TRANSFERRED_FOR_ESTIMATE = 512 * 1024;
    private long totalBytesTransferred;
    private int streamCount;
    private long sampleStartTimeMs;
    private long sampleBytesTransferred;
    private long totalElapsedTimeMs;
    Activity activity;

    boolean hasReportedFirstOffset;
    /**
     * Key and ratingKey are set in onRun and read by reportTimelineStatus, so the report needs
     * onRun to have run first.
     */
    String Key;
    String ratingKey;

    /**
     * Full constructor: keeps the activity and file extension for the tracker. It appends the year
     * to the title when one is present, so title "Movie" with year "2018" becomes "Movie (2018)".
     */
    public DownloadJob(Params params,
                       Activity activity,
                       String url,
                       String sub,
                       String resolution,
                       MediaObject mediaObject,
                       int action,
                       int id,
                       String extension) {
        super(params);
        this.activity = activity;
        this.mediaObject = mediaObject;
        this.url = url;
        this.resolution = resolution;
        this.sub = sub;
        this.action = action;
        this.id = id;
        this.extension = extension;
        this.GUID = mediaObject.getGuid();

        this.title = mediaObject.getTitle();

        if(mediaObject.getYear()!=null&&!mediaObject.getYear().isEmpty())
            this.title = mediaObject.getTitle()+" ("+mediaObject.getYear()+")";

        this.okHttpClient = ConnectionManager.getOkHttpNoSSL(3,false, 60,true,null);
        this.timelineHttpClient = ConnectionManager.getOkHttpNoSSL(2,true,30,false,null);
        // The device's first non-loopback IPv4 address, captured once and later sent as
        // X-Forwarded-For.
        this.ipAddress = getIPAddress(true);

        this.clock = Clock.DEFAULT;
        this.slidingPercentile = new SlidingPercentile(DEFAULT_MAX_WEIGHT);
        // Replaces the shared static meter, affecting any other job that uses BANDWIDTH_METER
        // later.
        BANDWIDTH_METER = new DefaultBandwidthMeter();
    }

    /**
     * Minimal constructor: builds a MediaObject holding only title and GUID. id stays -1, and
     * activity, sub, resolution and extension stay null.
     */
    public DownloadJob(Params params,
                       String url,
                       String title,
                       String GUID,
                       int action) {
        super(params);
        this.url = url;
        this.GUID = GUID;
        this.title = title;
        this.action = action;
        this.mediaObject = new MediaObject();
        this.mediaObject.setTitle(title);
        this.mediaObject.setGuid(GUID);
        // Plain client that keeps up to 2 idle connections for 60 s, uses 60 s connect, read and
        // write timeouts, and retries failed connections.
        this.okHttpClient = new OkHttpClient.Builder()
                .connectionPool(new ConnectionPool(2, 60, TimeUnit.SECONDS))
                .retryOnConnectionFailure(true)
                .connectTimeout(60, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .build();
        this.timelineHttpClient = ConnectionManager.getOkHttpNoSSL(2,true,30,false,null);
        this.ipAddress = getIPAddress(true);
        this.clock = Clock.DEFAULT;
        this.slidingPercentile = new SlidingPercentile(DEFAULT_MAX_WEIGHT);
        BANDWIDTH_METER = new DefaultBandwidthMeter();
    }

    /**
     * Same as the full constructor but without an activity or extension, so both stay null when
     * passed on in onRun and addNewDownloadObject.
     */
    public DownloadJob(Params params,
                       String url,
                       String sub,
                       String resolution,
                       MediaObject mediaObject,
                       int action,
                       int id) {
        super(params);
        this.mediaObject = mediaObject;
        this.url = url;
        this.resolution = resolution;
        this.sub = sub;
        this.action = action;
        this.id = id;
        this.GUID = mediaObject.getGuid();

        this.title = mediaObject.getTitle();

        if(mediaObject.getYear()!=null&&!mediaObject.getYear().isEmpty())
            this.title = mediaObject.getTitle()+" ("+mediaObject.getYear()+")";

        this.okHttpClient = ConnectionManager.getOkHttpNoSSL(3,false, 60,true,null);
        this.timelineHttpClient = ConnectionManager.getOkHttpNoSSL(2,true,30,false,null);
        this.ipAddress = getIPAddress(true);

        this.clock = Clock.DEFAULT;
        this.slidingPercentile = new SlidingPercentile(DEFAULT_MAX_WEIGHT);
        BANDWIDTH_METER = new DefaultBandwidthMeter();
    }

    /**
     * Formats a byte count with 1024-based units. For example, 1536 gives digitGroups 1 and
     * 1536/1024 = 1.5, so "1.5 kB"; 1023 gives "1,023 B"; zero or negative gives "0".
     */
    public static String getReadableSize(long size) {
        if (size <= 0) return "0";
        final String[] units = {"B", "kB", "MB", "GB", "TB"};
        // Integer part of the base-1024 logarithm, which picks the unit: 0 for B, 1 for kB, 2 for
        // MB and so on.
        int digitGroups = (int) (Math.log10(size) / Math.log10(1024));
        return new DecimalFormat("#,##0.#").format(size / Math.pow(1024.0, digitGroups)) + " " + units[digitGroups];
    }

    @Override
    public void onAdded() {
        // Without an id, the existing row is matched by URL within the current default storage;
        // with an id, it is matched by primary key only.
        if (id==-1){
            Log.d("Syvetor Download","EXIST KEY: "+String.valueOf(this.GUID.hashCode()));
            Log.d("Syvetor Download","EXIST STORAGE: "+AppCache.getDefaultStorageIndex(getApplicationContext()));
            Log.d("Syvetor Download","EXIST SIZE: "+mediaObject.getSize());
            downloadObject = AppDatabase.getAppDatabase(getApplicationContext()).downloadObjectDao().getByURL(url, AppCache.getDefaultStorageIndex(getApplicationContext()));
        }
        else{
            Log.d("Syvetor Download","EXIST ID: "+id);
            Log.d("Syvetor Download","EXIST STORAGE: "+AppCache.getDefaultStorageIndex(getApplicationContext()));
            Log.d("Syvetor Download","EXIST SIZE: "+mediaObject.getSize());
            downloadObject = AppDatabase.getAppDatabase(getApplicationContext()).downloadObjectDao().getById(id);
        }
        // Only an add inserts a row, and only when no matching row exists. For a remove, the
        // looked-up row (possibly null) is kept for onRun.
        if (this.action==ADD_DOWNLOAD){
            if (downloadObject!=null) {
                Log.d("Syvetor Download","Download already exist in database");
                return;
            }
            else
                addNewDownloadObject();
        }
    }

    private void  addNewDownloadObject(){
        downloadObject = new DownloadObject();
        // The row key is the GUID's hashCode as a decimal string, the same value logged in onAdded
        // and onRun.
        downloadObject.setKey(String.valueOf(this.GUID.hashCode()));
        downloadObject.setProgress(0);
        downloadObject.setStatus(DOWNLOAD_STATUS_TEMP);
        downloadObject.setUrl(this.url);
        downloadObject.setResolution(this.resolution);
        downloadObject.setSub(this.sub);
        downloadObject.setCreateTime(System.currentTimeMillis());
        downloadObject.setStorageIndex(AppCache.getDefaultStorageIndex(getApplicationContext()));
        downloadObject.setStoragePath(AppCache.getDefaultStoragePath(getApplicationContext()));
        mediaObject.setExtension(extension);
        downloadObject.setMediaObject(mediaObject);
        AppDatabase.getAppDatabase(getApplicationContext()).downloadObjectDao().insertAll(downloadObject);
        // Re-reads the row by URL and storage so that downloadObject holds the stored row rather
        // than the unsaved instance.
        downloadObject = AppDatabase.getAppDatabase(getApplicationContext()).downloadObjectDao().getByURL(url,AppCache.getDefaultStorageIndex(getApplicationContext()));
        Log.d("Syvetor Download","Add new download to database with key "+String.valueOf(this.GUID.hashCode()));
    }

    @Override
    public void onRun() throws Throwable {
        try{
            Log.d("Syvetor Download","Start Downloading: "+url);
            Log.d("Syvetor Download","KEY: "+String.valueOf(this.GUID.hashCode()));
            Log.d("Syvetor Download","KEY: "+GUID);
            ratingKey = mediaObject.getKey();
            // Keeps the last path segment of the media key, so "/library/metadata/123" becomes
            // "123".
            ratingKey = ratingKey.substring(ratingKey.lastIndexOf("/")+1,ratingKey.length());
            // URL-encodes the whole key so it can sit as a query value in reportTimelineStatus,
            // e.g. "/a/b" becomes "%2Fa%2Fb".
            Key = URLEncoder.encode(mediaObject.getKey());
            Log.d("Syvetor Download","RATING KEY: "+ratingKey);
            Log.d("Syvetor Download","MAIN KEY: "+Key);
            Log.d("Syvetor Download","MEDIA DURATION: "+mediaObject.getDuration());
            Log.d("Syvetor Download","MEDIA SIZE: "+mediaObject.getSize());
            timer = new Timer();
            if (action == ADD_DOWNLOAD) {
                // The activity is null for jobs built without one, and the tracker receives it as
                // is.
                SyvetorApplication.getInstance().getDownloadTracker().prepareDownload(activity, downloadObject,url,extension,GUID);
                // Set download for subtitle
                if (sub!=null){
                    // The suffix is set before serialization so the subtitle action's data carries
                    // the changed title. The change also stays on downloadObject's media object
                    // afterwards.
                    downloadObject.getMediaObject().setTitle(downloadObject.getMediaObject().getTitle()+" - Subtitle");
                    // false marks this as a download rather than a removal; the serialized row is
                    // the action's data and no custom cache key is given.
                    downloadAction = new ProgressiveDownloadAction(Uri.parse(sub),
                            false, Util.serializeObject(downloadObject),null);
                    SyvetorApplication.getInstance().getDownloadTracker().startDownload(downloadAction);
                }
            }else if (action == REMOVE_DOWNLOAD){
                Log.d("Syvetor REMOVEDOWNLOAD","URL: "+url);
                Log.d("Syvetor REMOVEDOWNLOAD","EXTENSION: "+extension);
                SyvetorApplication.getInstance().getDownloadTracker().removeDownload(downloadObject,url,extension);
            }
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
    }

    @Override
    protected void onCancel(int cancelReason, @Nullable Throwable throwable) {
    }

    @Override
    protected RetryConstraint shouldReRunOnThrowable(@NonNull Throwable throwable, int runCount, int maxRunCount) {
        // Any throwable that escapes onRun cancels the job with no retry.
        return RetryConstraint.CANCEL;
    }

    /**
     * Adds one transfer chunk to the running totals and turns the bytes since the last sample
     * start into a bits-per-second sample. For example, 262144 bytes over 1000 ms gives
     * 262144*8000/1000 = 2097152 bps with weight 512. The estimate is the weighted median,
     * refreshed only after the thresholds above are reached.
     */
    public void refreshBandwidthInfo(int byteCount) {
        sampleBytesTransferred += byteCount;
        long nowMs = clock.elapsedRealtime();
        int sampleElapsedTimeMs = (int) (nowMs - sampleStartTimeMs);
        totalElapsedTimeMs += sampleElapsedTimeMs;
        totalBytesTransferred += sampleBytesTransferred;
        // A sample with zero elapsed time adds no rate, which avoids dividing by zero, but its
        // bytes still count toward the totals.
        if (sampleElapsedTimeMs>0) {
            float bitsPerSecond =
                    sampleBytesTransferred * 8000 / sampleElapsedTimeMs;
            slidingPercentile.addSample((int) Math.sqrt(sampleBytesTransferred), bitsPerSecond);
            if (totalElapsedTimeMs >= ELAPSED_MILLIS_FOR_ESTIMATE
                    || totalBytesTransferred >= BYTES_TRANSFERRED_FOR_ESTIMATE) {
                float bitsPerSecondEstimate = slidingPercentile.getPercentile(0.5f);
                // An empty percentile yields NaN, which is stored as -1.
                bitrateEstimate = Float.isNaN(bitsPerSecondEstimate) ? -1
                        : (long) bitsPerSecondEstimate;
            }
        }
        // The sample start time only moves forward while the decremented stream count stays
        // positive; otherwise the next sample is measured from the old start.
        if (--streamCount > 0) {
            sampleStartTimeMs = nowMs;
        }
        // Logs bytes per second by dividing the bit estimate by 8. An estimate of -1 becomes 0 and
        // prints "0".
        Log.d("Syvetor Download","Bitrate: "+String.format(Locale.ENGLISH,DownloadJob.getReadableSize(bitrateEstimate/8)));
        Log.d("Syvetor Download","Total Elapsed: "+totalElapsedTimeMs/1000+" ,Sample Elapsed: "+sampleElapsedTimeMs/1000);
        Log.d("Syvetor Download","Bytes: "+sampleBytesTransferred);
        // Cleared so that the next call measures only its own bytes.
        sampleBytesTransferred = 0;
    }

    /**
     * true selects the shared static meter, false passes no meter.
     */
    private DataSource.Factory buildDataSourceFactory(boolean useBandwidthMeter) {
        return buildDataSourceFactory(useBandwidthMeter ? BANDWIDTH_METER : null);
    }

    /**
     * Built once and cached. Later calls return the same factory and ignore their bandwidthMeter
     * argument.
     */
    private DataSource.Factory buildDataSourceFactory(DefaultBandwidthMeter bandwidthMeter) {
        if (okHttpDataSourceFactory == null) {
            HttpDataSource.RequestProperties requestProperties  = new HttpDataSource.RequestProperties();
            requestProperties.set("User-Agent","Syvetor-Android-1.0");
            // The client identifier header is added only when the server info has an empty default
            // account. It is read from the "clientUUID" preference, with "" as the default.
            if (SyvetorApplication.SERVER_INFO.getDefaultAccount().isEmpty())
                requestProperties.set("X-Plex-Client-Identifier",
                        PreferenceManager.getDefaultSharedPreferences(SyvetorApplication.getInstance().getApplicationContext()).getString("clientUUID",""));
            requestProperties.set("X-Forwarded-For",ipAddress);
            requestProperties.set("X-Segmented","false");
            requestProperties.set("X-GZIP","true");
            requestProperties.set("X-Action-Type","download");
            okHttpDataSourceFactory = new OkHttpDataSourceFactory(
                    okHttpClient,
                    "Syvetor-Android-1.0",
                    bandwidthMeter,
                    null,
                    requestProperties);
                // The same headers are also set on the built factory's default request properties.
                okHttpDataSourceFactory.getDefaultRequestProperties().set("User-Agent","Syvetor-Android-1.0");
                if (SyvetorApplication.SERVER_INFO.getDefaultAccount().isEmpty())
                    okHttpDataSourceFactory.getDefaultRequestProperties().set("X-Plex-Client-Identifier",
                            PreferenceManager.getDefaultSharedPreferences(SyvetorApplication.getInstance().getApplicationContext()).getString("clientUUID",""));
                okHttpDataSourceFactory.getDefaultRequestProperties().set("X-Forwarded-For",ipAddress);
                okHttpDataSourceFactory.getDefaultRequestProperties().set("X-Segmented","false");
                okHttpDataSourceFactory.getDefaultRequestProperties().set("X-GZIP","true");
                okHttpDataSourceFactory.getDefaultRequestProperties().set("X-Action-Type","download");
        }
        return okHttpDataSourceFactory;
    }

    /**
     * Sends a synchronous timeline report for this media to the current device on port 3035, with
     * state, encoded key, offset as time, duration and ratingKey as query values. It returns
     * without sending when no device is set, and any failure is only logged.
     */
    private void reportTimelineStatus(String state, long offset){
        try{
            if (SyvetorApplication.CURRENT_DEVICE==null)
                return;
            String pathString = "https://"+SyvetorApplication.CURRENT_DEVICE.getHost()+":3035/:/timeline?hasMDE=1&state=" +
                    state +
                    "&key=" +
                    Key +
                    "&time=" +
                    offset +
                    "&duration="+mediaObject.getDuration()+
                    "&ratingKey="+
                    ratingKey;
            request = new Request.Builder()
                    .url(pathString)
                    .header("X-Plex-Platform", "Android")
                    .header("X-Plex-Device", "Android")
                    .header("X-Plex-Client-Identifier", PreferenceManager.getDefaultSharedPreferences(SyvetorApplication.getInstance().getApplicationContext()).getString("clientUUID",""))
                    .header("X-Plex-Device-Vendor", "download")
                    .header("X-Plex-Product", "Plex")
                    .header("X-Plex-Device-Name", SyvetorApplication.getDeviceName())
                    .header("X-Plex-Model", PreferenceManager.getDefaultSharedPreferences(SyvetorApplication.getInstance().getApplicationContext()).getString(SyvetorApplication.getCardUUI(), ""))
                    .header("X-Plex-Version", "3.2.1")
                    .header("X-Plex-Platform-Version", this.getIPAddress(true))
                    .header("X-Forwarded-For", this.getIPAddress(true))
                    .build();
            // Blocks the calling thread until the response arrives; the response is kept in the
            // response field.
            response = timelineHttpClient.newCall(request).execute();
        } catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Returns the first non-loopback address of the requested family across all interfaces. For
     * IPv6 it strips any zone suffix and uppercases the rest, so "fe80::1%wlan0" becomes
     * "FE80::1".
     */
    private String getIPAddress(boolean useIPv4) {
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface intf : interfaces) {
                List<InetAddress> addrs = Collections.list(intf.getInetAddresses());
                for (InetAddress addr : addrs) {
                    if (!addr.isLoopbackAddress()) {
                        String sAddr = addr.getHostAddress();
                        // A textual address containing no ':' is treated as IPv4.
                        boolean isIPv4 = sAddr.indexOf(':') < 0;

                        if (useIPv4) {
                            if (isIPv4)
                                return sAddr;
                        } else {
                            if (!isIPv4) {
                                int delim = sAddr.indexOf('%'); // drop ip6 zone suffix
                                return delim < 0 ? sAddr.toUpperCase() : sAddr.substring(0, delim).toUpperCase();
                            }
                        }
                    }
                }
            }
        } catch (Exception ignored) {
        }
        // Reached when no matching address exists or enumeration threw.
        return "";
    }
}
