// Stand-in for ExoPlayer 2.9's ParserException: media or a manifest that could not be read.
package com.google.android.exoplayer2;

import java.io.IOException;

public class ParserException extends IOException {
  public ParserException(String message) {
    super(message);
  }
}
