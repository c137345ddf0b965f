// Stand-in for Google Cast's CastRemoteDisplayLocalService: no Cast device is ever found here, so no remote
// display session starts and getInstance() stays null.
package com.google.android.gms.cast;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.view.Display;
import com.google.android.gms.common.api.Status;

public abstract class CastRemoteDisplayLocalService extends Service {
  public interface Callbacks {
    void onServiceCreated(CastRemoteDisplayLocalService service);

    void onRemoteDisplaySessionStarted(CastRemoteDisplayLocalService service);

    void onRemoteDisplaySessionError(Status errorReason);

    void onRemoteDisplaySessionEnded(CastRemoteDisplayLocalService service);
  }

  public static final class NotificationSettings {
    public static final class Builder {
      public Builder setNotificationPendingIntent(PendingIntent notificationPendingIntent) {
        return this;
      }

      public NotificationSettings build() {
        return new NotificationSettings();
      }
    }

    private NotificationSettings() {}
  }

  public static CastRemoteDisplayLocalService getInstance() {
    return null;
  }

  /**
   * Calls no Callbacks method, whereas the Cast library starts the service and reports its
   * creation and session events through them.
   */
  public static void startService(Context activityContext, Class<? extends CastRemoteDisplayLocalService> serviceClass,
      String applicationId, CastDevice device, NotificationSettings notificationSettings, Callbacks callbacks) {}

  public static void stopService() {}

  public abstract void onCreatePresentation(Display display);

  public abstract void onDismissPresentation();

  @Override
  public IBinder onBind(Intent intent) {
    return null;
  }
}
