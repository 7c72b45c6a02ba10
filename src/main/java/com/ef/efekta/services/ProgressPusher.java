/*
 * Keeps a persistent outbox of activity-progress keys in a key-value store and sends them to the
 * server in batches. addToPushQueue records a key; pushNow groups all queued keys, sends only the
 * locally created progress, and removes the keys that were sent successfully or that the server
 * already has. pushNowAsync hands the same work to the injected executor through ProgressPushTask.
 * Queueing and pushing synchronize on the instance, so a key cannot be added in the middle of a
 * push.
 */
package com.ef.efekta.services;

import com.ef.efekta.model.scoring.ActivityProgress;
import com.ef.efekta.services.HttpRequest.Response;
import com.ef.efekta.services.storage.KeyValueStore;
import com.ef.efekta.services.storage.UserStorageReader;
import com.ef.efekta.util.EFLogger;
import com.google.common.base.Preconditions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;

public class ProgressPusher 
{

	/**
	 * Caps how many keys go into each request; for example, 60 queued keys form batches of 25, 25
	 * and 10.
	 */
	private static final int MAX_PROGRESS_PUSH_BATCH = 25;
	protected static final String TAG = ProgressPusher.class.getName();
	private final KeyValueStore keyValueStore;
	private final EfWebService efWebService;
	private final UserStorageReader userStorageReader;
	private final ScoreService scoreService; 
	private final Executor executor;
	
	ProgressPusher(ScoreService scoreService, UserStorageReader userStorageReader, 
			KeyValueStore keyValueStore, EfWebService efWebService, Executor executor) 
	{
		Preconditions.checkNotNull(scoreService);
		Preconditions.checkNotNull(userStorageReader);
		Preconditions.checkNotNull(keyValueStore);
		Preconditions.checkNotNull(efWebService);
		Preconditions.checkNotNull(executor);
		this.scoreService = scoreService;
		this.userStorageReader = userStorageReader;
		this.keyValueStore = keyValueStore;
		this.efWebService = efWebService;
		this.executor = executor;
	}

	public synchronized void addToPushQueue(ActivityProgress activityProgress) 
	{
		// Only the key matters and the value is left empty, so queueing the same progress twice
		// keeps a single entry.
		keyValueStore.save(activityProgress.getKey(), "");
	}
	
	public void pushNowAsync() 
	{
		executor.execute(new ProgressPushTask(this));
	}
	
	public synchronized void pushNow() 
	{
        Map<String, String> keyValues = keyValueStore.getAll();
        ArrayList<Map<String, ActivityProgress>> batches = new ArrayList<Map<String,ActivityProgress>>(keyValues.size() / MAX_PROGRESS_PUSH_BATCH);
        ArrayList<String> progressKeysToRemove = new ArrayList<String>();
        
        // group progress to batches
        int index = 0;
        for (String progressKey : keyValues.keySet()) 
        {
            // The batch slot comes from the key's position in the iteration, counting keys that
            // are later skipped, so a batch can hold fewer than 25 entries. Position 30 goes to
            // batch 1.
            int batchIndex = index / MAX_PROGRESS_PUSH_BATCH;
            if (batchIndex == batches.size()) 
            {
                batches.add(new HashMap<String, ActivityProgress>(MAX_PROGRESS_PUSH_BATCH));
            }
            Map<String, ActivityProgress> batch = batches.get(batchIndex);
            index ++;
            
            // add to batch
            ActivityProgress activityProgress = scoreService.getActivityProgress(progressKey);
            // A key whose progress is not found is neither sent nor removed, so it stays queued.
            if (activityProgress != null)
            {
	            if (activityProgress.isLocallyCreated()) // does not have this progress at the server
	            { 
	                batch.put(progressKey, activityProgress);
	            } 
	            else // already pushed
	            { 
	                progressKeysToRemove.add(progressKey);
	            }
            }
        }
        
        // push batches:
        for (Map<String, ActivityProgress> batch : batches)
        {
            // convert the list of batched activity progresses to an array
            ActivityProgress[] progressArray = batch.values().toArray(new ActivityProgress[batch.size()]);
            // Each batch is its own request, sent with the school context current at push time.
            Response<?> pushResponse = efWebService.pushProgress(userStorageReader.getSchoolContext(), progressArray);
            if (pushResponse.isOK())
            { // flag batch items to be removed from keyValueStore
                // Keys are removed only for batches the server accepted; failed batches stay in
                // the store for the next push.
                progressKeysToRemove.addAll(batch.keySet());
            } else // keep the keys for the next push
            { 
                EFLogger.d(TAG, "Falied to push progress to the server.");
            }
        }
        
        // remove pushed progress keys from keyValueStore
        for (String progressKey : progressKeysToRemove)
        {
        	// Removal happens after every batch has been attempted, and it also covers progress
        	// the server already had.
        	keyValueStore.remove(progressKey);
        }
	}
	
}
