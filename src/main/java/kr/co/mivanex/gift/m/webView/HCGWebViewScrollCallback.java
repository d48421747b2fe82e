/*
 * Receives scroll direction and top-of-page events from HCGWebView.onScrollChanged.
 */
package kr.co.mivanex.gift.m.webView;

public interface HCGWebViewScrollCallback {
    void onScrollTop();
    void onScrollTopBelow();
    void onScrollUpEvent(int index);
    void onScrollDownEvent(int index);
}
