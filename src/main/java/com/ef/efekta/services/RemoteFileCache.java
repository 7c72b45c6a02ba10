/*
 * Caches remote text files on disk under a "files" subdirectory, each file named by a key derived
 * from its remote path. A key-value store entry whose value equals the key marks a completed
 * download. getFileReaderSynchronously returns a reader over the cached file and downloads the
 * file first on a miss, and flushCash clears both the marks and the files. While batch reading is
 * on, the bytes of each downloaded file are also kept in memory until endBatchReading clears them.
 */
package com.ef.efekta.services;

import com.ef.efekta.services.HttpRequest.Response;
import com.ef.efekta.services.storage.KeyValueStore;
import com.ef.efekta.util.EFLogger;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;

public class RemoteFileCache 
{

	private static final String TAG = RemoteFileCache.class.getName();
	private final File cacheDir;
	private final EfWebService efWebService;
	private KeyValueStore keyValueStore;
	private boolean batchReading;
	private ArrayList<Object> batchedContents = new ArrayList<Object>();

	public RemoteFileCache(File dir, KeyValueStore keyValueStore, EfWebService efWebService) 
	{
		this.keyValueStore = keyValueStore;
		this.efWebService = efWebService;
		cacheDir = new File(dir, "files");
		cacheDir.mkdir();
	}

	public synchronized void flushCash()
	{
		// The download marks are cleared before any files are deleted, so no entry is left
		// pointing at a file that is gone.
		keyValueStore.clear();
		if (cacheDir.isDirectory() && cacheDir.exists()) 
		{
			File[] files = cacheDir.listFiles();
			for (File file : files) 
			{
				file.delete();
			}
		}
	}
	
	public synchronized void beginBatchReading() 
	{
		batchReading = true;
	}
	
	public synchronized void endBatchReading() 
	{
		batchedContents.clear();
	}
	
	public synchronized Reader getFileReaderSynchronously(String remotePath, String contentVersion) 
			throws FileCacheException 
	{
		String key = remotePath.replace("/", "_").replace(":", "").replace("?", "");
		try 
		{
			// if exists in key value store and in file system
			String value = keyValueStore.get(key);
			File file = new File(cacheDir, key);
			// A cache hit needs a mark equal to the key and an existing file; if either is
			// missing, the file is downloaded again.
			if (value == null || !key.equals(value) || !file.exists()) 
			{
				// fetch from remote server
				EFLogger.d(TAG, "fetching " + remotePath + " from remote");
				Response<String> fileResponse = efWebService.loadJsonFileFromServerAbsolutePath(
						remotePath, contentVersion);
				if (fileResponse.isOK()) 
				{
					// save to cache
					file.createNewFile();
					FileOutputStream fos = new FileOutputStream(file);
					byte[] stringAsBytes = fileResponse.getData().getBytes();
					if (batchReading) 
					{
						batchedContents.add(stringAsBytes);
					}					
					BufferedOutputStream bos = new BufferedOutputStream(fos);
					bos.write(stringAsBytes, 0, stringAsBytes.length);
					bos.flush();
					bos.close();
					// The mark is saved only after the bytes have been written and closed, so a
					// write that fails partway is never treated as cached.
					keyValueStore.save(key, key);
				} 
				else 
				{
					EFLogger.d(TAG, "falied fetching " + remotePath + " response code " + fileResponse.getResultCode());
					throw new FileCacheException(this, new Throwable());
				}
			}
			// load from cache
			InputStreamReader fileReader = new InputStreamReader(new FileInputStream(file));
			BufferedReader bufferedReader = new BufferedReader(fileReader);
			return bufferedReader;
		} 
		catch (Exception e) 
		{
			EFLogger.e(TAG, "Exception in getFileReaderSynchronously" + e.getClass().getSimpleName(), e);
			// On any failure, including a failed download, the mark is removed so the next call
			// fetches the file again.
			keyValueStore.remove(key);
			throw new FileCacheException(this, e);
		}
	}

	public static class FileCacheException extends Exception 
	{
		public FileCacheException(RemoteFileCache fileCache, Throwable throwable) 
		{
			super(throwable);
		}
	}
}
