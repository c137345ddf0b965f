/*
 * Decides from Firebase Remote Config whether the installed app must update. If the
 * update_required flag is true and the remote current version differs from the installed version
 * name, it passes the remote store URL to a listener. Builder collects the context and listener,
 * and its check() builds and runs the checker in one call.
 */
package com.syvetor.mizplayer.component;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

public class UpdateChecker {
    private static final String TAG = UpdateChecker.class.getSimpleName();

    public static final String KEY_UPDATE_REQUIRED = "update_required";
    public static final String KEY_CURRENT_VERSION = "update_current_version";
    public static final String KEY_UPDATE_URL = "update_store_url";


    private Context context;
    private OnUpdateNeededListener onUpdateNeededListener;

    public UpdateChecker(@NonNull Context context,
                          OnUpdateNeededListener onUpdateNeededListener) {
        this.context = context;
        this.onUpdateNeededListener = onUpdateNeededListener;
    }

    public static Builder with(@NonNull Context context) { return new Builder(context); }

    public void check() {
        FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();

        boolean updateRequired = remoteConfig.getBoolean(KEY_UPDATE_REQUIRED);

        // When the flag is false, no version is read and the listener is not called.
        if(updateRequired) {
            String currentVersion = remoteConfig.getString(KEY_CURRENT_VERSION);
            String appVersion = getAppVersion(context);
            String updateUrl = remoteConfig.getString(KEY_UPDATE_URL);

            // Any difference triggers the callback, not only an older installed version: remote
            // "1.4.8" against installed "1.4.9" still fires. A null listener skips the call.
            if(!TextUtils.equals(currentVersion, appVersion) && onUpdateNeededListener != null) {
                onUpdateNeededListener.onUpdateNeeded(updateUrl);
            }
        }
    }

    private String getAppVersion(Context context) {
        String result = "";

        try {
            result = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionName;
            // Strips letters and hyphens, so "1.4.8-beta" becomes "1.4.8" before the comparison.
            // If the package is not found, the result stays empty.
            result = result.replaceAll("[a-zA-Z]|-", "");
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, e.getMessage());
        }

        return result;
    }

    public static class Builder {
        private Context context;
        private OnUpdateNeededListener onUpdateNeededListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder onUpdateNeeded(OnUpdateNeededListener onUpdateNeededListener) {
            this.onUpdateNeededListener = onUpdateNeededListener;
            return this;
        }

        public UpdateChecker build() {
            return new UpdateChecker(context, onUpdateNeededListener);
        }

        /**
         * Returns the checker after running it, so the caller can run check() again later.
         */
        public UpdateChecker check() {
            UpdateChecker updateChecker = build();
            updateChecker.check();

            return updateChecker;
        }
    }

    public interface OnUpdateNeededListener {
        void onUpdateNeeded(String updateUrl);
    }
}
