/*
 * Exercises the dashboard's group and private lesson tiles and the QA tool's group lesson page
 * without running any page. The tests call the WebViewClient callbacks themselves:
 * shouldOverrideUrlLoading for page messages of the form prefix:##sendToApp##payload, and
 * onPageFinished for loads. They then read what the app loaded through the WebView shadows. Taps
 * are single touch-down events, and the helpers idle the main looper so posted UI work has run
 * before the next assertion. Fixture files under data and the shadow package and connectivity
 * managers set account access, whether the lesson client package is installed and whether the
 * device is online.
 */
package com.ef.efekta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.ef.efekta.StandIn.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.ef.efekta.englishtown.R;
import com.ef.efekta.services.LanguageService;
import com.ef.efekta.services.ServiceProvider;
import com.ef.efekta.services.Str;
import com.ef.efekta.util.CookieHelper;
import com.ef.efekta.util.RemotePathResolver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;

/**
 * The group/private lesson tile of the dashboard, Adobe Connect, private-lesson booking and the
 * group lesson page of the QA tool, against the stand-in server. The WebViews run no page: the
 * tests play the page's side through the WebViewClients and read what the app loads.
 */
@RunWith(RobolectricTestRunner.class)
public class GLPLTileTest extends AgainstStandIn {
    /**
     * Package name that installAdobe registers with the shadow package manager; the tests expect
     * the install panel to disappear once it is present.
     */
    private static final String ADOBE = "air.com.adobe.connectpro";

    /**
     * Filled by tile(), not at construction, so a test must call tile before reading it.
     */
    private LanguageService languages;

    @Test
    public void tilesLoadTheLessonPagesWithLanguageAndSessionCookiesAndShowTheOfflineText() throws IOException {
        // Private lessons are granted before login, so the dashboard builds both tiles.
        giveAnnaPrivateLessons();
        DashboardActivity_ dashboard = StandIn.loginToDashboard("anna", "anna-pass");
        DashboardGLPLTile gl = tile(dashboard, R.id.glViewGroup);
        DashboardGLPLTile pl = tile(dashboard, R.id.plViewGroup);
        // Both lesson page URLs carry the selected language's code as lng.
        String lng = languages.getSelectedLanguage().getEtCode();

        assertEquals(RemotePathResolver.getBaseUrl() + "/school/evc/lite/gl?lng=" + lng, shadowOf(gl.webView).getLastLoadedUrl());
        assertEquals(RemotePathResolver.getBaseUrl() + "/school/evc/lite/pl?lng=" + lng, shadowOf(pl.webView).getLastLoadedUrl());
        // The cookie the app set for the base URL must hold the same et_sid value that
        // CookieHelper returns.
        String cookies = CookieManager.getInstance().getCookie(RemotePathResolver.getBaseUrl());
        assertTrue(cookies, cookies.contains("et_sid=" + CookieHelper.getCookiesWithKey("et_sid")));
        // Adobe Connect is missing: the install panel covers the page.
        assertEquals(View.VISIBLE, gl.installAdobeInstruction.getVisibility());
        assertEquals(languages.get(Str.LAN_GET_ADOBE_CONNECT), gl.adobeInstrInstall.getText().toString());
        // The loading cover stays until the page reports it has finished; pageFinished plays that
        // callback.
        assertEquals(View.VISIBLE, gl.onlineLessonLoadingView.getVisibility());
        pageFinished(gl);
        assertEquals(View.GONE, gl.onlineLessonLoadingView.getVisibility());

        // After going offline, refreshing and finishing both pages, the cover stays up. The
        // spinner is hidden and each tile's own offline warning shows in its place.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        dashboard.dashboardCenterFragment.refreshDashboard();
        shadowOf(Looper.getMainLooper()).idle();
        pageFinished(gl);
        pageFinished(pl);
        assertEquals(View.VISIBLE, gl.onlineLessonLoadingView.getVisibility());
        assertEquals(View.GONE, gl.loadingSpinner.getVisibility());
        assertEquals(View.VISIBLE, gl.loadingTextView.getVisibility());
        assertEquals(languages.get(Str.LAN_GL_OFFLINE_WARNING), gl.loadingTextView.getText().toString());
        assertEquals(languages.get(Str.LAN_PL_OFFLINE_WARNING), pl.loadingTextView.getText().toString());
    }

