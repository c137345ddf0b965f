// Stand-in for ExoPlayer 2.9's ExtractorsFactory: the type only, as nothing is extracted here.
package com.google.android.exoplayer2.extractor;

public interface ExtractorsFactory {}
