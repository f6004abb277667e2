// Stand-in for a runtime-permissions helper's settings dialog (obfuscated names as its callers
// write them): explains why permissions are needed and opens the app's system settings, whose
// result comes back to the host with request code 16061.
package b.a.a;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.Fragment;

public final class b_2 {
    private static final int SETTINGS_REQUEST_CODE = 16061;

    private final Activity activity;
    private final Fragment fragment;
    private final String rationale;

    private b_2(Activity activity, Fragment fragment, String rationale) {
        this.activity = activity;
        this.fragment = fragment;
        this.rationale = rationale;
    }

    /** Shows the dialog. */
    public void a() {
        new AlertDialog.Builder(activity)
                .setMessage(rationale)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent settings = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", activity.getPackageName(), null));
                        if (fragment != null) {
                            fragment.startActivityForResult(settings, SETTINGS_REQUEST_CODE);
                        } else {
                            activity.startActivityForResult(settings, SETTINGS_REQUEST_CODE);
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /** Builder of the dialog. */
    public static final class a_2 {
        private final Activity activity;
        private final Fragment fragment;
        private final String rationale;

        public a_2(Activity activity, String rationale) {
            this.activity = activity;
            this.fragment = null;
            this.rationale = rationale;
        }

        public a_2(Fragment fragment, String rationale) {
            this.activity = fragment.getActivity();
            this.fragment = fragment;
            this.rationale = rationale;
        }

        public b_2 a() {
            return new b_2(activity, fragment, rationale);
        }
    }
}
