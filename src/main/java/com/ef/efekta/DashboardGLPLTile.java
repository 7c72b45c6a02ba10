/*
 * Dashboard tile that hosts a lesson web page on a two-sided card and flips between the sides on
 * touch. The constructor fixes the lesson type from a layout attribute and looks up the services.
 * setupViews then prepares the page WebView and the flip animation, and checks whether the market
 * can be opened. reloadTile resets the per-load state, checks connectivity and whether the Adobe
 * app is installed, and loads the lesson URL. Touches reach flipView, which either sends
 * JavaScript events to the page or hands booking requests to the hosting DashboardActivity;
 * launchAdobeClass chooses between the instruction dialogs and opening the class directly.
 */
package com.ef.efekta;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ef.efekta.englishtown.R;
import com.ef.efekta.services.ConnectivityService;
import com.ef.efekta.services.LanguageService;
import com.ef.efekta.services.ServiceProvider;
import com.ef.efekta.services.Str;
import com.ef.efekta.services.StudySession;
import com.ef.efekta.services.storage.UserUiPrefsStorage;
import com.ef.efekta.util.CookieHelper;
import com.ef.efekta.util.EFLogger;
import com.ef.efekta.util.RemotePathResolver;
import com.ef.efekta.widget.AlertDialogFactory;
import com.ef.efekta.widget.CommonLoadingView;
import com.ef.efekta.widget.FlipAnimation;
import com.googlecode.androidannotations.annotations.AfterViews;
import com.googlecode.androidannotations.annotations.Click;
import com.googlecode.androidannotations.annotations.EViewGroup;
import com.googlecode.androidannotations.annotations.Touch;
import com.googlecode.androidannotations.annotations.UiThread;
import com.googlecode.androidannotations.annotations.ViewById;

import java.util.List;

@EViewGroup(R.layout.dashboard_glpl_tile)
public class DashboardGLPLTile extends RelativeLayout {

  /**
   * Contract for the booking request that flipView forwards through the hosting
   * DashboardActivity's onBookPL.
   */
  public interface BookPLFragmentCallback {
    public void onBookPL();
  }

  /**
   * Market URI used both to open the store page and, in setupViews, to test whether any installed
   * app can handle it.
   */
  public static final String  ADOBE_URI_STRING = "market://details?id=air.com.adobe.connectpro";
  @SuppressLint("SetJavaScriptEnabled")
  static final String         TAG              = DashboardGLPLTile.class.getName();

  @ViewById
  RelativeLayout              frontView;
  @ViewById
  RelativeLayout              backView;

  @ViewById
  TextView                    statusTextView;
  @ViewById
  TextView                    topicTextView;
  @ViewById
  TextView                    warningTextView;
  @ViewById
  TextView                    loadingTextView;
  @ViewById
  TextView                    adobeInstrTitle;
  @ViewById
  TextView                    adobeInstrMessage;
  @ViewById
  TextView                    adobeInstrInstall;

  @ViewById
  CommonLoadingView           loadingSpinner;
  @ViewById
  WebView                     adobeWebView;
  @ViewById
  View                        arrowImageView;
  @ViewById
  RelativeLayout              glplTile;
  @ViewById
  RelativeLayout              installAdobeInstruction;
  @ViewById
  RelativeLayout              onlineLessonLoadingView;

  @ViewById
  WebView                     webView;

  /**
   * Created in setupViews with a 500 ms duration; flipView and flipBack call reverse() on it
   * before each startAnimation.
   */
  private FlipAnimation       flipAnimation;
  /**
   * Set true in setupViews, toggled by every flipView that animates, and set back to true by
   * flipBack; the page is messaged only while it is true.
   */
  private boolean             isFlipped;
  /**
   * While set, flipBack does nothing, and a flip that sends mobileEventHandler also marks an
   * enter-class as pending.
   */
  boolean                     flipLocked;
  /**
   * Set when a flip happens while flipLocked is on; the next message-sending flip sends
   * cancelEnterClassHandler instead and clears it.
   */
  boolean                     enterClassPending;

  /**
   * Cleared in reloadTile; while either is set, flipView passes the touch to the activity's
   * onBookPL and does not animate.
   */
  boolean                     bookPLRequested, bookGLRequested;
  final Context               context;
  private LessonType          lessonType;

