// Stand-in for EasyPermissions' settings dialog, built as the callers write it (host and
// rationale): explains why permissions are needed and opens the app's system settings, whose
// result comes back to the host with request code DEFAULT_SETTINGS_REQ_CODE.
package pub.devrel.easypermissions;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.Fragment;

public final class AppSettingsDialog {
    public static final int DEFAULT_SETTINGS_REQ_CODE = 16061;

    private final Activity activity;
    private final Fragment fragment;
    private final String rationale;

    private AppSettingsDialog(Activity activity, Fragment fragment, String rationale) {
        this.activity = activity;
        this.fragment = fragment;
        this.rationale = rationale;
    }

    /** Shows the dialog. */
    public void show() {
        // No title is set here; EasyPermissions' dialog shows a default title when none is given.
        new AlertDialog.Builder(activity)
                .setMessage(rationale)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent settings = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", activity.getPackageName(), null));
                        if (fragment != null) {
                            fragment.startActivityForResult(settings, DEFAULT_SETTINGS_REQ_CODE);
                        } else {
                            activity.startActivityForResult(settings, DEFAULT_SETTINGS_REQ_CODE);
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /** Builder of the dialog. */
    public static final class Builder {
        private final Activity activity;
        private final Fragment fragment;
        private final String rationale;

        public Builder(Activity activity, String rationale) {
            this.activity = activity;
            this.fragment = null;
            this.rationale = rationale;
        }

        public Builder(Fragment fragment, String rationale) {
            this.activity = fragment.getActivity();
            this.fragment = fragment;
            this.rationale = rationale;
        }

        public AppSettingsDialog build() {
            return new AppSettingsDialog(activity, fragment, rationale);
        }
    }
}
