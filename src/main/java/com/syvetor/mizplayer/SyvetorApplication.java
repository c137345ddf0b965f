/*
 * Sets up process-wide state when the app starts and exposes it through static fields and helpers.
 * onCreate resets the device and server holders and saves a client UUID once. It then probes each
 * external files directory and builds the caches, the notification, connection and job managers,
 * fonts, remote config and event logging, and finally starts tracking Wi-Fi. Most static helpers
 * read that state or system services, so they need onCreate to have run. Download objects are
 * built lazily, with the tracker layered on the download manager, and both take their HTTP data
 * sources from buildHttpDataSourceFactory.
 */
package com.syvetor.mizplayer;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.media.session.MediaSessionCompat;

import com.birbit.android.jobqueue.JobManager;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.exoplayer2.offline.DownloadManager;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.upstream.cache.Cache;
import com.google.android.exoplayer2.upstream.cache.CacheDataSource;
import com.google.android.exoplayer2.upstream.cache.CacheDataSourceFactory;
import com.google.firebase.FirebaseApp;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.syvetor.mizplayer.api.plex.Directory;
import com.syvetor.mizplayer.component.AppCache;
import com.syvetor.mizplayer.component.ConnectionManager;
import com.syvetor.mizplayer.component.MediaServer;
import com.syvetor.mizplayer.component.ObjectCacheManager;
import com.syvetor.mizplayer.component.SyvetorNotificationManager;
import com.syvetor.mizplayer.download.DownloadTracker;
import com.syvetor.mizplayer.media.ServerInfo;
import com.syvetor.mizplayer.player.ext.OkHttpDataSourceFactory;

import org.cybergarage.upnp.Device;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

public class SyvetorApplication extends Application {
    /** Preference holding the box's address; without it the Wi-Fi gateway is used. */
    public static final String PREF_SERVER_ADDRESS = "server_address";
    private static final String USER_AGENT = "Syvetor-Android-1.0";

    /**
     * Set in onCreate. getInstance, checkNetworkState and the host fallback in
     * Util.buildTranscodedURL depend on it, so it is null until the process's Application has been
     * created.
     */
    private static SyvetorApplication instance;

    /**
     * Shared mutable state for the whole process, reset in onCreate. When CURRENT_DEVICE is set,
     * Util.buildTranscodedURL uses its host instead of the saved or gateway address.
     */
    public static Device CURRENT_DEVICE;
    public static ServerInfo SERVER_INFO;
    public static MediaServer mediaServer;
    public static Map<String, Directory> libraryMap;
    public static String UDN;
    public static String SERVER_TOKEN;
    public static boolean NETWORK_AUTHENTICATED;
    public static boolean IS_WIFI_CONNECTED;
    public static MediaSessionCompat MEDIA_SESSION;
    /**
     * Parallel arrays: index i of the two flag arrays describes mExternalCacheDirs[i].
     */
    public static File[] mExternalCacheDirs;
    public static boolean[] mExternalStorageAvailable;
    public static boolean[] mExternalStorageWriteable;
    public static ObjectCacheManager objectCacheManager;
    public static SyvetorNotificationManager notificationManager;
    public static JobManager jobManager;
    public static ConnectionManager connectionManager;
    public static AppEventsLogger fbAppEventsLogger;
    public static FirebaseRemoteConfig mFirebaseRemoteConfig;

    /**
     * 20 MiB response cache in the app cache directory, created in onCreate.
     */
    public okhttp3.Cache OKHTTPCACHE;

    /**
     * Created on first request by the synchronized getters below. killDownloadDataSource does
     * nothing while this is still null.
     */
    private DownloadManager downloadManager;
    private DownloadTracker downloadTracker;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first, because the static helpers that go through instance need it.
        instance = this;

        CURRENT_DEVICE = null;
        // Each process start gets fresh holders, and the default account starts out empty.
        SERVER_INFO = new ServerInfo();
        SERVER_INFO.setDefaultAccount("");
        mediaServer = new MediaServer();
        libraryMap = new HashMap<>();

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // The UUID is generated only when none is stored, so later launches reuse the same value.
        // apply writes it asynchronously.
        if (!prefs.contains("clientUUID")) {
            prefs.edit().putString("clientUUID", UUID.randomUUID().toString()).apply();
        }

