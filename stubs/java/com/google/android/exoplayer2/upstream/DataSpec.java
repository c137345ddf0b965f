// Stand-in for ExoPlayer 2.9's DataSpec: which bytes of which URI a DataSource should open.
package com.google.android.exoplayer2.upstream;

import android.net.Uri;
import com.google.android.exoplayer2.C;

/**
 * Unlike ExoPlayer's DataSpec, no constructor checks that positions are non-negative or that
 * length is positive or unset.
 */
public final class DataSpec {
  public static final int FLAG_ALLOW_GZIP = 1;

  public final Uri uri;
  public final long absoluteStreamPosition;
  public final long position;
  public final long length;
  public final String key;
  public final int flags;

  public DataSpec(Uri uri) {
    this(uri, 0);
  }

  public DataSpec(Uri uri, int flags) {
    this(uri, 0, C.LENGTH_UNSET, null, flags);
  }

  public DataSpec(Uri uri, long absoluteStreamPosition, long length, String key) {
    this(uri, absoluteStreamPosition, length, key, 0);
  }

  public DataSpec(Uri uri, long absoluteStreamPosition, long length, String key, int flags) {
    this(uri, absoluteStreamPosition, absoluteStreamPosition, length, key, flags);
  }

  public DataSpec(Uri uri, long absoluteStreamPosition, long position, long length, String key, int flags) {
    this.uri = uri;
    this.absoluteStreamPosition = absoluteStreamPosition;
    this.position = position;
    this.length = length;
    this.key = key;
    this.flags = flags;
  }

  public boolean isFlagSet(int flag) {
    return (flags & flag) == flag;
  }
}
