/*
 * Hooks that ScriptHandler calls to pass page requests for the gnb and back/forward buttons.
 */
package kr.co.mivanex.gift.m.handler;

public interface ScriptHandlerCallback {
    void setGnbVisible(boolean visible);
    void enableGnbButton(String json);
    void setGnbStyle(String json);
    void initGnb(String json);
    void setBackAndForwardButton();
}
