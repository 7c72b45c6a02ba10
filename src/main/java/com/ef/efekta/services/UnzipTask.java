package com.ef.efekta.services;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Runs one archive extraction and always reports through the listener, whether the unpack
 * succeeded or threw an IOException.
 */
final class UnzipTask implements Runnable {

    private String zipPath;
    private String destinationPath;
    private UnzipService.Listener listener;

    UnzipTask(UnzipService service, String zipPath, String destinationPath, UnzipService.Listener listener) {
        this.zipPath = zipPath;
        this.destinationPath = destinationPath;
        this.listener = listener;
    }

    @Override
    public final void run() {

        // The service passes the archive's path and the folder to unpack it into. The file is
        // built before unpacking so both the success and the failure result can name the archive.
        File file = new File(zipPath);
        try {
            Zip.unpackToDir(new FileInputStream(file), destinationPath);
            listener.onComplete(new UnzipResult(true, file, null));
        } catch (IOException e) {
            listener.onComplete(new UnzipResult(false, file, e));
        }
    }
}
