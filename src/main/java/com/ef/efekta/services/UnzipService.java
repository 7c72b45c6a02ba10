/*
 * Queues unzip jobs on the given executor; each call wraps the paths, the listener and this
 * service in an UnzipTask and returns at once without waiting.
 */
package com.ef.efekta.services;

import java.util.concurrent.ExecutorService;

public class UnzipService {

    private final ExecutorService executor;

    public UnzipService(ExecutorService executorService) {
        executor = executorService;
    }

    public void addUnzipTask(String zipPath, String destinationPath, Listener listener) {
        executor.execute(new UnzipTask(this, zipPath, destinationPath, listener));
    }

    public interface Listener {
        void onComplete(UnzipResult result);
    }
}
