/*
 * Queue job that checks every stored download row against the keys in the default-storage media
 * cache. It sets status -1 on each row whose key is missing there and saves that change. It logs
 * each row, then posts a DownloadProgressEvent so subscribers can refresh.
 */
package com.syvetor.mizplayer.jobs;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;
import com.syvetor.mizplayer.component.AppCache;
import com.syvetor.mizplayer.component.AppDatabase;
import com.syvetor.mizplayer.events.DownloadProgressEvent;
import com.syvetor.mizplayer.media.DownloadObject;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class DumpDownloadInfo extends Job {

    public DumpDownloadInfo(Params params){
        super(params);
    }

    @Override
    public void onAdded() {

    }

    @Override
    public void onRun() throws Throwable {
        List<DownloadObject> downloadObjects = AppDatabase.getAppDatabase(getApplicationContext()).downloadObjectDao().getAll();
        Log.d("Syvetor Download","DOWNLOAD SIZE: "+downloadObjects.size());
        for (DownloadObject downloadObject:downloadObjects){
            // The cache key set is fetched again for each row. Rows whose key is absent from the
            // default storage cache are flagged even if they were saved to another storage index.
            if (!AppCache.getMediaCacheInstance(getApplicationContext(),
                    AppCache.DEFAULT_STORAGE_INDEX).getKeys().contains(downloadObject.getKey())){
                // -1 is outside the DownloadJob status range of 10 to 18.
                downloadObject.setStatus(-1);
                AppDatabase.getAppDatabase(getApplicationContext()).downloadObjectDao().update(downloadObject);
            }
            Log.d("Syvetor Download",downloadObject.getId()+": "+downloadObject.getUrl()+" - "+downloadObject.getMediaObject().getTitle());
        }
        // Posted after the loop, so subscribers see all the updates at once; it is also posted
        // when the table is empty.
        EventBus.getDefault().post(new DownloadProgressEvent());
    }

    @Override
    protected void onCancel(int cancelReason, @Nullable Throwable throwable) {

    }

    @Override
    protected RetryConstraint shouldReRunOnThrowable(@NonNull Throwable throwable, int runCount, int maxRunCount) {
        return null;
    }
}