    @Test
    public void pageMessagesSetTheTextsAndATapCallsThePageAndFlipsBackUnlessLocked() {
        installAdobe();
        DashboardGLPLTile gl = tile(StandIn.loginToDashboard("anna", "anna-pass"), R.id.glViewGroup);
        pageFinished(gl);

        // send returns the client's answer. Messages with the ##sendToApp## marker are consumed
        // (true), while the plain group lesson URL is left for the WebView to load (false).
        assertTrue(send(gl, "status:##sendToApp##Next class at 10:00"));
        assertTrue(send(gl, "topic:##sendToApp##Travel"));
        assertTrue(send(gl, "flipmessage:##sendToApp##Wait for the class"));
        assertFalse(send(gl, RemotePathResolver.getGLUrl()));
        assertEquals("Next class at 10:00", gl.statusTextView.getText().toString());
        assertEquals("Travel", gl.topicTextView.getText().toString());
        assertEquals("Wait for the class", gl.warningTextView.getText().toString());

        // A tap on the page runs the page's handler by loading a javascript: URL and flips the
        // tile to its back.
        tap(gl.webView);
        assertEquals("javascript:mobileEventHandler();", shadowOf(gl.webView).getLastLoadedUrl());
        assertShowsBack(gl, true);
        // With no class ready, the back shows only for a while: two more seconds, plus the 600 ms
        // each assertShowsBack adds, bring the front back.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertShowsBack(gl, false);

        // Class ready: the tile stays flipped; a second call cancels entering; the page unlocks.
        send(gl, "statuscode:##sendToApp##classready");
        tap(gl.webView);
        // Three seconds on, the back still shows, where before classready it had flipped back
        // after about two.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertShowsBack(gl, true);
        // Tapping the back view flips the tile to the front by hand.
        tap(gl.backView);
        assertShowsBack(gl, false);
        // With the class ready, a page tap loads the cancel handler instead of mobileEventHandler.
        tap(gl.webView);
        assertEquals("javascript:cancelEnterClassHandler();", shadowOf(gl.webView).getLastLoadedUrl());
        assertShowsBack(gl, true);
        // The page's cancel message unlocks the tile, which is back on its front after the next
        // idle.
        send(gl, "statuscode:##sendToApp##classcancled");
        shadowOf(Looper.getMainLooper()).idle();
        assertShowsBack(gl, false);
    }

