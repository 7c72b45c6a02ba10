/*
 * Runs one lesson step: a row of numbered activity buttons plus a summary button, a WebView that
 * shows each activity from the offline index.html, a bottom bar fragment, an instructions (common
 * source) fragment and a step summary fragment. onCreate takes the active level, lesson, step and
 * unit from the course adapter. setupViews then builds the buttons from the score service's pass
 * results and opens the first unpassed activity. The first window focus registers a sync listener
 * that reports download progress and completion. The page talks back through custom URL schemes
 * handled by the handle*Event methods, and through submitActivityScore, which commits scores
 * locally and queues them for pushing. currentActivityIndex is -1 while the summary is shown, and
 * several handlers ignore page events in that state.
 */
package com.ef.efekta;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.util.Base64;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ef.efekta.audiorecorder.SimpleAudioPlayer;
import com.ef.efekta.englishtown.R;
import com.ef.efekta.mediaproxy.MediaProxy;
import com.ef.efekta.model.scoring.ActivityProgress;
import com.ef.efekta.model.scoring.ActivityScoreFromWebTemplate;
import com.ef.efekta.model.scoring.LocalActivityProgressCreator;
import com.ef.efekta.services.ConnectivityService;
import com.ef.efekta.services.LanguageService;
import com.ef.efekta.services.ProgressPusher;
import com.ef.efekta.services.ScoreService;
import com.ef.efekta.services.ServiceProvider;
import com.ef.efekta.services.Str;
import com.ef.efekta.services.storage.UserStorageReader;
import com.ef.efekta.services.sync.SyncService;
import com.ef.efekta.uiadapter.CourseUiAdapter;
import com.ef.efekta.uiadapter.CourseUiProxy;
import com.ef.efekta.uiadapter.LessonItem;
import com.ef.efekta.uiadapter.LevelItem;
import com.ef.efekta.uiadapter.StepItem;
import com.ef.efekta.util.EFLogger;
import com.ef.efekta.util.LocalPathResolver;
import com.ef.efekta.util.RemotePathResolver;
import com.ef.efekta.web.ActivityCallbacks;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.googlecode.androidannotations.annotations.AfterViews;
import com.googlecode.androidannotations.annotations.EActivity;
import com.googlecode.androidannotations.annotations.FragmentById;
import com.googlecode.androidannotations.annotations.Touch;
import com.googlecode.androidannotations.annotations.UiThread;
import com.googlecode.androidannotations.annotations.ViewById;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;

