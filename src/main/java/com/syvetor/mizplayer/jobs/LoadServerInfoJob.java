/*
 * Fetches the current device's info document from its HTTPS endpoint on port 3035, copies
 * whichever fields the response's data object carries into the shared SERVER_INFO, and logs them.
 * A card of type 1 stored in default shared preferences is dropped on every run. When the server
 * names a non-empty primary account, that account becomes the active card with credit 100 and type
 * 1, after any existing type-0 card is copied to the cached keys. The job then queues a CREDIT
 * PostRequestJob whose reply can replace that credit, and probes an outside address to set
 * NETWORK_AUTHENTICATED. An app event is logged once per server token.
 */
package com.syvetor.mizplayer.jobs;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;
import com.facebook.appevents.AppEventsConstants;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.syvetor.mizplayer.SyvetorApplication;
import com.syvetor.mizplayer.SyvetorJobManager;
import com.syvetor.mizplayer.component.ConnectionManager;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class LoadServerInfoJob extends Job {

    public static final String CONNECTIVITY_CHECK_ADDRESS = "connectivity_check_address";
    /**
     * Default shared preferences, assigned at the start of onRun and null until then.
     */
    SharedPreferences sharedPreferences;
    public LoadServerInfoJob(Params params) {
        super(params);
    }

    @Override
    public void onAdded() {

    }

    @Override
    public void onRun() throws Throwable {
        // With no current device there is no host to call, and returning normally ends the job
        // without a retry.
        if(SyvetorApplication.CURRENT_DEVICE == null) return;
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        String url = "https://" + SyvetorApplication.CURRENT_DEVICE.getHost() + ":3035/info";
        Request request = new Request.Builder()
                .url(url)
                .header("user-agent", "Syvetor-Android-1.0")
                .build();

        OkHttpClient okHttpClient = ConnectionManager.getOkHttpNoSSL(1, url.startsWith("https"),30, false, null);
        // This call and the parse below sit outside the try, so their failures leave onRun and go
        // to shouldReRunOnThrowable. The body must be a JSON object holding response.data as an
        // object, or a NullPointerException or IllegalStateException is thrown.
        Response response = okHttpClient.newCall(request).execute();
        JsonObject jsonObject = new JsonParser().parse(response.body().string())
                .getAsJsonObject().get("response")
                .getAsJsonObject().get("data").getAsJsonObject();
        // Each field is copied only when present, so keys the server omits keep their previous
        // SERVER_INFO values. A value of the wrong type throws, and the catch at the end skips
        // every later step of the run.
        try {
            if (jsonObject.has("syvetor_disabled"))
                SyvetorApplication.SERVER_INFO.setDisabled(jsonObject.get("syvetor_disabled").getAsInt());
            if (jsonObject.has("allow_download"))
                SyvetorApplication.SERVER_INFO.setDownloadAllowed(jsonObject.get("allow_download").getAsInt());
            if (jsonObject.has("max_active_sessions"))
                SyvetorApplication.SERVER_INFO.setMaxSessions(jsonObject.get("max_active_sessions").getAsInt());
            if (jsonObject.has("syvetor_plan"))
                SyvetorApplication.SERVER_INFO.setPlan(jsonObject.get("syvetor_plan").getAsInt());
            if (jsonObject.has("syvetor_version"))
                SyvetorApplication.SERVER_INFO.setVersion(jsonObject.get("syvetor_version").getAsString());
            if (jsonObject.has("syvetor_token"))
                SyvetorApplication.SERVER_INFO.setServerId(jsonObject.get("syvetor_token").getAsString());

            try {
                // The type-1 card is removed before the response is checked. If primary_account is
                // absent or empty, the card stays removed and the cached card is not restored
                // here.
                if(sharedPreferences.getInt(SyvetorApplication.getCardType(), 0) == 1) {
                    //Removing Primary Account
                    sharedPreferences.edit().remove(SyvetorApplication.getCardUUI()).apply();
                    sharedPreferences.edit().remove(SyvetorApplication.getCardCredit()).apply();
                    sharedPreferences.edit().remove(SyvetorApplication.getCardType()).apply();
                }
            } catch (Exception e){
                e.printStackTrace();
            }
            if (jsonObject.has("primary_account")) {
                // Stored even when empty, so an empty string marks a server without a primary
                // account.
                SyvetorApplication.SERVER_INFO.setDefaultAccount(jsonObject.get("primary_account").getAsString());
                if (!jsonObject.get("primary_account").getAsString().isEmpty()) {

                    // contains() keeps a missing type key from counting as type 0. Example: a
                    // stored type-0 card with credit 5 is copied to the cached UUI, credit 5 and
                    // type 0 before being overwritten. A type-1 card was already removed above and
                    // is not cached.
                    if (sharedPreferences.contains(SyvetorApplication.getCardType()) &&
                            sharedPreferences.getInt(SyvetorApplication.getCardType(), -1) == 0) {
                        //Caching Old Card
                        sharedPreferences.edit()
                                .putString(SyvetorApplication.getCachedCardUUI(),
                                        sharedPreferences.getString(SyvetorApplication.getCardUUI(), ""))
                                .apply();
                        sharedPreferences.edit()
                                .putInt(SyvetorApplication.getCachedCardCredit(),
                                        sharedPreferences.getInt(SyvetorApplication.getCardCredit(), 0))
                                .apply();
                        sharedPreferences.edit()
                                .putInt(SyvetorApplication.getCachedCardType(),
                                        sharedPreferences.getInt(SyvetorApplication.getCardType(), 0))
                                .apply();
                    }

                    //Adding Primary Account
                    sharedPreferences.edit().putString(SyvetorApplication.getCardUUI(), jsonObject.get("primary_account").getAsString()).apply();
                    sharedPreferences.edit().putInt(SyvetorApplication.getCardCredit(), 100).apply();
                    sharedPreferences.edit().putInt(SyvetorApplication.getCardType(), 1).apply();
                    // apply() updates the in-memory preferences at once, so the queued job reads
                    // the new card UUI for its Card-Identifier header. On a 200 status it
                    // overwrites the credit of 100 with the server's credit header.
                    SyvetorJobManager.getGeneralJobInstance(getApplicationContext()).addJobInBackground
                            (new PostRequestJob
                                    ("https://" + SyvetorApplication.CURRENT_DEVICE.getHost() + ":3035/charge/?action=5",
                                            "CREDIT"));

                    // The probe uses a fresh client that follows redirects, with a 10 s connect
                    // and 20 s read timeout. Any failure is only printed and leaves
                    // NETWORK_AUTHENTICATED as it was.
                    try {
                        //Network Authenticating start
                        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                                .retryOnConnectionFailure(false)
                                .followRedirects(true)
                                .followSslRedirects(true)
                                .connectTimeout(10, TimeUnit.SECONDS)
                                .readTimeout(20, TimeUnit.SECONDS)
                                .writeTimeout(10, TimeUnit.SECONDS);

                        String checkUrl = "online".equals("offline") ?
                                SyvetorApplication.mFirebaseRemoteConfig.getString(CONNECTIVITY_CHECK_ADDRESS)
                                : "http://google.com";

                        Request request1 = new Request.Builder().url(checkUrl).build();
                        okHttpClient = builder.build();
                        response = okHttpClient.newCall(request1).execute();
                        if (!request1.url().host().replace("www.", "").equals(response.request().url().host().replace("www.", "")))
                            SyvetorApplication.NETWORK_AUTHENTICATED = false;
                        else
                            SyvetorApplication.NETWORK_AUTHENTICATED = true;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }

            Log.d("Syvetor ServerInfo", "DISABLED: " + SyvetorApplication.SERVER_INFO.isDisabled());
            Log.d("Syvetor ServerInfo", "DOWNLOAD: " + SyvetorApplication.SERVER_INFO.isDownloadAllowed());
            Log.d("Syvetor ServerInfo", "MAX: " + SyvetorApplication.SERVER_INFO.getMaxSessions());
            Log.d("Syvetor ServerInfo", "PLAN: " + SyvetorApplication.SERVER_INFO.getPlan());
            Log.d("Syvetor ServerInfo", "VERSION: " + SyvetorApplication.SERVER_INFO.getVersion());
            Log.d("Syvetor ServerInfo", "TOKEN: " + SyvetorApplication.SERVER_INFO.getServerId());
            Log.d("Syvetor ServerInfo", "DEFAULT ACCOUNT: " + (SyvetorApplication.SERVER_INFO.getDefaultAccount() == null
                    || SyvetorApplication.SERVER_INFO.getDefaultAccount().isEmpty() ? "none" : "set"));

            // A preference marker "server-<token>" makes the app event fire once per token; the
            // marker is written only after the event is logged.
            if (SyvetorApplication.SERVER_INFO.getServerId() != null && !SyvetorApplication.SERVER_INFO.getServerId().isEmpty() &&
                    !PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).contains("server-" + SyvetorApplication.SERVER_INFO.getServerId())) {
                Bundle params = new Bundle();
                params.putString(AppEventsConstants.EVENT_PARAM_LEVEL, SyvetorApplication.SERVER_INFO.getServerId());
                SyvetorApplication.fbAppEventsLogger.logEvent(
                        AppEventsConstants.EVENT_NAME_ACHIEVED_LEVEL,
                        params);
                PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putBoolean("server-" + SyvetorApplication.SERVER_INFO.getServerId(), true).apply();
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected void onCancel(int cancelReason, @Nullable Throwable throwable) {

    }

    @Override
    protected RetryConstraint shouldReRunOnThrowable(@NonNull Throwable throwable, int runCount, int maxRunCount) {
        // Runs 1 to 3 return RETRY and the fourth returns CANCEL. Only throwables escaping onRun
        // reach here, which means failures before the inner try.
        if(runCount > 3 )
            return RetryConstraint.CANCEL;
        else
            return RetryConstraint.RETRY;
    }
}
