/*
 * Lets a logged-in driver start a work shift. It shows the driver's details, looks up a vehicle by
 * a typed plate number and records a starting km in a new driver.checkins record. onCreate either
 * loads the driver record at once (when LoginActivity passed USER_DETAIL) or first
 * re-authenticates with the stored credentials; both paths set driverId. The OK view loads the
 * vehicle for the typed plate, sets vehicleId and reveals the start button, and the start button
 * then calls startWorkCheckIn, which needs both ids. Server work goes through OdooRequestTask
 * callbacks, each pairing a request() that makes the Odoo call with an onResult() that uses its
 * OdooResult.
 */
package live.com.droiddxb.imcdriver.driver.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.anipr.odooRpcLib.rpc.Odoo;
import com.anipr.odooRpcLib.rpc.helper.OArguments;
import com.anipr.odooRpcLib.rpc.helper.ODomain;
import com.anipr.odooRpcLib.rpc.helper.ORecordValues;
import com.anipr.odooRpcLib.rpc.helper.OdooFields;
import com.anipr.odooRpcLib.rpc.helper.utils.gson.OdooResult;
import com.anipr.odooRpcLib.support.OUser;
import com.github.gcacace.signaturepad.views.SignaturePad;

import java.util.ArrayList;
import java.util.List;

import live.com.droiddxb.imcdriver.MyAppController;
import live.com.droiddxb.imcdriver.R;
import live.com.droiddxb.imcdriver.preference.AppPreferences;
import live.com.droiddxb.imcdriver.util.DialogHelper;
import live.com.droiddxb.imcdriver.util.JsonUtils;
import live.com.droiddxb.imcdriver.util.KeyboardHider;
import live.com.droiddxb.imcdriver.util.NetworkUtil;
import live.com.droiddxb.imcdriver.util.OdooRequestTask;
import live.com.droiddxb.imcdriver.util.ProgressHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("StaticFieldLeak")
public class MainActivity extends AppCompatActivity {

	private LinearLayout vehicleDetailContainer;
	private TextView contactView,nameView,vehicleNameView,vehicleMakeView,vehicleModelView,plateNumberView;
	/**
	 * driverId is the drivers.menu record id, not the login user id; vehicleId is the id of the
	 * last vehicle loaded, 0 until one loads.
	 */
	private int driverId,vehicleId;
	private EditText kmInput;
	private String startKm,driverName,driverContact;
	private SignaturePad signaturePad;
	private Button startButton;
	/**
	 * All plate records from the last loadPlateNumbers call.
	 */
	private JSONArray plateRecords;

	private void loadDriverDetails(){
		OdooRequestTask orRequest = new OdooRequestTask(new OdooRequestTask.RequestCallback() {
			@Override
			public OdooResult request() {
				final Odoo odoo = MyAppController.getInstance().getOdoo();
				ODomain oDomain = new ODomain();
				// Finds the drivers.menu record linked to the user id that LoginActivity saved.
				oDomain.add("related_user", "=", new AppPreferences(MainActivity.this).getUserId());
				OdooResult receiptResults = odoo.searchRead("drivers.menu", null, oDomain, 0, 0, null);
				return receiptResults;
			}

			@Override
			public void onResult(OdooResult result) {
				JSONArray records = new JSONArray(result.getArray("records"));
				JSONObject recordObj = records.optJSONObject(0);
				// An empty result shows a try-later toast and leaves driverId unchanged.
				if(recordObj==null){
					Toast.makeText(MainActivity.this, getResources().getString(R.string.tryLater), Toast.LENGTH_SHORT).show();
					return;
				}
				driverName=recordObj.optString("name");
				driverContact=recordObj.optString("contact_no");
				contactView.setText(driverContact);
				nameView.setText(driverName);
				driverId=recordObj.optInt("id");
				// The record id is also saved as the employee id, and the whole record is kept as
				// a JSON string for later screens.
				new AppPreferences(MainActivity.this).setUserEmpId(driverId);

				new AppPreferences(MainActivity.this).setDriverDetail(recordObj.toString());

			}
		}, this);
		orRequest.setShowProgress(true);
		orRequest.startRequest();
	}

