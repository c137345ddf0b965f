// Stand-in for ExoPlayer 2.9's PriorityTaskManager: nothing loads here, so there is nothing to order.
package com.google.android.exoplayer2.util;

/**
 * Has no methods here; ExoPlayer's class has add, proceed and remove.
 */
public final class PriorityTaskManager {}
