/*
 * Stores each token Firebase issues in app preferences and, when a user type is stored, sends it
 * to the Odoo backend. onTokenRefresh saves the token first. updateDeviceToken then reads it back
 * from preferences on an AsyncTask and writes it as gcm_dev_id on the drivers.menu record whose id
 * is the stored employee id. Nothing is sent while there is no network, and failures are only
 * printed, so the backend keeps its old value until the next refresh succeeds.
 */
package live.com.droiddxb.imcdriver.service;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.util.Log;

import com.anipr.odooRpcLib.rpc.Odoo;
import com.anipr.odooRpcLib.rpc.helper.ORecordValues;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

import live.com.droiddxb.imcdriver.MyAppController;
import live.com.droiddxb.imcdriver.preference.AppPreferences;
import live.com.droiddxb.imcdriver.util.JsonUtils;
import live.com.droiddxb.imcdriver.util.NetworkUtil;

import org.json.JSONObject;

public class IMCDriverFirebaseInstanceIdService extends FirebaseInstanceIdService {
    private final String logTag = "MessagingTokenService";

    @SuppressLint("StaticFieldLeak")
    private void updateDeviceToken() {
        // With no network no task starts, and nothing here retries later.
        if (NetworkUtil.isNetworkAvailable(getApplicationContext())) {
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                }

                @Override
                protected Void doInBackground(Void... strings) {
                    return updateDevice(strings);
                }

                // Builds the update by converting a one-key JSONObject into the value map. putOpt
                // skips a null token, so in that case the update carries no gcm_dev_id at all.
                protected Void updateDevice(Void... strings) {
                    try {
                        Odoo odoo = MyAppController.getInstance().getOdoo();
                        ORecordValues values = new ORecordValues();
                        JSONObject object = new JSONObject();
                        object.putOpt("gcm_dev_id", new AppPreferences(getApplicationContext()).getGcmRegistrationId());
                        values.addAll(JsonUtils.toHashMap(object));
                        // The record id passed is the employee id from preferences, not the user
                        // id.
                        odoo.updateRecord("drivers.menu", values, new AppPreferences(getApplicationContext()).getUserEmpId());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    finishUpdate(aVoid);
                }

                protected void finishUpdate(Void s) {
                    super.onPostExecute(s);

                }
            }.execute();
        }

    }

    @Override
    public void onTokenRefresh() {
        try {
            String refreshedToken = FirebaseInstanceId.getInstance().getToken();
            Log.e(logTag, "Refreshed token received");
            new AppPreferences(getApplicationContext()).setGcmRegistrationId(refreshedToken);
            // The token is sent only when a user type is stored; otherwise it is just saved.
            if (new AppPreferences(getApplicationContext()).getUserType() != null)
                updateDeviceToken();
        } catch (Exception e) {
            e.printStackTrace();
        }


    }
}