    @Test
    public void adobeConnectIsOfferedInTheStoreThenLaunchedAfterItsInstructions() {
        // A store activity is registered for the lesson client's view URI so that intent resolves;
        // the client package itself is not installed yet.
        ResolveInfo store = new ResolveInfo();
        store.activityInfo = new ActivityInfo();
        store.activityInfo.packageName = "com.android.vending";
        store.activityInfo.name = "Store";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse(DashboardGLPLTile.ADOBE_URI_STRING)), store);
        DashboardActivity_ dashboard = StandIn.loginToDashboard("anna", "anna-pass");
        DashboardGLPLTile gl = tile(dashboard, R.id.glViewGroup);
        // Both the install panel and a page tap start that store intent, and the tap loads no
        // javascript: URL.
        gl.installAdobeInstruction.performClick();
        assertEquals(DashboardGLPLTile.ADOBE_URI_STRING, shadowOf(dashboard).getNextStartedActivity().getDataString());
        tap(gl.webView);
        assertEquals(DashboardGLPLTile.ADOBE_URI_STRING, shadowOf(dashboard).getNextStartedActivity().getDataString());
        assertFalse(shadowOf(gl.webView).getLastLoadedUrl().startsWith("javascript:"));

        // After the package is installed and the dashboard refreshed, the install panel is gone.
        installAdobe();
        dashboard.dashboardCenterFragment.refreshDashboard();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, gl.installAdobeInstruction.getVisibility());
        String classUrl = RemotePathResolver.getBaseUrl() + "/school/evc/class?id=7";
        // First time: the instructions, then "Show me how" gives the picture; OK opens the class.
        send(gl, "launchadobe:##sendToApp##" + classUrl);
        Dialog first = alert(Str.LAN_LAUNCH_ADOBE_WARNING_MESSAGE1, Str.LAN_LAUNCH_ADOBE_OK, Str.LAN_LAUNCH_ADOBE_SHOW_ME_HOW);
        // The first dialog has no picture, and nothing is loaded into adobeWebView before OK.
        assertNull(((ImageView) first.findViewById(R.id.imageView)).getDrawable());
        assertNull(shadowOf(gl.adobeWebView).getLastLoadedUrl());
        // Show me how closes the first dialog and opens the second, which carries the picture.
        first.findViewById(R.id.secondaryButton).performClick();
        Dialog second = alert(Str.LAN_LAUNCH_ADOBE_WARNING_MESSAGE2, Str.LAN_LAUNCH_ADOBE_OK, Str.LAN_LAUNCH_ADOBE_DONT_SHOW_AGAIN);
        assertFalse(first.isShowing());
        assertNotNull(((ImageView) second.findViewById(R.id.imageView)).getDrawable());
        // OK loads the class URL into adobeWebView instead of starting an activity.
        second.findViewById(R.id.primaryButton).performClick();
        assertFalse(second.isShowing());
        assertEquals(classUrl, shadowOf(gl.adobeWebView).getLastLoadedUrl());
        // The adobeWebView client lets the https redirect load in place but hands the connectpro:
        // URL on as a started activity.
        WebViewClient adobeClient = shadowOf(gl.adobeWebView).getWebViewClient();
        assertFalse(adobeClient.shouldOverrideUrlLoading(gl.adobeWebView, "https://localhost/redirected"));
        assertTrue(adobeClient.shouldOverrideUrlLoading(gl.adobeWebView, "connectpro://localhost/class7"));
        assertEquals("connectpro://localhost/class7", shadowOf(dashboard).getNextStartedActivity().getDataString());

        // Later: only the picture, until "Don't show again"; then the class opens at once.
        send(gl, "launchadobe:##sendToApp##" + classUrl + "&n=2");
        // On the second launch, the picture dialog appears directly. Its secondary button, Don't
        // show again, both loads the URL and stops the dialog from coming back.
        alert(Str.LAN_LAUNCH_ADOBE_WARNING_MESSAGE2, Str.LAN_LAUNCH_ADOBE_OK, Str.LAN_LAUNCH_ADOBE_DONT_SHOW_AGAIN)
                .findViewById(R.id.secondaryButton).performClick();
        assertEquals(classUrl + "&n=2", shadowOf(gl.adobeWebView).getLastLoadedUrl());
        Dialog last = ShadowDialog.getLatestDialog();
        send(gl, "launchadobe:##sendToApp##" + classUrl + "&n=3");
        assertEquals(classUrl + "&n=3", shadowOf(gl.adobeWebView).getLastLoadedUrl());
        // The third launch created no new dialog: the latest dialog is still the one from before
        // it.
        assertEquals(last, ShadowDialog.getLatestDialog());
    }

    @Test
    public void bookingRequestOpensTheBookingPageWithTheSessionAndCloseReloadsTheTile() {
        // The package is installed so that no install panel is shown and taps reach the page.
        installAdobe();
        // The second account has private lessons, so its plViewGroup tile exists.
        DashboardActivity_ dashboard = StandIn.loginToDashboard("ben", "ben-pass");
        DashboardGLPLTile pl = tile(dashboard, R.id.plViewGroup);
        pageFinished(pl);
        assertNotEquals(View.VISIBLE, dashboard.bookPLView.getVisibility());

        // Both request codes take the same path: after the message, the next tap opens the booking
        // view while the tile keeps its front.
        for (String request : new String[] {"bookpl", "showplbookings"}) {
            send(pl, "statuscode:##sendToApp##" + request);
            tap(pl.webView);
            assertEquals(View.VISIBLE, dashboard.bookPLView.getVisibility());
            assertEquals(View.VISIBLE, pl.frontView.getVisibility());
            WebView booking = bookingWebView(dashboard);
            // The booking URL is built from the session cookies et_sid and EFID, the selected
            // language code and fixed parameters.
            assertEquals(RemotePathResolver.getBaseUrl() + "/school/EVC/EVCEnter.ashx?CMus=102&et_sid="
                    + CookieHelper.getCookiesWithKey("et_sid") + "&EFID=" + CookieHelper.getCookiesWithKey("EFID")
                    + "&ctr=at&lng=" + languages.getSelectedLanguage().getEtCode() + "&et_ds=1&deviceid=200",
                    shadowOf(booking).getLastLoadedUrl());

            dashboard.findViewById(R.id.closeButton).performClick();
            // A second of idling lets the close finish before the view and its WebView are
            // checked.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertEquals(View.GONE, dashboard.bookPLView.getVisibility());
            // The booking WebView is removed from the boolpl container, not just hidden.
            assertNull(bookingWebView(dashboard));
            // A second dismissal finds no page left to remove.
            dashboard.bookPLFragment.dismissView();
            // The tile loads its page again, and the next tap goes to the page.
            assertEquals(View.VISIBLE, pl.onlineLessonLoadingView.getVisibility());
            pageFinished(pl);
            tap(pl.webView);
            assertEquals("javascript:mobileEventHandler();", shadowOf(pl.webView).getLastLoadedUrl());
            // Three seconds let the flip that this tap started run out, so the next round starts
            // with the front showing, which that round asserts.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        }
    }

    @Test
    public void qaToolOpensTheGroupLessonPageThatShowsThePageMessages() {
        StandIn.loginToDashboard("anna", "anna-pass");
        QAToolActivity qa = Robolectric.setupActivity(QAToolActivity.class);
        // testGLPLClicked starts GLPLActivity_; the test takes that intent and builds the activity
        // itself.
        qa.testGLPLClicked(null);
        Intent next = shadowOf(qa).getNextStartedActivity();
        // Cookies are cleared before the page activity is built, so the et_sid check below shows
        // that this activity sets the session cookie itself.
        CookieManager.getInstance().removeAllCookies(null);
        GLPLActivity_ page = Robolectric.buildActivity(GLPLActivity_.class, next).setup().get();
        WebView web = (WebView) page.findViewById(R.id.glWebview);

        // Unlike the dashboard tile, this page's URL carries no lng parameter.
        assertEquals(RemotePathResolver.getBaseUrl() + "/school/evc/lite/gl", shadowOf(web).getLastLoadedUrl());
        String cookies = CookieManager.getInstance().getCookie(RemotePathResolver.getBaseUrl());
        assertTrue(cookies, cookies.contains("et_sid=" + CookieHelper.getCookiesWithKey("et_sid")));
        WebViewClient client = shadowOf(web).getWebViewClient();
        assertFalse(client.shouldOverrideUrlLoading(web, RemotePathResolver.getGLUrl() + "?page=2"));
        // Marker messages are consumed and shown as a toast: a statuscode message shows in full, a
        // launchadobe message only its payload URL.
        assertTrue(client.shouldOverrideUrlLoading(web, "statuscode:##sendToApp##classready"));
        assertEquals("statuscode:##sendToApp##classready", ShadowToast.getTextOfLatestToast());
        assertTrue(client.shouldOverrideUrlLoading(web, "launchadobe:##sendToApp##http://localhost/class"));
        assertEquals("http://localhost/class", ShadowToast.getTextOfLatestToast());
    }

    private void giveAnnaPrivateLessons() throws IOException {
        // Turns only the first "plAccess":false in accounts.json into true; if there is none, the
        // file is rewritten unchanged.
        Path accounts = data.toPath().resolve("accounts.json");
        String json = new String(Files.readAllBytes(accounts), StandardCharsets.UTF_8);
        Files.write(accounts, json.replaceFirst("\"plAccess\":false", "\"plAccess\":true").getBytes(StandardCharsets.UTF_8));
    }

    private static void installAdobe() {
        // Registering a PackageInfo under ADOBE's name makes the shadow package manager report
        // that package as installed.
        PackageInfo adobe = new PackageInfo();
        adobe.packageName = ADOBE;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(adobe);
    }

    private DashboardGLPLTile tile(DashboardActivity_ dashboard, int id) {
        // Besides waiting, tile stores the language service in languages, which later assertions
        // read.
        languages = ServiceProvider.getLanguageService();
        // Waits for the tile view, its WebView and a first loaded URL, so callers can read
        // getLastLoadedUrl and drive the client at once.
        waitFor(() -> dashboard.findViewById(id) != null
                && ((DashboardGLPLTile) dashboard.findViewById(id)).webView != null
                && shadowOf(((DashboardGLPLTile) dashboard.findViewById(id)).webView).getLastLoadedUrl() != null);
        return (DashboardGLPLTile) dashboard.findViewById(id);
    }

    private static boolean send(DashboardGLPLTile tile, String url) {
        // Calls the tile's own WebViewClient as the WebView would for a navigation, then idles so
        // the UI changes the message posts are applied before returning.
        boolean handled = shadowOf(tile.webView).getWebViewClient().shouldOverrideUrlLoading(tile.webView, url);
        shadowOf(Looper.getMainLooper()).idle();
        return handled;
    }

    private static WebView bookingWebView(DashboardActivity_ dashboard) {
        // Searches only the direct children of boolpl and returns null when none of them is a
        // WebView.
        ViewGroup container = (ViewGroup) dashboard.findViewById(R.id.boolpl);
        for (int i = 0; i < container.getChildCount(); i++) {
            if (container.getChildAt(i) instanceof WebView) {
                return (WebView) container.getChildAt(i);
            }
        }
        return null;
    }

    private static void pageFinished(DashboardGLPLTile tile) {
        // Reports the tile's last loaded URL as finished; in the online case, that hides the
        // loading cover.
        shadowOf(tile.webView).getWebViewClient().onPageFinished(tile.webView, shadowOf(tile.webView).getLastLoadedUrl());
    }

    private static void tap(View view) {
        // Only an ACTION_DOWN at (1,1) is sent, with no matching up event, and the tests show the
        // tiles react to it. The event is recycled after dispatch, then the looper is idled.
        MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0);
        view.dispatchTouchEvent(down);
        down.recycle();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Dialog alert(Str message, Str primary, Str secondary) {
        // Checks the newest dialog. It must be showing, carry the launch warning title, the given
        // message and both button texts, and is returned so tests can click its buttons.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(languages.get(Str.LAN_LAUNCH_ADOBE_WARNING_TITLE), text(dialog, R.id.txtAlertTitle));
        assertEquals(languages.get(message), text(dialog, R.id.txtAlertText));
        assertEquals(languages.get(primary), text(dialog, R.id.primaryButton));
        assertEquals(languages.get(secondary), text(dialog, R.id.secondaryButton));
        return dialog;
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static void assertShowsBack(DashboardGLPLTile tile, boolean back) {
        // Advances the clock 600 ms before reading, so tasks due in that time have run; these 600
        // ms add to the delays the tests count. Front and back are exclusive: one is VISIBLE and
        // the other GONE.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(back ? View.VISIBLE : View.GONE, tile.backView.getVisibility());
        assertEquals(back ? View.GONE : View.VISIBLE, tile.frontView.getVisibility());
    }
}
