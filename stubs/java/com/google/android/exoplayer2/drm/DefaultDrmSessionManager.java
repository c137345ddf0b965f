// Stand-in for ExoPlayer 2.9's DefaultDrmSessionManager: the type and constructor only; nothing is decrypted here.
package com.google.android.exoplayer2.drm;

import android.os.Handler;
import java.util.HashMap;
import java.util.UUID;

public final class DefaultDrmSessionManager<T extends ExoMediaCrypto> implements DrmSessionManager<T> {
  public interface EventListener {}

  /**
   * All arguments are ignored here.
   */
  public DefaultDrmSessionManager(UUID uuid, ExoMediaDrm<T> mediaDrm, MediaDrmCallback callback,
      HashMap<String, String> optionalKeyRequestParameters, Handler eventHandler, EventListener eventListener) {}
}