	private void loadVehicleDetails(final String plateNo){
		OdooRequestTask orRequest = new OdooRequestTask(new OdooRequestTask.RequestCallback() {
			@Override
			public OdooResult request() throws JSONException {
				final Odoo odoo = MyAppController.getInstance().getOdoo();
				JSONObject params = new JSONObject();
				params.put("plate_no",plateNo);
				OArguments args = new OArguments();
				args.add(params);
				// Server-side lookup by plate number; the matches come back under the "vehicles"
				// key, and only the first is used.
				OdooResult receiptResults = odoo.callMethod("imc.clients", "Vehicledetails_plate", args, null);
				return receiptResults;
			}

			@Override
			public void onResult(OdooResult result) {
				JSONArray records = new JSONArray(result.getArray("vehicles"));
				JSONObject recordObj = records.optJSONObject(0);
				if(recordObj==null){
					Toast.makeText(MainActivity.this, "No vehicle found for this plate number.", Toast.LENGTH_SHORT).show();
					return;
				}
				try {
					JsonUtils.setTextOrDefault(recordObj, "name", vehicleNameView, MainActivity.this);
					JsonUtils.setTextOrDefault(recordObj, "vehicle_plate_no", plateNumberView, MainActivity.this);
					// Odoo many2one fields arrive as [id, display name] pairs, so index 1 is the
					// name shown; getJSONArray throws if the key is missing, which skips the
					// remaining steps.
					JSONArray vehicleMake=recordObj.getJSONArray("vehicle_make");
					vehicleMakeView.setText(vehicleMake.optString(1));
					JSONArray vehicleModel=recordObj.getJSONArray("model");
					vehicleModelView.setText(vehicleModel.optString(1));
					vehicleId=recordObj.optInt("id");
					vehicleDetailContainer.setVisibility(View.VISIBLE);
					new AppPreferences(MainActivity.this).setVehicleDetail(recordObj.toString());
					// The start button appears only after a vehicle loads fully, so a check-in
					// always has a vehicleId from this lookup.
					startButton.setVisibility(View.VISIBLE);
				}catch (Exception e){
					e.printStackTrace();
				}

			}
		}, this);
		orRequest.startRequest();
	}

