/*
 * Opens the connection, rejects non-2xx statuses, then streams the body into the target file in 8
 * KB chunks. It checks the cancel flag for each chunk and reports each new percentage once. A
 * completed download stores the response's ETag in the SyncStateStore, keyed by the URL string.
 * Every outcome, I/O errors included, is returned as a DownloadResult rather than thrown, and an
 * opened connection is disconnected on every path.
 */
package com.ef.efekta.services;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one URL into a file, reporting progress in percent. cancel() may be called from
 * another thread; the running download then stops at its next chunk.
 */
public class Downloader {

    public interface ProgressListener {
        void onProgress(int percent);
    }

    private static final int TIMEOUT_MS = 30000;

    private final SyncStateStore syncStateStore;
    private volatile boolean canceled;
    private ProgressListener progressListener;

    public Downloader(SyncStateStore syncStateStore) {
        this.syncStateStore = syncStateStore;
    }

    public void setProgressListener(ProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    public void cancel() {
        canceled = true;
    }

    public DownloadResult downloadFile(URL url, File target) {
        // Resetting here lets one Downloader be reused. It also means a cancel() that arrives
        // before this line has no effect on this download.
        canceled = false;
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) url.openConnection();
            connection.setInstanceFollowRedirects(true);
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            int code = connection.getResponseCode();
            // Redirects are followed first, so a redirect to a working URL ends as 200. A 404 or
            // 500 returns a failure naming the code and URL, and nothing is written.
            if (code < 200 || code >= 300) {
                return new DownloadResult(false, false, new IOException("HTTP " + code + " for " + url));
            }
            File parent = target.getParentFile();
            if (parent != null) {
                parent.mkdirs();
            }
            // This is -1 when the server sends no length. In that case percent stays 0 for the
            // whole download.
            long length = connection.getContentLength();
            long done = 0;
            int lastPercent = -1;
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(target);
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    // The flag is checked after a chunk is read and before it is written. On
                    // cancel, the finally blocks still close both streams and disconnect, the
                    // partly written file stays, and no ETag is stored.
                    if (canceled) {
                        return new DownloadResult(false, true, null);
                    }
                    out.write(buffer, 0, n);
                    done += n;
                    // With length 20000 and done 8192, percent is 819200 / 20000 = 40. Multiplying
                    // in long before dividing keeps precision for large files.
                    int percent = length > 0 ? (int) (done * 100 / length) : 0;
                    // Only a changed value is reported, so the listener sees each percentage once
                    // rather than once per chunk. The call runs on the downloading thread.
                    if (progressListener != null && percent != lastPercent) {
                        lastPercent = percent;
                        progressListener.onProgress(percent);
                    }
                }
            } finally {
                out.close();
                in.close();
            }
            // This is reached only after the whole body was written and both streams were closed.
            String stamp = connection.getHeaderField("ETag");
            if (stamp != null) {
                syncStateStore.setDownloadedFileStamp(url.toString(), stamp);
            }
            return new DownloadResult(true, false, null);
        } catch (IOException e) {
            return new DownloadResult(false, false, e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