@EActivity(R.layout.activity)
public class StepActivity extends FragmentActivity
        implements AudioManager.OnAudioFocusChangeListener,
        ActivityBottomBarFragment.OnBottomBarButtonClickListener,
        ActivityInstructionsFragment.ActivityInstructionsCallback, ActivityCallbacks {

    /**
     * gotoActivity appends a "#activity/..." hash to this file URL to open a single activity
     * inside the offline web app.
     */
    static final String INDEX_URL = "file://" + LocalPathResolver.getOfflinePackageDir() + "/app/index.html";
    static final String TAG = StepActivity.class.getName();

    /**
     * setupViews indexes this array by activity position, so a step may hold at most ten
     * activities.
     */
    private static int[] activityButtonIds = { R.id.act1, R.id.act2, R.id.act3, R.id.act4, R.id.act5, R.id.act6, R.id.act7, R.id.act8, R.id.act9, R.id.act10};

    ActivityBottomBarFragment_ bottomBarFragment;
    private StepSummaryFragment_ summaryFragment;
    /**
     * activityButtons, activityIds and activityPassed are parallel lists: index i in each refers
     * to the same activity of the step.
     */
    ArrayList<Button> activityButtons;
    ArrayList<String> activityIds;
    /**
     * setupViews fills this with one pass flag per activity; computeStepState and the summary
     * fragment read it.
     */
    ArrayList<Boolean> activityPassed;

    private String title;

    @ViewById(R.id.stepDebugScoreEditText)
    EditText debugScoreEditText;

    @ViewById(R.id.activityTitleTextField)
    TextView titleText;
    @ViewById(R.id.activityResultTextField)
    TextView resultText;
    @ViewById(R.id.stepContentLoadprogress)
    ProgressBar progressBar;
    @ViewById
    View contentLoadingView;
    @ViewById(R.id.activityWebView)
    WebView webView;
    @ViewById(R.id.stepActivityChooser)
    LinearLayout activityChooser;
    @ViewById(R.id.stepActivityIndicatorView)    
    View activityIndicator;
    @ViewById
    ImageView commonSourceToggle;
    @ViewById
    RelativeLayout activityContainer;
    @ViewById
    RelativeLayout loadingOverlay;
    @ViewById
    TextView statusText;
    @ViewById
    View commonSourceView;
    @ViewById
    LinearLayout debugLayout;
    @FragmentById
    ActivityInstructionsFragment instructionsFragment;

    private CourseUiAdapter courseUiAdapter;
    ScoreService scoreService;
    UserStorageReader userStorageReader;
    private SyncService syncService;
    private ConnectivityService connectivityService;
    LanguageService languageService;

    LevelItem level;
    LessonItem lesson;
    StepItem step;
    /**
     * Holds the index of the activity shown in the WebView, or -1 while the summary is shown;
     * moveToNextActivity adds one to it, so from the summary it goes to activity 0.
     */
    int currentActivityIndex = 0;
    private Button summaryButton;
    LinearLayout.LayoutParams buttonParams;
    LinearLayout.LayoutParams selectedButtonParams;
    private ProgressPusher progressPusher;

    /**
     * Makes onWindowFocusChanged register the download listener only on the first focus; onDestroy
     * clears it again.
     */
    private boolean focusHandled;
    /**
     * Set to true by onDestroy and to false by setupViews.
     */
    boolean destroyed;
    private String contentPackagePath;
    String cultureCode;

    private SimpleAudioPlayer audioPlayer;
    private String mediaPackagePath;
    String unitId;
    String lessonId;
    PageLoadState state = PageLoadState.INIT;

    // ASR Session instance object
    ASRSession asrSession = null;
    private boolean asrEnabled = true;

    // MediaProxy instance
    boolean mediaProxyEnabled = false;
    MediaProxy mediaProxy= null;
    MediaProxy secondaryMediaProxy = null;

    // reference to check whether the tablet is smallTablet or not
    boolean smallTablet;

    /**
     * Stores the x target of the last indicator animation, so the next TranslateAnimation starts
     * where the previous one stopped.
     */
    private float indicatorOffsetX = 0f;

    /**
     * Wraps this activity so page JavaScript can query the keyboard height.
     */
    StepActivityJsInterface jsInterface = new StepActivityJsInterface(this);

    /**
     * Posts the WebView setup to the UI thread, so the sync listener can call this from any
     * thread.
     */
    void onDownloadFinished() {
        runOnUiThread(new StepActivityWebViewSetupRunnable(this));
    }

    /**
     * Like onDownloadFinished, this posts the UI update so that it runs on the UI thread.
     */
    void onDownloadProgress(int progress) {
        runOnUiThread(new LessonDownloadRunnable(this, progress));
    }

    void handleBottomBarEvent(String url) {
        if (currentActivityIndex != -1) {
            EFLogger.d(TAG, "handleBottomBarEvent: " + url);
            String[] parts = url.split("://");
            if (parts.length == 2) {
                HashMap<String, String> params = parseQueryParams(parts[1]);
                if (params != null) {
                    int showMask = params.get("bitmapShow") == null ? 0 : Integer.parseInt(params.get("bitmapShow"));
                    int enableMask = params.get("bitmapEnable") == null ? 0 : Integer.parseInt(params.get("bitmapEnable"));
                    EnumSet<ActivityBottomBarFragment.ActionButtonType> shownButtons =
                            EnumSet.noneOf(ActivityBottomBarFragment.ActionButtonType.class);
                    EnumSet<ActivityBottomBarFragment.ActionButtonType> enabledButtons =
                            EnumSet.noneOf(ActivityBottomBarFragment.ActionButtonType.class);
                    // each button type is one bit of the masks, by its ordinal
                    for (ActivityBottomBarFragment.ActionButtonType type : ActivityBottomBarFragment.ActionButtonType.values()) {
                        // For example, bitmapShow=5 sets bits 0 and 2, so the types with ordinals
                        // 0 and 2 are shown.
                        if (((1 << type.ordinal()) & showMask) != 0) {
                            shownButtons.add(type);
                        }
                        if (((1 << type.ordinal()) & enableMask) != 0) {
                            enabledButtons.add(type);
                        }
                    }
                    bottomBarFragment.showButtons(shownButtons, enabledButtons);
                }
            }
        }
    }

    void handleEtnaEvents(String url) {
        EFLogger.d(TAG, "handleEtnaEvents: " + url);
        String json = url.replaceFirst("etna://", "");
        try {
            JsonObject command = new JsonParser().parse(json).getAsJsonObject();
            if (command.has("asr")) {
                asrSession.handleASRCommand(command);
            } else if (command.has("sendReference")) {
                // The instructions are reset even on the summary, but new text is only set and
                // shown while an activity is open.
                instructionsFragment.reset();
                if (currentActivityIndex != -1) {
                    // The value is URL-encoded HTML, so it is decoded as UTF-8 first and then
                    // rendered as styled text.
                    instructionsFragment.setText(Html.fromHtml(URLDecoder.decode(command.get("sendReference").getAsString(),
                            "UTF-8")));
                    showToggleCommonSourceOnSmallTablets();
                    showCommonSource();
                }
            } else if (command.has("inputOffsetTop")) {
                // This offset is only logged; nothing else uses it here.
                int inputOffsetTop = command.get("inputOffsetTop").getAsInt();
                EFLogger.d(TAG, "onWebTextboxSelected: " + inputOffsetTop);
            } else {
                EFLogger.e(TAG, "found nothing");
            }
        } catch (Exception e) {
            throw new RuntimeException("Get error while parsing Common Source Data", e);
        }
    }

    /**
     * Everything after the prefix is used as the activity id and is placed unquoted into the
     * script. For example, id 42 with a passed result loads
     * "javascript:window.ET.NA.ActivityStatus.setById(42, 1)". The score is looked up under the
     * key "activity!42".
     */
    void handleActivityStatusEvent(String url) {
        EFLogger.d(TAG, "handleActivityStatusEvent URL:" + url);
        String activityId = url.replaceFirst("etactivitystatus://", "");
        if (activityId != null) {
            String script = String.format("javascript:window.ET.NA.ActivityStatus.setById(%s, %d)", activityId,
                    scoreService.getActivityResult(String.format("activity!%s", activityId)).isPassed() ? 1 : 0);
            EFLogger.d(TAG, "handleActivityStatusEvent Java Script " + script);
            webView.loadUrl(script);
        }
    }

    /**
     * The proxy request runs off the UI thread, on AsyncTask's default executor.
     */
    void handleProxyPostEvent(String url) {
        EFLogger.d(TAG, "handleProxyPostEvent: " + url);
        AsyncTask.execute(new ProxyPostRunnable(this, url));
    }

    // escapes line breaks and points relative community/juno paths at the cache server
    String escapeAndResolveCacheUrls(String content) {
        // Doubles the backslash of each literal two-character "\n" and "\r" sequence, so that the
        // text survives being placed inside a JavaScript string: the characters \n become \\n.
        String escaped = content.replaceAll("(\\\\n)", "\\\\\\\\n").replaceAll("(\\\\r)", "\\\\\\\\r");
        String cacheServerBaseUrl = RemotePathResolver.getCacheServerBaseUrl();
        // Only absolute paths just after a double quote are rewritten, e.g. "/juno/a.png becomes
        // "<cacheBase>/juno/a.png. The juno match ignores case; the community match does not.
        return escaped.replaceAll("\"/community/", String.format("\"%s/community/", cacheServerBaseUrl))
                .replaceAll("(?i)\"/juno/", String.format("\"%s/juno/", cacheServerBaseUrl));
    }

    /**
     * The connectivity notification runs off the UI thread, on AsyncTask's default executor.
     */
    void handleConnectivityEvent() {
        EFLogger.d(TAG, "handleConnectivityEvent");
        AsyncTask.execute(new ConnectivityNotifyRunnable(this));
    }

    /**
     * Runs once the layout views are injected, and relies on onCreate having already set step,
     * lesson and level.
     */
    @AfterViews
    final void setupViews() {
        destroyed = false;
        title = step.getTitle();
        activityIds = step.getActivities();

        if (EfektaApplication.isDebug()) {
            debugLayout.setVisibility(View.VISIBLE);
        } else {
            debugLayout.setVisibility(View.GONE);
        }
        titleText.setText(title);
        showNoResultText();

        // The score and storage services come from the login service's current study session, so a
        // logged-in session is required here.
        scoreService = ServiceProvider.getLoginService().getStudySession().getScoreService();
        userStorageReader = ServiceProvider.getLoginService().getStudySession().getUserStorageReader();
        syncService = ServiceProvider.getSyncService();
        languageService = ServiceProvider.getLanguageService();
        cultureCode = languageService.getSelectedLanguage().getCultureCode();

        // A fragment that the fragment manager already holds is reused. Otherwise a new one is
        // created with the intent extras and added; that commit is applied asynchronously.
        bottomBarFragment = (ActivityBottomBarFragment_) getSupportFragmentManager().findFragmentById(R.id.bottomBarFragment);
        if (bottomBarFragment == null) {
            bottomBarFragment = new ActivityBottomBarFragment_();
            bottomBarFragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(R.id.bottomBarFragment, bottomBarFragment).commit();
        }

        summaryFragment = (StepSummaryFragment_) getSupportFragmentManager().findFragmentById(R.id.stepSummaryFragment);
        if (summaryFragment == null) {
            summaryFragment = new StepSummaryFragment_();
            summaryFragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(R.id.stepSummaryFragment, summaryFragment).commit();
        }
        // The summary stays hidden until gotoSummaryView makes it visible.
        summaryFragment.setUserVisibleHint(false);

        activityButtons = new ArrayList<Button>(activityIds.size());
        activityPassed = new ArrayList<Boolean>(activityIds.size());
        activityChooser.removeAllViews();

        // Adding 0.5 before the int cast rounds the positive dimension to the nearest pixel, so
        // 39.6 becomes 40.
        buttonParams = new LinearLayout.LayoutParams(
                (int) (getResources().getDimension(R.dimen.activity_topbar_button_height) + 0.5f),
                (int) (getResources().getDimension(R.dimen.activity_topbar_button_height) + 0.5f));
        buttonParams.rightMargin = (int) (getResources().getDimension(R.dimen.activity_topbar_button_right_margin) + 0.5f);
        buttonParams.topMargin = (int) (getResources().getDimension(R.dimen.activity_topbar_button_top_margin) + 0.5f);
        selectedButtonParams = new LinearLayout.LayoutParams((ViewGroup.MarginLayoutParams) buttonParams);
        selectedButtonParams.topMargin += 1;

        // Position i gives the button its id, its click target and, when the activity is not
        // passed, its label i + 1.
        for (int i = 0; i < activityIds.size(); ++i) {
            Button button = new Button(this);
            button.setId(activityButtonIds[i]);
            button.setLayoutParams(buttonParams);
            button.setOnClickListener(new StepClickListener(this, i));
            // The pass state is looked up by the activity's full id string from the step.
            boolean isPassed = scoreService.getActivityResult(activityIds.get(i)).isPassed();

            if (isPassed) {
                Drawable[] layers = new Drawable[]{
                        getResources().getDrawable(R.drawable.activity_circle_black),
                        getResources().getDrawable(R.drawable.activity_tick_green)
                };
                LayerDrawable layerDrawable = new LayerDrawable(layers);
                // The tick layer is inset 12dp on every side, so it sits inside the black circle.
                layerDrawable.setLayerInset(1, Utils.dpToPixels(this, 12), Utils.dpToPixels(this, 12), Utils.dpToPixels(this, 12), Utils.dpToPixels(this, 12));
                button.setBackgroundDrawable(layerDrawable);
                //Accessibility Support
                button.setContentDescription("Passed");
            } else {
                Drawable drawable = getResources().getDrawable(R.drawable.activity_circle_black);
                button.setBackgroundDrawable(drawable);
                button.setGravity(Gravity.CENTER);
                button.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
                // For example, the third activity (i = 2) shows "3".
                button.setText(Integer.toString(i + 1));
                button.setTextColor(Color.WHITE);
                button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                //Accessibility Support
                button.setContentDescription("NotPassed");
            }
            activityChooser.addView(button);
            activityButtons.add(button);
            activityPassed.add(isPassed);
        }

        // The summary button is added after every activity button, so it is the last item in the
        // chooser.
        summaryButton = new Button(this);
        summaryButton.setId(R.id.summary);
        summaryButton.setLayoutParams(buttonParams);
        summaryButton.setPadding(5, 0, 5, 0);
        summaryButton.setGravity(Gravity.CENTER);
        summaryButton.setOnClickListener(new SummaryClickListener(this));
        updateSummaryButtonIcon();
        activityChooser.addView(summaryButton);

        // The enrollment push runs in the background before the initial activity is selected.
        AsyncTask.execute(new EnrollmentPushRunnable(this));
        // Selects the initial activity, which loads the first unpassed one.
        selectInitialActivity();
    }

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        courseUiAdapter = CourseUiProxy.getInstance();
        connectivityService = ServiceProvider.getConnectivityService();
        ServiceProvider.getAppStorage();
        mediaProxyEnabled = false;
        EFLogger.d(TAG, "ENABLE_MEDIAPROXY: "+mediaProxyEnabled);
        smallTablet = ("600".equals( getResources().getString( R.string.smallestWidthDpd ) ));     // only for tablet

        final long start = System.currentTimeMillis();
        progressPusher = ServiceProvider.getLoginService().getStudySession().getProgressPusher();
        // The four active items are read under the adapter's lock, so they all come from the same
        // selection.
        synchronized (courseUiAdapter) {
            level = courseUiAdapter.getActiveLevel();
            lesson = courseUiAdapter.getActiveLesson();
            step = courseUiAdapter.getActiveStep();
            unitId = courseUiAdapter.getActiveUnit().getRawId();
        }
        lessonId = lesson.getRawId();
       
        // These remote paths are the keys that onWindowFocusChanged uses to register for sync
        // progress.
        mediaPackagePath = lesson.getMediaPackageRemotePath();
        contentPackagePath = level.getContentPackageRemotePath();
        final long end = System.currentTimeMillis();
        EFLogger.d(TAG, "Time enable ui " + (end - start));

        // Registers this activity as the listener of the shared ASR session; onDestroy removes it
        // again.
        if (asrEnabled) {
        	// get the reference of the ASRSession
        	asrSession = ASRSession.getInstance(getApplicationContext());
        	asrSession.setListener(this);        	
        }
        
        
        audioPlayer = new SimpleAudioPlayer(this);

        // Before Jelly Bean the window is forced out of fullscreen.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        // The screen stays on for as long as this window is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (hasFocus && !focusHandled) {
            // window just got focus
            boolean methodsDownloaded = courseUiAdapter.isLevelContentAvailable(level);
            boolean mediaDownloaded = courseUiAdapter.isLessonMediaAvailable(lesson);
            boolean downloadOK = methodsDownloaded && mediaDownloaded;
            boolean allOk = downloadOK || connectivityService.isNetworkOkForDownloads();

            String errorText;

            if( allOk ) {
                statusText.setVisibility(View.VISIBLE);
                statusText.setText(languageService.get(Str.LAN_DOWNLOADING_LESSON));
            } else {
                if(connectivityService.isAppOnline()) {
                    errorText = languageService.get(Str.LAN_3G_CHECK);
                } else {
                    errorText = languageService.get(Str.LAN_POPUP_CONNECT_TO_INTERNET);
                }
                showAlert(errorText);
            }
            progressBar.setMax(100);
            // The content package alone is watched only when it is missing and the media is
            // present. Every other case watches the media package: for example, when both are
            // missing, the listener is keyed to mediaPackagePath.
            boolean shouldDownloadMethods = !methodsDownloaded && mediaDownloaded;
            if (shouldDownloadMethods) {
                EFLogger.d(TAG, "Only Downloading Lesson Content Zip File");
            }
            syncService.setSyncTaskProgressListener(new StepSyncListener(StepActivity.this, shouldDownloadMethods),
                    shouldDownloadMethods ? contentPackagePath : mediaPackagePath);
            focusHandled = true;
        }
    }

    /**
     * OFFLINE and NOT_ON_WIFI have their own messages; any other error shows the general error
     * text.
     */
    final void showSyncError(SyncService.SyncListener.Error error) {
        String errorText;
        if (error == SyncService.SyncListener.Error.OFFLINE) {
            errorText = languageService.get(Str.LAN_POPUP_CONNECT_TO_INTERNET);
        } else if (error == SyncService.SyncListener.Error.NOT_ON_WIFI) {
            errorText = languageService.get(Str.LAN_3G_CHECK);
        } else {
            errorText = languageService.get(Str.LAN_GENERAL_ERROR);
        }
        showAlert(errorText);
    }

    /**
     * Hides the progress views and puts the message in statusText. Because statusText stays
     * visible, gotoActivity will not load pages afterwards.
     */
    @UiThread void showAlert(String errorText) {
        progressBar.setVisibility(View.GONE);
        contentLoadingView.setVisibility(View.GONE);
        EFLogger.d(TAG, "showAlert,errorText="+errorText);
        statusText.setText(errorText);
    }

    @Override
    protected void onDestroy() {
        EFLogger.i(TAG, "onDestroy");
        destroyed = true;
        
        if (syncService != null) {
            syncService.setSyncTaskProgressListener(null, null);
        }

        if (webView != null) {
        	ViewGroup parent = (ViewGroup) webView.getParent();
        	parent.removeView(webView);
            webView.removeAllViews();
        	webView.clearHistory();        	
            webView.destroy();
        }
        
        if (secondaryMediaProxy != null) {
        	secondaryMediaProxy.onDispose();
        }

        if (mediaProxy != null) {
        	mediaProxy.onDispose();
        }
        
        super.onDestroy();
        audioPlayer.onDestroy();
        focusHandled = false;

        // Leave the ASR session before becoming other destroyed status
		asrSession.setListener(null);
         
        // Releases the drawables held by the view tree under the root layout.
        Utils.unBindDrawables(findViewById(R.id.activityMain));

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        if (webView != null) {
            webView.loadUrl("javascript:window.ET.NA.Activity.pauseMedia()");
            asrSession.stop();
        }
        super.onPause();
    }

    /**
     * An unpassed target resets the indicator background to level 0. A passed one defers to
     * updateActivityIndicatorIcon, which depends on the overall step state.
     */
    private void moveActivityIndicator(View view, boolean passed) {
    	if (passed) {
    		updateActivityIndicatorIcon();
    	}
    	else {
    		final int notpassLevel = 0;
    		activityIndicator.getBackground().setLevel(notpassLevel);
    	}
        float currentx = view.getX();
        int currenth = view.getHeight();
        int currentw = view.getWidth();
        // A view that is not laid out yet reports height 0, so its layout parameter sizes are used
        // instead.
        if (currenth == 0) {
        	currenth = view.getLayoutParams().height;
        	currentw = view.getLayoutParams().width;
        }
        // Centres the 10dp indicator under the view. For example, x = 100, width = 40 and 10dp =
        // 20px give 100 + 20 - 10 = 110.
        float newOffsetX = currentx + (currentw/2) - (Utils.dpToPixels(getApplicationContext(), 10)/2) ;
        // The animation runs from the previous offset for 200ms, and fillAfter keeps the indicator
        // at the new position.
        Animation animation = new TranslateAnimation(indicatorOffsetX, newOffsetX, 0, 0);
        animation . setInterpolator( new AccelerateDecelerateInterpolator()) ;
        animation.setDuration(200);
        animation.setFillAfter(true);
        indicatorOffsetX = newOffsetX;
        activityIndicator.startAnimation(animation);
       
        // Accessibility for TalkBack: content description of the selected view in the activity chooser
        activityIndicator.setContentDescription(getResources().getResourceName(view.getId()));
    }
    
    /**
     * Sets level 1 only for PASS and PERFECT; for any other state the current level is left
     * unchanged.
     */
    public void updateActivityIndicatorIcon() {
    	StepSummaryFragment.StepState state = computeStepState();
    	switch(state) {
    	case PERFECT:
    	case PASS:
    		activityIndicator.getBackground().setLevel(1);
			break;
		default:
			break;
    	}
    }
    
    /**
     * Picks the first unpassed activity, or 0 when all are passed. For example, [true, false,
     * true] selects 1. With no activities, nothing is selected. The WebView is then loaded by
     * changing the hash.
     */
    private void selectInitialActivity() {
        int i = 0;
        int n = activityPassed.size();
        for (; i < n; ++i) {
            if (!activityPassed.get(i)) {
                break;
            }
        }
        if (i >= n) {
            i = 0;
        }
        EFLogger.i(TAG, "initIndicatorView,index="+i);
        if (i >= activityButtons.size()) {
            i = 0;
        }
        if (i < activityButtons.size()) {
            gotoActivity(i, true);
        }
    }
    
    /**
     * The summary icon is green for PASS or PERFECT and white otherwise, drawn over the black
     * circle.
     */
    final void updateSummaryButtonIcon() {
        Drawable icon;
        switch (computeStepState()) {
            case PERFECT:
            case PASS:
                icon = getResources().getDrawable(R.drawable.activity_summary_icon_green);
                break;
            case ALMOST:
            case TRY_AGAIN:
            default:
                icon = getResources().getDrawable(R.drawable.activity_summary_icon_white);
        }
        Drawable[] layers = new Drawable[]{
                getResources().getDrawable(R.drawable.activity_circle_black),
                icon
        };
        LayerDrawable layerDrawable = new LayerDrawable(layers);
        // The icon is inset 14dp horizontally and 13dp vertically inside the circle.
        layerDrawable.setLayerInset(1, Utils.dpToPixels(this, 14), Utils.dpToPixels(this, 13), Utils.dpToPixels(this, 14), Utils.dpToPixels(this, 13));
        summaryButton.setBackgroundDrawable(layerDrawable);
    }

    @UiThread
    void gotoSummaryView() {
        // stop the active ASR session.
        asrSession.stop();
        // reset the URL to default page
        webView.loadUrl("javascript:window.location.hash = '' ;");
        EFLogger.d(TAG, "javascript:window.location.hash = '' ;  when gotoSummaryView");
        if (EfektaApplication.isDebug()) {
            debugLayout.setVisibility(View.GONE);
        }

        // Setting -1 makes page events ignored and makes moveToNextActivity start again at
        // activity 0.
        currentActivityIndex = -1;
        int stepNumber = 1;
        for (StepItem step : lesson.getSteps()) {
            if (step.equals(this.step)) {
                break;
            }
            ++stepNumber;
        }

        final boolean lastStep = stepNumber == lesson.getSteps().size();
        StepSelectClickListener stepSelectListener = new StepSelectClickListener(StepActivity.this, stepNumber);
        CloseClickListener closeListener = new CloseClickListener(StepActivity.this);
        ContinueClickListener continueListener = new ContinueClickListener(StepActivity.this);

        commonSourceToggle.setVisibility(View.GONE);
        activityContainer.setVisibility(View.INVISIBLE);
        summaryFragment.setUserVisibleHint(true);
        summaryFragment.configSummaryView(activityPassed, continueListener, stepSelectListener, closeListener, lastStep);
        bottomBarFragment.showButtons(EnumSet.noneOf(ActivityBottomBarFragment.ActionButtonType.class),
                EnumSet.noneOf(ActivityBottomBarFragment.ActionButtonType.class));
        // The indicator is moved with passed set to true, so its icon follows the step state
        // rather than a single activity.
        moveActivityIndicator(summaryButton, true);
    }


    private void showNoResultText() {
        resultText.setText("No result submitted");
    }

    public void handleAudioEvent(String url) {
        final String prefix = "etaudio://";
        url = url.replaceFirst(prefix, "");
        final String playPrefix = "play:";
        if (url.startsWith(playPrefix)) {
            String file = url.replaceFirst(playPrefix, "");
            audioPlayer.setAudioSrc(LocalPathResolver.getOfflinePackageDir() + "/res/" + file);
            audioPlayer.play();
        } else {
            final String stopPrefix = "stop";
            if (url.startsWith(stopPrefix)) {
                audioPlayer.stop();
            } else {
                final String pausePrefix = "pause";
                if (url.startsWith(pausePrefix)) {
                    audioPlayer.pause();
                } else {
                    final String resumePrefix = "resume";
                    if (url.startsWith(resumePrefix)) {
                        audioPlayer.play();
                    }

                }
            }
        }
    }

    @UiThread
    protected void handleActivityReadyEvent() {
    	// issues the command in order to automatically start the MEDIA contents.
        webView.loadUrl("javascript:window.ET.NA.Activity.playMedia();");
        EFLogger.d(TAG, "handleActivityReadyEvent");
        loadingOverlay.animate().alpha(0f).setStartDelay(200).setDuration(300).
                setListener(new StepActivityAnimationEndListener(this));
    }

    /**
     * The container is made visible before the fragment shows itself; onDidHide hides it again
     * when the fragment reports that it is hidden.
     */
    final void showCommonSource() {
        commonSourceView.setVisibility(View.VISIBLE);
        instructionsFragment.show();
    }

    public void hideCommonSource() {
        instructionsFragment.hide();
    }

    @Touch
    final void onCommonSourceTouch(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (commonSourceView.getVisibility() == View.VISIBLE) {
                hideCommonSource();
            } else {
                showCommonSource();
            }
        }
    }

    @UiThread
    void gotoActivity(int index, boolean previouslySelected) {
        EFLogger.d(TAG, "Go to Activity: " + index);
        if (index < activityButtons.size()) {
        	moveActivityIndicator(activityButtons.get(index), false);
        }

        activityContainer.setVisibility(View.VISIBLE);

        summaryFragment.setUserVisibleHint(false);

        if (currentActivityIndex == index) {
            EFLogger.d(TAG, "Skip loading the activity hash");
        } else {
            currentActivityIndex = index;
            if (statusText.getVisibility() != View.VISIBLE) {
                showNoResultText();

                //Queries for loading the activity page
                final String hashParams = String.format("activity/%s/%s?c=culturecode=%s",
                        lessonId, extractActivityId(activityIds.get(index)), cultureCode);
                final String hashJScript = String.format("javascript:window.location.hash = '%s';", hashParams);
                final String fullUrl = String.format(INDEX_URL + "#" + hashParams);

                // make sure that all the common sources are hided.
                hideCommonSource();
                // The bottom bar stays empty until the new page sends its button masks.
                bottomBarFragment.showButtons(EnumSet.noneOf(ActivityBottomBarFragment.ActionButtonType.class),
                        EnumSet.noneOf(ActivityBottomBarFragment.ActionButtonType.class));
                // The overlay covers the page until handleActivityReadyEvent fades it out.
                loadingOverlay.setVisibility(View.VISIBLE);

                commonSourceToggle.setVisibility(View.GONE);

                if (previouslySelected) {
                    webView.loadUrl(hashJScript);
                } else {
                    webView.loadUrl(fullUrl);
                }
                if (EfektaApplication.isDebug()) {
                	debugLayout.setVisibility(View.VISIBLE);
                }
                EFLogger.d(TAG, "Load " +hashJScript+" to load a new activity");
            }
        }
    }
    
    /**
     * Switches from the summary to the activity at once, without the posted gotoActivity, because
     * the caller reads currentActivityIndex right away. The caller loads the page itself.
     */
    void loadActivityAtIndex(int index) {
        // The index is not range-checked, so activityButtons.get throws for an index outside the
        // list.
        currentActivityIndex = index;
        activityContainer.setVisibility(View.VISIBLE);
        summaryFragment.setUserVisibleHint(false);
        moveActivityIndicator(activityButtons.get(index), false);
    }

    /**
     * Returns the text after the first "!", e.g. "activity!42" gives "42", or the whole path when
     * there is none. It also stores the id on the ASR session.
     */
    final String extractActivityId(String path) {
        String id = path.substring(path.indexOf("!") + 1);

        EFLogger.d(TAG, "current activity raw id:"+ id );
        asrSession.currentAcitvityId = id ;
        return id;
    }
    
    /**
     * The view argument is not used, so onBackPressed passes null. The activity closes with a
     * custom exit animation.
     */
    public void onClose(View v) {
        asrSession.stop();
    	webView.loadUrl("javascript:window.location.hash = '' ;");
        EFLogger.d(TAG,"Load javascript:window.ET.NA.Activity.pauseMedia()");
        EFLogger.d(TAG,"Load javascript:window.location.hash = '' ; inside StepActivity onClose() to release the memory");
        finish();
        overridePendingTransition(R.anim.hold, R.anim.hide_step_animation);
    }

    @Override
    public void submitActivityScore(String urlEncodedScore) {
        final String jsonScore = new String(Base64.decode(urlEncodedScore, Base64.DEFAULT));
        EFLogger.d(TAG, "submitActivityScore: " + jsonScore);
        final ActivityScoreFromWebTemplate score = new Gson().fromJson(jsonScore, ActivityScoreFromWebTemplate.class);
        final String contentVersion = level.getContentVersion();
        final ActivityProgress progress = LocalActivityProgressCreator.createLocalProgress(
                String.format("activity!%d", score.getId()), (int) score.getScore(),
                (int) score.getMinsSpent(), score.getContent(), contentVersion);
        commitProgress(progress);
    }

    /**
     * Commits locally first, then queues the progress and starts an asynchronous push, and finally
     * updates the UI on the UI thread.
     */
    void commitProgress(ActivityProgress progress) {
        scoreService.commit(unitId, progress);
        progressPusher.addToPushQueue(progress);
        progressPusher.pushNowAsync();
        runOnUiThread(new ActivityPassedRunnable(this, progress));
    }
    
    /**
     * Passing needs ceil(60% of the activities). With 5 activities the threshold is 3: 2 passed
     * gives ALMOST, 1 or 0 gives TRY_AGAIN, 3 or 4 gives PASS and 5 gives PERFECT. A step with no
     * activities counts as PERFECT.
     */
    private StepSummaryFragment.StepState computeStepState() {
        int activitiesCount = activityPassed.size();
        int passedCount = 0;
        for (boolean passed : activityPassed) {
            passedCount = passed ? passedCount + 1 : passedCount;
        }
        float passPercent = 60f;
        int numPassThreshold = (int) Math.ceil(activitiesCount * passPercent / 100f);
        if (passedCount < numPassThreshold) {
            // NOT_PASSED
            int remainingNumber = numPassThreshold - passedCount;
            if (remainingNumber == 1) {
                return StepSummaryFragment.StepState.ALMOST;
            } else {
                return StepSummaryFragment.StepState.TRY_AGAIN;
            }
        } else {
            if (passedCount == activitiesCount) {
                return StepSummaryFragment.StepState.PERFECT;
            }
            return StepSummaryFragment.StepState.PASS;
        }
    }

    @Override
    public void moveOnActivity() {
        EFLogger.d(TAG, "moveOnActivity: ");
        moveToNextActivity();
    }

    @Override
    public void skipActivity() {
        EFLogger.d(TAG, "moveOnActivity: ");
        moveToNextActivity();
    }

    /**
     * Leaving the last activity opens the summary. For example, with 3 activities, index 2 leads
     * to 3, which equals the size, so the summary is shown.
     */
    private void moveToNextActivity() {
        int nextActivityIndex = currentActivityIndex + 1;
        if (nextActivityIndex == activityIds.size()) {
            gotoSummaryView();
        } else {
            gotoActivity(nextActivityIndex, true);
        }
    }

    @Override
    public void OnBottomBarButtonClick(ActivityBottomBarFragment.ActionButtonType buttonType) {
        if (buttonType == ActivityBottomBarFragment.ActionButtonType.NEXT_ACTIVITY) {
            moveToNextActivity();
        }
        webView.loadUrl(String.format("javascript:window.ET.NA.BOTTOMBAR.clicked(%d)", 1 << buttonType.ordinal()));
    }

    /**
     * Pairs without exactly one "=" are dropped, so "a=b=c" and "flag" are skipped. A duplicate
     * key keeps its last value, and values are URL-decoded. An empty query yields an empty map.
     */
    static HashMap<String, String> parseQueryParams(String query) {
        String[] pairs = query.split("&");
        if (pairs == null) {
            return null;
        }
        HashMap<String, String> queryParams = new HashMap<String, String>(pairs.length);
        for (String pair : pairs) {
            String[] keyValue = pair.split("=");
            if (keyValue.length == 2) {
                queryParams.put(keyValue[0], URLDecoder.decode(keyValue[1]));
            }
        }
        return queryParams;
    }

    /**
     * Event handling method called in order to set score input from User.
     */
    public void setScoreDebugClicked(View v) {
        // The score input handling runs off the UI thread.
        AsyncTask.execute(new ScoreInputRunnable(this));
    }

    /**
     * Debug event handling method called to pass all activities.
     */
    public void passAllDebugClicked(View v) {
        AsyncTask.execute(new AllActivitiesScoreRunnable(this));
    }

    @Override
    public void onBackPressed() {
        onClose(null);
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                EFLogger.d("audioFocus", "resume playback");
                break;

            case AudioManager.AUDIOFOCUS_LOSS:
                EFLogger.d("audioFocus",
                        "Lost focus for an unbounded amount of time: stop playback and release media player");
                break;

            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                EFLogger.d("audioFocus", "Lost focus for a short time, but we have to stop");
                break;

            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                EFLogger.d("audioFocus", "Lost focus for a short time, but it's ok to keep playing");
                break;
        }
    }

    @UiThread
    public void handleASREvent(int event, Object data)
    {
        if (asrSession != null)  asrSession.handleASREventR(event, data) ;
    }

	@Override
	public void onDidHide() {
		commonSourceView.setVisibility(View.GONE);
		commonSourceToggle.setSelected(false);
	}

	@Override
    public void onDragged() {
    }

    @Override
    public void onDragEnded() {
        // Redraws the WebView once dragging of the instructions ends.
        webView.invalidate();
    }

    @Override
	public void onDidShow() {
        // Redraws the WebView under the shown instructions and marks the toggle as selected.
        webView.invalidate();
        commonSourceToggle.setSelected(true);
	}
	
	public void showToggleCommonSourceOnSmallTablets() {
		// Only small tablets get the toggle; on other devices its visibility is left unchanged.
		if (smallTablet) {
			commonSourceToggle.setVisibility(View.VISIBLE);
		}
	}

    @Override
    protected void onStart() {
        super.onStart();
        // The analytics start here is paired with the stop in onStop.
        EasyTracker.getInstance().activityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EasyTracker.getInstance().activityStop(this);
    }

}