  LanguageService             languageService;
  private ConnectivityService connectivityService;
  private boolean             adobeInstalled;
  /**
   * Refreshed from the connectivity service in reloadTile; while it is true, flipView ignores
   * touches and handleOffline shows the warning text.
   */
  boolean                     isOffline;
  UserUiPrefsStorage          userUiPrefsStorage;

  /**
   * Result of the market lookup in setupViews; launchMarket does nothing while it is false.
   */
  private boolean             marketAvailable;

  public enum LessonType {
    Group, Private, ADOBE
  }

  public DashboardGLPLTile(Context context, AttributeSet attrs) {
    super(context, attrs);
    this.context = context;

    // The lessonType attribute picks the type: 0 is Group, 1 is Private, and any other value,
    // including a missing attribute read as 0, falls back to ADOBE only when it is neither 0 nor
    // 1.
    TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.DashboardGLPLTile);
    // The TypedArray is recycled in finally, so it is released even if reading the attribute
    // throws.
    try {
      switch (a.getInteger(R.styleable.DashboardGLPLTile_lessonType, 0)) {
        case 0:
          lessonType = LessonType.Group;
          break;
        case 1:
          lessonType = LessonType.Private;
          break;
        default:
          lessonType = LessonType.ADOBE;
      }
    } finally {
      a.recycle();
    }

    // In the layout editor the constructor stops here, so no services are looked up and the
    // activity check below is skipped.
    if (isInEditMode()) {
      return;
    }

    languageService = ServiceProvider.getLanguageService();
    connectivityService = ServiceProvider.getConnectivityService();
    StudySession studySession = ServiceProvider.getLoginService().getStudySession();
    userUiPrefsStorage = studySession.getUserUiPrefsStorage();

    languageService.getSelectedLanguage().getEtCode();

