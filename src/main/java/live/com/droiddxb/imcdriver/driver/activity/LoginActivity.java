/*
 * Signs a user in against an Odoo server and sends them to the screen for their role. On create,
 * setupViews reads the stored user type and may jump straight to a dashboard; otherwise the login
 * button runs validateInputs, then attemptLogin. The background part of attemptLogin
 * authenticates, asks res.users.getUserType for three role flags, saves the user id and
 * credentials to AppPreferences and calls updateUserRecord. onPostExecute then calls
 * handleLoginResult, which reads driverId and the role flags set on the background thread, with
 * driverId = -1 meaning the login failed.
 */
package live.com.droiddxb.imcdriver.driver.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.anipr.odooRpcLib.rpc.Odoo;
import com.anipr.odooRpcLib.rpc.helper.OArguments;
import com.anipr.odooRpcLib.rpc.helper.ODomain;
import com.anipr.odooRpcLib.rpc.helper.ORecordValues;
import com.anipr.odooRpcLib.rpc.helper.utils.gson.OdooResult;
import com.anipr.odooRpcLib.support.OUser;

import live.com.droiddxb.imcdriver.MyAppController;
import live.com.droiddxb.imcdriver.R;
import live.com.droiddxb.imcdriver.preference.AppPreferences;
import live.com.droiddxb.imcdriver.sub_contractor.SubContractorDashboardActivity;
import live.com.droiddxb.imcdriver.util.DialogHelper;
import live.com.droiddxb.imcdriver.util.JsonUtils;
import live.com.droiddxb.imcdriver.util.KeyboardHider;
import live.com.droiddxb.imcdriver.util.NetworkUtil;
import live.com.droiddxb.imcdriver.util.ProgressHelper;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("StaticFieldLeak")
public class LoginActivity extends AppCompatActivity {

    EditText usernameField;
    EditText passwordField;
    Button loginButton, logoutButton;


    String username;
    String password;
    private static final String logTag = LoginActivity.class.getSimpleName();
    /**
     * Role flags copied from the getUserType result; they are tested in the order driver,
     * sub-contractor, sub-contractor driver, so when several are true the first one decides.
     */
    private boolean isDriver;
    private boolean isSubContractor;
    private boolean isSubContractorDriver;
    /**
     * Holds the authenticated user id, or -1 as the failure marker that handleLoginResult checks;
     * it is only ever set to -1 or to a positive id.
     */
    int driverId = -1;


    // Stores the device's push registration id on the record matching the logged-in user's type
    private void updateUserRecord(Odoo odoo, JSONObject data) {
        ORecordValues oRecordValues;
        String oModel;
        int record;
        if (isDriver) {
            new AppPreferences(this).setUserType("is_driver");
            ODomain oDomain = new ODomain();
            // The domain uses the user id that attemptLogin saved just before calling this method,
            // so that save must come first.
            oDomain.add("related_user", "=", new AppPreferences(this).getUserId());
            OdooResult receiptResults = odoo.searchRead("drivers.menu", null, oDomain, 0, 0, null);
            JSONArray records = new JSONArray(receiptResults.getArray("records"));
            // When no drivers.menu record matches, optJSONObject returns null and the next line
            // throws; attemptLogin's catch then sets driverId to -1 and the login is reported as
            // invalid.
            JSONObject recordObj = records.optJSONObject(0);
            record = recordObj.optInt("id");
            Log.e("driverId=>", Integer.toString(record));

            new AppPreferences(this).setDriverId(record);
            oModel = "drivers.menu";
            oRecordValues = buildRecordValues();
        } else if (isSubContractor) {
            new AppPreferences(this).setContractor(data.optInt("sub_cont_id"));
            new AppPreferences(this).setUserType("is_sub_contractor");
            // The same sub_cont_id value is both the stored contractor id and the
            // service.providers record to update; optInt gives 0 when the key is absent.
            record = data.optInt("sub_cont_id");
            oModel = "service.providers";
            oRecordValues = buildRecordValues();
        } else if (isSubContractorDriver) {
            new AppPreferences(this).setContractor(data.optInt("sub_cont_drv_id"));
            new AppPreferences(this).setUserType("is_sub_contractor_driver");
            record = data.optInt("sub_cont_drv_id");
            oModel = "drivers.menu";
            oRecordValues = buildRecordValues();
        } else {
            // With no role flag set, nothing is stored and no record is updated.
            return;
        }
        // Writes the push registration id from buildRecordValues onto the chosen record of the
        // chosen model.
        odoo.updateRecord(oModel, oRecordValues, record);
    }

