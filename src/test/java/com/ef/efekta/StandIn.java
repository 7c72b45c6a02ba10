package com.ef.efekta;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.ef.efekta.englishtown.R;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import stubserver.StubServer;

/**
 * The stand-in server for a run or a test: started on a free port on a copy of stubs/server/data,
 * with the app's host settings pointed at it.
 */
final class StandIn {

    private StandIn() {
    }

    static StubServer start(File dataCopy) throws IOException {
        Path from = Paths.get("stubs/server/data");
        List<Path> files;
        try (Stream<Path> walk = Files.walk(from)) {
            files = walk.filter(Files::isRegularFile).collect(Collectors.toList());
        }
        for (Path file : files) {
            Path to = dataCopy.toPath().resolve(from.relativize(file).toString());
            Files.createDirectories(to.getParent());
            // Files.copy without REPLACE_EXISTING fails on an existing file, so dataCopy must not
            // already hold these files. Tests change the copy, never stubs/server/data.
            Files.copy(file, to);
        }
        // Port 0 takes a free port. The properties are set after start so they carry its real
        // hostname.
        StubServer server = new StubServer(dataCopy, 0).start();
        System.setProperty("efekta.hostname", server.getHostname());
        System.setProperty("efekta.forgotPasswordUrl",
                "https://" + server.getHostname() + "/handlers/forgotpassword.ashx");
        return server;
    }

    /** Logs in on the login screen and opens the dashboard it starts. */
    static DashboardActivity_ loginToDashboard(String username, String password) {
        LoginActivity_ login = Robolectric.setupActivity(LoginActivity_.class);
        ((EditText) login.findViewById(R.id.txtUname)).setText(username);
        ((EditText) login.findViewById(R.id.txtPwd)).setText(password);
        login.findViewById(R.id.btnLogin).performClick();
        // peek leaves the intent in place. getNextStartedActivity then takes it.
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        Intent next = shadowOf(login).getNextStartedActivity();
        DashboardActivity_ dashboard = Robolectric.buildActivity(DashboardActivity_.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return dashboard;
    }

    /** Runs the main looper until the app's @Background work has ended. */
    static void waitForBackgroundWork() {
        ThreadPoolExecutor background = TestEfektaApplication.background;
        // Both must hold: an idle pool can still have a queued task, and an empty queue can still
        // have a running one.
        waitFor(() -> background.getActiveCount() == 0 && background.getQueue().isEmpty());
    }

    /** Runs the main looper until the condition holds, while the app works in the background. */
    static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 60000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // Runs main-looper tasks due within the next 50 ms of looper time. The real sleep
            // gives background threads time to progress.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
