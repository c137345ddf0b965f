package com.syvetor.mizplayer.component;

import android.util.Log;

import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.GooglePlayDriver;
import com.firebase.jobdispatcher.Job;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.syvetor.mizplayer.SyvetorApplication;

/**
 * Receives FCM messages and routes data messages to the application's notification manager.
 */
public class SyvetorFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsgService";



    public SyvetorFirebaseMessagingService() {
    }

    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(TAG, "From: " + remoteMessage.getFrom());

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            // Without a current device, "connect" messages are scheduled instead of processed.
            if (SyvetorApplication.CURRENT_DEVICE != null){
                SyvetorApplication.notificationManager.processNotification(remoteMessage);
            }
            else if (remoteMessage.getData().containsKey("connect"))
            {
                SyvetorApplication.notificationManager.scheduleNotification(remoteMessage);

            }
            else
            {
                SyvetorApplication.notificationManager.processNotification(remoteMessage);
            }
        }
    }

    /**
     * Schedule a job using FirebaseJobDispatcher.
     */
    private void scheduleJob() {
        // Builds a one-off job that runs SyvetorJobService, through the Google Play driver.
        FirebaseJobDispatcher dispatcher = new FirebaseJobDispatcher(new GooglePlayDriver(this));
        Job myJob = dispatcher.newJobBuilder()
                .setService(SyvetorJobService.class)
                .setTag("syvetor-job")
                .build();
        dispatcher.schedule(myJob);
    }

    /**
     * Logs completion of a short-lived task.
     */
    private void handleNow() {
        Log.d(TAG, "Short lived task is done.");
    }
}
