// Stand-in for ExoPlayer 2.9's ParsingLoadable: only its Parser interface, which manifest parsers implement.
package com.google.android.exoplayer2.upstream;

import android.net.Uri;
import java.io.IOException;
import java.io.InputStream;

public final class ParsingLoadable<T> {
  public interface Parser<T> {
    T parse(Uri uri, InputStream inputStream) throws IOException;
  }

  private ParsingLoadable() {}
}
