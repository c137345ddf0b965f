/*
 * Builds OkHttp clients and runs one-off requests. getOkHttpNoSSL sets pool size, timeouts,
 * retries and cache; for https it also installs a trust manager and host-name check that accept
 * any peer. request runs on a private cached thread pool, builds a fresh client for each call, and
 * posts the outcome as a Message back to the main thread. getIPAddress scans the network
 * interfaces for the first address that is not loopback and contains no colon.
 */
package com.syvetor.mizplayer.component;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;

import java.io.IOException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import okhttp3.Cache;
import okhttp3.ConnectionPool;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/** HTTP clients for the box; https clients accept the gateway's self-signed certificate. */
public class ConnectionManager {
    /**
     * Type for POST bodies, sent as UTF-8 plain text.
     */
    private static final MediaType TEXT = MediaType.parse("text/plain; charset=utf-8");

    private final Context context;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public ConnectionManager(Context context) {
        // Keeps the application context, so no activity is held.
        this.context = context.getApplicationContext();
    }

    /**
     * @param maxIdleConnections connections kept in the pool
     * @param https trust any certificate and host name
     * @param retryOnConnectionFailure retry a failed connection once
     * @param cache response cache, or null
     */
    public static OkHttpClient getOkHttpNoSSL(int maxIdleConnections, boolean https, int timeoutSec, boolean retryOnConnectionFailure, Cache cache) {
        // Idle connections stay for 60 seconds; one timeout applies to connect, read and write.
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectionPool(new ConnectionPool(maxIdleConnections, 60, TimeUnit.SECONDS))
                .connectTimeout(timeoutSec, TimeUnit.SECONDS)
                .readTimeout(timeoutSec, TimeUnit.SECONDS)
                .writeTimeout(timeoutSec, TimeUnit.SECONDS)
                .retryOnConnectionFailure(retryOnConnectionFailure)
                .cache(cache);
        if (https) {
            // Both checks accept any chain, and the accepted issuer list is empty.
            X509TrustManager trustAll = new X509TrustManager() {
                @Override
                public void checkClientTrusted(X509Certificate[] chain, String authType) {
                }

                @Override
                public void checkServerTrusted(X509Certificate[] chain, String authType) {
                }

                @Override
                public X509Certificate[] getAcceptedIssuers() {
                    return new X509Certificate[0];
                }
            };
            try {
                SSLContext sslContext = SSLContext.getInstance("TLS");
                sslContext.init(null, new TrustManager[]{trustAll}, new SecureRandom());
                builder.sslSocketFactory(sslContext.getSocketFactory(), trustAll);
            } catch (GeneralSecurityException e) {
                // A TLS context that cannot be built surfaces as an unchecked error.
                throw new IllegalStateException(e);
            }
            // Every host name passes.
            builder.hostnameVerifier(new HostnameVerifier() {
                @Override
                public boolean verify(String hostname, SSLSession session) {
                    return true;
                }
            });
        }
        return builder.build();
    }

    /**
     * Returns the first non-loopback address without a colon, so an IPv4 form; "" when there is
     * none or on any error.
     */
    public static String getIPAddress(boolean useIPv4) {
        try {
            for (NetworkInterface intf : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress addr : Collections.list(intf.getInetAddresses())) {
                    if (!addr.isLoopbackAddress() && addr.getHostAddress().indexOf(':') < 0) {
                        return addr.getHostAddress();
                    }
                }
            }
        } catch (Exception ignored) {
        }
        return "";
    }

    /**
     * Sends the request off the main thread (POST when body is non-null) and answers cb on the main
     * thread with "response", "status" and "credit" in the message data; the data is empty when
     * no reply came.
     */
    public void request(final String url, final String body, final Map<String, String> headers, final Handler.Callback cb) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Filled only as the reply is read.
                Bundle data = new Bundle();
                try {
                    Request.Builder builder = new Request.Builder().url(url)
                            .header("Accept", "application/json")
                            .header("X-Plex-Client-Identifier", PreferenceManager.getDefaultSharedPreferences(context).getString("clientUUID", ""));
                    // Caller headers come after the defaults, and header() replaces values, so a
                    // same-named caller header wins.
                    if (headers != null) {
                        for (Map.Entry<String, String> header : headers.entrySet()) {
                            builder.header(header.getKey(), header.getValue());
                        }
                    }
                    // A null body leaves the request a GET.
                    if (body != null) {
                        builder.post(RequestBody.create(TEXT, body));
                    }
                    // A new client per call, with one idle connection, 30-second timeouts, no
                    // retry and no cache; https is chosen by URL prefix.
                    Response response = getOkHttpNoSSL(1, url.startsWith("https"), 30, false, null).newCall(builder.build()).execute();
                    try {
                        data.putString("response", response.body().string());
                        // Status comes from a "status" response header, falling back to the HTTP
                        // code such as "404"; credit is "0" when absent.
                        data.putString("status", response.header("status", String.valueOf(response.code())));
                        data.putString("credit", response.header("credit", "0"));
                    } finally {
                        // Closing releases the connection even if reading the body fails.
                        response.close();
                    }
                } catch (IOException | RuntimeException e) {
                    // Any failure empties the partly filled data, so callers detect no reply by an
                    // empty bundle.
                    data.clear();
                }
                // The message is handed straight to the callback on the main thread, not sent
                // through the handler's queue.
                final Message message = Message.obtain();
                message.setData(data);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        cb.handleMessage(message);
                    }
                });
            }
        });
    }
}
