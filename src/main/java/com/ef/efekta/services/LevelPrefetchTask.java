/*
 * Background job that fetches one level file through the LevelCache's file cache, parses it
 * unresolved and starts syncing that level's content. It reads and writes LevelCache fields
 * directly: while dirty is set, the parsed level joins pendingCallbacks. After a success or a
 * caught FileCacheException or IOException, the run lowers prefetchCount and calls reset once the
 * count reaches zero.
 */
package com.ef.efekta.services;

import com.ef.efekta.model.Level;
import com.ef.efekta.util.EFLogger;
import com.ef.efekta.util.RemotePathResolver;

import java.io.IOException;
import java.io.Reader;

final class LevelPrefetchTask implements Runnable {

    private LevelCache levelCache;
    private String courseId;
    private String levelId;
    private String locale;
    private String contentVersion;

    LevelPrefetchTask(LevelCache levelCache, String courseId, String levelId, String locale, String contentVersion) {
        this.levelCache = levelCache;
        this.courseId = courseId;
        this.levelId = levelId;
        this.locale = locale;
        this.contentVersion = contentVersion;
    }

    @Override
    public final void run() {
        String levelStructurePath = RemotePathResolver.getLevelStructurePath(courseId, levelId, locale);
        try (Reader reader = levelCache.fileCache.getFileReaderSynchronously(levelStructurePath, contentVersion)) {
            Level level = levelCache.parser.parseLevelFileUnresolved(reader);
            if (level != null) {
                // A parsed level is queued in pendingCallbacks only while the cache is marked
                // dirty; content sync starts either way.
                if (levelCache.dirty) {
                    levelCache.pendingCallbacks.add(level);
                }

                levelCache.syncService.syncLevelContent(level, courseId);

            } else {
                levelCache.fileCache.flushCash();
            }
        } catch (RemoteFileCache.FileCacheException e) {
            EFLogger.d("Failed to prefetch level file and content", e);
        } catch (IOException e) {
            EFLogger.d("Failed to prefetch level file and content", e);
        }

        // The decrement sits after the try block so a caught fetch or close failure still counts
        // this prefetch as finished, letting the last one trigger reset.
        levelCache.prefetchCount--;
        if (levelCache.prefetchCount == 0) {
            levelCache.reset();
        }
    }

}
