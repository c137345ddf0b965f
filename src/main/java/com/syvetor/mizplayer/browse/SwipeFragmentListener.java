/*
 * One callback telling the host that a fragment's swipe state changed to the given value.
 */
package com.syvetor.mizplayer.browse;

public interface SwipeFragmentListener {
    void onSwipeStateChanged(boolean state);
}
