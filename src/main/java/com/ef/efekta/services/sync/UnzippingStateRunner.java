/*
 * Unpacks a downloaded package archive into its own directory and moves the entity on to the
 * completed state, or to a severe failure if unpacking throws IOException. The archive is deleted
 * in both cases.
 */
package com.ef.efekta.services.sync;

import com.ef.efekta.services.SyncStateStore;
import com.ef.efekta.services.Zip;

import java.io.File;
import java.io.IOException;

public class UnzippingStateRunner extends AbstractStateRunner {
    public UnzippingStateRunner(SyncStateStore stateStore) {
        super(stateStore);
    }

    @Override
    public SyncEntity.State getState() {
        return SyncEntity.State.UNZIPPING;
    }

    @Override
    public StateRunner runState(SyncTask syncTask, SyncEntity entity) {
        AbstractStateRunner runner;
        File target = entity.getTargetFile();
        String filename = target.getPath();
        // Example: /data/off/pkg.zip gives directory /data/off and basename /pkg.zip, with the
        // leading slash kept.
        String basename = filename.substring(filename.lastIndexOf("/"));
        String directory = filename.substring(0, filename.lastIndexOf("/"));

        try {
            Zip.unpack(directory, basename);
            target.delete();
            runner = new CompletedStateRunner(syncStateStore);
        } catch (IOException exc) {
            // Deleted on failure too, so no partly unpacked archive stays behind to take up space.
            target.delete();
            runner = new FailedSevereStateRunner(exc, syncStateStore);
        }
        return runner;
    }
}
