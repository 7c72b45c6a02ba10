/*
 * Holds the app's shared services in static fields; each getter creates its service on first
 * request and returns the same one afterwards. init must run once with a Context before any getter
 * that uses it. Getters pull in their dependencies through other getters, so asking for the login
 * service also creates app storage, the web service, the language and sync services, the file
 * cache and the level cache as needed. Stores are named private SharedPreferences files, wrapped
 * as Gson object stores or as key-value stores.
 */
package com.ef.efekta.services;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.ef.efekta.AppStorage;
import com.ef.efekta.ProductConfig;
import com.ef.efekta.englishtown.R;
import com.ef.efekta.model.parsehelpers.EFJsonParser;
import com.ef.efekta.services.HttpRequest.EFSyncHttpClient;
import com.ef.efekta.services.asr.ASRSyncService;
import com.ef.efekta.services.storage.KeyValueStore;
import com.ef.efekta.services.storage.KeyedObjectStore;
import com.ef.efekta.services.storage.SharedPrefsGsonStore;
import com.ef.efekta.services.storage.SharedPrefsKeyValueStore;
import com.ef.efekta.services.sync.SyncService;
import com.ef.efekta.util.AppVersionValidator;
import com.google.common.base.Preconditions;
import com.google.gson.Gson;
import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;
import com.webimageloader.ImageLoader;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ServiceProvider {

    private static UnzipService unzipService = null;


    private static DefaultEfWebService efWebService;
    private static RemoteFileCache fileCache = null;
    private static AppStorage appStorage;
    static Context context;
    /**
     * Created eagerly and passed to LoginService when that is first built.
     */
    private static UserServiceFactory userServiceFactory = new ServiceFactoryImpl();

    private static LoginService loginService;
    /**
     * Created with the class and never replaced. ThreadEnforcer.ANY lets any thread register or
     * post.
     */
    private final static Bus bus = new Bus(ThreadEnforcer.ANY);
    private static ImageLoader imageLoader;
    private static ConnectivityService connectivityService;

    private static EFHTTPClient httpClient;
    private static SyncService syncService = null;
    private static LevelCache levelCache;
    private static ASRSyncService asrSyncService;
    private static LanguageService languageService;

    /**
     * Each name maps to its own private preferences file. Two calls with the same name give two
     * store objects over the same file.
     */
    static KeyedObjectStore createKeyedObjectStore(String name) {
        Preconditions.checkNotNull(context);
        return new SharedPrefsGsonStore(context.getSharedPreferences(name, Context.MODE_PRIVATE), new Gson());
    }

    static KeyValueStore createKeyValueStore(String name) {
        Preconditions.checkNotNull(context);
        return new SharedPrefsKeyValueStore(context.getSharedPreferences(name, Context.MODE_PRIVATE));
    }

    public static void init(Context context) {
        // A second call throws IllegalStateException, so the context can be set only once.
        Preconditions.checkState(ServiceProvider.context == null);
        ServiceProvider.context = context;
    }

    public static synchronized UnzipService getUnzipService() {
        if (unzipService == null) {
            // With one worker thread, unzip tasks run one at a time in submission order.
            ExecutorService service = Executors.newFixedThreadPool(1);
            unzipService = new UnzipService(service);
        }
        return unzipService;
    }

    public static synchronized SyncService getSyncService() {
        if (syncService == null) {
            // The SyncStateStore here wraps the same "SyncStateStore" preferences file as those
            // built in getLanguageService and getASRSyncService, so all three read and write one
            // file.
            SharedPrefsGsonStore store = new SharedPrefsGsonStore(context.getSharedPreferences("sync_store", Context.MODE_PRIVATE), new Gson());
            SyncStateStore syncStateStore = new SyncStateStore(new SharedPrefsKeyValueStore(context.getSharedPreferences("SyncStateStore", Context.MODE_PRIVATE)));
            syncService = new SyncService(store, syncStateStore, getConnectivityService());
            // The sync service starts on a new thread the first time it is requested, so any
            // getter that reaches this one, such as getLoginService or getLevelCache, starts that
            // thread.
            Thread t = new Thread(syncService);
            t.start();
        }
        return syncService;
    }

    public static Bus getBus() {
        return bus;
    }

    public static synchronized ImageLoader getImageLoader() {
        Preconditions.checkState(context != null);
        if (imageLoader == null) {
            final ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            final int memoryClass = am.getMemoryClass();
            // The memory cache is half the device's memory class in megabytes, capped at 4. A
            // memory class of 64 gives min(32, 4) = 4 MB. Because of integer division, 6 and 7
            // both give 3 MB.
            final int memCacheSize = Math.min(memoryClass / 2, 4) * 1024 * 1024;
            // The disk cache is 10 MB, in an images folder under the external cache directory.
            final File cacheLocation = new File(context.getExternalCacheDir(), "images");
            imageLoader = new ImageLoader.Builder(context)
                    .enableDiskCache(cacheLocation, 10 * 1024 * 1024)
                    .enableMemoryCache(memCacheSize)
                    .build();
        }
        return imageLoader;
    }

    public static synchronized RemoteFileCache getFileCache() {
        Preconditions.checkState(context != null);
        if (fileCache == null) {
            File cacheDir = context.getExternalCacheDir();
            SharedPreferences storage = context.getSharedPreferences("remoteFileCacheSp", Context.MODE_PRIVATE);
            SharedPrefsKeyValueStore cacheStorage = new SharedPrefsKeyValueStore(storage);
            // Built on the web service singleton, so creating the file cache also creates the HTTP
            // client if it does not exist yet.
            fileCache = new RemoteFileCache(cacheDir, cacheStorage, getEfWebService());
        }
        return fileCache;
    }

    public static synchronized AppStorage getAppStorage() {

        Preconditions.checkState(context != null);

        if (appStorage == null) {
            SharedPreferences appStorePrefs = context.getSharedPreferences("appStorageSp", Context.MODE_PRIVATE);
            SharedPrefsGsonStore appStore = new SharedPrefsGsonStore(appStorePrefs, new Gson());
            appStorage = new AppStorage(appStore);
        }

        return appStorage;
    }

    public static LoginService getLoginService() {

        if (loginService == null) {
            // Each dependency comes from its getter, so the first call builds all of them,
            // including the sync thread.
            loginService = new LoginService(getAppStorage(), getEfWebService(), getLanguageService(), getSyncService(), getFileCache(),
                    getLevelCache(), userServiceFactory);
        }

        return loginService;
    }


    public static DefaultEfWebService getEfWebService() {

        if (efWebService == null) {
            Preconditions.checkState(context != null);
            if (httpClient == null) {
                // The user agent follows the form Efekta-Android-flavor/version(maker
                // device(model); Android release;swNdp). N is the smallest-width string resource.
                String userAgent = String.format("Efekta-Android-%s/%s(%s; Android %s;sw%sdp)",
                        ProductConfig.PRODUCT_FLAVOR_NAME,
                        AppVersionValidator.getAppVersion(context), String.format("%s %s(%s)", Build.MANUFACTURER, Build.DEVICE, Build.MODEL), Build.VERSION.RELEASE, context.getString(R
                        .string.smallestWidthDpd));

                httpClient = new EFHTTPClient(context, new EFSyncHttpClient(), userAgent);

            }

            // The HTTP client is built only once and reused. The web service receives the shared
            // bus.
            efWebService = new DefaultEfWebService(httpClient, getBus());
        }
        return efWebService;
    }

    public static synchronized LanguageService getLanguageService() {

        Preconditions.checkState(context != null);
        if (languageService == null) {
            SyncStateStore syncStateStore = new SyncStateStore(new SharedPrefsKeyValueStore(context.getSharedPreferences("SyncStateStore", Context.MODE_PRIVATE)));
            languageService = new LanguageService(getAppStorage(), syncStateStore);
        }
        return languageService;


    }

    public static ConnectivityService getConnectivityService() {
        if (connectivityService == null) {
            connectivityService = new AndroidConnectivityService(getBus(), getEfWebService(), getAppStorage(), context);

        }
        return connectivityService;
    }

    public static LevelCache getLevelCache() {
        if (levelCache == null) {
            // The level cache gets its own single-thread executor, separate from the unzip
            // service's.
            levelCache = new LevelCache(getFileCache(), Executors.newFixedThreadPool(1), EFJsonParser.getInstance(), getSyncService());
        }
        return levelCache;
    }

    public static Context getContext() {
        // Throws IllegalStateException before init has run.
        Preconditions.checkState(context != null);
        return context;
    }

    public static synchronized ASRSyncService getASRSyncService() {

        Preconditions.checkState(context != null);
        if (asrSyncService == null) {
            SyncStateStore syncStateStore = new SyncStateStore(new SharedPrefsKeyValueStore(context.getSharedPreferences("SyncStateStore", Context.MODE_PRIVATE)));
            asrSyncService = new ASRSyncService(getAppStorage(), syncStateStore);
        }
        return asrSyncService;

    }
}
