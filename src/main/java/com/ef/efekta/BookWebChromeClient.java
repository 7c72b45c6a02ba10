package com.ef.efekta;

import android.webkit.WebChromeClient;

/**
 * Default chrome behaviour for the booking page, so its JavaScript dialogs are shown.
 */
final class BookWebChromeClient extends WebChromeClient {
    private BookPLFragment fragment;

    /**
     * No methods are overridden, so every WebChromeClient callback keeps its default behaviour.
     */
    BookWebChromeClient(final BookPLFragment fragment) {
        this.fragment = fragment;
    }
}
