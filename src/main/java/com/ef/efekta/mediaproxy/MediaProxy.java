/*
 * Turns each page call into a Bundle with its MediaAction under "type" and queues it on the
 * handler. All player work therefore runs on the looper the handler was built on, not on the
 * WebView's JavaScript bridge thread. Player events come back through the MediaEventCallback
 * methods, and each of them posts a javascript: URL to the web view. onDispose also only queues an
 * action, so the dispose runs after every action already in the queue.
 */
package com.ef.efekta.mediaproxy;

import android.os.Bundle;
import android.os.Message;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

/**
 * JavaScript bridge from the page to a native player, as window.audioProxy or window.videoProxy.
 * Each call becomes a message for the MediaHandler of the media type, and the player's events go
 * back to the page as window.ET.NA.MediaProxy.audio or .video calls.
 */
public class MediaProxy implements MediaEventCallback {

    private WebView webView;
    private Enums.MediaType mediaType;
    private MediaHandler handler;

    /**
     * Must be built on the UI thread, whose looper then runs the handler's messages.
     */
    public MediaProxy(WebView webView, Enums.MediaType mediaType) {
        this.webView = webView;
        this.mediaType = mediaType;
        if (mediaType == Enums.MediaType.video) {
            // The video view is laid over the page in the page's parent, a RelativeLayout.
            handler = new EFVideoHandler((ViewGroup) webView.getParent(), this);
        } else {
            handler = new EFAudioHandler(this);
        }
        // The name comes from the enum constant's toString, as does the event path in notifyPage.
        // Renaming a MediaType constant therefore changes both names the page script uses.
        webView.addJavascriptInterface(this, mediaType + "Proxy");
    }

    public void onDispose() {
        send(Enums.MediaAction.dispose, new Bundle());
    }

    /**
     * Every action passes through here. The caller's Bundle is changed in place, so each caller
     * passes a fresh one. The message is obtained from the handler, so sendMessage delivers it to
     * that handler in the order it was sent.
     */
    private void send(Enums.MediaAction action, Bundle data) {
        data.putSerializable("type", action);
        Message message = handler.obtainMessage();
        message.setData(data);
        handler.sendMessage(message);
    }

    @JavascriptInterface
    public void setSrc(String src) {
        Bundle data = new Bundle();
        data.putString("src", src);
        // The keys put in each Bundle ("src", "currentTime", "x", "enable", "text" and so on) are
        // the only link to the code that reads them. A key renamed here must be renamed there too.
        send(Enums.MediaAction.setSrc, data);
    }

    @JavascriptInterface
    public void play() {
        send(Enums.MediaAction.play, new Bundle());
    }

    @JavascriptInterface
    public void pause() {
        send(Enums.MediaAction.pause, new Bundle());
    }

    @JavascriptInterface
    public void stop() {
        send(Enums.MediaAction.stop, new Bundle());
    }

    @JavascriptInterface
    public void setCurrentTime(float currentTime) {
        Bundle data = new Bundle();
        // The page's number is queued unchanged; nothing here clamps it to the media's length.
        data.putFloat("currentTime", currentTime);
        send(Enums.MediaAction.setCurrentTime, data);
    }

    @JavascriptInterface
    public void showVideo() {
        send(Enums.MediaAction.showVideo, new Bundle());
    }

    @JavascriptInterface
    public void hideVideo() {
        send(Enums.MediaAction.hideVideo, new Bundle());
    }

    @JavascriptInterface
    public void setVideoLayout(int x, int y, int width, int height) {
        // The four values are queued exactly as the page gave them, with no check that width or
        // height is positive.
        Bundle data = new Bundle();
        data.putInt("x", x);
        data.putInt("y", y);
        data.putInt("width", width);
        data.putInt("height", height);
        send(Enums.MediaAction.setVideoLayout, data);
    }

    @JavascriptInterface
    public void translateVideoX(float x) {
        Bundle data = new Bundle();
        data.putFloat("x", x);
        send(Enums.MediaAction.translateVideoX, data);
    }

    @JavascriptInterface
    public void setSubtitleVisible(boolean enable) {
        Bundle data = new Bundle();
        data.putBoolean("enable", enable);
        send(Enums.MediaAction.setSubtitleVisible, data);
    }

    @JavascriptInterface
    public void setSubtitleText(String text) {
        Bundle data = new Bundle();
        data.putString("text", text);
        send(Enums.MediaAction.setSubtitleText, data);
    }

    @JavascriptInterface
    public void setOverlayVisible(boolean enable) {
        Bundle data = new Bundle();
        data.putBoolean("enable", enable);
        send(Enums.MediaAction.setOverlayVisible, data);
    }

    @JavascriptInterface
    public void setOverlayText(String text) {
        Bundle data = new Bundle();
        data.putString("text", text);
        send(Enums.MediaAction.setOverlayText, data);
    }

    /**
     * buttonType is SubtitleInterface.BUTTON_PLAY or BUTTON_REPLAY.
     */
    @JavascriptInterface
    public void showPlayButton(int buttonType) {
        Bundle data = new Bundle();
        // The value is passed through without checking that it is one of the two button constants.
        data.putInt("buttonType", buttonType);
        send(Enums.MediaAction.showPlayButton, data);
    }

    @Override
    public void onLoaded() {
        notifyPage("onLoaded()");
    }

    @Override
    public void onSeeked() {
        notifyPage("onSeeked()");
    }

    @Override
    public void onProgressUpdate(float percentPlayed) {
        // The fraction is formatted with Java's float-to-string. For example, 0.5f gives
        // onProgressUpdate(0.5), and 0.0001f gives onProgressUpdate(1.0E-4), which JavaScript also
        // reads as a number.
        notifyPage("onProgressUpdate(" + percentPlayed + ")");
    }

    @Override
    public void onPause() {
        notifyPage("onPause()");
    }

    @Override
    public void onPlay() {
        notifyPage("onPlay()");
    }

    @Override
    public void onEnded() {
        notifyPage("onEnded()");
    }

    private void notifyPage(final String call) {
        // Progress arrives on the ticker thread, but the web view may only be used on the UI
        // thread.
        webView.post(new Runnable() {
            @Override
            public void run() {
                // With mediaType video and call "onEnded()", the URL loaded is
                // javascript:window.ET.NA.MediaProxy.video.onEnded(). Posting keeps events in the
                // order they arrived.
                webView.loadUrl("javascript:window.ET.NA.MediaProxy." + mediaType + "." + call);
            }
        });
    }
}
