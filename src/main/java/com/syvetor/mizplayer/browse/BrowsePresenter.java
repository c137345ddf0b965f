/*
 * Runs ContentDirectory browse requests for the chosen device on a shared thread pool and hands
 * each reply back on the main thread. While pre-indexing, replies go to the index loader;
 * otherwise they go to the grid. Every request first calls stop, which bumps a counter and cancels
 * the running task, so a reply from any earlier request is dropped when it arrives. Replies are
 * cached per location, object id and start index in a static map shared by all instances. Shown
 * containers form a stack of levels: a reply pushes its pending level unless it is already on top,
 * and back pops one level and redraws the one below from its saved items.
 */
package com.syvetor.mizplayer.browse;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.geniusgithub.mediaplayer.dlna.control.BrowseClient;
import com.geniusgithub.mediaplayer.dlna.control.model.MediaItem;
import com.geniusgithub.mediaplayer.dlna.util.UpnpUtil;
import com.syvetor.mizplayer.MediaTimelineViewActivity;
import com.syvetor.mizplayer.R;
import com.syvetor.mizplayer.SyvetorApplication;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.cybergarage.upnp.Device;

/**
 * Browses the device's ContentDirectory off the main thread. While pre-indexing, replies go to
 * updateIndexLoader; otherwise to the grid, keeping a stack of the containers shown for back.
 */
public class BrowsePresenter implements BrowseContract.IPresenter {
    private static final String TAG = "BrowsePresenter";
    /**
     * Cached pool shared by every presenter; it adds threads as needed, so a slow browse does not
     * hold up a later one.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    /** Replies by location, object id and start index; the keyword "BYPASS" reloads them. */
    private static final Map<String, BrowseClient.Result> CACHE = new HashMap<>();
    /**
     * Static, so every presenter writes the same flag: it reflects whichever request started or
     * finished last.
     */
    public static boolean isBusy = false;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Shown containers with the current one first, through push, peek and pop; back needs at least
     * two entries.
     */
    private final LinkedList<Level> mLevels = new LinkedList<>();
    private BrowseContract.IView mView;
    private Context mContext;
    private Device mDevice;
    private boolean mPreIndexing;
    private Future<?> mTask;
    /**
     * Bumped by each stop; a posted reply compares it with the value captured when its request
     * began, so only the newest request's reply is applied.
     */
    private int mRequest;
    /**
     * Level the outstanding reply belongs to: null while pre-indexing, and cleared by stop,
     * failure and success.
     */
    private Level mPendingLevel;
    /**
     * When true, the reply's level replaces the whole stack instead of going on top of it.
     */
    private boolean mPendingReset;

    private static class Level {
        final String id;
        final List<MediaItem> items = new ArrayList<>();
        /**
         * Item count the server reported for this container; -1 until the first reply.
         */
        int total = -1;

        Level(String id) {
            this.id = id;
        }
    }

    public void bindView(BrowseContract.IView view) {
        mView = view;
        view.bindPresenter(this);
    }

    public void onUiCreate(Context context) {
        mContext = context;
    }

    public void setPreIndexing(boolean preIndexing) {
        mPreIndexing = preIndexing;
    }

    public void enterDevice(Device device, String keyword) {
        mDevice = device;
        // Opens the root container "0" from index 0 as a fresh stack.
        browseItem(0, "0", 0, true, false, keyword);
    }

    /** Browses objectId; a load more appends the page at startIndex to the container shown. */
    public void browseItem(int position, String objectId, int startIndex, boolean showProgress, boolean isLoadMore, String keyword) {
        // Pre-indexing replies go only to the index loader, so no level is tracked.
        if (mPreIndexing) {
            request(null, false, objectId, startIndex, showProgress, false, keyword);
        } else if (isLoadMore) {
            Level top = mLevels.peek();
            // Example: with a total of 120, a load more at start index 120 requests nothing; a
            // total of -1 is not yet known and never blocks.
            if (top == null || (top.total >= 0 && startIndex >= top.total)) return;
            request(top, false, objectId, startIndex, showProgress, true, keyword);
        } else {
            // A plain browse starts a new level that resets the stack.
            request(new Level(objectId), true, objectId, startIndex, showProgress, false, keyword);
        }
    }

