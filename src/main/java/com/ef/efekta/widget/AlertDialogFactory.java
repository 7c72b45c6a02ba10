/*
 * Builds the app's custom alert dialogs from one shared factory, which keeps a reference to the
 * last dialog it built. Each create method first dismisses that dialog if it is still showing. It
 * then builds a fresh light-theme Dialog with no title and a transparent window background, wires
 * its views and returns it without showing it, so the caller must call show(). dismissAlert and
 * isAlertShowing act only on that latest dialog, which lets callers such as the session-expired
 * runnable avoid stacking alerts.
 */
package com.ef.efekta.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ef.efekta.englishtown.R;
import com.ef.efekta.services.ServiceProvider;
import com.ef.efekta.services.Str;

public class AlertDialogFactory {

    private static AlertDialogFactory instance;
    /**
     * The most recent dialog from any create method; each create call replaces it, and it is the
     * only dialog that dismissAlert and isAlertShowing look at.
     */
    private Dialog dialog;

    /**
     * Lazy creation under the class lock, so two threads calling at once still get the same
     * factory.
     */
    public static synchronized AlertDialogFactory getIntance() {
        if (instance == null) {
            instance = new AlertDialogFactory();
        }
        return instance;
    }

    private AlertDialogFactory() {
    }

    /**
     * Single-button alert: the close button gets a DismissAlertListener bound to this factory, and
     * the null okAction selects the Close-only form below.
     */
    public Dialog createAlert(Context context, String title, String text) {
        return createAlert(context, title, text,
                new DismissAlertListener(this), null);
    }

    /**
     * Two-button form: action goes on the OK button, and the Cancel button gets a
     * DismissAlertOnClickListener bound to this factory.
     */
    public Dialog createOkCancelAlert(Context context, String title,
            String text, View.OnClickListener action) {
        return createAlert(context, title, text, new DismissAlertOnClickListener(
                this), action);
    }

    public Dialog createImageAlert(Context context,
            String title,
            String text,
            Drawable image,
            String primaryButton,
            String secondaryButton,
            View.OnClickListener primaryAction,
            View.OnClickListener secondaryAction) {

        // The old dialog is dismissed before the field is overwritten, so it does not stay on
        // screen once this factory no longer holds it.
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }

        dialog = new Dialog(context, android.R.style.Theme_Light);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.alert_image);
        dialog.getWindow().setBackgroundDrawableResource(
                android.R.color.transparent);
        // Not cancelable, so the back key leaves it open and only the two button listeners can act
        // on it.
        dialog.setCancelable(false);
        TextView txtTitle = (TextView) dialog.findViewById(R.id.txtAlertTitle);
        TextView txtText = (TextView) dialog.findViewById(R.id.txtAlertText);
        Button btnPrimary = (Button) dialog.findViewById(R.id.primaryButton);
        Button btnSecondary = (Button) dialog.findViewById(R.id.secondaryButton);
        ImageView imgView = (ImageView) dialog.findViewById(R.id.imageView);

        txtTitle.setText(title);
        txtText.setText(text);
        btnPrimary.setText(primaryButton);
        btnPrimary.setOnClickListener(primaryAction);
        btnSecondary.setText(secondaryButton);
        btnSecondary.setOnClickListener(secondaryAction);
        imgView.setImageDrawable(image);

        return dialog;
    }

    public Dialog createProgressAlert(Context context, String title) {

        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }

        dialog = new Dialog(context, android.R.style.Theme_Light);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.alert);
        dialog.getWindow().setBackgroundDrawableResource(
                android.R.color.transparent);
        // Not cancelable and its close listener is cleared, so it stays until dismissAlert or
        // another create call replaces it.
        dialog.setCancelable(false);
        Button btnClose = (Button) dialog.findViewById(R.id.btnClose);
        Button btnOk = (Button) dialog.findViewById(R.id.btnOk);
        TextView txtTitle = (TextView) dialog.findViewById(R.id.txtAlertTitle);
        TextView txtText = (TextView) dialog.findViewById(R.id.txtAlertText);

        // Plain and progress alerts share R.layout.alert, so each method sets for itself the
        // progress bar, text and button visibility it needs.
        View progressBar = dialog.findViewById(R.id.workingProgress);
        progressBar.setVisibility(View.VISIBLE);

        btnClose.setVisibility(View.GONE);
        txtText.setVisibility(View.GONE);
        btnOk.setVisibility(View.GONE);

        txtTitle.setText(title);
        btnClose.setOnClickListener(null);

        return dialog;
    }

    public Dialog createAlert(Context context,
            String title,
            String text,
            View.OnClickListener closeAction,
            View.OnClickListener okAction) {

        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }

        dialog = new Dialog(context, android.R.style.Theme_Light);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.alert);
        dialog.getWindow().setBackgroundDrawableResource(
                android.R.color.transparent);
        // Cancelable, so the back key cancels it and fires any OnCancelListener the caller sets,
        // as the session-expired runnable does.
        dialog.setCancelable(true);
        // A null okAction gives a single Close button; a non-null one turns the close button into
        // Cancel and shows OK, with labels taken from the language service.
        boolean okCancel = okAction != null;
        Button btnClose = (Button) dialog.findViewById(R.id.btnClose);
        Button btnOk = (Button) dialog.findViewById(R.id.btnOk);

        if (okCancel) {
            btnClose.setText(ServiceProvider.getLanguageService().get(Str.LAN_CANCEL));
            btnClose.setVisibility(View.VISIBLE);
            btnOk.setText(ServiceProvider.getLanguageService().get(Str.LAN_COMMON_OK));
            btnOk.setVisibility(View.VISIBLE);
        }
        else {
            btnClose.setText(ServiceProvider.getLanguageService().get(Str.LAN_CLOSE));
            btnOk.setVisibility(View.GONE);
        }

        TextView txtTitle = (TextView) dialog.findViewById(R.id.txtAlertTitle);
        TextView txtText = (TextView) dialog.findViewById(R.id.txtAlertText);

        View progressBar = dialog.findViewById(R.id.workingProgress);
        progressBar.setVisibility(View.GONE);

        // Shown in both branches; in the OK/Cancel case this is the Cancel button.
        btnClose.setVisibility(View.VISIBLE);
        txtText.setVisibility(View.VISIBLE);

        txtTitle.setText(title);
        txtText.setText(text);
        btnClose.setOnClickListener(closeAction);
        btnOk.setOnClickListener(okAction);

        return dialog;
    }

    public void dismissAlert() {
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }
    
    /**
     * False when no dialog has been built yet.
     */
    public boolean isAlertShowing() {
    	if (dialog != null) {
    		return dialog.isShowing();
    	}
    	return false;
    }
}
