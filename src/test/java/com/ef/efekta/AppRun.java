/*
 * Runs once as a JUnit test. It starts a test server on a fresh temp folder, brings up and settles
 * the login activity, walks its view tree for texts, and draws it into a bitmap. The server is
 * stopped in finally whether or not drawing and saving succeed.
 */
package com.ef.efekta;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;

import stubserver.StubServer;

/**
 * Starts the program: the stand-in server, then the manifest's application and launcher activity
 * in Robolectric on a 10-inch tablet screen, pointed at the stand-in. Prints the screen's visible
 * texts and saves a picture of it to target/screen.png. Run by the README's start command, not by
 * the test suite.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = EfektaApplication_.class, qualifiers = "w1280dp-h800dp-xlarge-land")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppRun {

    static {
        // Runs once when the class loads, before Robolectric starts the app. A static block cannot
        // throw the checked IOException, so it is rethrown unchecked.
        try {
            StubServer.trustInThisJvm();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void run() throws IOException {
        // Unlike the suite's tests, the data folder here is a new temp directory that nothing
        // deletes afterwards.
        StubServer server = StandIn.start(Files.createTempDirectory("stand-in").toFile());
        try {
            Activity activity = Robolectric.setupActivity(LoginActivity_.class);
            // Runs the tasks the activity's start posted to the main looper, so the printed and
            // drawn screen shows their result.
            shadowOf(Looper.getMainLooper()).idle();
            View screen = activity.getWindow().getDecorView();
            System.out.println("Screen of " + activity.getClass().getSimpleName() + ", server " + server.getHostname() + ":");
            printTexts(screen);
            // The size comes from the decor view's layout under the qualifiers above, a 1280 by
            // 800 dp landscape screen.
            Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(picture));
            // The path is relative to the working directory, and the target folder must already
            // exist or FileOutputStream throws.
            File file = new File("target/screen.png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                // PNG is lossless, so the quality argument of 100 has no effect.
                picture.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Picture: " + file.getAbsolutePath());
        } finally {
            server.stop();
        }
    }

    private static void printTexts(View view) {
        // isShown is false when the view or any ancestor is not visible, so a hidden group's whole
        // subtree is skipped.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
