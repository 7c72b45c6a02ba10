/*
 * Loads level structure files through a remote file cache and parses them into Level objects. This
 * happens either on the calling thread or as prefetch tasks handed to an executor. Prefetching
 * marks the cache dirty and counts requests, and reset clears pending callbacks and the dirty flag
 * under the instance lock.
 */
package com.ef.efekta.services;

import com.ef.efekta.model.Level;
import com.ef.efekta.model.parsehelpers.EFJsonParser;
import com.ef.efekta.services.sync.SyncService;
import com.ef.efekta.util.EFLogger;
import com.ef.efekta.util.RemotePathResolver;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.concurrent.Executor;

public class LevelCache {
    public interface Callback {
        public void levelAvailable(Level level);
    }

    private static final String TAG = LevelCache.class.getSimpleName();
    final RemoteFileCache fileCache;
    private final Executor executor;
    final EFJsonParser parser;
    final SyncService syncService;
    int prefetchCount;
    boolean dirty;
    ArrayList<Object> pendingCallbacks = new ArrayList<Object>();

    public LevelCache(RemoteFileCache fileCache, Executor executor, EFJsonParser parser, SyncService syncService) {
        this.fileCache = fileCache;
        this.executor = executor;
        this.parser = parser;
        this.syncService = syncService;
    }

    public Level getLevelBlocking(String courseId, String levelId, String locale, String contentVersionNumber) {
        String remotePath = RemotePathResolver.getLevelStructurePath(courseId, levelId, locale);

        // try-with-resources closes the reader whether parsing returns or throws.
        try (Reader levelFileReader = fileCache.getFileReaderSynchronously(remotePath, contentVersionNumber)) {
            Level level = parser.parseLevelFile(levelFileReader);

            if (level != null) {
                return level;
            }
        } catch (RemoteFileCache.FileCacheException e) {
            EFLogger.d(TAG, "failed to load level", e);
        } catch (IOException e) {
            EFLogger.d(TAG, "failed to load level", e);
        }

        // A null result covers a failed fetch, a failed read, and a parse that yields no level.
        return null;
    }

    private synchronized void markDirty() {
        dirty = true;
    }

    final synchronized void reset() {
        pendingCallbacks.clear();
        dirty = false;
    }

    public void prefetchLevelFileAndContent(String courseId, String levelId, String locale, String contentVersionNumber) {
        markDirty();

        ++prefetchCount;
        // Returns without waiting; the task runs wherever the executor schedules it.
        executor.execute(new LevelPrefetchTask(this, courseId, levelId, locale, contentVersionNumber));
    }
}
