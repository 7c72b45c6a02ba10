/*
 * Shows a blocking forced-update screen. onCreate builds a view intent for the new-app URL held in
 * stored settings and records whether any installed activity can open it. setupViews fills the
 * logo and the localized message, and the click handler starts the intent only when a handler was
 * found. The back key sends the whole task to the background instead of closing the screen, so the
 * user cannot get past it.
 */
package com.ef.efekta;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ef.efekta.englishtown.R;
import com.ef.efekta.services.LanguageService;
import com.ef.efekta.services.ServiceProvider;
import com.ef.efekta.services.Str;
import com.googlecode.androidannotations.annotations.AfterViews;
import com.googlecode.androidannotations.annotations.Click;
import com.googlecode.androidannotations.annotations.EActivity;
import com.googlecode.androidannotations.annotations.NoTitle;
import com.googlecode.androidannotations.annotations.ViewById;

import java.util.List;

@NoTitle
@EActivity(R.layout.activity_appmustupdate)
public class AppMustUpdateActivity extends Activity {

    @ViewById
    TextView messageText;

    @ViewById
    ImageView logoImage;

    private LanguageService languageService;

    private AppStorage appStorage;

    /**
     * Built once in onCreate and reused on each click, so a later settings change does not reach
     * it until the activity is recreated.
     */
    private Intent updateIntent;

    private boolean hasUpdateHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        languageService = ServiceProvider.getLanguageService();
        appStorage = ServiceProvider.getAppStorage();

        this.updateIntent = new Intent(Intent.ACTION_VIEW);
        updateIntent.setData(Uri.parse(appStorage.getSettings().getNewAppURL()));

        // Verify that the intent will resolve to an activity
        List<ResolveInfo> resolveInfo = getPackageManager().queryIntentActivities(updateIntent, PackageManager.MATCH_DEFAULT_ONLY);
        // With zero matches the flag stays false and the update button does nothing; startActivity
        // would throw ActivityNotFoundException for an intent nothing can resolve.
        if (resolveInfo.size() > 0) {
            hasUpdateHandler = true;
        }
    }

    @AfterViews
    final void setupViews() {
        if ("flagship".equalsIgnoreCase("flagship")) {
            logoImage.setImageResource(com.ef.efekta.englishtown.R.drawable.logo_englishtown_pure);
            logoImage.setVisibility(View.VISIBLE);
        } else {
            logoImage.setVisibility(View.INVISIBLE);
        }

        messageText.setText(languageService.get(Str.LAN_FORCED_UPDATE));
    }

    @Click
    final void onUpdateClicked() {
        if (hasUpdateHandler) {
            startActivity(updateIntent);
        }
    }

    /**
     * Back does not finish the activity; moveTaskToBack(true) moves the whole task behind other
     * apps, so returning to the app shows this screen again.
     */
    @Override
    public void onBackPressed() {
        // Disable onBackPressed for forced update screen
        moveTaskToBack(true);
    }
}
