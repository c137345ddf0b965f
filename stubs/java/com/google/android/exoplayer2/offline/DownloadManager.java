// Stand-in for ExoPlayer 2.9's offline.DownloadManager: runs download/remove tasks on worker threads and keeps them in an action file.
package com.google.android.exoplayer2.offline;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.cache.Cache;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class DownloadManager {
  /**
   * Fixed here; ExoPlayer 2.9's DownloadManager takes the maximum simultaneous downloads and the
   * minimum retry count as constructor arguments, with these values as defaults.
   */
  private static final int MAX_SIMULTANEOUS_DOWNLOADS = 1;
  private static final int MIN_RETRY_COUNT = 5;
  private static final String TAG = "DownloadManager";

  /** Told about task changes, always on the main thread. */
  public interface Listener {
    void onInitialized(DownloadManager downloadManager);

    void onTaskStateChanged(DownloadManager downloadManager, TaskState taskState);

    void onIdle(DownloadManager downloadManager);
  }

  /** A snapshot of one task. */
  public static final class TaskState {
    public static final int STATE_QUEUED = 0;
    public static final int STATE_STARTED = 1;
    public static final int STATE_COMPLETED = 2;
    public static final int STATE_CANCELED = 3;
    public static final int STATE_FAILED = 4;

    public final int taskId;
    public final DownloadAction action;
    public final int state;
    public final float downloadPercentage;
    public final long downloadedBytes;

    private TaskState(Task task) {
      taskId = task.id;
      action = task.action;
      state = task.state;
      // No failure cause is kept in this snapshot, unlike ExoPlayer 2.9's TaskState, which also
      // carries the task's error.
      downloadPercentage = task.downloader != null ? task.downloader.getDownloadPercentage() : C.PERCENTAGE_UNSET;
      downloadedBytes = task.downloader != null ? task.downloader.getDownloadedBytes() : 0;
    }
  }

  private final Cache cache;
  private final DataSource.Factory upstreamFactory;
  private final ActionFile actionFile;
  private final DownloadAction.Deserializer[] deserializers;
  private final Handler handler = new Handler(Looper.getMainLooper());
  private final ExecutorService fileIoExecutor =
      Executors.newSingleThreadExecutor(
          runnable -> {
            Thread thread = new Thread(runnable, "DownloadManager file i/o");
            thread.setDaemon(true);
            return thread;
          });
  private final ArrayList<Task> tasks = new ArrayList<>();
  private final CopyOnWriteArraySet<Listener> listeners = new CopyOnWriteArraySet<>();
  private int nextTaskId;
  private boolean initialized;
  private boolean downloadsStopped = true;

  /**
   * Takes the cache and upstream factory directly; ExoPlayer 2.9 takes a
   * DownloaderConstructorHelper that wraps them.
   */
  public DownloadManager(
      Cache cache,
      DataSource.Factory upstreamFactory,
      File actionSaveFile,
      DownloadAction.Deserializer... deserializers) {
    this.cache = cache;
    this.upstreamFactory = upstreamFactory;
    this.actionFile = new ActionFile(actionSaveFile);
    this.deserializers =
        deserializers.length > 0 ? deserializers : DownloadAction.getDefaultDeserializers();
    fileIoExecutor.execute(
        () -> {
          DownloadAction[] loaded;
          try {
            loaded = actionFile.load(this.deserializers);
          } catch (Throwable e) {
            Log.e(TAG, "Action file could not be loaded", e);
            loaded = new DownloadAction[0];
          }
          final DownloadAction[] actions = loaded;
          handler.post(() -> onActionsLoaded(actions));
        });
  }

  public void addListener(Listener listener) {
    listeners.add(listener);
  }

  public void removeListener(Listener listener) {
    listeners.remove(listener);
  }

  public void startDownloads() {
    downloadsStopped = false;
    maybeStartTasks();
  }

  public void stopDownloads() {
    downloadsStopped = true;
    for (Task task : tasks) {
      if (task.state == TaskState.STATE_STARTED && !task.action.isRemoveAction) {
        task.stopRequested = true;
        task.downloader.cancel();
      }
    }
  }

  /** Reads a serialized action with this manager's deserializers and handles it. */
  public int handleAction(byte[] actionData) throws IOException {
    return handleAction(
        DownloadAction.deserializeFromStream(deserializers, new ByteArrayInputStream(actionData)));
  }

  /** Queues an action; a remove cancels the earlier downloads of the same media. */
  public int handleAction(DownloadAction action) {
    Task task = addTaskForAction(action);
    if (initialized) {
      saveActions();
      notifyTaskStateChanged(task);
      maybeStartTasks();
    }
    return task.id;
  }

  public TaskState[] getAllTaskStates() {
    TaskState[] states = new TaskState[tasks.size()];
    for (int i = 0; i < states.length; i++) {
      states[i] = new TaskState(tasks.get(i));
    }
    return states;
  }

  /** True once loaded and no task is running. */
  public boolean isIdle() {
    if (!initialized) {
      return false;
    }
    for (Task task : tasks) {
      if (task.state == TaskState.STATE_STARTED) {
        return false;
      }
    }
    return true;
  }

  private Task addTaskForAction(DownloadAction action) {
    for (Task task : new ArrayList<>(tasks)) {
      if (!task.action.isRemoveAction && !task.canceled && task.action.isSameMedia(action)) {
        if (!action.isRemoveAction) {
          return task;
        }
        task.canceled = true;
        if (task.state == TaskState.STATE_QUEUED) {
          task.state = TaskState.STATE_CANCELED;
          tasks.remove(task);
          if (initialized) {
            notifyTaskStateChanged(task);
          }
        } else {
          task.downloader.cancel();
        }
      }
    }
    Task task = new Task(nextTaskId++, action);
    tasks.add(task);
    return task;
  }

  private void onActionsLoaded(DownloadAction[] actions) {
    ArrayList<Task> pending = new ArrayList<>(tasks);
    tasks.clear();
    for (DownloadAction action : actions) {
      addTaskForAction(action);
    }
    for (Task task : pending) {
      addTaskForAction(task.action);
    }
    initialized = true;
    for (Listener listener : listeners) {
      listener.onInitialized(this);
    }
    if (!pending.isEmpty()) {
      saveActions();
    }
    maybeStartTasks();
    maybeNotifyIdle();
  }

  private void maybeStartTasks() {
    if (!initialized) {
      return;
    }
    int running = 0;
    for (Task task : tasks) {
      if (task.state == TaskState.STATE_STARTED && !task.action.isRemoveAction) {
        running++;
      }
    }
    for (int i = 0; i < tasks.size(); i++) {
      Task task = tasks.get(i);
      boolean isRemove = task.action.isRemoveAction;
      if (task.state != TaskState.STATE_QUEUED
          || (!isRemove && (downloadsStopped || running >= MAX_SIMULTANEOUS_DOWNLOADS))) {
        continue;
      }
      boolean blocked = false;
      for (int j = 0; j < i && !blocked; j++) {
        blocked = tasks.get(j).action.isSameMedia(task.action);
      }
      if (!blocked) {
        task.start();
        running += isRemove ? 0 : 1;
        notifyTaskStateChanged(task);
      }
    }
  }

  private void onTaskFinished(Task task, Throwable error) {
    if (task.stopRequested && !task.canceled) {
      task.stopRequested = false;
      task.state = TaskState.STATE_QUEUED;
      notifyTaskStateChanged(task);
    } else {
      task.state =
          task.canceled
              ? TaskState.STATE_CANCELED
              : error != null ? TaskState.STATE_FAILED : TaskState.STATE_COMPLETED;
      if (error != null && !task.canceled) {
        Log.e(TAG, "Task failed: " + task.action.uri, error);
      }
      tasks.remove(task);
      saveActions();
      notifyTaskStateChanged(task);
    }
    maybeStartTasks();
    maybeNotifyIdle();
  }

  private void maybeNotifyIdle() {
    if (isIdle()) {
      for (Listener listener : listeners) {
        listener.onIdle(this);
      }
    }
  }

  private void notifyTaskStateChanged(Task task) {
    TaskState state = new TaskState(task);
    for (Listener listener : listeners) {
      listener.onTaskStateChanged(this, state);
    }
  }

  private void saveActions() {
    if (!initialized) {
      return;
    }
    final List<DownloadAction> actions = new ArrayList<>();
    for (Task task : tasks) {
      actions.add(task.action);
    }
    fileIoExecutor.execute(
        () -> {
          try {
            actionFile.store(actions.toArray(new DownloadAction[0]));
          } catch (IOException e) {
            Log.e(TAG, "Action file could not be stored", e);
          }
        });
  }

  private final class Task implements Runnable {
    final int id;
    final DownloadAction action;
    int state = TaskState.STATE_QUEUED;
    Downloader downloader;
    volatile boolean canceled;
    volatile boolean stopRequested;

    Task(int id, DownloadAction action) {
      this.id = id;
      this.action = action;
    }

    void start() {
      state = TaskState.STATE_STARTED;
      downloader = action.createDownloader(cache, upstreamFactory);
      Thread thread = new Thread(this, "DownloadManager task " + id);
      thread.setDaemon(true);
      thread.start();
    }

    @Override
    public void run() {
      Throwable error = null;
      try {
        if (action.isRemoveAction) {
          downloader.remove();
        } else {
          int errorCount = 0;
          long errorPosition = -1;
          while (!canceled && !stopRequested) {
            try {
              downloader.download();
              break;
            } catch (IOException e) {
              if (canceled || stopRequested) {
                break;
              }
              if (downloader.getDownloadedBytes() != errorPosition) {
                errorPosition = downloader.getDownloadedBytes();
                errorCount = 0;
              }
              if (++errorCount > MIN_RETRY_COUNT) {
                throw e;
              }
              Thread.sleep(Math.min((errorCount - 1) * 1000, 5000));
            }
          }
        }
      } catch (Throwable e) {
        error = e;
      }
      final Throwable finalError = error;
      handler.post(() -> onTaskFinished(this, finalError));
    }
  }
}
