/*
 * Sends one request to a given URL and acts on the reply according to its action string; the
 * request is a GET, the builder's default. The status is the reply's "status" header, or the HTTP
 * code when that header is absent, and only "200" leads to further work. On 200, CREDIT stores the
 * credit header as the card credit and SUBMIT_SURVEY logs an app event. LOAD_SERVER_INFO reads the
 * server token, subscribes to it as a messaging topic once per token and shows a notification.
 * Thrown failures always lead to a retry.
 */
package com.syvetor.mizplayer.jobs;

import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.util.Log;

import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.syvetor.mizplayer.SyvetorApplication;
import com.syvetor.mizplayer.R;
import com.syvetor.mizplayer.component.ConnectionManager;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class PostRequestJob extends Job {

    public static final int PRIORITY = 1000;
    private String url;
    private String action;

    public PostRequestJob() {
        // The single id groups these jobs so the queue does not keep duplicates of it waiting.
        super(new Params(PRIORITY).requireNetwork().persist().setSingleId("POST_LOCATION_INFO"));
    }
    public PostRequestJob(String url) {
        // Persisted, so it survives a restart. The empty action takes the plain header branch, and
        // a 200 leads to nothing beyond logging.
        super(new Params(PRIORITY).requireNetwork().persist());
        this.url  = url;
        this.action = "";
    }

    public PostRequestJob(String url, String action) {
        // Not persisted, so a queued job is lost if the process ends before it runs.
        super(new Params(PRIORITY).requireNetwork());
        this.url  = url;
        this.action = action;
    }

    @Override
    public void onAdded() {

    }

    @Override
    public void onRun() throws Throwable {
        OkHttpClient okHttpClient;
        String URL = url;

        Request request;

        if(action.equals("CREDIT")){
            // Both headers are read when the job runs, not when it is queued, so a card stored
            // just before queueing is the one sent. A missing preference sends an empty value.
            request =  new Request.Builder()
                    .url(URL)
                    .header("Accept", "application/json")
                    .header("X-Plex-Client-Identifier", PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("clientUUID",""))
                    .header("Card-Identifier", PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString(SyvetorApplication.getCardUUI(),""))
                    .build();
        } else {
            request = new Request.Builder()
                    .url(URL)
                    .header("user-agent", "Syvetor-Android-1.0")
                    .build();
        }
        // Only the box's gateway on 3035, whose certificate is self-signed, goes without certificate checks.
        okHttpClient = ConnectionManager.getOkHttpNoSSL(1, request.url().isHttps() && request.url().port() == 3035,30, false, null);

        // An IOException here leaves onRun, and shouldReRunOnThrowable retries it.
        Response response = okHttpClient.newCall(request).execute();

        Log.d("Syvetor Job", "Success: " + response.code());
        // Example: an HTTP 200 with no status header gives "200". A status header of "402" wins
        // over the HTTP code, and nothing below is applied.
        String status = response != null && response.header("status") != null ?
                response.header("status") : String.valueOf(response.code());
        String CREDIT = response != null && response.header("credit") != null ?
                response.header("credit") : "0";
        Log.d("Syvetor Job", "URL: " + URL);
        Log.d("Syvetor Job", "STATUS: " + status);
        Log.d("Syvetor Job", "CREDIT: " + CREDIT);
        Log.d("Syvetor Job","UUID: " + PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("clientUUID",""));
        Log.d("Syvetor Job", "CARD: card" + (PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString(SyvetorApplication.getCardUUI(), "").isEmpty() ? "" : " set"));

        if(status.equals("200")) {
            Log.d("Syvetor Job", "Success");
            if(action.equals("CREDIT")) {
                // A missing credit header stores 0, which PreparePlaybackJob treats as having no
                // card. A non-numeric header throws NumberFormatException out of onRun, and the
                // job is retried.
                PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putInt(SyvetorApplication.getCardCredit(), Integer.parseInt(CREDIT)).apply();
                Log.d("Syvetor Job", "Credit: " + CREDIT);
            } else if(action.equals("SUBMIT_SURVEY")) {
                SyvetorApplication.fbAppEventsLogger.logEvent("submit_location_info");
                Log.d("Syvetor Job", "STATUS: " + "SURVEY SUBMITED");
            } else if(action.equals("LOAD_SERVER_INFO")){
                try {
                    // This sits in its own try: a body without response.result, response.data or
                    // syvetor_token is printed and ignored. A result other than "success" returns
                    // at once.
                    JsonElement response_data = new JsonParser().parse(response.body().string()).getAsJsonObject().get("response");
                    if(!response_data.getAsJsonObject().get("result").getAsString().equals("success"))
                        return;
                    String server_token = response_data.getAsJsonObject().get("data").getAsJsonObject().get("syvetor_token").getAsString();
                    if(!server_token.isEmpty()) {
                        SyvetorApplication.SERVER_TOKEN = server_token;
                        Log.d("Syvetor Job", server_token);
                        // The marker key uses the token's hashCode, so the subscription and
                        // notification happen once per token value. The marker is written right
                        // after subscribing.
                        if(!PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).contains("topic_" + server_token.hashCode())) {
                            FirebaseMessaging.getInstance().subscribeToTopic(server_token);
                            Log.d("Syvetor Job", "Subscribed Topic: " + server_token);
                            PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putBoolean("topic_" + server_token.hashCode(), true).apply();

                            String name = SyvetorApplication.CURRENT_DEVICE.getFriendlyName();
                            // Only the test is lower-cased, so any case of the word triggers
                            // stripping, while the replaced prefixes must match exactly. An empty
                            // result falls back to the app name.
                            if(name.toLowerCase().contains("plex")) {
                                name = name.replace("syvetor-", "")
                                        .replace("Plex Media Server:", "")
                                        .trim();
                            }
                            if(name != null && name.isEmpty()) name = getApplicationContext().getString(R.string.app_name);
                            SyvetorApplication.notificationManager.sendNotification(0, name, "خدمة ميزابي متاحة على هذه الشبكة، إبدأ المغامرة الآن وأستمتع بأجمل الأفلام والمسلسلات الرائعة", null, null, 999, null);
                        }
                    }
                } catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
        response.close();
    }

    @Override
    protected void onCancel(int cancelReason, @Nullable Throwable throwable) {

    }

    @Override
    protected RetryConstraint shouldReRunOnThrowable(Throwable throwable, int runCount, int maxRunCount) {
        // Every throwable, including a bad credit header, leads to a retry.
        return RetryConstraint.RETRY;
    }
}