    @Override
    public void browseItem(int position, MediaItem item, int startIndex, boolean isLoadMore, String keyword) {
        if (UpnpUtil.isContainer(item)) {
            // A container opens as a new level with a fresh grid, whatever page the card came from.
            request(new Level(item.getStringid()), false, item.getStringid(), 0, true, false, keyword);
        } else {
            // Falls back to the application's current device when none was entered; the host extra
            // is "" when there is neither.
            Device device = mDevice != null ? mDevice : SyvetorApplication.CURRENT_DEVICE;
            Intent intent = new Intent(mContext, MediaTimelineViewActivity.class);
            intent.putExtra("media_item", item);
            intent.putExtra("host", device != null ? device.getHost() : "");
            mContext.startActivity(intent);
        }
    }

    public void onRequestBegin() {
        isBusy = true;
        mView.showProgress(true);
    }

    public void onRequestSuccess(List<MediaItem> items, boolean isLoadMore) {
        Level level = mPendingLevel;
        // With no pending level, the reply is treated as a reset.
        boolean reset = mPendingReset || level == null;
        mPendingLevel = null;
        isBusy = false;
        mView.showProgress(false);
        if (mPreIndexing) {
            mView.updateIndexLoader(items);
            return;
        }
        // Outside pre-indexing, a reply without a level gets a nameless one, so the stack still
        // holds what the grid shows.
        if (level == null) level = new Level("");
        // A load more reuses the top level and is not pushed again; a new container goes on top,
        // or alone when resetting.
        if (level != mLevels.peek()) {
            if (reset) mLevels.clear();
            mLevels.push(level);
        }
        // A first page replaces the level's items and a load more appends, so the saved list
        // matches the grid for back.
        if (!isLoadMore) level.items.clear();
        level.items.addAll(items);
        mView.updateItemGrid(items, isLoadMore);
    }

    public void cancelTask() {
        stop();
        isBusy = false;
        mView.showProgress(false);
    }

    public void clearItems() {
        mLevels.clear();
        mView.clearItemGrid();
    }

    public boolean onBackPressed() {
        if (mLevels.size() < 2) return false;
        // Cancels before popping, so a late reply cannot land on the level being left.
        cancelTask();
        mLevels.pop();
        // Hands the grid a copy, so it cannot change the level's saved list.
        mView.updateItemGrid(new ArrayList<>(mLevels.peek().items), false);
        return true;
    }

    /** Id of the container shown in the grid, "" when there is none. */
    public String getCurParentItem() {
        return mLevels.isEmpty() ? "" : mLevels.peek().id;
    }

    private void stop() {
        mRequest++;
        mPendingLevel = null;
        // cancel(true) interrupts the task, but a reply it still posts is dropped by the counter
        // check.
        if (mTask != null) mTask.cancel(true);
    }

    private void request(final Level level, boolean reset, final String objectId, final int startIndex,
                         boolean showProgress, final boolean isLoadMore, String keyword) {
        stop();
        final int request = mRequest;
        final Device device = mDevice != null ? mDevice : SyvetorApplication.CURRENT_DEVICE;
        // "BYPASS" skips the cache read but still stores the fresh reply.
        final boolean bypass = "BYPASS".equals(keyword);
        mPendingLevel = level;
        mPendingReset = reset;
        isBusy = true;
        if (showProgress) mView.showProgress(true);
        mTask = EXECUTOR.submit(new Runnable() {
            @Override
            public void run() {
                BrowseClient.Result result = null;
                try {
                    if (device == null) throw new IOException("No device");
                    // Example: object "0" at start index 0 gives the device location followed by
                    // "|0|0".
                    String key = device.getLocation() + "|" + objectId + "|" + startIndex;
                    synchronized (CACHE) {
                        if (!bypass) result = CACHE.get(key);
                    }
                    if (result == null) {
                        result = BrowseClient.browse(device, objectId, startIndex, SyvetorConfig.BROWSE_COUNT);
                        synchronized (CACHE) {
                            CACHE.put(key, result);
                        }
                    }
                } catch (Exception e) {
                    // Any failure, including a missing device, leaves result null and is reported
                    // as a failure on the main thread.
                    Log.w(TAG, "Browse " + objectId + " failed", e);
                }
                final BrowseClient.Result done = result;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A newer request or a cancel has run since this request began, so this
                        // reply is stale.
                        if (request != mRequest) return;
                        if (done == null) {
                            onRequestFailure();
                        } else {
                            // Records the server total on the level, so later load mores know
                            // where to stop.
                            if (level != null) level.total = done.total;
                            onRequestSuccess(new ArrayList<>(done.items), isLoadMore);
                        }
                    }
                });
            }
        });
    }

    private void onRequestFailure() {
        mPendingLevel = null;
        isBusy = false;
        mView.showProgress(false);
        mView.showSnack(mContext.getString(R.string.text_browse_failed));
    }
}
