/*
 * Confirmation preference that, on a positive answer, clears the app's object cache and then
 * starts MainNavigationActivity with FLAG_ACTIVITY_CLEAR_TOP, dropping any activities above it. If
 * clearing throws IOException, the launch is skipped and the stack trace is printed.
 */
package com.syvetor.mizplayer.ui;

import android.content.Context;
import android.content.Intent;
import android.preference.DialogPreference;
import android.util.AttributeSet;

import com.syvetor.mizplayer.MainNavigationActivity;
import com.syvetor.mizplayer.SyvetorApplication;

import java.io.IOException;

public class DefaultDialogPreference extends DialogPreference{

    public DefaultDialogPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    protected void onDialogClosed(boolean positiveResult){
        super.onDialogClosed(positiveResult);

        // When the user confirms, clear the object cache
        if (positiveResult) {
            try {

                SyvetorApplication.objectCacheManager.clear();
                // Restart app
                Intent intent = new Intent(getContext(), MainNavigationActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                getContext().startActivity(intent);
            }catch (IOException e){
                e.printStackTrace();
            }

        }

    }
}
