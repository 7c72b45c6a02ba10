/*
 * Keeps the speech recognizer's global dictionary in step with a server copy whose SHA-1 is
 * encoded in its file name. The constructor records the digest of the dictionary currently on
 * disk. updateGlobalDict compares the server digest with that stored digest and, if they differ,
 * downloads and unpacks the archive, then checks the extracted file's digest. Only a match sets
 * updatePending and calls applyUpdatedDict, which renames the new file over the global one and
 * stores the new digest. Both public methods are synchronized because they share updatePending and
 * dictDigest.
 */
package com.ef.efekta.services.asr;

import com.ef.efekta.AppStorage;
import com.ef.efekta.services.DownloadResult;
import com.ef.efekta.services.Downloader;
import com.ef.efekta.services.SyncStateStore;
import com.ef.efekta.services.Zip;
import com.ef.efekta.util.EFLogger;
import com.ef.efekta.util.LocalPathResolver;
import com.ef.efekta.util.RemotePathResolver;
import com.google.common.base.Preconditions;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Sync ASR GlobalDict
 */
public class ASRSyncService {

    private static final String TAG = ASRSyncService.class.getName();

    private final AppStorage appStorage;
    private final SyncStateStore syncStateStore;

    /**
     * True only between a verified download and a successful rename. If the rename fails it stays
     * true, so a later applyUpdatedDict call retries.
     */
    private boolean updatePending = false;
    /**
     * Lowercase hex SHA-1 of the verified downloaded dictionary. It becomes the stored digest once
     * the update is applied.
     */
    private String dictDigest;

    public ASRSyncService(AppStorage appStorage, SyncStateStore syncStateStore) {
        Preconditions.checkNotNull(appStorage);
        Preconditions.checkNotNull(syncStateStore);

        this.appStorage = appStorage;
        this.syncStateStore = syncStateStore;
        //check sync hash
        String digestInSetting = this.appStorage.getASRLocalDictDigest();
        // Stores the digest of the file actually on disk, so updateGlobalDict compares the server
        // digest against the real dictionary. If the file is missing, computeDigest returns the
        // digest of zero bytes and that is what gets stored.
        String digestFromCalc = computeDigest(getAsrGlobalDictPath(), "SHA1");
        EFLogger.d(TAG, "digestInSetting:" + digestInSetting);
        EFLogger.d(TAG, "digestFromCalc :" + digestFromCalc);
        if (!digestInSetting.equalsIgnoreCase(digestFromCalc)) {
            this.appStorage.setASRLocalDictDigest(digestFromCalc);
        }
    }

