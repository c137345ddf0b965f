// Stand-in for ExoPlayer 2.9's DefaultLoadControl: its Builder accepts the buffer settings; nothing is buffered here.
package com.google.android.exoplayer2;

import com.google.android.exoplayer2.upstream.DefaultAllocator;
import com.google.android.exoplayer2.util.PriorityTaskManager;

public final class DefaultLoadControl implements LoadControl {
  /**
   * Each setter here ignores its arguments; ExoPlayer's Builder keeps them for the control it
   * creates.
   */
  public static final class Builder {
    public Builder setAllocator(DefaultAllocator allocator) {
      return this;
    }

    public Builder setBufferDurationsMs(int minBufferMs, int maxBufferMs, int bufferForPlaybackMs,
        int bufferForPlaybackAfterRebufferMs) {
      return this;
    }

    public Builder setPriorityTaskManager(PriorityTaskManager priorityTaskManager) {
      return this;
    }

    public Builder setBackBuffer(int backBufferDurationMs, boolean retainBackBufferFromKeyframe) {
      return this;
    }

    public Builder setPrioritizeTimeOverSizeThresholds(boolean prioritizeTimeOverSizeThresholds) {
      return this;
    }

    public DefaultLoadControl createDefaultLoadControl() {
      return new DefaultLoadControl();
    }
  }

  private DefaultLoadControl() {}
}
