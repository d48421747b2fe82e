/*
 * Shows a dialog with a fixed layout holding a title, a message and exit and retry buttons. The
 * constructor only stores the texts and listeners, and onCreate applies them once the views exist.
 * Back and outside touches cannot cancel the dialog, so what happens on a click is left entirely
 * to the two listeners.
 */
package kr.co.mivanex.gift.m;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

/**
 * A title, a message and two buttons: exit (first listener) and retry (second listener).
 */
public class CommonDialog extends Dialog {
    private final String title;
    private final String message;
    private final View.OnClickListener exitListener;
    private final View.OnClickListener retryListener;

    public CommonDialog(Context context, String title, String message, View.OnClickListener exitListener, View.OnClickListener retryListener) {
        super(context);
        this.title = title;
        this.message = message;
        this.exitListener = exitListener;
        this.retryListener = retryListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because a window feature requested after content is
        // added throws AndroidRuntimeException.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_common);
        setCancelable(false);
        ((TextView) findViewById(R.id.tv_title)).setText(title);
        ((TextView) findViewById(R.id.tv_message)).setText(message);
        // A null listener leaves that button doing nothing, and because the dialog cannot be
        // cancelled it then stays open.
        findViewById(R.id.btn_exit).setOnClickListener(exitListener);
        findViewById(R.id.btn_retry).setOnClickListener(retryListener);
    }
}