    public synchronized void updateGlobalDict(final String ASRGlobalDictUrl) {
        //URL format  xxxxx.SHA1.zip
        String remoteDigest = null;
        try {
            // Example: "dict.3f2a.zip" splits into dict, 3f2a, zip, and 3f2a is taken. A name with
            // no dot gives one token, which is rejected and the method returns. "a.zip" would
            // yield "a".
            String[] tokens = ASRGlobalDictUrl.split("\\.");
            if (tokens.length - 2 >= 0) {
                remoteDigest = tokens[tokens.length - 2];
            } else {
                EFLogger.e(TAG, "Bad name convention, put SHA1 before .zip! ASRGlobalDictUrl:" + ASRGlobalDictUrl);
                throw new MalformedURLException(ASRGlobalDictUrl);
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return;
        }

        EFLogger.d(TAG,  "needUpdateGlobalDict? SHA1:" + remoteDigest);

        boolean needUpdateGlobalDict;
        String digestFromSetting = appStorage.getASRLocalDictDigest();
        // Compared case-insensitively, because computeDigest yields lowercase hex while the URL
        // may use either case.
        if (digestFromSetting.equalsIgnoreCase(remoteDigest)) {
            needUpdateGlobalDict = false;
            EFLogger.d(TAG, "ASR GlobalDict already up to date");
        } else {
            needUpdateGlobalDict = true;
            EFLogger.d(TAG, "ASR GlobalDict needs to be downloaded");
        }

        if (needUpdateGlobalDict) {
            // The URL from the server is relative to the remote base URL.
            String url = RemotePathResolver.getBaseUrl() + "/" + ASRGlobalDictUrl;
            URL asrCorpusUrl = null;

            try {
                asrCorpusUrl = new URL(url);
            } catch (MalformedURLException ex) {
                ex.printStackTrace();
            }

            String zip = LocalPathResolver.getAsrSyncDir() + File.separator + "cmu07a.ef.dic.zip";
            File zipFile = new File(zip);
            // A leftover archive from an earlier run is removed before downloading. If deletion
            // fails, it is only logged and the download still goes ahead.
            if (zipFile.exists() && !zipFile.delete()) {
                EFLogger.e(TAG, "ASR GlobalDict exiting file can not be deleted " + zip);
            }
            // A malformed URL leaves this null and skips straight to the final failure log.
            if (asrCorpusUrl != null) {
                Downloader downloader = new Downloader(syncStateStore);
                DownloadResult result = downloader.downloadFile(asrCorpusUrl, zipFile);
                // A failed download returns without touching the current dictionary or the stored
                // digest.
                if(!result.isOk()){
                    EFLogger.e(TAG, "ASR GlobalDict downloaded failed, " + url);
                    return;
                }

                EFLogger.d(TAG, "ASR GlobalDict downloaded, from " + url + " to " + zip);

                try {
                    // Unpacks the fixed-name archive inside the sync directory. The result is then
                    // looked for at getLocalDictPath, which is the archive name without ".zip".
                    Zip.unpack(LocalPathResolver.getAsrSyncDir(), "cmu07a.ef.dic.zip");
                    // delete zip after extraction
                    if (!zipFile.delete()){
                        EFLogger.e(TAG, "ASR GlobalDict downloaded file can not be deleted " + zip);
                    }

                    String localDictPath = getLocalDictPath();
                    // A missing extracted file is only logged and falls through to the final
                    // failure log.
                    if (new File(localDictPath).exists()) {
                        //check computed<->remote
                        dictDigest = computeDigest(localDictPath, "SHA1");
                        EFLogger.d(TAG, "ASR GlobalDict Digest, remote:" + remoteDigest + " local:" + dictDigest);
                        // On a mismatch, nothing is applied and the stored digest stays old. The
                        // next call with the same URL therefore downloads again.
                        if (remoteDigest.equalsIgnoreCase(dictDigest)) {
                            EFLogger.d(TAG, "ASR GlobalDict updated to " + localDictPath);
                            // Must be set before applyUpdatedDict, which does nothing while the
                            // flag is false.
                            updatePending = true;

                            applyUpdatedDict();
                            return;
                        }
                    } else {
                        EFLogger.e(TAG, "Error when unzip " );
                    }
                } catch (IOException ex) {
                    EFLogger.e(TAG, "Error when trying to update ASR GlobalDict");
                }
            }
            EFLogger.e(TAG, "ASR GlobalDict update failed");
        }
    }

    /**
     * Moves a verified downloaded dictionary over the global dictionary and stores its digest.
     */
    public synchronized void applyUpdatedDict() {
        String local = getLocalDictPath();
        String global = getAsrGlobalDictPath();
        if (updatePending) {
            // renameTo reports failure by returning false. In that case the digest is not stored
            // and the flag stays set.
            if (new File(local).renameTo(new File(global))){
                appStorage.setASRLocalDictDigest(dictDigest);
                updatePending = false;
                EFLogger.d(TAG,"ASR GlobalDict applied to " + global) ;
            }
            else
                EFLogger.d(TAG,"ASR GlobalDict applied failed");
        }
    }

    /**
     * Feeds the file to the digest in 1024-byte chunks. Open or read errors are only printed, so
     * the result covers whatever bytes were read, possibly none.
     */
    private static String computeDigest(String path, String algorithm) {
        MessageDigest digester = null;
        try {
            digester = MessageDigest.getInstance(algorithm);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        //Using MessageDigest update() method to provide input
        byte[] buffer = new byte[1024];
        try (FileInputStream fis = new FileInputStream(path)) {
            int numOfBytesRead;
            while ((numOfBytesRead = fis.read(buffer)) != -1) {
                assert digester != null;
                digester.update(buffer, 0, numOfBytesRead);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        assert digester != null;
        byte[] digest = digester.digest();

        StringBuffer hexStr = new StringBuffer();
        for (byte item : digest) {
            // Adding 0x100 forces three hex digits, and substring(1) keeps the low two with a
            // leading zero. Byte 0x0a gives 266 → "10a" → "0a". Byte -1 gives 511 → "1ff" → "ff".
            hexStr.append(Integer.toString((item & 0xff) + 0x100, 16).substring(1));
        }
        return hexStr.toString();
    }

    private static String getLocalDictPath() {
        return LocalPathResolver.getAsrSyncDir() + File.separator + "cmu07a.ef.dic";
    }

    public static String getAsrGlobalDictPath() {
        // The file the recognizer loads. applyUpdatedDict replaces it, and the constructor hashes
        // it.
        return Constant.POCKETSPHINX_CFG_DEFAULT_DICT;
    }
}
