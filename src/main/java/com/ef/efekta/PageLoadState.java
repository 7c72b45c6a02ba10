/*
 * Page-load states of the step screen that StepWebViewClient.onPageFinished moves through.
 */
package com.ef.efekta;

enum PageLoadState {
    INIT,
    LOADING_PAGE,
    READY
}