    private void setupViews() {
        final KeyboardHider keyboardHider = new KeyboardHider(this);
        keyboardHider.hideKeyboardOnTouch(findViewById(R.id.main_view));
        usernameField = (EditText) findViewById(R.id.username);
        passwordField = (EditText) findViewById(R.id.password);
        loginButton = (Button) findViewById(R.id.button_login);
        loginButton.setOnClickListener(view -> validateInputs());

        logoutButton = (Button) findViewById(R.id.button_logout);

        // A user type saved by an earlier login skips the form: sub-contractors and sub-contractor
        // drivers go straight to their dashboards.
        if (new AppPreferences(this).getUserType() != null) {
            String loginUserType = new AppPreferences(this).getUserType();
            if (loginUserType.equals("is_sub_contractor")) {
                startActivity(new Intent(this, SubContractorDashboardActivity.class));
                finish();
            }
            if (loginUserType.equals("is_sub_contractor_driver")) {
                startActivity(new Intent(this, DashboardActivity.class));
                finish();
            }
            if (loginUserType.equals("is_driver") && new AppPreferences(this).getUserName() != null) {

                passwordField.setVisibility(View.GONE);
                usernameField.setEnabled(false);
                logoutButton.setVisibility(View.VISIBLE);
                // A driver with no stored check-in id has not started work, so MainActivity opens
                // to start a shift; otherwise the dashboard opens.
                startActivity(new AppPreferences(this).getCheckinId() == null ? new Intent(this, MainActivity.class) : new Intent(this, DashboardActivity.class));
                finish();

                usernameField.setText(new AppPreferences(this).getUserName());
                passwordField.setText(new AppPreferences(this).getPassword());
                logoutButton.setOnClickListener(view -> {
                    // Logout clears the saved session and brings back the full login form.
                    new AppPreferences(this).clearSession();
                    logoutButton.setVisibility(View.GONE);
                    passwordField.setVisibility(View.VISIBLE);
                    usernameField.setEnabled(true);
                });
            }
        }

    }

    private void attemptLogin() {
        DialogHelper dialogHelper = new DialogHelper(this);
        // Without a network the task never starts and only a message is shown.
        if (NetworkUtil.isNetworkAvailable(this)) {
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    ProgressHelper.showProgress(LoginActivity.this);
                }

                @Override
                protected Void doInBackground(Void... voids) {
                    // Reset before each attempt so an id from an earlier attempt cannot count as
                    // success.
                    driverId = -1;
                    try {
                        final Odoo odoo = MyAppController.getInstance().getOdoo();
                        OUser user = odoo.authenticate(username,password,"imc11");
                        Log.e(logTag, "doInBackground: " + user.getUserId());
                        // A positive user id means the server accepted the credentials; otherwise
                        // driverId stays -1.
                        if(user.getUserId()>0){
                            driverId=user.getUserId();
                            JSONObject params = new JSONObject();
                            params.put("driver_id", driverId);
                            OArguments args = new OArguments();
                            args.add(params);

                            // The role flags come from this server call; optBoolean makes any
                            // missing flag false.
                            JSONObject result = new JSONObject(odoo.callMethod("res.users", "getUserType", args, null));

                            Log.e("userType=>",result.toString());
                            isDriver = result.optBoolean("is_driver");
                            isSubContractor = result.optBoolean("is_sub_contractor");
                            isSubContractorDriver = result.optBoolean("is_sub_contractor_driver");
                            // The user id and credentials are saved before updateUserRecord, which
                            // reads the id back from preferences to find the driver record.
                            new AppPreferences(LoginActivity.this).setUserId(driverId);
                            Log.e("domain=>",Integer.toString(new AppPreferences(LoginActivity.this).getUserId()));
                            new AppPreferences(LoginActivity.this).setUserName(username);
                            new AppPreferences(LoginActivity.this).setPassword(password);
                            updateUserRecord(odoo,result);
                        }
                        else {
                            Log.e("user=>",user.toString());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.e("error=>",e.toString());
                        // Any failure in this block, including one inside updateUserRecord, turns
                        // the login into a failure, though the preferences written above stay
                        // saved.
                        driverId = -1;
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    super.onPostExecute(aVoid);
                    ProgressHelper.hideProgress(LoginActivity.this);
                    // Runs on the UI thread after doInBackground, so the fields it reads are
                    // already set.
                    handleLoginResult();
                }
            }.execute();
        } else {
            dialogHelper.showMessage(getResources().getString(R.string.pleaseCheckInternet), this);
        }
    }

