// Stand-in for ExoPlayer 2.9's HttpMediaDrmCallback: holds the licence request settings; no licence is fetched here.
package com.google.android.exoplayer2.drm;

import com.google.android.exoplayer2.upstream.HttpDataSource;

public final class HttpMediaDrmCallback implements MediaDrmCallback {
  public HttpMediaDrmCallback(String defaultLicenseUrl, HttpDataSource.Factory dataSourceFactory) {}

  /**
   * Ignored here; ExoPlayer's stores it.
   */
  public void setKeyRequestProperty(String name, String value) {}
}
