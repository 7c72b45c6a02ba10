package com.ef.efekta;

import com.ef.efekta.services.ServiceProvider;
import com.ef.efekta.uiadapter.CourseUiProxy;
import com.ef.efekta.widget.AlertDialogFactory;
import com.googlecode.androidannotations.api.BackgroundExecutor;
import com.squareup.otto.Bus;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

import stubserver.StubServer;

/**
 * The app under test (EfektaApplication_ adds nothing to EfektaApplication). Robolectric keeps
 * one class loader, and so the app's static singletons, across tests, while the app expects them
 * empty when its process starts: each test's app clears them, and the bus's subscribers, before
 * it starts.
 */
public class TestEfektaApplication extends EfektaApplication {
    /** The app's @Background work, on an executor that a test can wait on. */
    static final ThreadPoolExecutor background =
            (ThreadPoolExecutor) Executors.newFixedThreadPool(2 * Runtime.getRuntime().availableProcessors());

    /**
     * Every step here must come before super.onCreate, which builds the app's services and starts
     * its background work.
     */
    @Override
    public void onCreate() {
        try {
            // The app's https client takes the JVM's default trust, made once: it trusts the
            // stand-in server's certificate from the first app on.
            StubServer.trustInThisJvm();
            // Final fields cannot be set, and primitives cannot take null; userServiceFactory
            // keeps its value across tests.
            clearStatics(ServiceProvider.class, ASRSession.class, CourseUiProxy.class, AlertDialogFactory.class,
                    Class.forName("com.ef.efekta.uiadapter.CourseUiAdapterHolder"));
            // The bus is final: the app and the screens of earlier tests leave it.
            Field handlers = Bus.class.getDeclaredField("handlersByType");
            handlers.setAccessible(true);
            ((Map<?, ?>) handlers.get(ServiceProvider.getBus())).clear();
            // Work queued here can be waited on from a test, unlike work on the library's own
            // executor.
            BackgroundExecutor.setExecutor(background);
        } catch (ReflectiveOperationException | IOException e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }

    private static void clearStatics(Class<?>... classes) throws IllegalAccessException {
        for (Class<?> c : classes) {
            for (Field f : c.getDeclaredFields()) {
                int m = f.getModifiers();
                // set(null, null) on a primitive field would throw, hence the primitive check.
                if (Modifier.isStatic(m) && !Modifier.isFinal(m) && !f.getType().isPrimitive()
                        && !f.getName().equals("userServiceFactory")) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
    }
}