	private void authenticateStoredUser() {
		DialogHelper dialogHelper = new DialogHelper(this);
		if (NetworkUtil.isNetworkAvailable(this)) {
			// Credentials saved by LoginActivity are read here, on the UI thread, before the task
			// starts.
			final String userName=new AppPreferences(this).getUserName();
			final String password=new AppPreferences(this).getPassword();
			new AsyncTask<Void, Void, Integer>() {
				@Override
				protected void onPreExecute() {
					super.onPreExecute();
					ProgressHelper.showProgress(MainActivity.this);
				}


				@Override
				protected Integer doInBackground(Void... voids) {
					try {
						final Odoo odoo = MyAppController.getInstance().getOdoo();
						OUser user = odoo.authenticate(userName,password,"imc11");
						Log.e("TAG", "doInBackground: " + user.getUserId());
						if (user.getUserId() > 0) {
							return user.getUserId();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Null stands for failure, whether the id was not positive or an exception was
					// thrown.
					return null;
				}

				@Override
				protected void onPostExecute(Integer result) {
					super.onPostExecute(result);
					ProgressHelper.hideProgress(MainActivity.this);
					try {
						// Unboxing a null result throws NullPointerException, which the catch
						// below turns into the same try-later toast.
						if(result>0){
							// Only after a successful re-login is the driver record fetched.
							loadDriverDetails();
						}
						else{
							Toast.makeText(MainActivity.this, getResources().getString(R.string.tryLater), Toast.LENGTH_SHORT).show();
						}
					}catch (Exception e){
						e.printStackTrace();
						Toast.makeText(MainActivity.this, getResources().getString(R.string.tryLater), Toast.LENGTH_SHORT).show();
					}

				}
			}.execute();
		} else {
			dialogHelper.showMessage(getResources().getString(R.string.pleaseCheckInternet), this);
		}
	}


	private void loadPlateNumbers(){
		OdooRequestTask orRequest = new OdooRequestTask(new OdooRequestTask.RequestCallback() {
			@Override
			public OdooResult request() {
				final Odoo odoo = MyAppController.getInstance().getOdoo();
				String[] testFields = {"vehicle_plate_no"};
				OdooFields fields = new OdooFields();
				fields.addAll(testFields);
				// Fetches only the vehicle_plate_no field of vehicle.plate records, with no domain
				// filter.
				OdooResult receiptResults = odoo.searchRead("vehicle.plate", fields, null, 0, 0, null);
				return receiptResults;
			}

			@Override
			public void onResult(OdooResult result) {
				// Keeps the raw plate records in the field for later use.
				plateRecords = new JSONArray(result.getArray("records"));
				List<String> nameList= new ArrayList<String>();
				nameList.add("Select Plate No");
				for(int i=0;i<plateRecords.length();i++){
					nameList.add(plateRecords.optJSONObject(i).optString("vehicle_plate_no"));
					Log.d("PLATE NO",plateRecords.optJSONObject(i).optString("vehicle_plate_no"));
				}
			}
		}, this);
		orRequest.startRequest();
	}

	private void startWorkCheckIn(){
		OdooRequestTask orRequest = new OdooRequestTask(new OdooRequestTask.RequestCallback() {
			@Override
			public OdooResult request() {
				final Odoo odoo = MyAppController.getInstance().getOdoo();
				ORecordValues checkInValues=new ORecordValues();
				// Uses the ids set by the earlier driver and vehicle lookups; the km goes as the
				// string typed by the user.
				checkInValues.put("driver",driverId);
				checkInValues.put("starting_km",startKm);
				checkInValues.put("plate_number",vehicleId);
				OdooResult result=odoo.createRecord("driver.checkins",checkInValues);
				ORecordValues driverValues=new ORecordValues();
				driverValues.put("status","engaged");
				// The driver is marked engaged only if the check-in was created, because && skips
				// the update on a null result; null is returned if either call fails, and onResult
				// then does nothing.
				if(result!=null&&odoo.updateRecord("drivers.menu",driverValues,driverId)!=null){
					return result;
				}
				else {
					return null;
				}
			}

			@Override
			public void onResult(OdooResult result) {
				if(result!=null){
					Toast.makeText(MainActivity.this, "You have started work now.", Toast.LENGTH_SHORT).show();
					// The created check-in id, read from the "result" key, is saved; LoginActivity
					// later sends a driver with a saved check-in id to the dashboard instead of
					// here.
					new AppPreferences(MainActivity.this).setCheckinId(""+result.getInt("result"));
					new AppPreferences(MainActivity.this).setPlateNo(""+vehicleId);
					new AppPreferences(MainActivity.this).setKm(startKm);

					Intent i = new Intent(MainActivity.this, DashboardActivity.class);
					startActivity(i);
					finish();
				}
			}
		}, this);
		orRequest.setShowProgress(true);
		orRequest.startRequest();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		final KeyboardHider keyboardHider = new KeyboardHider(this);
		keyboardHider.hideKeyboardOnTouch(findViewById(R.id.main_view));
		// Any exception while wiring the screen is printed, and the screen stays with whatever was
		// set up before it.
		try {

			//initializing  toolbar
			final Toolbar toolbar = (Toolbar) this.findViewById(R.id.toolbar);
			setSupportActionBar(toolbar);
			this.setTitle(getString(R.string.app_name));
			toolbar.setNavigationOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			contactView=(TextView)findViewById(R.id.contact);
			nameView=(TextView)findViewById(R.id.name);
			kmInput=(EditText)findViewById(R.id.km);
			vehicleDetailContainer=(LinearLayout)findViewById(R.id.llVehicleDetailContainer);
			vehicleNameView=(TextView)findViewById(R.id.vehicle_name);
			vehicleMakeView=(TextView)findViewById(R.id.vehicle_make);
			vehicleModelView=(TextView)findViewById(R.id.vehicle_model);
			plateNumberView=(TextView)findViewById(R.id.vehicle_plate_number);
			// USER_DETAIL is set by LoginActivity right after a fresh login, so no second
			// authentication is needed.
			if(getIntent().getBooleanExtra("USER_DETAIL",false)){
				loadDriverDetails();
			}
			else{
				authenticateStoredUser();
			}
			signaturePad=(SignaturePad)findViewById(R.id.signature_driver);
			TextView clear = (TextView) findViewById(R.id.signature_pad_checkout_clear);
			clear.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					signaturePad.clear();
				}
			});
			startButton=(Button)findViewById(R.id.button_start);
			// Hidden until loadVehicleDetails succeeds.
			startButton.setVisibility(View.GONE);
			startButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					startKm=kmInput.getText().toString();
					// A blank km is refused before any server call.
					if (JsonUtils.isBlank(startKm)) {
						new DialogHelper(MainActivity.this).showMessage("Enter start km to start Work. ", MainActivity.this);
					}else{

						startWorkCheckIn();
					}

				}
			});

			final TextView tvOk=(TextView)findViewById(R.id.tvOk);
			final EditText numberPlatesInput=(EditText)findViewById(R.id.numberPlates2);
			loadPlateNumbers();

			numberPlatesInput.addTextChangedListener(new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

				}

				@Override
				public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
					// The OK view is shown only while the plate text has non-space characters, for
					// example "  " hides it and " A1 " shows it.
					if(charSequence.toString().trim().length()>0){
						tvOk.setVisibility(View.VISIBLE);
					}
					else{
						tvOk.setVisibility(View.GONE);
					}
				}

				@Override
				public void afterTextChanged(Editable editable) {

				}
			});


			tvOk.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// The plate is trimmed before the lookup, matching the check that revealed
					// this view.
					loadVehicleDetails(numberPlatesInput.getText().toString().trim());
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
