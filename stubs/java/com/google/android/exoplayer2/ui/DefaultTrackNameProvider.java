// Stand-in for ExoPlayer 2.9's DefaultTrackNameProvider: names a track by its size, bitrate and language.
package com.google.android.exoplayer2.ui;

import android.content.res.Resources;
import android.text.TextUtils;
import com.google.android.exoplayer2.Format;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class DefaultTrackNameProvider implements TrackNameProvider {
  /**
   * Resources are ignored; names here are fixed English text, unlike ExoPlayer, which uses its
   * localized string resources.
   */
  public DefaultTrackNameProvider(Resources resources) {}

  @Override
  public String getTrackName(Format format) {
    List<String> parts = new ArrayList<>();
    if (format.width != Format.NO_VALUE && format.height != Format.NO_VALUE) {
      parts.add(format.width + " × " + format.height);
    }
    if (format.bitrate != Format.NO_VALUE) {
      parts.add(String.format(Locale.US, "%.2f Mbps", format.bitrate / 1000000f));
    }
    if (!TextUtils.isEmpty(format.language) && !"und".equals(format.language)) {
      parts.add(new Locale(format.language).getDisplayLanguage());
    }
    if (parts.isEmpty()) {
      parts.add(format.label != null ? format.label : "Unknown");
    }
    return TextUtils.join(", ", parts);
  }
}
