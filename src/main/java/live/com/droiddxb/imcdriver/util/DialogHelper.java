/*
 * Shows a message dialog titled with the app name and with a single OK button that closes it. The
 * dialog is built on the constructor's activity, while its title and button text come from the
 * context passed to each call.
 */
package live.com.droiddxb.imcdriver.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import live.com.droiddxb.imcdriver.R;

/**
 * Class to show Dialogs
 */


public class DialogHelper {

    private Activity activity;
    private AlertDialog dialog;

    public DialogHelper(Activity activity) {
        this.activity = activity;

    }

    /**
     * Dismisses the most recently created dialog, and only if it is still on screen.
     */
    private void dismissDialog() {
        if (dialog != null && dialog.isShowing())
            dialog.dismiss();
    }

    public void showMessage(String msg, Context context) {
        dialog = new AlertDialog.Builder(activity).create();
        dialog.setTitle(context.getResources().getString(R.string.app_name));
        dialog.setMessage(msg);
        dialog.setButton(DialogInterface.BUTTON_POSITIVE,
                context.getResources().getString(R.string.ok),
                (dialog, which) -> dismissDialog());
        if (!dialog.isShowing())
            dialog.show();
    }
}
