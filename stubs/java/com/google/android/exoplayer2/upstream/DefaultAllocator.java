// Stand-in for ExoPlayer 2.9's DefaultAllocator: nothing is buffered here, so it holds no memory.
package com.google.android.exoplayer2.upstream;

public final class DefaultAllocator {
  public DefaultAllocator(boolean trimOnReset, int individualAllocationSize, int initialAllocationCount) {}
}
