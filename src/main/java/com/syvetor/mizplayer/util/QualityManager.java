/*
 * Tracks the network connection quality reported by the Facebook connection-class library.
 * Construction registers a listener with the shared manager and starts the shared bandwidth
 * sampler. The listener stores each reported class in a field, and getCurrentQuality returns that
 * field as text. Until the first change arrives, the value is UNKNOWN.
 */
package com.syvetor.mizplayer.util;

import android.util.Log;

import com.facebook.network.connectionclass.ConnectionClassManager;
import com.facebook.network.connectionclass.ConnectionQuality;
import com.facebook.network.connectionclass.DeviceBandwidthSampler;

public class QualityManager {

    private ConnectionClassManager mConnectionClassManager;
    private ConnectionChangedListener mListener = new ConnectionChangedListener();
    private int mTries = 0;
    /**
     * Listener that records and logs connection class changes.
     */
    private class ConnectionChangedListener
            implements ConnectionClassManager.ConnectionClassStateChangeListener {

        @Override
        public void onBandwidthStateChange(ConnectionQuality bandwidthState) {
            // Writes the outer instance's field, so later getCurrentQuality calls see the newest
            // class.
            mConnectionClass = bandwidthState;
            Log.d("Syvetor Connection", mConnectionClass.toString());
        }
    }
    private DeviceBandwidthSampler mDeviceBandwidthSampler;
    private ConnectionQuality mConnectionClass = ConnectionQuality.UNKNOWN;
    public static String quality;

    public QualityManager() {
        mConnectionClassManager = ConnectionClassManager.getInstance();
        mConnectionClassManager.register(mListener);
        mDeviceBandwidthSampler = DeviceBandwidthSampler.getInstance();
        mDeviceBandwidthSampler.startSampling();
    }

    public String getCurrentQuality(){
        return mConnectionClass.toString();
    }
}
