/*
 * Builds and shows standard Android alert dialogs through one shared instance. Every showAlert
 * overload fills in defaults and forwards, either directly or through the eight-argument
 * showAlert, to the nine-argument showAlertWithTitle, which is the only method that touches
 * AlertDialog.Builder. An omitted title, second button or listener becomes null, and an omitted
 * cancelable flag becomes true, so a caller only states what differs from a cancelable dialog with
 * one button. The context passed in must be an Activity, because the last step casts it to check
 * whether it is finishing before the dialog is shown.
 */
package kr.co.mivanex.gift.m.manager;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class GPAlertManager {

    /**
     * Returns the one instance held by SingletonHloder, which is created when that holder class is
     * first initialized on the first call.
     */
    public static GPAlertManager getInstance() {
        return GPAlertManager.SingletonHloder.instance;
    }

    /**
     * Shows a message with one button that only dismisses, with no title and no second button;
     * back press or an outside touch can also cancel it.
     */
    public void showAlert(final Context context, final String message, final String buttonText) {
        // These literal arguments resolve to the eight-argument showAlert below, which adds the
        // null title. A bare null passed by a caller to the shorter overloads can match several
        // signatures, so it needs a cast to pick one.
        showAlert(context, message, buttonText, null, null, null, true, null);
    }

    /**
     * Shows the same single dismiss button, but the caller decides whether the dialog may be
     * cancelled.
     */
    public void showAlert(final Context context, final String message, final String buttonText, final boolean cancelable) {
        showAlert(context, message, buttonText, null, null, null, cancelable, null);
    }

    /**
     * Stays cancelable, and cancelListener runs when the user cancels instead of pressing the
     * button.
     */
    public void showAlert(final Context context, final String message, final String buttonText, final DialogInterface.OnCancelListener cancelListener) {
        showAlert(context, message, buttonText, null, null, null, true, cancelListener);
    }

    /**
     * Takes both the cancelable flag and the cancel callback from the caller, while the button
     * still only dismisses.
     */
    public void showAlert(final Context context, final String message, final String buttonText, final boolean cancelable, final DialogInterface.OnCancelListener cancelListener) {
        showAlert(context, message, buttonText, null, null, null, cancelable, cancelListener);
    }

    /**
     * Adds a second, negative button labelled negativeText. Both buttons only dismiss, and the
     * dialog is cancelable.
     */
    public void showAlert(final Context context, final String message, final String buttonText, final String negativeText) {
        showAlert(context, message, buttonText, null, negativeText, null, true, null);
    }

    /**
     * Shows two dismiss-only buttons, and the caller chooses whether the dialog is cancelable.
     */
    public void showAlert(final Context context, final String message, final String buttonText, final String negativeText, final boolean cancelable) {
        showAlert(context, message, buttonText, null, negativeText, null, cancelable, null);
    }

    /**
     * Shows two dismiss-only buttons on a cancelable dialog and reports cancellation through
     * cancelListener.
     */
    public void showAlert(final Context context, final String message, final String buttonText, final String negativeText, final DialogInterface.OnCancelListener cancelListener) {
        showAlert(context, message, buttonText, null, negativeText, null, true, cancelListener);
    }

    /**
     * Shows two dismiss-only buttons, taking the cancelable flag and the cancel callback from the
     * caller.
     */
    public void showAlert(final Context context, final String message, final String buttonText, final String negativeText, final boolean cancelable, final DialogInterface.OnCancelListener cancelListener) {
        showAlert(context, message, buttonText, null, negativeText, null, cancelable, cancelListener);
    }

    /**
     * negativeListener handles the second button, and the first button still only dismisses.
     */
    public void showAlert(final Context context, final String message, final String buttonText, final String negativeText, final DialogInterface.OnClickListener negativeListener) {
        showAlert(context, message, buttonText, null, negativeText, negativeListener, true, null);
    }

    /**
     * Handles the negative button through negativeListener, and the caller controls whether the
     * dialog is cancelable.
     */
    public void showAlert(final Context context, final String message, final String buttonText, final String negativeText, final DialogInterface.OnClickListener negativeListener, final boolean cancelable) {
        showAlert(context, message, buttonText, null, negativeText, negativeListener, cancelable, null);
    }

    /**
     * Handles the negative button through negativeListener and cancellation through
     * cancelListener, with cancelable left at true.
     */
    public void showAlert(final Context context, final String message, final String buttonText, final String negativeText, final DialogInterface.OnClickListener negativeListener, final DialogInterface.OnCancelListener cancelListener) {
        showAlert(context, message, buttonText, null, negativeText, negativeListener, true, cancelListener);
    }

    /**
     * Takes every argument except the positive-button listener, which falls back to a plain
     * dismiss.
     */
    public void showAlert(final Context context, final String message, final String buttonText, final String negativeText, final DialogInterface.OnClickListener negativeListener, final boolean cancelable, final DialogInterface.OnCancelListener cancelListener) {
        showAlert(context, message, buttonText, null, negativeText, negativeListener, cancelable, cancelListener);
    }

    /**
     * clickListener runs when the single button is pressed, replacing the default dismiss-only
     * listener.
     */
    public void showAlert(final Context context, final String message, final String buttonText, final DialogInterface.OnClickListener clickListener) {
        showAlert(context, message, buttonText, clickListener, null, null, true, null);
    }

    /**
     * Shows a single button with a caller listener and caller-chosen cancelability.
     */
    public void showAlert(final Context context, final String message, final String buttonText, final DialogInterface.OnClickListener clickListener, final boolean cancelable) {
        showAlert(context, message, buttonText, clickListener, null, null, cancelable, null);
    }

    /**
     * Shows a single button with a caller listener, and cancellation is reported through
     * cancelListener.
     */
    public void showAlert(final Context context, final String message, final String buttonText, final DialogInterface.OnClickListener clickListener, final DialogInterface.OnCancelListener cancelListener) {
        showAlert(context, message, buttonText, clickListener, null, null, true, cancelListener);
    }

    /**
     * Shows a single button, with its listener, the cancelable flag and the cancel callback all
     * supplied by the caller.
     */
    public void showAlert(final Context context, final String message, final String buttonText, final DialogInterface.OnClickListener clickListener, final boolean cancelable, final DialogInterface.OnCancelListener cancelListener) {
        showAlert(context, message, buttonText, clickListener, null, null, cancelable, cancelListener);
    }

    /**
     * Gives the positive button a listener, while the negative button labelled negativeText only
     * dismisses.
     */
    public void showAlert(final Context context, final String message, final String buttonText, final DialogInterface.OnClickListener clickListener, final String negativeText) {
        showAlert(context, message, buttonText, clickListener, negativeText, null, true, null);
    }

    /**
     * Shows two buttons, where only the positive one has a caller listener; the caller sets
     * whether the dialog is cancelable.
     */
    public void showAlert(final Context context, final String message, final String buttonText, final DialogInterface.OnClickListener clickListener, final String negativeText, final boolean cancelable) {
        showAlert(context, message, buttonText, clickListener, negativeText, null, cancelable, null);
    }

    /**
     * Shows two buttons, where only the positive one has a caller listener, and cancellation goes
     * to cancelListener.
     */
    public void showAlert(final Context context, final String message, final String buttonText, final DialogInterface.OnClickListener clickListener, final String negativeText, final DialogInterface.OnCancelListener cancelListener) {
        showAlert(context, message, buttonText, clickListener, negativeText, null, true, cancelListener);
    }

    /**
     * Shows two buttons, where only the positive one has a caller listener, and the caller
     * supplies both the cancelable flag and the cancel callback.
     */
    public void showAlert(final Context context, final String message, final String buttonText, final DialogInterface.OnClickListener clickListener, final String negativeText, final boolean cancelable, final DialogInterface.OnCancelListener cancelListener) {
        showAlert(context, message, buttonText, clickListener, negativeText, null, cancelable, cancelListener);
    }

    /**
     * When both buttons have listeners, this group calls showAlertWithTitle directly with a null
     * title instead of going through the eight-argument overload.
     */
    public void showAlert(final Context context, final String message, final String buttonText, final DialogInterface.OnClickListener clickListener, final String negativeText, final DialogInterface.OnClickListener negativeListener) {
        showAlertWithTitle(context, null, message, buttonText, clickListener, negativeText, negativeListener, true, null);
    }

    /**
     * Uses listeners for both buttons, and the caller decides whether the dialog is cancelable.
     */
    public void showAlert(final Context context, final String message, final String buttonText, final DialogInterface.OnClickListener clickListener, final String negativeText, final DialogInterface.OnClickListener negativeListener, final boolean cancelable) {
        showAlertWithTitle(context, null, message, buttonText, clickListener, negativeText, negativeListener, cancelable, null);
    }

    /**
     * Uses listeners for both buttons, keeps the dialog cancelable, and sends cancellation to
     * cancelListener.
     */
    public void showAlert(final Context context, final String message, final String buttonText, final DialogInterface.OnClickListener clickListener, final String negativeText, final DialogInterface.OnClickListener negativeListener, final DialogInterface.OnCancelListener cancelListener) {
        showAlertWithTitle(context, null, message, buttonText, clickListener, negativeText, negativeListener, true, cancelListener);
    }

    /**
     * Every shorter showAlert overload ends up here. It differs from the title variant only by
     * passing a null title, so no title text is set on the dialog.
     */
    public void showAlert(final Context context, final String message, final String buttonText, final DialogInterface.OnClickListener clickListener, final String negativeText, final DialogInterface.OnClickListener negativeListener, final boolean cancelable, final DialogInterface.OnCancelListener cancelListener) {
        showAlertWithTitle(context, null, message, buttonText, clickListener, negativeText, negativeListener, cancelable, cancelListener);
    }

    /**
     * The title variants mirror the showAlert set with the same defaults, and add title text above
     * the message. This one shows a single button that only dismisses.
     */
    public void showAlertWithTitle(final Context context, final String title, final String message, final String buttonText) {
        showAlertWithTitle(context, title, message, buttonText, null, null, null, true, null);
    }

    /**
     * Shows a titled dialog with one dismiss-only button, and the caller chooses whether it is
     * cancelable.
     */
    public void showAlertWithTitle(final Context context, final String title, final String message, final String buttonText, final boolean cancelable) {
        showAlertWithTitle(context, title, message, buttonText, null, null, null, cancelable, null);
    }

    /**
     * Shows a titled, cancelable dialog with one dismiss-only button, and reports cancellation
     * through cancelListener.
     */
    public void showAlertWithTitle(final Context context, final String title, final String message, final String buttonText, final DialogInterface.OnCancelListener cancelListener) {
        showAlertWithTitle(context, title, message, buttonText, null, null, null, true, cancelListener);
    }

    /**
     * Shows a titled dialog with one dismiss-only button, taking the cancelable flag and the
     * cancel callback from the caller.
     */
    public void showAlertWithTitle(final Context context, final String title, final String message, final String buttonText, final boolean cancelable, final DialogInterface.OnCancelListener cancelListener) {
        showAlertWithTitle(context, title, message, buttonText, null, null, null, cancelable, cancelListener);
    }

    /**
     * Shows a titled dialog with two buttons, both of which only dismiss.
     */
    public void showAlertWithTitle(final Context context, final String title, final String message, final String buttonText, final String negativeText) {
        showAlertWithTitle(context, title, message, buttonText, null, negativeText, null, true, null);
    }

    /**
     * Shows a titled dialog with two dismiss-only buttons and caller-chosen cancelability.
     */
    public void showAlertWithTitle(final Context context, final String title, final String message, final String buttonText, final String negativeText, final boolean cancelable) {
        showAlertWithTitle(context, title, message, buttonText, null, negativeText, null, cancelable, null);
    }

    /**
     * Shows a titled dialog with two dismiss-only buttons, and reports cancellation through
     * cancelListener.
     */
    public void showAlertWithTitle(final Context context, final String title, final String message, final String buttonText, final String negativeText, final DialogInterface.OnCancelListener cancelListener) {
        showAlertWithTitle(context, title, message, buttonText, null, negativeText, null, true, cancelListener);
    }

    /**
     * Shows a titled dialog with two dismiss-only buttons, taking the cancelable flag and the
     * cancel callback from the caller.
     */
    public void showAlertWithTitle(final Context context, final String title, final String message, final String buttonText, final String negativeText, final boolean cancelable, final DialogInterface.OnCancelListener cancelListener) {
        showAlertWithTitle(context, title, message, buttonText, null, negativeText, null, cancelable, cancelListener);
    }

    /**
     * Shows a titled dialog where negativeListener handles the second button and the first button
     * only dismisses.
     */
    public void showAlertWithTitle(final Context context, final String title, final String message, final String buttonText, final String negativeText, final DialogInterface.OnClickListener negativeListener) {
        showAlertWithTitle(context, title, message, buttonText, null, negativeText, negativeListener, true, null);
    }

    public void showAlertWithTitle(final Context context, final String title, final String message, final String buttonText, final String negativeText, final DialogInterface.OnClickListener negativeListener, final boolean cancelable) {
        showAlertWithTitle(context, title, message, buttonText, null, negativeText, negativeListener, cancelable, null);
    }

    /**
     * Shows a titled dialog with a caller listener on the negative button, which stays cancelable
     * and sends cancellation to cancelListener.
     */
    public void showAlertWithTitle(final Context context, final String title, final String message, final String buttonText, final String negativeText, final DialogInterface.OnClickListener negativeListener, final DialogInterface.OnCancelListener cancelListener) {
        showAlertWithTitle(context, title, message, buttonText, null, negativeText, negativeListener, true, cancelListener);
    }

    public void showAlertWithTitle(final Context context, final String title, final String message, final String buttonText, final String negativeText, final DialogInterface.OnClickListener negativeListener, final boolean cancelable, final DialogInterface.OnCancelListener cancelListener) {
        showAlertWithTitle(context, title, message, buttonText, null, negativeText, negativeListener, cancelable, cancelListener);
    }

    /**
     * Shows a titled dialog with one button that runs clickListener.
     */
    public void showAlertWithTitle(final Context context, final String title, final String message, final String buttonText, final DialogInterface.OnClickListener clickListener) {
        showAlertWithTitle(context, title, message, buttonText, clickListener, null, null, true, null);
    }

    public void showAlertWithTitle(final Context context, final String title, final String message, final String buttonText, final DialogInterface.OnClickListener clickListener, final boolean cancelable) {
        showAlertWithTitle(context, title, message, buttonText, clickListener, null, null, cancelable, null);
    }

    /**
     * Shows a titled dialog with one button that runs clickListener, and reports cancellation
     * through cancelListener.
     */
    public void showAlertWithTitle(final Context context, final String title, final String message, final String buttonText, final DialogInterface.OnClickListener clickListener, final DialogInterface.OnCancelListener cancelListener) {
        showAlertWithTitle(context, title, message, buttonText, clickListener, null, null, true, cancelListener);
    }

    public void showAlertWithTitle(final Context context, final String title, final String message, final String buttonText, final DialogInterface.OnClickListener clickListener, final boolean cancelable, final DialogInterface.OnCancelListener cancelListener) {
        showAlertWithTitle(context, title, message, buttonText, clickListener, null, null, cancelable, cancelListener);
    }

    /**
     * Shows a titled dialog with two buttons, where only the positive one has a caller listener.
     */
    public void showAlertWithTitle(final Context context, final String title, final String message, final String buttonText, final DialogInterface.OnClickListener clickListener, final String negativeText) {
        showAlertWithTitle(context, title, message, buttonText, clickListener, negativeText, null, true, null);
    }

    public void showAlertWithTitle(final Context context, final String title, final String message, final String buttonText, final DialogInterface.OnClickListener clickListener, final String negativeText, final boolean cancelable) {
        showAlertWithTitle(context, title, message, buttonText, clickListener, negativeText, null, cancelable, null);
    }

    public void showAlertWithTitle(final Context context, final String title, final String message, final String buttonText, final DialogInterface.OnClickListener clickListener, final String negativeText, final DialogInterface.OnCancelListener cancelListener) {
        showAlertWithTitle(context, title, message, buttonText, clickListener, negativeText, null, true, cancelListener);
    }

    public void showAlertWithTitle(final Context context, final String title, final String message, final String buttonText, final DialogInterface.OnClickListener clickListener, final String negativeText, final boolean cancelable, final DialogInterface.OnCancelListener cancelListener) {
        showAlertWithTitle(context, title, message, buttonText, clickListener, negativeText, null, cancelable, cancelListener);
    }

    /**
     * Shows a titled dialog with listeners on both buttons, which stays cancelable and has the
     * default cancel listener.
     */
    public void showAlertWithTitle(final Context context, final String title, final String message, final String buttonText, final DialogInterface.OnClickListener clickListener, final String negativeText, final DialogInterface.OnClickListener negativeListener) {
        showAlertWithTitle(context, title, message, buttonText, clickListener, negativeText, negativeListener, true, null);
    }

    public void showAlertWithTitle(final Context context, final String title, final String message, final String buttonText, final DialogInterface.OnClickListener clickListener, final String negativeText, final DialogInterface.OnClickListener negativeListener, final boolean cancelable) {
        showAlertWithTitle(context, title, message, buttonText, clickListener, negativeText, negativeListener, cancelable, null);
    }

    public void showAlertWithTitle(final Context context, final String title, final String message, final String buttonText, final DialogInterface.OnClickListener clickListener, final String negativeText, final DialogInterface.OnClickListener negativeListener, final DialogInterface.OnCancelListener cancelListener) {
        showAlertWithTitle(context, title, message, buttonText, clickListener, negativeText, negativeListener, true, cancelListener);
    }

    /**
     * Builds the dialog from whichever parts are non-null. A null title, message, buttonText or
     * negativeText leaves that part out, and a listener is ignored when its button's text is null.
     * For example, showAlert(ctx, "Saved", "OK") arrives here as (ctx, null, "Saved", "OK", null,
     * null, null, true, null) and shows the message with one OK button that dismisses.
     */
    public void showAlertWithTitle(final Context context, final String title, final String message, final String buttonText, final DialogInterface.OnClickListener clickListener, final String negativeText, final DialogInterface.OnClickListener negativeListener, final boolean cancelable, final DialogInterface.OnCancelListener cancelListener) {
        // A null context makes the call a silent no-op, so nothing is shown or reported.
        if (context == null) {
            return;
        }

        final AlertDialog.Builder builder = new AlertDialog.Builder(context);

        if (title != null) {
            builder.setTitle(title);
        }

        if (message != null) {
            builder.setMessage(message);
        }

        if (buttonText != null) {
            // When the caller gives no listener, the positive button gets one that dismisses the
            // dialog.
            builder.setPositiveButton(buttonText, clickListener != null ? clickListener : new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, final int which) {
                    dialog.dismiss();
                }
            });
        }

        if (negativeText != null) {
            // The negative button uses the same dismiss-only fallback when no negativeListener is
            // given.
            builder.setNegativeButton(negativeText, negativeListener != null ? negativeListener : new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, final int which) {
                    dialog.dismiss();
                }
            });
        }

        // When this is false, back press and outside touch do nothing, so only the buttons close
        // the dialog and the cancel listener is not reached through those paths.
        builder.setCancelable(cancelable);

        // A cancel listener is always installed, and the fallback calls cancel on the dialog it
        // receives.
        builder.setOnCancelListener(cancelListener != null ? cancelListener : new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(final DialogInterface dialog) {
                dialog.cancel();
            }
        });

        // The cast requires context to be an Activity, and any other Context type throws
        // ClassCastException here. The dialog is not shown while the activity is finishing,
        // because its window is going away.
        if (!((Activity) context).isFinishing()) {
            builder.create().show();
        }
    }

    /**
     * The JVM initializes this holder, and so builds the single instance, only on the first
     * getInstance call.
     */
    private static class SingletonHloder {
        private static final GPAlertManager instance = new GPAlertManager();
    }

}
