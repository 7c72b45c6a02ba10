/*
 * Queues content and media package downloads and runs them one at a time on the thread that calls
 * run, remembering which packages are done. syncMedia and syncLevelContent build the remote and
 * local paths. They skip packages that are completed, queued or running, queue a SyncTask under
 * lock and wake run. run waits for a network fit for downloads, takes content before media and
 * runs the task, then records, requeues or drops work according to the outcome. Completed media
 * enter a removal queue whose first two entries are deleted whenever the last measured storage
 * reaches the preference limit. onStateChange cancels and requeues the running task when sync
 * stops being allowed.
 */
package com.ef.efekta.services.sync;

import com.ef.efekta.Prefs;
import com.ef.efekta.model.Lesson;
import com.ef.efekta.model.Level;
import com.ef.efekta.services.ConnectivityService;
import com.ef.efekta.services.ConnectivityState;
import com.ef.efekta.services.ConnectivityStateEvent;
import com.ef.efekta.services.SyncStateStore;
import com.ef.efekta.services.storage.KeyedObjectStore;
import com.ef.efekta.util.EFLogger;
import com.ef.efekta.util.LocalPathResolver;
import com.ef.efekta.util.RemotePathResolver;
import com.google.common.base.Preconditions;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SyncService implements ConnectivityService.ConnectivityStateEventListener, Runnable {
    /**
     * Package-visible so the helper classes log under the same tag.
     */
    static final String TAG = SyncService.class.getSimpleName();
    private final KeyedObjectStore storage;
    private final SyncStateStore stateStore;
    private final ConnectivityService connectivityService;

    /**
     * Both queues are taken from the front; content is always taken first, and onStateChange puts
     * a cancelled task back at index 0 so it resumes before others.
     */
    private final List<SyncTask> pendingMediaTasks = new ArrayList<>();
    private final List<SyncTask> pendingContentTasks = new ArrayList<>();
    /**
     * Null between tasks; set by run, and cleared by run, cancelAllMedia and onStateChange when a
     * task ends, is dropped or is requeued.
     */
    SyncTask currentTask;

    /**
     * Searched with compareInstance probes, so membership rests on SyncEntity.equals, not on
     * object identity.
     */
    private final ArrayList<SyncEntity> completedEntities = new ArrayList<>();
    /**
     * Only media entities enter here; pollFirstEntry in trimOldestMedia takes whichever entry this
     * comparator orders first.
     */
    private final TreeMap<SyncEntity, SyncEntity> removalQueue =
            new TreeMap<>(new SyncEntityTimestampComparator());

    File offlineDir;
    /**
     * Written by the executor thread and read by the sync thread, hence volatile.
     */
    volatile long storageUsedBytes = 0;
    volatile boolean calculatingSize = false;

    /**
     * Volatile so stop, called from another thread, ends the loop after the current pass.
     */
    private volatile boolean running;
    /**
     * Guards both queues, currentTask, completedEntities and removalQueue; also the monitor that
     * takeNextTask waits on.
     */
    private Object lock;

    /**
     * One thread, so size measurements run one after another, never in parallel.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor(new PriorityThreadFactory(this));
    /**
     * A single listener and the package key it follows; registering again replaces both.
     */
    SyncListener listener;
    String listenerKey;

    private ServiceTaskProgressListener progressForwarder = new ServiceTaskProgressListener(this);

    public SyncService(KeyedObjectStore storage, SyncStateStore stateStore, ConnectivityService connectivityService) {
        Preconditions.checkNotNull(storage);
        Preconditions.checkNotNull(stateStore);
        Preconditions.checkNotNull(connectivityService);
        lock = new Object();

        this.storage = storage;
        this.stateStore = stateStore;
        this.connectivityService = connectivityService;
        // From here on, connectivity events may call onStateChange on other threads.
        connectivityService.addListener(this);

        offlineDir = new File(LocalPathResolver.getOfflinePackageDir());
        // Fills the queues from storage before any caller can queue new work.
        restoreTasks();
    }

    /**
     * The run loop sees the cancelled task end as CANCEL and moves on without storing it.
     */
    public void cancelAllMedia() {
        synchronized (lock) {
            pendingMediaTasks.clear();
            // A running content task is not media and goes on.
            if (currentTask != null && currentTask.getEntity().getType() == SyncEntity.Type.MEDIA) {
                currentTask.cancel();
                currentTask = null;
            }
        }
    }

    public void syncMedia(Lesson lesson, String courseId) {
        // Example: a remote path ending in /lesson1.zip gives local <offline dir>/lesson1.zip,
        // since the substring keeps the leading slash.
        String remote = RemotePathResolver.getMediaPackageBaseDir(courseId) + lesson.getMediaPackageRemotePath();
        String local = LocalPathResolver.getOfflinePackageDir() +
                remote.substring(remote.lastIndexOf("/"));

        synchronized (lock) {
            // A probe built only for the equality checks below.
            SyncEntity searchEntity = SyncEntity
                    .compareInstance(remote, local, true, SyncEntity.Type.MEDIA);
            // Already downloaded: report completion at once to a listener waiting on this path.
            if (completedEntities.contains(searchEntity)) {
                notifyCompletion(searchEntity.getServerRelativePath());
                return;
            }
            for (SyncTask task : pendingMediaTasks) {
                if (task.getEntity().equals(searchEntity)) {
                    return;
                }
            }
            if (currentTask != null && currentTask.getEntity().equals(searchEntity)) {
                return;
            }
            // Added under the same lock as the checks, so two callers cannot both queue the entity.
            addMediaTask(new SyncEntity(remote, local, true, SyncEntity.Type.MEDIA, lesson.getId()));
        }
    }

    public void syncLevelContent(Level level, String courseId) {
        String remote = RemotePathResolver.getContentPackageBaseDir(courseId) + level.getContentPackageRemotePath();
        String local = LocalPathResolver.getOfflinePackageDir() +
                remote.substring(remote.lastIndexOf("/"));

        synchronized (lock) {
            SyncEntity searchEntity = SyncEntity
                    .compareInstance(remote, local, true, SyncEntity.Type.CONTENT);
            if (completedEntities.contains(searchEntity)) {
                notifyCompletion(searchEntity.getServerRelativePath());
                return;
            }
            for (SyncTask task : pendingContentTasks) {
                if (task.getEntity().equals(searchEntity)) {
                    return;
                }
            }
            if (currentTask != null && currentTask.getEntity().equals(searchEntity)) {
                return;
            }
            // Content entities carry no lesson id and never enter removalQueue, so trimming never
            // deletes them.
            addContentTask(new SyncEntity(remote, local, true, SyncEntity.Type.CONTENT, null));
        }
    }

    /**
     * notify wakes run if it is waiting in takeNextTask; a single waiter is enough because one
     * thread runs the loop.
     */
    private boolean addMediaTask(SyncEntity entity) {
        synchronized (lock) {
            SyncTask task = new SyncTask(entity, stateStore);
            pendingMediaTasks.add(task);
            lock.notify();
        }
        return false;
    }

    private boolean addContentTask(SyncEntity entity) {
        synchronized (lock) {
            SyncTask task = new SyncTask(entity, stateStore);
            pendingContentTasks.add(task);
            // Stored at once, so restoreTasks finds the content task again after a restart even if
            // it never started.
            storage.store(task.getEntity());
            lock.notify();
        }
        return false;
    }

    /**
     * If the key is already completed, onComplete fires right away, so a listener that registers
     * after the download still hears of it.
     */
    public void setSyncTaskProgressListener(SyncListener listener, String key) {
        this.listener = listener;
        this.listenerKey = key;
        if (completedEntities.contains(SyncEntity.compareInstance(key, null, false, SyncEntity.Type.ANY))) {
            notifyCompletion(key);
        }
    }

    /**
     * Only the listener registered for this exact key is told.
     */
    void notifyCompletion(String key) {
        if (listener != null && listenerKey != null && listenerKey.equals(key)) {
            listener.onComplete();
        }
    }

    void notifyError(SyncListener.Error error) {
        if (listener != null) {
            listener.onError(error);
        }
    }

    private void restoreTasks() {

        // Every stored entry is read as a SyncEntity; entries of another type are neither queued
        // nor recorded.
        Map<String, Object> all = storage.getAll();

        for (Map.Entry<String, Object> e : all.entrySet()) {
            SyncEntity entity = storage.get(e.getKey(), SyncEntity.class);
            // An entity with no state counts as completed, like COMPLETED.
            if (entity.getState() == SyncEntity.State.COMPLETED || entity.getState() == null) {
                EFLogger.d(TAG, "SyncTask already completed for" + entity.getServerRelativePath());
                recordCompleted(entity);
                continue;
            }
            if (entity.getType() == SyncEntity.Type.CONTENT) {
                EFLogger.d(TAG, "SyncTask restoring content task " + entity.getServerRelativePath());
                pendingContentTasks.add(new SyncTask(entity, stateStore));
            } else if (entity.getType() == SyncEntity.Type.MEDIA) {
                EFLogger.d(TAG, "SyncTask restoring media task " + entity.getServerRelativePath());
                pendingMediaTasks.add(new SyncTask(entity, stateStore));
            }
        }
    }

    /**
     * Both types are marked done, but only media go into removalQueue, so only media can be
     * trimmed.
     */
    private void recordCompleted(SyncEntity currentEntity) {
        synchronized (lock) {
            if (currentEntity.getType() == SyncEntity.Type.CONTENT) {
                completedEntities.add(currentEntity);
            } else if (currentEntity.getType() == SyncEntity.Type.MEDIA) {
                completedEntities.add(currentEntity);
                removalQueue.put(currentEntity, currentEntity);
            }
        }
    }

    @Override
    public void run() {
        // Each pass waits for a usable network, takes one task, runs it and acts on how it ended.
        running = true;
        while (running) {
            try {
                // The task of the previous pass is finished, so a later connectivity change must
                // not requeue it.
                synchronized (lock) {
                    currentTask = null;
                }
                // Only used to notice changes, so the listener gets one error per change of state,
                // not one per poll.
                ConnectivityState lastError = ConnectivityState.NOT_ONLINE;
                if (!connectivityService.isNetworkOkForDownloads()) {
                    EFLogger.d(TAG, "Sync is taking a break... no internet connection");
                    ConnectivityState currentError = connectivityService.getConnectivityState();
                    notifyError(errorForState(currentError));
                    lastError = currentError;
                    // Polls every 2 seconds. Example: NOT_ONLINE then ONLINE_NO_DOWNLOADS reports
                    // OFFLINE once, then NOT_ON_WIFI once.
                    while (!connectivityService.isNetworkOkForDownloads() && running) {
                        currentError = connectivityService.getConnectivityState();
                        if (currentError != lastError) {
                            notifyError(errorForState(currentError));
                            lastError = currentError;
                        }
                        Thread.sleep(2000);
                    }
                    EFLogger.d(TAG, "Sync is going to work again...");
                }
                // takeNextTask may wait up to 5 seconds and return null; the loop then simply
                // starts another pass.
                currentTask = takeNextTask();
                SyncTask task = currentTask;
                if (task != null) {
                    // Routes progress through ServiceTaskProgressListener, which filters it by the
                    // registered key.
                    task.setProgressListener(progressForwarder);
                    task.run();
                    if (task.getCompletionType() == SyncTask.CompletionType.SUCCESS) {
                        SyncEntity currentEntity = task.getEntity();
                        // The timestamp is set before recordCompleted puts the entity into the
                        // timestamp-comparator-ordered removalQueue.
                        currentEntity.setTimestamp(System.currentTimeMillis());
                        recordCompleted(currentEntity);
                        notifyCompletion(currentEntity.getServerRelativePath());
                    } else if (task.getCompletionType() == SyncTask.CompletionType.CANCEL) {
                        // The task was already requeued by onStateChange or dropped by
                        // cancelAllMedia, so it is neither stored nor followed by a disc check.
                        continue;
                    } else if (task.getCompletionType() == SyncTask.CompletionType.FAILED_SEVERE) {
                        // A severe failure drops every queued and running media task, not just
                        // this one.
                        cancelAllMedia();
                        notifyError(SyncListener.Error.SEVERE);
                    } else {
                        notifyError(errorForState(connectivityService.getConnectivityState()));
                        // Plain failures go to the back of their queue, so the other packages go
                        // first, and are retried after a pause.
                        synchronized (lock) {
                            // Queued again, it is no longer the running task.
                            currentTask = null;
                            if (task.getEntity().getType() == SyncEntity.Type.CONTENT) {
                                pendingContentTasks.add(task);
                            } else {
                                pendingMediaTasks.add(task);
                            }
                        }
                        Thread.sleep(2000);
                    }
                    // The entity's state after success, a severe failure or a plain failure is
                    // saved, so restoreTasks can resume from that step.
                    storage.store(task.getEntity());
                    manageDiscUsage();
                }
            } catch (InterruptedException e) {
                // Keeps the interrupt flag and ends the loop; other exceptions are only logged and
                // the loop goes on.
                Thread.currentThread().interrupt();
                running = false;
            } catch (Exception e) {
                EFLogger.d(TAG, "Exception in sync thread", e);
            }
        }
    }

    /**
     * OFFLINE is the starting value, so any state not listed below also maps to OFFLINE.
     */
    static SyncListener.Error errorForState(ConnectivityState error) {
        SyncListener.Error converted = SyncListener.Error.OFFLINE;
        switch (error) {
            case NOT_ONLINE:
                converted = SyncListener.Error.OFFLINE;
                break;
            case NOT_ONLINE_CONNECTED_BUT_NO_INTERNET:
                converted = SyncListener.Error.OFFLINE;
                break;
            case ONLINE_NO_DOWNLOADS:
                converted = SyncListener.Error.NOT_ON_WIFI;
                break;
            default:
                break;
        }
        return converted;
    }

    /**
     * The check uses the previous measurement, because the new one runs on the executor and may
     * not have finished yet.
     */
    public void manageDiscUsage() {
        if (!calculatingSize) {
            executor.execute(new DiscUsageTask(this));
        }
        boolean overLimit = false;
        if (storageUsedBytes >= Prefs.getMaxStorageBytes()) {
            EFLogger.d(TAG, "Max storage reached: " + storageUsedBytes);
            overLimit = true;
        }
        if (overLimit) {
            // Two media packages go per call; the next completed task triggers another check if
            // storage is still over the limit.
            trimOldestMedia(2);
        }
    }

    /**
     * Always takes two entries from removalQueue, whatever the argument. Example: lesson id
     * "abc!123" gives <offline dir>/res/123/mediares; an id without "!" is used whole, since
     * indexOf gives -1. An entry without a lesson id is polled but stays in storage and
     * completedEntities.
     */
    private void trimOldestMedia(int media) {
        for (int i = 0; i < 2; i++) {
            final SyncEntity victim = removalQueue.pollFirstEntry().getValue();
            EFLogger.d(TAG, "Sync wants to remove: " + victim.getServerRelativePath());
            String lessonId = victim.getLessonId();
            if (lessonId != null) {
                StringBuilder resPath = new StringBuilder();
                resPath.append(LocalPathResolver.getOfflinePackageDir())
                       .append("/res/")
                       .append(lessonId.substring(lessonId.indexOf("!") + 1))
                       .append("/mediares");
                File file = new File(resPath.toString());
                if (file.exists()) {
                    deleteDirectory(file);
                    EFLogger.d(TAG, "Sync has removed: " + file.getPath());
                } else {
                    EFLogger.w(TAG, "Sync cannot delete " + file.getPath() + " cause the file does not exist");
                }
                // Removed from storage and from the completed list, so isSynced turns false and a
                // later syncMedia downloads it again.
                storage.remove(victim.getKey());
                completedEntities.remove(victim);
            }
        }
    }

    /**
     * Deletes depth first, since a directory must be empty before it can go; the result only
     * reflects deleting the top directory, and it is false when the path is not a directory.
     */
    public static boolean deleteDirectory(File directory) {
        boolean succeeded = false;
        if (directory.exists() && directory.isDirectory()) {
            String[] children = directory.list();
            for (String child : children) {
                File file = new File(directory, child);
                if (file.isDirectory()) {
                    deleteDirectory(file);
                } else {
                    file.delete();
                }
            }
            succeeded = directory.delete();
        }
        return succeeded;
    }

    /**
     * Sums file lengths recursively, leaving out every subdirectory named troopres at any depth; a
     * path that listFiles cannot read counts as 0.
     */
    static long directorySize(File directory) {
        long size = 0;
        File[] files = directory.listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.isFile()) {
                    size += f.length();
                } else if (!f.getName().equals("troopres")) {
                    size += directorySize(f);
                }
            }
        }
        return size;
    }

    /**
     * Content first, then media, both from the front; with nothing queued it waits up to 5 seconds
     * or until notify, and recurses under the same, reentrant lock if work arrived, otherwise
     * returns null.
     */
    private SyncTask takeNextTask() throws InterruptedException {
        SyncTask next = null;
        synchronized (lock) {
            if (pendingContentTasks.size() != 0) {
                next = pendingContentTasks.get(0);
                pendingContentTasks.remove(next);
            } else if (pendingMediaTasks.size() != 0) {
                next = pendingMediaTasks.get(0);
                pendingMediaTasks.remove(next);
            } else {
                EFLogger.v(TAG, "Sync is having a good time...");
                lock.wait(5000L);
                if (pendingMediaTasks.size() != 0 || pendingContentTasks.size() != 0) {
                    next = takeNextTask();
                }
            }
        }
        return next;
    }

    /**
     * A task in progress is not cancelled; the loop ends once it returns.
     */
    public void stop() {
        connectivityService.removeListener(this);
        running = false;
    }

    public boolean isSynced(String relativePath) {
        return completedEntities.contains(
                SyncEntity.compareInstance(relativePath, null, false, SyncEntity.Type.ANY));
    }

    @Override
    public void onStateChange(ConnectivityStateEvent event) {
        // if sync is no longer allowed and a task is running, cancel it and requeue it first
        synchronized (lock) {
            if (event.getConnectivityLevel() != ConnectivityStateEvent.ConnectivityLevel.SYNC_ALLOWED) {
                // A task already marked SUCCESS is left alone, so finished work is not requeued.
                if (currentTask != null && currentTask.getCompletionType() != SyncTask.CompletionType.SUCCESS) {
                    EFLogger.d(TAG, "Network state change and sync not allowed");
                    // The cancelled run ends as CANCEL, so run continues without storing it or
                    // requeueing it again.
                    currentTask.cancel();
                    if (currentTask.getEntity().getType() == SyncEntity.Type.CONTENT) {
                        pendingContentTasks.add(0, currentTask);
                    } else {
                        pendingMediaTasks.add(0, currentTask);
                    }
                    // Queued again, it is no longer the running task, so a later change does not
                    // queue it twice.
                    currentTask = null;
                }
            }
        }
    }

    /**
     * Callbacks for the one UI listener; errors arrive unfiltered, progress and completion only
     * for the registered key.
     */
    public interface SyncListener {
        enum Error { OFFLINE, NOT_ON_WIFI, SEVERE }
        enum ProgressType { SPIN, INCREMENT }
        void onProgress(ProgressType type, int percent, String message);
        void onError(Error error);
        void onComplete();
    }
}
