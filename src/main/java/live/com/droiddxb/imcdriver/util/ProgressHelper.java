/*
 * Shows and hides a non-cancelable "Please wait..." progress dialog held in a static field, so a
 * dialog shown from one screen can be hidden from another.
 */
package live.com.droiddxb.imcdriver.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

/**
 * Class for showing progress
 */


public class ProgressHelper {
    /**
     * Only one dialog is tracked. Showing a new one before hiding the old one dismisses the old one
     * first.
     */
    private static ProgressDialog progressDialog;


    public static void showProgress(Activity activity) {
        try {
            // Nothing is shown for a null or finishing activity, and progressDialog then keeps its
            // previous value.
            if (activity != null && !activity.isFinishing()) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    try {
                        progressDialog.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                progressDialog = new ProgressDialog(activity);
                progressDialog.setIndeterminate(true);
                progressDialog.setMessage("Please wait...");
                progressDialog.setCancelable(false);
                progressDialog.show();


            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static void hideProgress(Context context) {

        try {
            // The context is only checked for null; whichever context is passed, the dialog is
            // dismissed.
            if (progressDialog != null && progressDialog.isShowing())
                if (context != null) {
                    progressDialog.dismiss();
                }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
