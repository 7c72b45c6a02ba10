/*
 * Intercepts page navigation in the WebView: URLs shaped scheme:##sendToApp##value are treated as
 * messages for the activity and never loaded, while any other URL loads normally.
 */
package com.ef.efekta;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ef.efekta.util.EFLogger;

final class GLPLWebViewClient extends WebViewClient 
{
	private GLPLActivity activity;
	
	GLPLWebViewClient(GLPLActivity activity) 
	{
		this.activity = activity;
	}
	
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url)
	{
	
		String scheme  = "";
		boolean isHTTP = true;
		
		// messages from the page arrive as <scheme>:##sendToApp##<value>
		String[] arrURL = url.split(":##sendToApp##");

		// A URL ending in the separator, such as statuscode:##sendToApp##, splits to one element
		// because split drops trailing empty strings, so it loads as an ordinary URL.
		if(arrURL.length > 1 )
		{
			isHTTP = false;
			scheme = arrURL[0];
			String value = arrURL[1];

			EFLogger.d(GLPLActivity.TAG,"Scheme: " + scheme + " Url: " + url);

			if(0 == scheme.compareToIgnoreCase("status"))
			{

			}

			if(0 == scheme.compareToIgnoreCase("topic"))
			{

			}

			if(0 == scheme.compareToIgnoreCase("flipmessage"))
			{

			}

			if(0 == scheme.compareToIgnoreCase("launchadobe"))
			{
				activity.processMessage(value);
			}

			// For statuscode the whole URL, not just the value, goes to processMessage, e.g.
			// statuscode:##sendToApp##classready; values are matched ignoring case.
			if(0 == scheme.compareToIgnoreCase("statuscode"))
			{

				if(0 == value.compareToIgnoreCase("classready"))
					activity.processMessage(url);
				if(0 == value.compareToIgnoreCase("classcancled"))
					activity.processMessage(url);
				if(0 == value.compareToIgnoreCase("bookpl"))
					activity.processMessage(url);
				if(0 == value.compareToIgnoreCase("showplbookings"))
					activity.processMessage(url);
			}

		}


		return !isHTTP;

	}
}
