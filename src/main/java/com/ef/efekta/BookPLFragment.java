/*
 * Hosts a WebView that loads the URL from RemotePathResolver.getBookPLUrl. setupViews sets the
 * localized title, and reloadView creates, configures and adds a new WebView to webContainer. It
 * then loads a URL whose query carries values from the web service's cookie store plus the
 * selected language code. dismissView detaches and destroys the WebView. reloadView needs the view
 * to exist already, since it uses webContainer, and it fills the cookies field that getCookieValue
 * reads.
 */
package com.ef.efekta;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ef.efekta.englishtown.R;
import com.ef.efekta.services.LanguageService;
import com.ef.efekta.services.ServiceProvider;
import com.ef.efekta.services.Str;
import com.ef.efekta.util.EFLogger;
import com.ef.efekta.util.RemotePathResolver;
import com.googlecode.androidannotations.annotations.AfterViews;
import com.googlecode.androidannotations.annotations.EFragment;
import com.googlecode.androidannotations.annotations.ViewById;

import java.util.List;

import org.apache.http.cookie.Cookie;

@EFragment(R.layout.book_pl)
public class BookPLFragment extends Fragment {


    private static final String TAG = BookPLFragment.class.getName();
    private LanguageService languageService;
    private WebView webView;

    @ViewById RelativeLayout webContainer;
    @ViewById TextView titleText;
    private List<Cookie> cookies;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        languageService = ServiceProvider.getLanguageService();
    }

    @AfterViews
    final void setupViews() {
        titleText.setText(languageService.get(Str.LAN_BOOKLESSON));
    }

    /**
     * Scans the list and returns the value of the first cookie with this exact, case-sensitive
     * name, or an empty string when none matches, so a missing cookie becomes an empty parameter
     * such as et_sid= in the URL.
     */
    private String getCookieValue(final String cookieName) {
        for (Cookie c : cookies) {
            if (c.getName().equals(cookieName)) {
                return c.getValue();
            }
        }
        return "";
    }


    /**
     * Each call creates and adds a new WebView; the field then refers only to the newest one,
     * which is the one dismissView removes.
     */
    public void reloadView() {
        // Create the WebView
        webView = new WebView(getActivity());
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.BELOW, R.id.relativeLayout);
        webView.setLayoutParams(lp);
        webContainer.addView(webView);
        webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        // Create the ChromeClient
        webView.setWebChromeClient(new BookWebChromeClient(this));
        webView.setWebViewClient(new BookWebViewClient(this));

        webView.getSettings().setJavaScriptEnabled(true);
        //USER AGENT
        webView.getSettings().setUserAgentString("Mozilla/5.0 (iPad; CPU OS 6_0 like Mac OS X) AppleWebKit/536.26 (KHTML, like Gecko) Version/6.0 Mobile/10A5376e Safari/8536.25");
        // These two file-URL setters exist only from API 16, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
            webView.getSettings().setAllowFileAccessFromFileURLs(false);
        }

        webView.getSettings().setBuiltInZoomControls(false);
        webView.getSettings().setSupportZoom(false);
        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        // With no HTTP cache and no app cache, each load fetches the page from the network.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setAppCacheEnabled(false);


        cookies = ServiceProvider.getEfWebService().getCookieStore();
        String baseUrl = RemotePathResolver.getBookPLUrl();
        String url = baseUrl;

        // Five cookie values and the selected language's et code fill the placeholders in order,
        // then a constant deviceid follows. For example, with CMus a, no et_sid cookie and EFID b,
        // the query begins CMus=a&et_sid=&EFID=b.
        url += String.format("CMus=%s&et_sid=%s&EFID=%s&ctr=%s&lng=%s&et_ds=%s&deviceid=200",
                getCookieValue("CMus"), getCookieValue("et_sid"),
                getCookieValue("EFID"), getCookieValue("ctr"),
                languageService.getSelectedLanguage().getEtCode(),
                getCookieValue("et_ds"));

        webView.loadUrl(url);
        // Session cookie values stay out of the log
        EFLogger.d(TAG, "PL Book URL " + baseUrl);

    }

    /**
     * Safe to call repeatedly. After destroy the reference is dropped, so a second call without a
     * reload does nothing.
     */
    public void dismissView() {
        if (webView != null) {
            // The view is detached from its parent before it is destroyed, and the field is
            // cleared so a later reloadView starts with a fresh WebView.
            ViewGroup mWebViewContainer = (ViewGroup) webView.getParent();
            mWebViewContainer.removeView(webView);
            webView.removeAllViews();
            webView.clearHistory();
            webView.destroy();
            webView = null;
        }
    }
}
