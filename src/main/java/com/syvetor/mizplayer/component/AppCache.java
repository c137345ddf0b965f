/*
 * Hands out two process-wide ExoPlayer SimpleCache objects: one for media in a "video" folder and
 * one for subtitles in a "subtitle" folder. Each folder sits under the entry of
 * SyvetorApplication.mExternalCacheDirs picked by a storage index. An index equal to
 * DEFAULT_STORAGE_INDEX is replaced by the one chosen in shared preferences. The destroy methods
 * release a cache and drop it, so the next getter call builds a new one.
 */
package com.syvetor.mizplayer.component;

import android.content.Context;
import android.preference.PreferenceManager;

import com.google.android.exoplayer2.upstream.cache.LeastRecentlyUsedCacheEvictor;
import com.google.android.exoplayer2.upstream.cache.NoOpCacheEvictor;
import com.google.android.exoplayer2.upstream.cache.SimpleCache;
import com.syvetor.mizplayer.SyvetorApplication;

import java.io.File;

public class AppCache {
    private static SimpleCache MEDIA_CACHE_INSTANCE;
    private static SimpleCache SUB_CACHE_INSTANCE;

    public static int CURRENT_MEDIA_STORAGE_INDEX = -1;
    public static int CURRENT_SUB_STORAGE_INDEX = -1;
    public static int DEFAULT_STORAGE_INDEX = -1;
    public static SimpleCache getMediaCacheInstance(Context context, int storageIndex) {
        if (MEDIA_CACHE_INSTANCE == null || storageIndex != CURRENT_MEDIA_STORAGE_INDEX) {
            // Passing -1 resolves to 0 or 1 through the preference, and that resolved value is
            // what gets stored in CURRENT_MEDIA_STORAGE_INDEX.
            if (storageIndex == DEFAULT_STORAGE_INDEX)
                storageIndex = getDefaultStorageIndex(context);
            CURRENT_MEDIA_STORAGE_INDEX = storageIndex;
            // A null slot in mExternalCacheDirs falls back to the app's external files directory.
            File f = new File((SyvetorApplication.mExternalCacheDirs[storageIndex] != null ? SyvetorApplication.mExternalCacheDirs[storageIndex] : context.getExternalFilesDir(null)), "video");
            f.mkdir();
            // A cache is only built when none is held; with one already held, a changed index only
            // updates the stored index and creates the new folder.
            if (MEDIA_CACHE_INSTANCE == null) {
                MEDIA_CACHE_INSTANCE = new SimpleCache(f, new NoOpCacheEvictor());
            }
        }
        return MEDIA_CACHE_INSTANCE;
    }

    public static SimpleCache getSubCacheInstance(Context context, int storageIndex) {
        if (SUB_CACHE_INSTANCE == null || storageIndex != CURRENT_SUB_STORAGE_INDEX) {
            if (storageIndex == DEFAULT_STORAGE_INDEX)
                storageIndex = getDefaultStorageIndex(context);
            CURRENT_SUB_STORAGE_INDEX = storageIndex;
            File f = new File((SyvetorApplication.mExternalCacheDirs[storageIndex] != null ? SyvetorApplication.mExternalCacheDirs[storageIndex] : context.getExternalFilesDir(null)), "subtitle");
            f.mkdir();
            if (SUB_CACHE_INSTANCE == null) {
                // Subtitles are capped at 50*1024*1024 = 52,428,800 bytes, evicting the least
                // recently used first, while the media cache's NoOpCacheEvictor never evicts.
                SUB_CACHE_INSTANCE = new SimpleCache(f, new LeastRecentlyUsedCacheEvictor(50*1024*1024));
            }
        }
        return SUB_CACHE_INSTANCE;
    }
    public static int getDefaultStorageIndex(Context context) {
        // A missing preference counts as "internal" and gives 0; any other stored string gives 1.
        return PreferenceManager.getDefaultSharedPreferences(context).getString("pref_storage_media_list", "internal").equals("internal") ? 0 : 1;
    }

    public static String getDefaultStoragePath(Context context) {
        return (SyvetorApplication.mExternalCacheDirs[getDefaultStorageIndex(context)] != null ? SyvetorApplication.mExternalCacheDirs[getDefaultStorageIndex(context)] : context.getExternalFilesDir(null)).getPath();
    }

    /**
     * Releases the SimpleCache, so a new one can take its folder, and drops the reference.
     */
    public static void destroyMediaCacheInstance(){ if (MEDIA_CACHE_INSTANCE != null) MEDIA_CACHE_INSTANCE.release(); MEDIA_CACHE_INSTANCE = null;}
    public static void destroySubCacheInstance(){ if (SUB_CACHE_INSTANCE != null) SUB_CACHE_INSTANCE.release(); SUB_CACHE_INSTANCE = null;}
}
