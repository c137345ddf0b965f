// Stand-in for ExoPlayer 2.9's ExtractorMediaSource: a progressive file; its tracks are guessed from the URI's extension.
package com.google.android.exoplayer2.source;

import android.net.Uri;
import android.os.Handler;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.util.MimeTypes;
import java.io.IOException;
import java.util.Locale;

public final class ExtractorMediaSource extends BaseMediaSource {
  public interface EventListener {
    void onLoadError(IOException error);
  }

  // extension, video container, audio container (null: no such track)
  private static final String[][] CONTAINERS = {
    {"mp4", "video/mp4", "audio/mp4"}, {"m4v", "video/mp4", "audio/mp4"}, {"mov", "video/mp4", "audio/mp4"},
    {"mkv", "video/x-matroska", "audio/x-matroska"}, {"webm", "video/webm", "audio/webm"},
    {"ts", "video/mp2t", "video/mp2t"}, {"avi", "video/avi", "video/avi"},
    {"m4a", null, "audio/mp4"}, {"aac", null, "audio/aac"}, {"mp3", null, "audio/mpeg"}
  };

  private final Uri uri;
  private final DataSource.Factory dataSourceFactory;
  private final Handler eventHandler;
  private final EventListener eventListener;
  private final String customCacheKey;

  /**
   * extractorsFactory is ignored: the library sniffs the file's bytes with those extractors to
   * find its tracks, while this stub only opens the URI and guesses the tracks from the path's
   * extension.
   */
  public ExtractorMediaSource(Uri uri, DataSource.Factory dataSourceFactory, ExtractorsFactory extractorsFactory,
      Handler eventHandler, EventListener eventListener, String customCacheKey) {
    this.uri = uri;
    this.dataSourceFactory = dataSourceFactory;
    this.eventHandler = eventHandler;
    this.eventListener = eventListener;
    this.customCacheKey = customCacheKey;
  }

  @Override
  public TrackGroupArray load() throws IOException {
    try {
      readHead(dataSourceFactory, uri, customCacheKey);
    } catch (IOException e) {
      if (eventHandler != null && eventListener != null) {
        eventHandler.post(() -> eventListener.onLoadError(e));
      }
      throw e;
    }
    // An unlisted extension, such as ".flv", gives a video and an audio group, both of unknown
    // type, where the library would sniff the real tracks.
    String[] container = {null, MimeTypes.VIDEO_UNKNOWN, MimeTypes.AUDIO_UNKNOWN};
    String path = uri.getPath() == null ? "" : uri.getPath().toLowerCase(Locale.US);
    for (String[] entry : CONTAINERS) {
      if (path.endsWith("." + entry[0])) {
        container = entry;
      }
    }
    Format audio = Format.createAudioContainerFormat("1", null, container[2], MimeTypes.AUDIO_UNKNOWN, null, Format.NO_VALUE,
        Format.NO_VALUE, Format.NO_VALUE, null, C.SELECTION_FLAG_DEFAULT, null);
    if (container[1] == null) {
      return new TrackGroupArray(new TrackGroup(audio));
    }
    Format video = Format.createVideoContainerFormat("0", null, container[1], MimeTypes.VIDEO_UNKNOWN, null, Format.NO_VALUE,
        Format.NO_VALUE, Format.NO_VALUE, Format.NO_VALUE, null, C.SELECTION_FLAG_DEFAULT);
    return new TrackGroupArray(new TrackGroup(video), new TrackGroup(audio));
  }
}
