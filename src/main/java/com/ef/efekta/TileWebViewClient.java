package com.ef.efekta;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ef.efekta.util.EFLogger;

/**
 * Handles the messages the tile page sends by navigating to specially formatted URLs.
 */
final class TileWebViewClient extends WebViewClient 
{
	private DashboardGLPLTile tile;
	
	TileWebViewClient(DashboardGLPLTile tile) 
	{
		this.tile = tile;
	}
	
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url)
	{
		// messages from the page arrive as <scheme>:##sendToApp##<value>
		String[] arrURL = url.split(":##sendToApp##");

		// A URL without the marker splits into one part and is loaded as ordinary navigation.
		if(arrURL.length < 2)
			return false;

		// For "topic:##sendToApp##Verbs" the scheme is "topic" and the value is "Verbs". Text
		// after a second marker is dropped.
		String scheme = arrURL[0];
		String value = arrURL[1];

		EFLogger.d(DashboardGLPLTile.TAG,"Scheme: " + scheme + " Url: " + url);

		// Scheme checks ignore case and do not exclude one another. A message with an unknown
		// scheme is still consumed.
		if(0 == scheme.compareToIgnoreCase("status"))
			tile.statusTextView.setText(value);

		if(0 == scheme.compareToIgnoreCase("topic"))
			tile.topicTextView.setText(value);

		if(0 == scheme.compareToIgnoreCase("flipmessage"))
			tile.warningTextView.setText(value);

		if(0 == scheme.compareToIgnoreCase("launchadobe"))
			tile.launchAdobeClass(value);

		// Values under statuscode also ignore case. An unknown value changes no flag.
		if(0 == scheme.compareToIgnoreCase("statuscode"))
		{
			if(0 == value.compareToIgnoreCase("classready"))
				tile.flipLocked = true;
			if(0 == value.compareToIgnoreCase("classcancled"))
			{
				tile.flipLocked = false;
				tile.enterClassPending = false;
				tile.flipBack();
			}
			// Either request makes the next tap on the tile open the booking view.
			if(0 == value.compareToIgnoreCase("bookpl"))
				tile.bookPLRequested = true;
			if(0 == value.compareToIgnoreCase("showplbookings"))
				tile.bookGLRequested = true;
		}

		// Returning true stops the web view from loading this message URL.
		return true;
	}

	@Override
	public void onPageFinished(WebView view, String url)
	{
		super.onPageFinished(view, url);
		// reloadTile shows the loading view; offline it stays up with the offline text.
		if(!tile.isOffline)
			tile.onlineLessonLoadingView.setVisibility(View.GONE);
	}
}
