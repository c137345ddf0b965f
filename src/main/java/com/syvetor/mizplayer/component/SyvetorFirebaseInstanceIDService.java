/*
 * Handles a refreshed Firebase Instance ID token by logging it with the instance ID and storing it
 * in the default shared preferences. It then posts both, with the Android ID, app version and SDK
 * level, as JSON to a backend endpoint. The post runs synchronously, and failures are only logged.
 */
package com.syvetor.mizplayer.component;

import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

import java.util.Locale;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class SyvetorFirebaseInstanceIDService extends FirebaseInstanceIdService {

    private static final String TAG = "MizFirebaseIIDService";

    @Override
    public void onTokenRefresh() {
        // Get updated InstanceID token.
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        Log.d(TAG, "Syvetor token: " + refreshedToken);
        Log.d(TAG, "Syvetor token: " + FirebaseInstanceId.getInstance().getId());

        // apply() writes in the background, and the token is stored before the network call, so it
        // is kept even if the post fails.
        PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext()).edit().putString("MIZ_FB_TOKEN", refreshedToken).apply();

        sendRegistrationToServer(FirebaseInstanceId.getInstance().getId(), refreshedToken);
    }
    /**
     * Sends the Firebase instance ID and token, together with device and app version
     * information, to the sessions-meta endpoint.
     *
     * @param iid The Firebase instance ID.
     * @param token The new registration token.
     */
    private void sendRegistrationToServer(String iid, String token) {
        try {
            // The Android ID is concatenated into the template directly, and the other values are
            // filled in later by String.format. The body is a one-element JSON array with a fixed
            // session_id.
            String BODY_TEMPLATE = "[{\"network_id\": \""+ Settings.Secure.getString(getContentResolver(),
                    Settings.Secure.ANDROID_ID)+"\",\"session_id\": \"00\","+
                    "\"meta\": {\"FirebaseInstanceId\": \"%s\", \"FirebaseInstanceToken\": \"%s\", " +
                    "\"uuid\" : \"%s\", \"version_name\" : \"%s\", \"version_code\" : %d, \"android_build\" : %d }}]";

            // Arguments follow the placeholder order: instance ID, token, the Android ID again as
            // uuid, version name, version code and SDK level. The last two fill %d, so they must
            // stay integers.
            String body = String.format(Locale.ENGLISH, BODY_TEMPLATE, iid, token,
                    Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID)
                    , "1.4.8", 28,  Build.VERSION.SDK_INT);
            Log.d("Syvetor Firebase", "BODY: " + body);
            OkHttpClient client = new OkHttpClient();
            RequestBody bodyObj = RequestBody.create(MediaType.parse("application/json; charset=utf-8")
                    , body);
            // execute() blocks the calling thread until the response arrives.
            Response response = client.newCall(new Request.Builder().url("https://player-backend.example/platform/api/v1/sessions-meta").post(bodyObj).build()).execute();
            if (response.isSuccessful())
            {
                Log.d("Syvetor Firebase", response.body().string() );
            }
            else {
                Log.d("Syvetor Firebase", "ERROR");
            }
            // Closing the response releases its connection. Any exception before this line skips
            // it and is only printed.
            response.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
