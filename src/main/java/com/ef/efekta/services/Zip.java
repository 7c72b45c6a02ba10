/*
 * Extracts zip archives, either from a file on disk or from any input stream, writing each entry
 * beneath a target directory. Both entry points walk the entries in order, create directories as
 * needed and copy file bytes through a 1 KB buffer. entryFile resolves each entry name and rejects
 * any name that would land outside the target. Both methods are synchronized on the class, so only
 * one extraction runs at a time.
 */
package com.ef.efekta.services;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class Zip {

    /**
     * Shared by every call to unpack; the class-level lock keeps two extractions from writing into
     * it at once.
     */
    static private byte[] buffer = new byte[1024];

    /**
     * Unpacks the zip file zipName located in path into path.
     */
    synchronized public static void unpack(String path, String zipName) throws IOException {
        InputStream is = new FileInputStream(path + "/" + zipName);
        ZipInputStream zis = new ZipInputStream(new BufferedInputStream(is));
        ZipEntry ze;

        while ((ze = zis.getNextEntry()) != null) {

            String filename = ze.getName();
            File file = entryFile(path, filename);

            if (!ze.isDirectory()) {
                file.getParentFile().mkdirs();

                FileOutputStream fout = new FileOutputStream(file);
                int count;
                while ((count = zis.read(buffer)) != -1) {
                    fout.write(buffer, 0, count);
                }
                fout.close();
            } else {
                file.mkdirs();
            }
            zis.closeEntry();
        }

        zis.close();
    }

    synchronized public static boolean unpackToDir(InputStream is, String targetPath) throws IOException {
        ZipInputStream zis = new ZipInputStream(new BufferedInputStream(is));
        ZipEntry ze;
        // unpackToDir uses its own buffer instead of the shared one and allocates it lazily, only
        // when the first file entry arrives.
        byte[] buffer = null;
        while ((ze = zis.getNextEntry()) != null) {

            String filename = ze.getName();
            File file = entryFile(targetPath, filename);

            if (!ze.isDirectory()) {
                file.getParentFile().mkdirs();

                FileOutputStream fout = new FileOutputStream(file);
                if (buffer == null) {
                    buffer = new byte[1024];
                }
                int count;
                while ((count = zis.read(buffer)) != -1) {
                    fout.write(buffer, 0, count);
                }
                fout.close();
            } else {
                file.mkdirs();
            }
            zis.closeEntry();
        }

        zis.close();
        return true;
    }

    private static File entryFile(String basePath, String name) throws IOException {
        String base = new File(basePath + "/").getCanonicalPath();
        File file = new File(basePath + "/" + name);
        String canonical = file.getCanonicalPath();
        // The separator is appended before the prefix test so a sibling directory cannot pass as
        // inside: with base /data/app, the entry ../app2/x canonicalises to /data/app2/x, fails
        // startsWith("/data/app/") and is rejected.
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        if (!canonical.equals(base) && !canonical.startsWith(prefix)) {
            throw new IOException("Zip entry is outside of the target directory: " + name);
        }
        return file;
    }
}
