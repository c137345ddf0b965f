// Stand-in for ExoPlayer 2.9's DefaultExtractorsFactory: accepts its flags; nothing is extracted here.
package com.google.android.exoplayer2.extractor;

public final class DefaultExtractorsFactory implements ExtractorsFactory {
  public DefaultExtractorsFactory setMatroskaExtractorFlags(int flags) {
    // The flags are discarded.
    return this;
  }
}
