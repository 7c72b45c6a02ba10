/*
 * Displays the group-lesson web page in a WebView and carries over the login session by copying
 * the web service's cookies into the WebView cookie store before the first load. setupWebView runs
 * once views are bound, sets up scripting, caching and zoom, then loads the page built from the
 * remote base URL. loadGroupLesson reloads that page, and joinGroupLesson invokes a script
 * function in it; both ignore the view passed in. Messages from the page reach processMessage,
 * which toasts and logs them.
 */
package com.ef.efekta;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ef.efekta.englishtown.R;
import com.ef.efekta.services.ServiceProvider;
import com.ef.efekta.util.EFLogger;
import com.ef.efekta.util.RemotePathResolver;
import com.ef.efekta.util.ToastUtil;
import com.googlecode.androidannotations.annotations.AfterViews;
import com.googlecode.androidannotations.annotations.EActivity;
import com.googlecode.androidannotations.annotations.NoTitle;
import com.googlecode.androidannotations.annotations.ViewById;

import java.util.List;

import org.apache.http.cookie.Cookie;

@EActivity(R.layout.activity_glpl)
@NoTitle
public class GLPLActivity extends Activity {
	@SuppressLint("SetJavaScriptEnabled")
	static final String TAG = GLPLActivity.class.getName();

    /**
     * GLPLActivity_ binds this before it calls setupWebView, which uses it at once.
     */
    @ViewById
	 WebView webView;

	// Shows and logs a message passed from the web page.
	private void showJavascriptMessage(String message) {
		ToastUtil.showToast(message, 1000);
		EFLogger.d(TAG, "javascript calling native: " + message);
	}

	// Called by GLPLWebViewClient with the messages the page sends.
	void processMessage(String message) {
		showJavascriptMessage(message);
	}

	@SuppressLint("NewApi")
	@AfterViews
    final void setupWebView() {
		
		List<Cookie> cookies = ServiceProvider.getEfWebService()
                .getCookieStore();
		
	    if (cookies != null)
	    {
	        for (Cookie cookie : cookies)
	        {
	            // Builds a value of the form name=value; domain=<cookie domain>, keyed by that
	            // domain; the cookie's path and expiry are not carried over.
	            String cookieString = cookie.getName()+"="+cookie.getValue()+"; domain=" + cookie.getDomain();
	            CookieManager.getInstance().setCookie(cookie.getDomain(), cookieString);
	        }	        
	    }
	    
	    // Flushes the copied cookies before loadUrl so the first request already carries the
	    // session.
	    CookieSyncManager.createInstance(webView.getContext()).sync();
	    
        webView.setWebChromeClient(new GLPLWebChromeClient());

        // The name is fully qualified so that the package-level GLPLWebViewClient, which receives
        // this activity, is used instead of the empty private inner class of the same name.
        webView.setWebViewClient(new com.ef.efekta.GLPLWebViewClient(this));

        webView.getSettings().setJavaScriptEnabled(true);
        // The file-URL access setters exist only from API 16, hence the version check; older
        // devices keep their defaults.
        if(android.os.Build.VERSION.SDK_INT >=android.os.Build.VERSION_CODES.JELLY_BEAN) {
            webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
            webView.getSettings().setAllowFileAccessFromFileURLs(false);	
        }
        
        webView.getSettings().setBuiltInZoomControls(false);
        webView.getSettings().setSupportZoom(false);

        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        // Together with the disabled app cache, this makes every load fetch from the network.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        webView.getSettings().setAppCacheEnabled(false);
		
        String url = RemotePathResolver.getBaseUrl() + "/school/evc/lite/gl";
		webView.loadUrl(url);
		
		EFLogger.d(TAG, "loadURL: " + url);

    }

    private class GLPLWebViewClient extends WebViewClient {

    }

    private class GLPLWebChromeClient extends WebChromeClient{

        public void onProgressChanged(WebView view, int progress){
        }

		@Override
		public void onReachedMaxAppCacheSize(long requiredStorage, long quota,
				WebStorage.QuotaUpdater quotaUpdater) {
			
			super.onReachedMaxAppCacheSize(requiredStorage, quota, quotaUpdater);
			showJavascriptMessage("Send GroupLesson: Failure getting Url");
		}
        
    }

	@Override
	protected void onResume() {
		
		super.onResume();

	}
	
	public void loadGroupLesson(View view)
	{
		String url = RemotePathResolver.getBaseUrl() + "/school/evc/lite/gl";
		webView.loadUrl(url);

		
		EFLogger.d(TAG, "load: " + url); 
		
	}
	
	public void joinGroupLesson(View view)
	{
		// A javascript: URL runs the script in the page already loaded instead of navigating, so
		// it only works once the group-lesson page that defines mobileEventHandler has loaded.
		String js = "javascript:mobileEventHandler();";
		webView.loadUrl(js);
		
		EFLogger.d(TAG, "load: " + js);
	}	
}