    /**
     * Builds the single gcm_dev_id value sent to the server; putOpt skips a null id, leaving the
     * values empty, and on an exception whatever was built so far (possibly null) is returned.
     */
    private ORecordValues buildRecordValues() {
        ORecordValues record = null;
        try {
            record = new ORecordValues();
            JSONObject params = new JSONObject();
            params.putOpt("gcm_dev_id", new AppPreferences(this).getGcmRegistrationId());
            record.addAll(JsonUtils.toHashMap(params));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return record;
    }

    private void handleLoginResult() {
        try {
            // Failed login: a toast is shown and both the fields and the cached username and
            // password are cleared.
            if (driverId == -1) {
                Toast.makeText(getApplicationContext(),
                        getString(R.string.invalid_credentials), Toast.LENGTH_SHORT)
                        .show();
                usernameField.setText("");
                passwordField.setText("");
                username = "";
                password = "";
            } else {
                if (isDriver) {
                    if (driverId > 0) {
                        Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                        // USER_DETAIL makes MainActivity load the driver record at once instead of
                        // re-authenticating with stored credentials.
                        intent.putExtra("USER_DETAIL", true);
                        startActivity(intent);
                    } else {
                        Toast toast = Toast.makeText(this, getString(R.string.invalid_credentials), Toast.LENGTH_SHORT);
                        toast.show();
                        return;
                    }
                } else if (isSubContractor) {
                    if (driverId > 0) {
                        Intent i = new Intent(LoginActivity.this, SubContractorDashboardActivity.class);
                        i.putExtra("USER_DETAIL", true);
                        startActivity(i);
                    } else {
                        Toast toast = Toast.makeText(this, getString(R.string.invalid_credentials), Toast.LENGTH_SHORT);
                        toast.show();
                        return;
                    }
                } else if (isSubContractorDriver) {
                    Intent i = new Intent(LoginActivity.this, DashboardActivity.class);
                    startActivity(i);
                } else {
                    // An authenticated user with no role flag stays on the login screen with no
                    // message.
                    return;
                }
                // Finishing removes the login screen, so Back does not return to it.
                finish();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void validateInputs() {
        username = usernameField.getText().toString().trim();
        password = passwordField.getText().toString().trim();

        // The username is checked first, so only one message is shown at a time; both values are
        // trimmed before the blank check.
        if (JsonUtils.isBlank(username)) {
            new DialogHelper(this).showMessage(getString(R.string.enter_valid_username), this);
        } else if (JsonUtils.isBlank(password)) {
            new DialogHelper(this).showMessage(getString(R.string.enter_valid_password), this);
        } else {
            attemptLogin();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature is requested before setContentView, as Android requires.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_login);
        setupViews();
    }
}
