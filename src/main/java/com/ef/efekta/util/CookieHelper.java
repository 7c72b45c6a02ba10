/*
 * Reads and rewrites the cookie list held by the EF web service, which every public method fetches
 * through getCookies. The methods log entries, move cookies to another domain, align the lng
 * cookie with the selected language, look up a value by name, or copy every cookie into the
 * WebView's CookieManager. BasicClientCookie entries are changed in place and then passed back
 * through addCookie, so the web service's store sees the change.
 */
package com.ef.efekta.util;

import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.ef.efekta.EfektaApplication;
import com.ef.efekta.services.ServiceProvider;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.cookie.Cookie;
import org.apache.http.impl.cookie.BasicClientCookie;

@SuppressWarnings("deprecation")
public class CookieHelper {
	public static final String TAG = CookieHelper.class.getSimpleName();

	/**
	 * Returns the web service's list, or a new empty list when it has none, so callers can iterate
	 * without a null check.
	 */
	private static List<Cookie> getCookies() {
		List<Cookie> cookies = ServiceProvider.getEfWebService().getCookieStore();
		if (cookies == null)
			cookies = new ArrayList<Cookie>();
		return cookies;
	}

	public static void dumpCookies(String msg) {
		if (!TextUtils.isEmpty(msg))
			EFLogger.d(TAG, "====================" + msg + "====================");
		List<Cookie> cookies = getCookies();
		for (Cookie cookie : cookies) {
			EFLogger.d(TAG, cookie.toString());
		}
		if (!TextUtils.isEmpty(msg))
			EFLogger.d(TAG, "====================" + msg + "====================");
	}

	public static void dumpCookiesByName(String name) {
		if (name != null) {
			List<Cookie> cookies = getCookies();
			for (Cookie cookie : cookies) {
				if (name.equals(cookie.getName()))
					EFLogger.d(TAG, cookie.toString());
			}
		}
	}

	public static void dumpCookieByDomain(String domain) {
		if (domain != null) {
			List<Cookie> cookies = getCookies();
			for (Cookie cookie : cookies) {
				if (domain.equals(cookie.getDomain()))
					EFLogger.d(TAG, cookie.toString());
			}
		}
	}

	/**
	 * Only BasicClientCookie entries can be moved because the Cookie interface has no domain
	 * setter. A null fromDomain matches nothing, since cookies with a null domain are skipped
	 * before equals is called.
	 */
	public static void copyCookiesByDomain(String fromDomain, String toDomain) {
		List<Cookie> cookies = getCookies();
		for (Cookie cookie : cookies) {
			if (cookie instanceof BasicClientCookie) {
				if (cookie.getDomain() != null
						&& cookie.getDomain().equals(fromDomain)) {
					BasicClientCookie clientCookie = (BasicClientCookie) cookie;
					clientCookie.setDomain(toDomain);
					ServiceProvider.getEfWebService().addCookie(clientCookie);
				}
			}
		}
	}

	/**
	 * Every cookie named lng gets the selected language's culture code, but it is re-added only
	 * when its value is null or differs from that code.
	 */
	public static void useCurrentLanguage() {
		List<Cookie> cookies = getCookies();
		for (Cookie cookie : cookies) {
			if ("lng".equals(cookie.getName())) {
				if (cookie instanceof BasicClientCookie) {
					BasicClientCookie clientCookie = (BasicClientCookie) cookie;
					String cookieCultureCode = clientCookie.getValue();
					String cultureCode = ServiceProvider.getLanguageService()
							.getSelectedLanguage().getCultureCode();
					EFLogger.d(TAG, "cookieCultureCode: " + cookieCultureCode
							+ " | cultureCode: " + cultureCode);
					if (cookieCultureCode == null
							|| !cookieCultureCode.equals(cultureCode)) {
						clientCookie.setValue(cultureCode);
						ServiceProvider.getEfWebService().addCookie(clientCookie);
					}
				}
			}
		}
	}

	/**
	 * Returns the value of the first cookie whose name matches, or an empty string when no cookie
	 * matches or the list is empty.
	 */
	public static String getCookiesWithKey(String cookieKey) {
		String value = "";

		List<Cookie> cookies = getCookies();

		for (Cookie cookie : cookies) {
			if (cookie.getName().equals(cookieKey)) {
				value = cookie.getValue();
				break;
			}
		}
		return value;
	}

	/**
	 * Copies all cookies created in org.apache.http.client.HttpClient to
	 * WebView. It removes all present cookies from WebView before copying to
	 * have a "fresh" session
	 */
	public static void syncHttpClientCookiesToWebView() {
		List<Cookie> cookies = getCookies();

		CookieManager cookieManager = CookieManager.getInstance();
		// Clearing first leaves the WebView with only the client's cookies. Only name, value and
		// domain are carried over, so path, expiry and secure flags are dropped, and sync then
		// flushes the CookieManager.
		cookieManager.removeAllCookie();
		String cookieValue;
		for (Cookie cookie : cookies) {
			cookieValue = cookie.getName() + "=" + cookie.getValue()
					+ "; domain=" + cookie.getDomain();
			cookieManager.setCookie(cookie.getDomain(), cookieValue);
		}

		CookieSyncManager.createInstance(EfektaApplication.getContext()).sync();
	}
}
