/*
 * Runs the driver's home screen. When a user name is saved it signs in again with the stored
 * credentials, then fetches job counts from the Odoo server and, for sub-contractor drivers, the
 * driver profile. Each successful load calls checkLocationAndTrack, which walks through the
 * location permission and services prompts, registers the driver with DraneTec, and starts or
 * resumes a visit. Break state lives in AppPreferences as a JSON string plus a start time; the
 * break button, submitBreak and updateBreakState read and write it, and a Handler ticks the
 * on-screen timer. Check-out either asks for end kilometres and closes the check-in record, or,
 * for sub-contractor drivers, signs out directly.
 */
package live.com.droiddxb.imcdriver.driver.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.content.res.AppCompatResources;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

import com.anipr.odooRpcLib.rpc.Odoo;
import com.anipr.odooRpcLib.rpc.helper.OArguments;
import com.anipr.odooRpcLib.rpc.helper.ORecordValues;
import com.anipr.odooRpcLib.rpc.helper.utils.gson.OdooResult;
import com.anipr.odooRpcLib.support.OUser;
import com.crashlytics.android.Crashlytics;
import com.dranetec.lib.DraneTec;
import com.dranetec.lib.callbacks.DraneTecCallback;
import com.dranetec.lib.internal.common.util.HTTextUtils;
import com.dranetec.lib.models.ErrorResponse;
import com.dranetec.lib.models.SuccessResponse;
import com.dranetec.lib.models.User;
import com.dranetec.lib.models.UserParams;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import live.com.droiddxb.imcdriver.MyAppController;
import live.com.droiddxb.imcdriver.R;
import live.com.droiddxb.imcdriver.preference.AppPreferences;
import live.com.droiddxb.imcdriver.util.DateUtils;
import live.com.droiddxb.imcdriver.util.DialogHelper;
import live.com.droiddxb.imcdriver.util.JsonUtils;
import live.com.droiddxb.imcdriver.util.NetworkUtil;
import live.com.droiddxb.imcdriver.util.OdooRequestTask;
import live.com.droiddxb.imcdriver.util.ProgressHelper;
import live.com.droiddxb.imcdriver.util.VisitTracker;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("StaticFieldLeak")
public class DashboardActivity extends AppCompatActivity implements EasyPermissions.PermissionCallbacks {
  CardView activeJobsCard;
  CardView laterJobsCard;
  CardView historyCard;
  CardView garagesCard;
  TextView laterJobsCount;
  TextView historyCount;
  TextView garagesCount;
  TextView activeJobsCount;
  TextView breakTimer;
  TextView breakTitle;
  Button manageFleetButton;
  Button checkOutButton;
  Button breakButton;
  LinearLayout breakContainer;
  /**
   * Read once from AppPreferences in onCreate. The value is_sub_contractor_driver switches
   * check-out, the dashboard query, profile loading and the fleet button's visibility.
   */
  private String userType;
  /**
   * Set by the end-km dialog just before submitCheckOut, which reads it inside its request.
   */
  String endKm;
  /**
   * Filled by the DraneTec getOrCreateUser callback and stays null until that call succeeds.
   */
  String draneTecUserId;
  /**
   * Holds the stored user id once the first dashboard request has run and is 0 before that.
   */
  int driverId;
  /**
   * Posts the once-a-second break timer. breakTimerRunnable keeps the posted runnable so that
   * setBreakTimerVisible(false) and onDestroy can remove it.
   */
  private final Handler breakTimerHandler = new Handler();
  private Runnable breakTimerRunnable;

