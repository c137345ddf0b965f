// Stand-in for firebase-jobdispatcher's GooglePlayDriver: a driver that schedules nothing.
package com.firebase.jobdispatcher;

import android.content.Context;

public class GooglePlayDriver {
    public GooglePlayDriver(Context context) {
    }
}
