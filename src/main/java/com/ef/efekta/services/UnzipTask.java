package com.ef.efekta.services;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Runs one archive extraction and always reports through the listener, whether the unpack
 * succeeded or threw an IOException.
 */
final class UnzipTask implements Runnable {

    private String directory;
    private String fileName;
    private UnzipService.Listener listener;

    UnzipTask(UnzipService service, String directory, String fileName, UnzipService.Listener listener) {
        this.directory = directory;
        this.fileName = fileName;
        this.listener = listener;
    }

    @Override
    public final void run() {

        // The service passes the archive's path and the folder to unpack it into. The file is
        // built before unpacking so both the success and the failure result can name the archive.
        File file = new File(directory);
        try {
            Zip.unpackToDir(new FileInputStream(file), fileName);
            listener.onComplete(new UnzipResult(true, file, null));
        } catch (IOException e) {
            listener.onComplete(new UnzipResult(false, file, e));
        }
    }
}