        // Returns one entry per storage volume, with null for a volume that is not currently
        // available.
        mExternalCacheDirs = ContextCompat.getExternalFilesDirs(this, null);
        mExternalStorageAvailable = new boolean[mExternalCacheDirs.length];
        mExternalStorageWriteable = new boolean[mExternalCacheDirs.length];
        for (int i = 0; i < mExternalCacheDirs.length; i++) {
            // A null directory gets a null state, so both of its flags come out false without
            // calling getExternalStorageState on null.
            String state = mExternalCacheDirs[i] != null ? Environment.getExternalStorageState(mExternalCacheDirs[i]) : null;
            mExternalStorageWriteable[i] = Environment.MEDIA_MOUNTED.equals(state);
            // A read-only volume counts as available but not writeable, while a mounted volume is
            // both.
            mExternalStorageAvailable[i] = mExternalStorageWriteable[i] || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
        }

        // 20L * 1024 * 1024 = 20,971,520 bytes. The long literal keeps the product in long
        // arithmetic.
        OKHTTPCACHE = new okhttp3.Cache(new File(getCacheDir(), "okhttp"), 20L * 1024 * 1024);
        objectCacheManager = new ObjectCacheManager(new File(getCacheDir(), "objects"));
        // The notification manager is given objectCacheManager, so that must be built first.
        notificationManager = new SyvetorNotificationManager(this, objectCacheManager);
        connectionManager = new ConnectionManager(this);
        jobManager = SyvetorJobManager.getGeneralJobInstance(this);

        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath("fonts/DroidSansArabic.ttf")
                .setFontAttrId(R.attr.fontPath)
                .build());

        // FirebaseApp must be initialised before FirebaseRemoteConfig.getInstance. The defaults
        // from remote_config_defaults apply until fetched values are activated.
        FirebaseApp.initializeApp(this);
        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        mFirebaseRemoteConfig.setDefaults(R.xml.remote_config_defaults);

        // Set here as there is no manifest meta-data; without the flag sdkInitialize fails.
        FacebookSdk.setApplicationId(getString(R.string.facebook_app_id));
        // Automatic app event logging is turned off. fbAppEventsLogger is for the events the app
        // logs itself.
        FacebookSdk.setAutoLogAppEventsEnabled(false);
        FacebookSdk.sdkInitialize(this);
        fbAppEventsLogger = AppEventsLogger.newLogger(this);

        // Last step: from here on, IS_WIFI_CONNECTED is kept current.
        watchWifi();
    }

    /**
     * Reads the current state from the active network once, then a Wi-Fi-only callback flips the
     * flag as such networks appear and disappear. The callback is registered here and never
     * removed here.
     */
    private void watchWifi() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // Example: if the active network is mobile data, or there is no active network, the flag
        // starts false.
        IS_WIFI_CONNECTED = info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
        cm.registerNetworkCallback(new NetworkRequest.Builder().addTransportType(NetworkCapabilities.TRANSPORT_WIFI).build(),
                new ConnectivityManager.NetworkCallback() {
                    @Override
                    public void onAvailable(Network network) {
                        IS_WIFI_CONNECTED = true;
                    }

                    @Override
                    public void onLost(Network network) {
                        IS_WIFI_CONNECTED = false;
                    }
                });
    }

    public static SyvetorApplication getInstance() {
        return instance;
    }

    /**
     * Any connected active network counts here, Wi-Fi or not. IS_WIFI_CONNECTED is the Wi-Fi-only
     * flag.
     */
    public static boolean checkNetworkState() {
        NetworkInfo info = ((ConnectivityManager) instance.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** The saved server address, else the Wi-Fi gateway's; "" when there is neither. */
    public static String getDefaultServerAddress(Context context) {
        String saved = PreferenceManager.getDefaultSharedPreferences(context).getString(PREF_SERVER_ADDRESS, "");
        if (!saved.isEmpty()) {
            return saved;
        }
        // If the Wi-Fi manager or its DHCP info is missing, g stays 0 and the result is "".
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        DhcpInfo dhcp = wifi != null ? wifi.getDhcpInfo() : null;
        int g = dhcp != null ? dhcp.gateway : 0;
        return g == 0 ? "" : (g & 0xff) + "." + (g >> 8 & 0xff) + "." + (g >> 16 & 0xff) + "." + (g >>> 24);
    }

    /**
     * Changes both the JVM default locale and the given context's resources. Example: "ar" gives a
     * language-only Locale with no country.
     */
    public static void updateLanguage(Context context, String langCode) {
        Locale locale = new Locale(langCode);
        Locale.setDefault(locale);
        Resources res = context.getResources();
        // Works on a copy rather than editing the object returned by getConfiguration in place.
        Configuration config = new Configuration(res.getConfiguration());
        config.setLocale(locale);
        res.updateConfiguration(config, res.getDisplayMetrics());
    }

    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model == null) {
            return null;
        }
        // The manufacturer is prefixed only when the model does not already start with it,
        // ignoring case. Example: "Acme" with "acme X1" gives "acme X1", and "Acme" with "Z3"
        // gives "Acme Z3".
        return manufacturer == null || model.toLowerCase().startsWith(manufacturer.toLowerCase()) ? model : manufacturer + " " + model;
    }

    /** Free bytes where f lives; 0 when there is no such storage. */
    public static long getStorageSize(File f) {
        return f != null ? f.getUsableSpace() : 0;
    }

    public static String getCardUUI() {
        return "card_uui";
    }

    public static String getCardCredit() {
        return "card_credit";
    }

    public static String getCardType() {
        return "card_type";
    }

    public static String getCachedCardUUI() {
        return "cached_card_uui";
    }

    public static String getCachedCardCredit() {
        return "cached_card_credit";
    }

    public static String getCachedCardType() {
        return "cached_card_type";
    }

    /**
     * Each call builds a new factory, with USER_AGENT as its user agent. bandwidthMeter may be
     * null, as the download getters pass it.
     */
    public HttpDataSource.Factory buildHttpDataSourceFactory(DefaultBandwidthMeter bandwidthMeter) {
        return new OkHttpDataSourceFactory(ConnectionManager.getOkHttpNoSSL(3, false, 60, true, null),
                USER_AGENT, bandwidthMeter, null, new HttpDataSource.RequestProperties());
    }

    /** Reads what is in the cache (e.g. a finished download) and the rest from upstream, writing nothing. */
    public static DataSource.Factory buildReadOnlyCacheDataSource(DataSource.Factory upstreamFactory, Cache cache) {
        // The null sink means nothing is ever written to the cache. FLAG_IGNORE_CACHE_ON_ERROR
        // makes a cache read error switch the rest of the read to upstream.
        return new CacheDataSourceFactory(cache, upstreamFactory, CacheDataSource.FLAG_IGNORE_CACHE_ON_ERROR, null);
    }

    /**
     * Synchronized so that concurrent first calls create only one manager. The manager uses the
     * media cache at AppCache.DEFAULT_STORAGE_INDEX and keeps its pending actions in the "actions"
     * file under the files directory.
     */
    public synchronized DownloadManager getDownloadManager() {
        if (downloadManager == null) {
            downloadManager = new DownloadManager(AppCache.getMediaCacheInstance(this, AppCache.DEFAULT_STORAGE_INDEX),
                    buildHttpDataSourceFactory(null), new File(getFilesDir(), "actions"));
        }
        return downloadManager;
    }

    public synchronized DownloadTracker getDownloadTracker() {
        if (downloadTracker == null) {
            // The tracker keeps its own "tracked_actions" file, separate from the manager's
            // "actions" file.
            downloadTracker = new DownloadTracker(this, buildHttpDataSourceFactory(null), new File(getFilesDir(), "tracked_actions"));
            // The tracker is registered only once, when it is created, and then hears every later
            // download event. This call also creates the download manager if it does not exist
            // yet.
            getDownloadManager().addListener(downloadTracker);
        }
        return downloadTracker;
    }

    /** Stops the running transfer; the downloads stay queued until the service starts them again. */
    public void killDownloadDataSource() {
        if (downloadManager != null) {
            downloadManager.stopDownloads();
        }
    }
}