    // flipView casts context to DashboardActivity, so any other host fails here at construction
    // rather than on the first booking touch.
    if (!(context instanceof DashboardActivity)) {
      throw new RuntimeException("Activity must implement " + DashboardActivity.class.getName());
    }
  }

  /**
   * Shows the spinner when online and the warning text when offline. The text is set for Group and
   * Private whether or not it is visible; an ADOBE tile keeps whatever text it already had.
   */
  @UiThread
  void handleOffline() {
    EFLogger.d(TAG, "handleOffline, is NetworkReachable: " + !isOffline);
    loadingSpinner.setVisibility(isOffline ? GONE : VISIBLE);
    loadingTextView.setVisibility(isOffline ? VISIBLE : GONE);

    switch (lessonType) {
      case Group:
        loadingTextView.setText(languageService.get(Str.LAN_GL_OFFLINE_WARNING));
        break;
      case Private:
        loadingTextView.setText(languageService.get(Str.LAN_PL_OFFLINE_WARNING));
        break;
    }
  }

  void loadWebPage(String site) {
    // Only strings containing "http" somewhere are loaded into adobeWebView; anything else,
    // including an empty string, is ignored. A fresh AdobeWebViewClient is attached on every call.
    if (site.contains("http")) {
      WebSettings webSettings = adobeWebView.getSettings();
      adobeWebView.setWebViewClient(new AdobeWebViewClient(this));
      webSettings.setJavaScriptEnabled(true);
      adobeWebView.loadUrl(site);
    }
  }

  final void showAdobeLogoutWarning(String url) {
    // Both listeners receive the URL; the first carries flag false and the second, paired with the
    // don't-show-again label, carries flag true.
    AlertDialogFactory.getIntance().createImageAlert(context, languageService.get(Str.LAN_LAUNCH_ADOBE_WARNING_TITLE),
        languageService.get(Str.LAN_LAUNCH_ADOBE_WARNING_MESSAGE2), getResources().getDrawable(R.drawable.warning_logout_adobe),
        languageService.get(Str.LAN_LAUNCH_ADOBE_OK), languageService.get(Str.LAN_LAUNCH_ADOBE_DONT_SHOW_AGAIN),
        new LaunchAdobeClickListener(this, url, false), new LaunchAdobeClickListener(this, url, true)).show();
  }

  // First time: show the instructions dialog; afterwards open the class directly or warn again
  void launchAdobeClass(String url) {
    // Example: a user who has seen the instructions and opted out goes straight to loadWebPage;
    // one who has seen them but not opted out gets the logout warning every time.
    boolean hasSeenInstructions = userUiPrefsStorage.hasSeenAdobeInstructionsBefore();
    boolean notShowInstructionsAgain = userUiPrefsStorage.notShowAdobeInstructionsAgain();
    if (hasSeenInstructions) {
      if (notShowInstructionsAgain) {
        loadWebPage(url);
      } else {
        showAdobeLogoutWarning(url);
      }
    } else {
      AlertDialogFactory.getIntance().createImageAlert(context, languageService.get(Str.LAN_LAUNCH_ADOBE_WARNING_TITLE),
          languageService.get(Str.LAN_LAUNCH_ADOBE_WARNING_MESSAGE1), null, languageService.get(Str.LAN_LAUNCH_ADOBE_OK),
          languageService.get(Str.LAN_LAUNCH_ADOBE_SHOW_ME_HOW), new LaunchAdobeClickListener(this, url, false),
          new AdobeShowMeHowClickListener(this, url)).show();
      // The seen flag is saved right after the dialog is shown, before any button is picked, so
      // the first-time dialog appears only once whichever choice follows.
      userUiPrefsStorage.setHasSeenAdobeInstructionsBefore(true);
    }
  }

  void logJavascriptCall(String message) {
    EFLogger.d(TAG, "javascript calling native: " + message);
  }

  @AfterViews
  final void setupViews() {
    // The page WebView is drawn in software and runs with JavaScript on and caching off, so each
    // reloadTile fetches the page afresh.
    webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    webView.setWebChromeClient(new TileWebChromeClient(this));
    webView.setWebViewClient(new TileWebViewClient(this));
    webView.getSettings().setJavaScriptEnabled(true);
    // The file-URL access settings exist only from Jelly Bean (API 16) on, so older devices skip
    // them.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
      webView.getSettings().setAllowUniversalAccessFromFileURLs(true);
      webView.getSettings().setAllowFileAccessFromFileURLs(true);
    }
    webView.getSettings().setBuiltInZoomControls(false);
    webView.getSettings().setSupportZoom(false);
    webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);

    webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
    webView.getSettings().setAppCacheEnabled(false);

    webView.setOnTouchListener(new WebViewTouchListener(this));

    // The two extra arguments are each dimension cast to int and then halved by integer division;
    // for example 301.0 px and 61.0 px give 150 and 30.
    flipAnimation = new FlipAnimation(frontView, backView, (int) getResources().getDimension(R.dimen.dashboard_glpl_view_width) / 2,
        (int) getResources().getDimension(R.dimen.dashboard_continue_button_height) / 2);

    flipAnimation.setDuration(500);
    // Reversing once and setting isFlipped to true fixes the starting state that flipView and
    // flipBack toggle from.
    flipAnimation.reverse();
    isFlipped = true;

    Intent marketIntent = marketIntent();
    // With flag 0, queryIntentActivities lists the activities that can handle the market URI; an
    // empty list means there is no store app, so the install button and arrow are disabled and
    // hidden.
    List<ResolveInfo> activities = getContext().getPackageManager().queryIntentActivities(marketIntent, 0);
    marketAvailable = activities.size() > 0;
    if (!marketAvailable) {
      Log.e(TAG, "No intent to handle " + ADOBE_URI_STRING + ". No market app installed?");
      adobeInstrInstall.setEnabled(false);
      adobeInstrInstall.setVisibility(INVISIBLE);
      arrowImageView.setEnabled(false);
      arrowImageView.setVisibility(INVISIBLE);
    }
  }

  /**
   * Must run after setupViews, because it uses the webView and views prepared there.
   */
  public void reloadTile() {
    onlineLessonLoadingView.setVisibility(View.VISIBLE);

    // The booking flags and the offline state are reset before handleOffline or a later flipView
    // reads them.
    bookPLRequested = bookGLRequested = false;
    isOffline = !connectivityService.isAppOnline();

    adobeInstalled = Utils.hasAdobeInstalled(context);
    // The install instructions are shown only when Utils.hasAdobeInstalled reports false.
    installAdobeInstruction.setVisibility(adobeInstalled ? GONE : VISIBLE);

    switch (lessonType) {
      case Group:
        adobeInstrTitle.setText(languageService.get(Str.LAN_GL_TITLE_CONVERSATION_CLASSES_AVAILABLE));
        break;
      case Private:
        adobeInstrTitle.setText(languageService.get(Str.LAN_PL_TITLE_LIVE_CLASSES_AVAILABLE));
        break;
      // ADOBE tiles reuse the group title string, held to one line.
      default:
        adobeInstrTitle.setMaxLines(1);
        adobeInstrTitle.setText(languageService.get(Str.LAN_GL_TITLE_LIVE_CLASSES_AVAILABLE));
    }

    adobeInstrMessage.setText(languageService.get(Str.LAN_INSTALL_ADOBE_CONNECT_WARNING));
    adobeInstrInstall.setText(languageService.get(Str.LAN_GET_ADOBE_CONNECT));

    // On a DashboardGLPLTile_ instance this call is posted to a Handler, so the visibility change
    // takes effect after reloadTile returns.
    handleOffline();

    // The cookie sync runs before loadUrl so that it comes before the page request.
    CookieHelper.syncHttpClientCookiesToWebView();

    // Private tiles use the PL URL and every other type uses the GL URL, with the selected
    // language's ET code as the lng parameter: a base U and code C give U?lng=C.
    String lastUrl = String.format("%s?lng=%s", lessonType == LessonType.Private ? RemotePathResolver.getPLUrl() : RemotePathResolver
        .getGLUrl(),
        languageService.getSelectedLanguage().getEtCode());
    webView.loadUrl(lastUrl);
    EFLogger.d(TAG, "loadURL: " + lastUrl);

  }

  @UiThread
  protected void flipBack() {
    // Turns the card back only while it is flipped away and no lock is set, so two calls in a row
    // flip it only once.
    if (!isFlipped && !flipLocked) {
      EFLogger.d(TAG, "flipBack");
      flipAnimation.reverse();
      isFlipped = true;

      glplTile.startAnimation(flipAnimation);
      EFLogger.d(TAG, "flipBack");
    }
  }

  @UiThread
  protected void flipView() {
    // Checks run in this order: without the Adobe app it opens the market; when offline it does
    // nothing; with a booking request pending it hands off to the activity and stays put;
    // otherwise it animates.
    if (!adobeInstalled) {
      launchMarket();
    } else if (!isOffline) {
      if (bookPLRequested || bookGLRequested) {
        ((DashboardActivity) context).onBookPL();
        return;
      }
      if (isFlipped) {
        String message;

        // Trace with flipLocked set: the first message-sending flip sends mobileEventHandler and
        // sets enterClassPending; the next one sends cancelEnterClassHandler and clears it.
        if (enterClassPending) {
          message = "javascript:" + "cancelEnterClassHandler();";
          enterClassPending = false;
        } else {
          message = "javascript:" + "mobileEventHandler();";
          if (flipLocked) {
            enterClassPending = true;
          }
        }
        webView.loadUrl(message);
        EFLogger.d(TAG, "call " + message);

        // ResetFlipRunnable is posted on frontView to run 2000 ms after the page message.
        frontView.postDelayed(new ResetFlipRunnable(this), 2000);
      }
      // Every animating path calls reverse() before startAnimation and flips isFlipped to match.
      flipAnimation.reverse();
      isFlipped = !isFlipped;
      glplTile.startAnimation(flipAnimation);
    }
  }

  @Touch
  static void ignoreTouch() {
    // ignore all touches
  }

  @Touch
  final void handleTouch(MotionEvent event) {
    // Only ACTION_DOWN triggers a flip, so one press flips once rather than on every move and up
    // event.
    if (event.getAction() == MotionEvent.ACTION_DOWN) {
      flipView();
    }
  }

  @Click
  final void launchMarket() {
    // Does nothing when setupViews found no app for the market URI; otherwise it starts the store
    // page from the tile's context.
    if (marketAvailable) {
      Intent intent = marketIntent();
      context.startActivity(intent);
    }
  }

  /**
   * A new ACTION_VIEW intent is built on each call and serves both the handler lookup and the
   * launch.
   */
  private static Intent marketIntent() {
    Intent intent = new Intent(Intent.ACTION_VIEW);
    intent.setData(Uri.parse(ADOBE_URI_STRING));
    return intent;
  }
}
