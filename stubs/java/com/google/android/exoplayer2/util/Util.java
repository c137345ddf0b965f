// Stand-in for ExoPlayer 2.9's Util: the static helpers the app calls.
package com.google.android.exoplayer2.util;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import com.google.android.exoplayer2.C;
import java.util.Locale;

public final class Util {
  public static final int SDK_INT = Build.VERSION.SDK_INT;

  private Util() {}

  @C.ContentType
  public static int inferContentType(Uri uri, String overrideExtension) {
    return TextUtils.isEmpty(overrideExtension) ? inferContentType(uri.getPath()) : inferContentType("." + overrideExtension);
  }

  @C.ContentType
  public static int inferContentType(String fileName) {
    if (fileName == null) {
      return C.TYPE_OTHER;
    }
    fileName = fileName.toLowerCase(Locale.US);
    if (fileName.endsWith(".mpd")) {
      return C.TYPE_DASH;
    } else if (fileName.endsWith(".m3u8")) {
      return C.TYPE_HLS;
    } else if (fileName.matches(".*\\.ism(l)?(/manifest(\\(.+\\))?)?")) {
      return C.TYPE_SS;
    }
    return C.TYPE_OTHER;
  }

  @TargetApi(23)
  public static boolean maybeRequestReadExternalStoragePermission(Activity activity, Uri... uris) {
    if (SDK_INT < 23) {
      return false;
    }
    for (Uri uri : uris) {
      String scheme = uri.getScheme();
      if ((TextUtils.isEmpty(scheme) || "file".equals(scheme))
          && activity.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
        activity.requestPermissions(new String[] {Manifest.permission.READ_EXTERNAL_STORAGE}, 0);
        return true;
      }
    }
    return false;
  }
}