  /**
   * Wires each card and button, restores an ongoing break from preferences, then starts loading.
   * Everything up to the break button sits in one try, so an exception there skips the rest of
   * that setup while the count views and the loading below still run.
   */
  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.dashboard_main);
    try {
      Toolbar toolbar = findViewById(R.id.toolbar);
      setSupportActionBar(toolbar);
      setTitle("DASHBOARD");
      // When nothing is stored, userType stays null and none of the string comparisons below match
      // it.
      if (new AppPreferences(DashboardActivity.this).getUserType() != null) {
        userType = new AppPreferences(DashboardActivity.this).getUserType();
      }
      activeJobsCard = findViewById(R.id.cvActiveJobs);
      // The four list cards all open ListActivity and differ only in the TITLE string and the TYPE
      // number: 1 active, 2 history, 3 later, 4 garages.
      activeJobsCard.setOnClickListener(V -> {
        Intent intent = new Intent(DashboardActivity.this, ListActivity.class);
        intent.putExtra("TITLE", getString(R.string.Active_jobs));
        intent.putExtra("TYPE", 1);
        startActivity(intent);
      });
      historyCard = findViewById(R.id.cvHistory);
      historyCard.setOnClickListener(V -> {
        Intent intent = new Intent(DashboardActivity.this, ListActivity.class);
        intent.putExtra("TITLE", getString(R.string.History));
        intent.putExtra("TYPE", 2);
        startActivity(intent);
      });
      laterJobsCard = findViewById(R.id.cvLaterJobs);
      laterJobsCard.setOnClickListener(V -> {
        Intent intent = new Intent(DashboardActivity.this, ListActivity.class);
        intent.putExtra("TITLE", getString(R.string.later_jobs));
        intent.putExtra("TYPE", 3);
        startActivity(intent);
      });

      manageFleetButton = findViewById(R.id.cvManageFleet);
      manageFleetButton.setOnClickListener(view -> {
        startActivity(new Intent(DashboardActivity.this, FleetManageActivity.class));
      });

      garagesCard = findViewById(R.id.cvGarages);
      garagesCard.setOnClickListener(V -> {
        Intent intent = new Intent(DashboardActivity.this, ListActivity.class);
        intent.putExtra("TITLE", getString(R.string.Garages));
        intent.putExtra("TYPE", 4);
        startActivity(intent);
      });

      checkOutButton = findViewById(R.id.cvCheckOut);
      // Sub-contractor drivers sign out with no kilometre entry and no check-in update; other
      // drivers must give end kilometres first.
      checkOutButton.setOnClickListener(V -> {
        if ("is_sub_contractor_driver".equals(userType)) {
          signOut();
        } else {
          showEndKmDialog();
        }
      });
      breakButton = findViewById(R.id.btnBreak);
      breakContainer = findViewById(R.id.container2);
      breakTimer = findViewById(R.id.BreakTimer);
      breakTitle = findViewById(R.id.breakTitle);
      // The stored break is the JSON written by submitBreak, with description, inbreak and, for a
      // started break, id; a missing value means no break.
      String strBreak = new AppPreferences(DashboardActivity.this).getBreak();
      boolean isBreak = false;
      if (strBreak != null) {
        JSONObject object = new JSONObject(strBreak);
        isBreak = object.optBoolean("inbreak");
      }
      // Restores the End Break label, the container and the running timer after a restart, using
      // the start time already saved.
      if (isBreak) {
        Toast.makeText(DashboardActivity.this, "You are still in Break.", Toast.LENGTH_SHORT)
            .show();
        updateBreakState(true);
      }
      Drawable endIcon =
          AppCompatResources.getDrawable(DashboardActivity.this, R.drawable.ic_free_breakfast_black_24dp);
      breakButton.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, endIcon, null);
      // Reads the stored break on each tap, so the choice follows whatever submitBreak last saved.
      // During a break the tap ends it with the saved description and record id; otherwise it
      // opens the break dialog.
      breakButton.setOnClickListener(V -> {
        try {
          String breakJson = (new AppPreferences(DashboardActivity.this)).getBreak();
          boolean inBreak = false;

          if (breakJson != null) {
            JSONObject object = new JSONObject(breakJson);
            inBreak = object.optBoolean("inbreak");
          }
          if (inBreak) {
            JSONObject object = new JSONObject(breakJson);
            String desc = object.optString("description");
            int id = object.optInt("id");
            submitBreak(desc, false, id);
            return;
          }
          showBreakDialog();
        } catch (Exception e) {
          Crashlytics.logException(e);
          e.printStackTrace();
        }
      });
    } catch (Exception e) {
      e.printStackTrace();
    }

    laterJobsCount = findViewById(R.id.lJobs_count);
    historyCount = findViewById(R.id.history_count);
    garagesCount = findViewById(R.id.garages_count);
    activeJobsCount = findViewById(R.id.ajobs_count);
    // With a saved user name the server session is re-authenticated first and the loads run only
    // after it succeeds; without one the loads start directly.
    if (new AppPreferences(DashboardActivity.this).getUserName() != null) {
      signInAndLoad();
    } else {
      loadDriverProfile();
      loadDashboard();
    }
    if ("is_sub_contractor_driver".equals(userType)) {
      manageFleetButton.setVisibility(View.GONE);
    }

    // Stays true for as long as this activity lives; onDestroy sets it back to false.
    MyAppController.isDebug = true;
  }

  /**
   * Starts (isBreakStarted true) or ends a break on the driver.break model. Starting creates a
   * record and ignores breakId. Ending updates record breakId with break_type out and the duration
   * text the timer currently shows, so the timer must be running for that value to mean anything.
   */
  private void submitBreak(final String description, final boolean isBreakStarted,
      final int breakId) {
    OdooRequestTask requestTask = new OdooRequestTask(new OdooRequestTask.RequestCallback() {
      @Override public OdooResult request() {
        Odoo odoo = MyAppController.getInstance().getOdoo();
        ORecordValues vals = new ORecordValues();
        String breakType = "others";
        // This is an exact match against the fixed types. "Food" becomes "food", "Waiting for
        // Customer" becomes "wait" and other text becomes "others". A fragment such as "pray" is
        // sent as "others".
        String lower = description.toLowerCase();
        if (lower.equals("food") || lower.equals("prayer") || lower.equals("washroom")) {
          breakType = lower;
        } else if (description.toLowerCase().contains("wait")) {
          breakType = "wait";
        }
        vals.put("type_of_break", breakType);
        vals.put("description", description);
        vals.put("driver_id", new AppPreferences(DashboardActivity.this).getUserEmpId());
        if (isBreakStarted) {
          vals.put("break_type", "in");
          // The create call's result holds the new record id, which onResult saves so the end of
          // the break can update the same record.
          return odoo.createRecord("driver.break", vals);
        } else {
          vals.put("break_type", "out");
          vals.put("duration", breakTimer.getText().toString());
          return odoo.updateRecord("driver.break", vals, breakId);
        }
      }

      // Only a non-null result changes local state, so a failed call leaves the saved break and
      // the button as they were.
      @Override public void onResult(OdooResult result) throws JSONException {
        if (result != null) {
          String msg = "Break completed...";
          if (isBreakStarted) msg = "You are in break now.";
          Toast.makeText(DashboardActivity.this, msg, Toast.LENGTH_SHORT).show();
          JSONObject object = new JSONObject();
          object.put("description", description);
          object.put("inbreak", isBreakStarted);
          if (isBreakStarted) object.put("id", result.getInt("result"));
          new AppPreferences(DashboardActivity.this).setBreak(object.toString());
          // The start time is rewritten on both start and end, but only the timer reads it, and
          // only while a break lasts.
          new AppPreferences(DashboardActivity.this).setBreakTimeStart(
              Calendar.getInstance().getTimeInMillis());

          updateBreakState(isBreakStarted);
        }
      }
    }, DashboardActivity.this);
    requestTask.setShowProgress(true);
    requestTask.startRequest();
  }

  /**
   * Fetches the four dashboard counts, from DriverDashboard on drivers.menu or, for sub-contractor
   * drivers, from SubContractorDriverDashboard on res.users. It runs from onCreate and again from
   * onResume, so a first launch without saved credentials calls it twice. Each successful result
   * also runs checkLocationAndTrack.
   */
  private void loadDashboard() {
    new OdooRequestTask(new OdooRequestTask.RequestCallback() {
      @Override public OdooResult request() throws JSONException {
        Odoo odoo = MyAppController.getInstance().getOdoo();
        // driverId is set here, inside the request.
        driverId = new AppPreferences(DashboardActivity.this).getUserId();
        if (draneTecUserId != null && driverId != 0) {
          JSONObject values = new JSONObject();
          values.put("dranetec_id", draneTecUserId);
          ORecordValues vals = new ORecordValues();
          vals.addAll(JsonUtils.toHashMap(values));
        }
        JSONObject jsonobject = new JSONObject();
        // For a stored id of 42 the single argument is {"driver_id":[42]}.
        jsonobject.put("driver_id", new JSONArray().put(driverId));
        OArguments args = new OArguments();
        args.add(jsonobject);
        Log.e("args=>", jsonobject.toString());
        String modelName = "drivers.menu";
        String methodName = "DriverDashboard";
        if ("is_sub_contractor_driver".equals(userType)) {
          modelName = "res.users";
          methodName = "SubContractorDriverDashboard";
        }
        return odoo.callMethod(modelName, methodName, args, null);
      }

      @Override public void onResult(OdooResult res) {
        if (res != null) {
          Log.e("args=>", res.toString());
          // The result must carry active_jobs, completed_jobs, future_jobs and garages as
          // integers.
          activeJobsCount.setText(String.valueOf(res.getInt("active_jobs")));
          historyCount.setText(String.valueOf(res.getInt("completed_jobs")));
          laterJobsCount.setText(String.valueOf(res.getInt("future_jobs")));
          garagesCount.setText(String.valueOf(res.getInt("garages")));
          checkLocationAndTrack();
        }
      }
    }, DashboardActivity.this).startRequest();
  }

  /**
   * Showing the timer builds a runnable that recomputes elapsed time from the saved start on every
   * tick, so the display is correct after a restart. It runs at once and then reposts itself every
   * 1000 ms. Hiding removes the last stored runnable, which ends the loop.
   */
  private void setBreakTimerVisible(final boolean isVisible) {

    final Handler handler = breakTimerHandler;
    final Runnable runnable = new Runnable() {
      @Override public void run() {
        long startTime = new AppPreferences(DashboardActivity.this).getBreakTimeStart();
        Calendar cal = Calendar.getInstance();
        breakTimer.setText(DateUtils.formatElapsedTime(cal.getTimeInMillis(), startTime));
        handler.postDelayed(this, 1000);
      }
    };

    if (isVisible) {
      breakTimer.setVisibility(View.VISIBLE);
      breakTitle.setVisibility(View.VISIBLE);
      // remember the running timer so that it can be stopped when the break ends
      breakTimerRunnable = runnable;
      runnable.run();
    } else {
      breakTimer.setVisibility(View.GONE);
      handler.removeCallbacks(breakTimerRunnable);
      breakTitle.setVisibility(View.GONE);
    }
  }

  /**
   * Asks for the odometer reading at check-out and compares it with the start value from
   * AppPreferences.getKm. Blank input gets a prompt, a smaller value is refused, and an equal or
   * larger one goes to submitCheckOut: with a start of 1200, 1150 is refused and 1200 is accepted.
   * The dialog closes on OK in every case, so a refused value needs another tap on Check Out.
   */
  private void showEndKmDialog() {
    AlertDialog.Builder builder = new AlertDialog.Builder(DashboardActivity.this);
    builder.setTitle("Enter End Km");
    final EditText input = new EditText(DashboardActivity.this);
    input.setInputType(InputType.TYPE_CLASS_NUMBER);
    builder.setView(input);
    builder.setPositiveButton("OK", (dialog, which) -> {
      endKm = input.getText().toString();
      String startKm = (new AppPreferences(DashboardActivity.this)).getKm();
      if (JsonUtils.isBlank(endKm)) {
        Toast.makeText(DashboardActivity.this, "Please enter End KM", Toast.LENGTH_SHORT).show();
      } else if (Float.parseFloat(endKm) < Float.parseFloat(startKm)) {
        String msg = "Entered KM must be greater than " + startKm + ".";
        Toast.makeText(DashboardActivity.this, msg, Toast.LENGTH_SHORT).show();
      } else {
        submitCheckOut();
      }
    });

    builder.setNegativeButton("Cancel", (dialog, which) -> dialog.cancel());
    builder.show();

  }

  /**
   * Updates the stored check-in record on driver.checkins with the ending kilometres, the driver's
   * employee id and the plate number. Only a non-null result signs the driver out, so when the
   * call fails the driver stays on the dashboard.
   */
  private void submitCheckOut() {
    OdooRequestTask requestTask = new OdooRequestTask(new OdooRequestTask.RequestCallback() {
      @Override public OdooResult request() {
        Odoo odoo = MyAppController.getInstance().getOdoo();
        ORecordValues vals = new ORecordValues();
        vals.put("ending_km", Float.valueOf(endKm));
        vals.put("driver", new AppPreferences(DashboardActivity.this).getUserEmpId());
        vals.put("plate_number", new AppPreferences(DashboardActivity.this).getPlateNo());
        return odoo.updateRecord("driver.checkins", vals,
            Integer.valueOf(new AppPreferences(DashboardActivity.this).getCheckinId()));
      }

      @Override public void onResult(OdooResult result) {
        if (result != null) {
          signOut();
        }
      }
    }, DashboardActivity.this);
    requestTask.setShowProgress(true);
    requestTask.startRequest();
  }

  /**
   * Without location permission it only requests it and stops; onRequestPermissionsResult calls
   * back here once permission is granted. With permission it asks for location services if they
   * are off, but still goes on to createDraneTecUser, and onActivityResult calls back here when
   * the user turns them on.
   */
  private void checkLocationAndTrack() {
    if (!DraneTec.checkLocationPermission(DashboardActivity.this)) {
      DraneTec.requestPermissions(DashboardActivity.this);
    } else {
      // Check if location services are enabled
      if (!DraneTec.checkLocationServices(DashboardActivity.this)) {
        DraneTec.requestLocationServices(DashboardActivity.this);
      }
      createDraneTecUser();
    }
  }

  /**
   * Builds DraneTec user params from the driver detail JSON in preferences (name, contact_no, and
   * id as the unique id), so the same driver id maps to the same DraneTec user. On success the
   * returned id goes into draneTecUserId and the visit is started or resumed. Errors are only
   * logged, and a detail that cannot be parsed ends in the catch.
   */
  private void createDraneTecUser() {
    try {
      JSONObject user = new JSONObject(new AppPreferences(DashboardActivity.this).getDriverDetail());
      UserParams params = new UserParams().setName(user.optString("name"))
          .setPhone(user.optString("contact_no"))
          .setUniqueId(user.optString("id"));
      DraneTec.getOrCreateUser(params, new DraneTecCallback() {
        @Override public void onSuccess(@NonNull SuccessResponse successResponse) {
          User userObj = (User) successResponse.getResponseObject();
          draneTecUserId = userObj.getId();
          createVisitAction();
        }

        @Override public void onError(@NonNull ErrorResponse errorResponse) {
          Log.d("ERROR", errorResponse.getErrorMessage());
        }
      });
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * The is_visit_action_created flag lets startVisit run only on a call that finds the flag unset
   * and no stored visit action id; every other call resumes tracking. The flag is written before
   * the visit starts, so it is set even if starting fails.
   */
  private void createVisitAction() {
    final VisitTracker visitTracker = new VisitTracker(this);
    if (!new AppPreferences(this).getFlag("is_visit_action_created")) {
      new AppPreferences(this).putFlag("is_visit_action_created", true);
      if (HTTextUtils.isEmpty(visitTracker.getVisitActionId())) {
        visitTracker.startVisit();
      } else {
        visitTracker.resumeTracking();
      }
    } else {
      visitTracker.resumeTracking();
    }
  }

  /**
   * Re-authenticates off the main thread with the saved user name and password, with a progress
   * indicator around the call. A positive user id leads to loadDriverProfile and loadDashboard.
   * Any other outcome shows the try-later message, including a null result, whose unboxing throws
   * into the catch. With no network only a message is shown and nothing loads.
   */
  private void signInAndLoad() {
    DialogHelper helper = new DialogHelper(this);
    if (NetworkUtil.isNetworkAvailable(DashboardActivity.this)) {
      final String username = (new AppPreferences(DashboardActivity.this)).getUserName();
      final String password = (new AppPreferences(DashboardActivity.this)).getPassword();
      new AsyncTask<Void, Void, Integer>() {

        protected void onPreExecute() {
          super.onPreExecute();
          ProgressHelper.showProgress(DashboardActivity.this);
        }

        protected Integer doInBackground(Void... params) {
          try {
            Odoo odoo = MyAppController.getInstance().getOdoo();
            OUser oUser = odoo.authenticate(username, password, "imc11");
            Log.e("TAG", "doInBackground: " + oUser.getUserId());
            if (oUser.getUserId() > 0) {
              return oUser.getUserId();
            }
          } catch (Exception e) {
            e.printStackTrace();
          }
          return null;
        }

        protected void onPostExecute(Integer result) {
          super.onPostExecute(result);
          ProgressHelper.hideProgress(DashboardActivity.this);
          try {
            if (result > 0) {
              loadDriverProfile();
              loadDashboard();
            } else {
              Toast.makeText(DashboardActivity.this, R.string.tryLater, Toast.LENGTH_SHORT).show();
            }
          } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(DashboardActivity.this, R.string.tryLater, Toast.LENGTH_SHORT).show();
          }
        }
      }.execute(new Void[0]);
    } else {
      helper.showMessage(getResources().getString(R.string.pleaseCheckInternet), DashboardActivity.this);
    }
  }

  @Override public boolean onCreateOptionsMenu(Menu menu) {
    boolean superReturn = super.onCreateOptionsMenu(menu);
    MenuInflater menuInflater = this.getMenuInflater();
    menuInflater.inflate(R.menu.signout, menu);
    return superReturn;
  }

  /**
   * Menu items open the driver profile or the break list; the superclass's return value is passed
   * back unchanged.
   */
  @Override public boolean onOptionsItemSelected(MenuItem item) {
    boolean superReturn = super.onOptionsItemSelected(item);
    if (item.getItemId() == R.id.actionProfile) {
      startActivity(new Intent(DashboardActivity.this, DriverProfileActivity.class));
    }
    if (item.getItemId() == R.id.actionBreakList) {
      startActivity(new Intent(DashboardActivity.this, BreakListActivity.class));
    }
    return superReturn;
  }

  /**
   * Offline it only shows a message and keeps the session. Online it completes any open DraneTec
   * visit action, pauses tracking, clears the stored session and starts LoginActivity in a fresh
   * task, so Back cannot return here.
   */
  private void signOut() {
    if (NetworkUtil.isNetworkAvailable(DashboardActivity.this)) {
      VisitTracker visitTracker = new VisitTracker(this);
      if (!HTTextUtils.isEmpty(visitTracker.getVisitActionId())) {
        DraneTec.completeAction(visitTracker.getVisitActionId());
      }
      visitTracker.pauseTracking();
      Toast.makeText(DashboardActivity.this, "Signed Out.", Toast.LENGTH_SHORT).show();
      (new AppPreferences(DashboardActivity.this)).clearSession();
      Intent intent = new Intent(DashboardActivity.this, LoginActivity.class);
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
      startActivity(intent);
      finish();
    } else {
      Toast.makeText(DashboardActivity.this, getString(R.string.pleaseCheckInternet),
          Toast.LENGTH_SHORT).show();
    }
  }

  private void loadDriverProfile() {
    // Only sub-contractor drivers fetch a profile here. Its result is stored as the driver detail
    // that createDraneTecUser reads.
    if ("is_sub_contractor_driver".equalsIgnoreCase(userType)) {
      new OdooRequestTask(new OdooRequestTask.RequestCallback() {
        @Override public OdooResult request() throws JSONException {
          Odoo odoo = MyAppController.getInstance().getOdoo();
          JSONObject jsonobject = new JSONObject();
          jsonobject.put("driver_id", new JSONArray().put(new AppPreferences(DashboardActivity.this).getUserId()));
          OArguments args = new OArguments();
          args.add(jsonobject);
          Log.e("args=>", jsonobject.toString());
          return odoo.callMethod("drivers.menu", "DriverProfile", args, null);
        }

        @Override public void onResult(OdooResult res) {
          // The employee id saved here is the driver value that submitBreak and submitCheckOut
          // send. checkLocationAndTrack runs after the detail is saved, so createDraneTecUser can
          // read it.
          final JSONObject jsonObject = new JSONObject(res);
          (new AppPreferences(DashboardActivity.this)).setUserEmpId(jsonObject.optInt("id"));
          (new AppPreferences(DashboardActivity.this)).setDriverDetail(jsonObject.toString());
          checkLocationAndTrack();
        }
      }, DashboardActivity.this).startRequest();
    }
  }

  /**
   * Collects a break description. Picking Food, Prayer, Washroom or Waiting for Customer fills the
   * hidden text with that label. Picking Others shows the text box empty for free text, and the
   * placeholder leaves it hidden and empty. OK sends the text to submitBreak as a new break, or
   * warns when it is blank.
   */
  void showBreakDialog() {
    AlertDialog.Builder builder = new AlertDialog.Builder(DashboardActivity.this);
    builder.setTitle("Enter Break Detail");
    LinearLayout layout = new LinearLayout(DashboardActivity.this);
    layout.setOrientation(LinearLayout.VERTICAL);
    final Spinner spinner = new Spinner(DashboardActivity.this);
    final List<String> list = new ArrayList<>();
    list.add("Select break type");
    list.add("Food");
    list.add("Prayer");
    list.add("Washroom");
    list.add("Waiting for Customer");
    list.add("Others");
    ArrayAdapter<String> dataAdapter = new ArrayAdapter(DashboardActivity.this, android.R.layout.simple_spinner_dropdown_item, list);
    spinner.setAdapter(dataAdapter);
    final EditText desc = new EditText(DashboardActivity.this);
    desc.setVisibility(View.GONE);
    layout.addView(spinner);
    layout.addView(desc);
    spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        desc.setVisibility(View.GONE);
        // Positions 1 to 4 are the fixed labels and list.size() - 1 is Others at 5. Choosing
        // Prayer (2) sets the text to Prayer, which submitBreak turns into type prayer.
        if (position > 0 && position < list.size() - 1) {
          desc.setText(list.get(position));
        } else {
          if (position != 0) {
            desc.setVisibility(View.VISIBLE);
          }
          desc.setText("");
        }
      }

      @Override
      public void onNothingSelected(AdapterView<?> parent) {

      }
    });
    builder.setView(layout);
    desc.setHint("Enter About your break..");

    // A blank entry, as left by the placeholder, closes the dialog with a warning and starts
    // nothing.
    builder.setPositiveButton("OK", (dialog, which) -> {
      try {
        String descDetail = desc.getText().toString();
        if (!JsonUtils.isBlank(descDetail)) {
          submitBreak(desc.getText().toString(), true, 0);
        } else {
          Toast.makeText(this, "Please let us know about your break", Toast.LENGTH_SHORT).show();
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    });

    builder.setNegativeButton("Cancel", (dialog, which) -> dialog.cancel());
    builder.show();
  }

  @Override public void onPermissionsGranted(int requestCode, List<String> perms) {
  }

  @Override public void onPermissionsDenied(int requestCode, List<String> perms) {
  }

  /**
   * Switches the button label and the break container. During a break the container is shown and
   * taps on it only show a reminder; after the break it is hidden and the timer is stopped.
   */
  void updateBreakState(final boolean isBreakStarted) {
    if (isBreakStarted) {
      breakButton.setText(getString(R.string.end_break_text));
      breakContainer.setVisibility(View.VISIBLE);
      breakContainer.setOnClickListener(v -> {
        Toast.makeText(DashboardActivity.this, "Please end Break first.", Toast.LENGTH_SHORT)
            .show();
      });
      setBreakTimerVisible(true);
    } else {
      breakButton.setText(getString(R.string.take_break_text));
      breakContainer.setVisibility(View.GONE);
      setBreakTimerVisible(false);
    }
  }

  /**
   * Accepting the location-services prompt retries checkLocationAndTrack; declining it shows the
   * rationale message.
   */
  @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    switch (requestCode) {
      case AppSettingsDialog.DEFAULT_SETTINGS_REQ_CODE: {
        Toast.makeText(DashboardActivity.this, "From settings", Toast.LENGTH_SHORT).show();
        break;
      }
      case DraneTec.REQUEST_CODE_LOCATION_SERVICES: {
        if (resultCode == RESULT_OK) {
          checkLocationAndTrack();
        } else {
          Toast.makeText(DashboardActivity.this, R.string.location_permission_rationale_msg, Toast.LENGTH_SHORT)
              .show();
        }
        break;
      }
    }
  }

  @Override public void onPause() {
    super.onPause();
    Log.d("Activity ", "onDestroy");
  }

  /**
   * Refreshes the counts each time the screen returns to the foreground, for example after a list
   * or fleet screen closes.
   */
  @Override protected void onResume() {
    super.onResume();
    loadDashboard();
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
      @NonNull int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);

    // A grant of the DraneTec location request resumes the tracking flow; a denial does nothing
    // here.
    if (requestCode == DraneTec.REQUEST_CODE_LOCATION_PERMISSION) {
      if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
        checkLocationAndTrack();
      }
    }

    // Forward results to the permissions library
    EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
  }

  @Override protected void onStart() {
    super.onStart();
    Log.d("onStart", "Override onStartCalled");
  }

  @Override protected void onStop() {
    super.onStop();
    Log.d("OnStop", "Override OnStopCalled");
  }

  @Override protected void onDestroy() {
    super.onDestroy();
    Log.d("Timer", "onDestroy");
    // Removing the timer runnable stops the handler from posting updates once the activity is
    // destroyed.
    breakTimerHandler.removeCallbacks(breakTimerRunnable);
    MyAppController.isDebug = false;
  }
}
