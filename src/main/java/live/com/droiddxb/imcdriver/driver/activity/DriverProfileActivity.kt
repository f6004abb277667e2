/*
 * Shows the logged-in user's profile. onCreate sets up the toolbar, stores the saved user type in
 * userType, then calls loadDriverProfile, which fetches the profile from an Odoo server through
 * OdooRequestTask. The task's request callback picks the Odoo model and method from userType, and
 * onResult fills in the name, email, contact and picture. For "is_driver" it also fills the
 * vehicle fields from a JSON string kept in AppPreferences. userType must be set before
 * loadDriverProfile runs, so onCreate assigns it first.
 */
package live.com.droiddxb.imcdriver.driver.activity

import android.os.Bundle
import android.support.v4.app.ActivityCompat
import android.support.v7.widget.CardView
import android.support.v7.widget.Toolbar
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import com.anipr.odooRpcLib.rpc.helper.OArguments
import com.anipr.odooRpcLib.rpc.helper.utils.gson.OdooResult

import live.com.droiddxb.imcdriver.MyAppController
import live.com.droiddxb.imcdriver.R
import live.com.droiddxb.imcdriver.preference.AppPreferences
import live.com.droiddxb.imcdriver.util.ImageDecoder
import live.com.droiddxb.imcdriver.util.JsonUtils
import live.com.droiddxb.imcdriver.util.KeyboardHider
import live.com.droiddxb.imcdriver.util.LocationActivity
import live.com.droiddxb.imcdriver.util.OdooRequestTask

import org.json.JSONArray
import org.json.JSONObject

class DriverProfileActivity : LocationActivity() {

    /**
     * Assigned in onCreate, empty when no user type is stored; reading it before that throws.
     */
    lateinit var userType: String

    // load driver profile from Odoo server
    private fun loadDriverProfile() {
        findViewById<ProgressBar>(R.id.progress_bar).visibility = View.VISIBLE
        val requestTask = OdooRequestTask(object : OdooRequestTask.RequestCallback {
            override fun request(): OdooResult? {
                val odoo = MyAppController.getInstance().getOdoo()
                val methodName: String
                val serviceName: String
                val oArgs: OArguments

                // Sub-contractors call SubContractorProfile on res.users with driver_id as a plain
                // value. Drivers and sub-contractor drivers call DriverProfile on drivers.menu
                // with driver_id wrapped in a one-element array. Any other type, including the
                // empty string set in onCreate, returns null without a server call, so onResult
                // receives null.
                when (userType) {
                    "is_sub_contractor" -> {
                        methodName = "SubContractorProfile"
                        serviceName = "res.users"
                        val data = JSONObject()
                        data.put("driver_id", AppPreferences(this@DriverProfileActivity).userId)
                        oArgs = OArguments()
                        oArgs.add(data)
                        Log.e("args=>", data.toString())
                    }
                    "is_driver", "is_sub_contractor_driver" -> {
                        methodName = "DriverProfile"
                        serviceName = "drivers.menu"
                        val data = JSONObject()
                        data.put("driver_id", JSONArray().put(AppPreferences(this@DriverProfileActivity).userId))
                        oArgs = OArguments()
                        oArgs.add(data)
                    }
                    else -> return null
                }
                return odoo.callMethod(serviceName, methodName, oArgs, null)

            }

            override fun onResult(result: OdooResult?) {
                // Hidden whenever onResult runs, including for a null result, so the spinner does
                // not stay on screen after a skipped request.
                findViewById<ProgressBar>(R.id.progress_bar).visibility = View.GONE
                if (result != null) {
                    // The !! throws if the result has no such string, so name, email and
                    // contact_no must be present.
                    findViewById<TextView>(R.id.driver_name).text = result.getString("name")!!
                    findViewById<TextView>(R.id.driver_email).text = result.getString("email")!!
                    findViewById<TextView>(R.id.driver_contact).text = result.getString("contact_no")!!
                    // Falls back to the ic_profile placeholder when the image is blank, empty or
                    // the text "false" in any letter case. Otherwise the string is decoded as
                    // base64 into a bitmap.
                    if (JsonUtils.isBlank(result.getString("image")) || result.getString("image").toLowerCase().equals("false", ignoreCase = true) || result.getString("image").isEmpty()) {
                        findViewById<ImageView>(R.id.driverImage).setImageDrawable(ActivityCompat.getDrawable(this@DriverProfileActivity, R.drawable.ic_profile))
                    } else {
                        findViewById<ImageView>(R.id.driverImage).setImageBitmap(ImageDecoder.decodeBase64(this@DriverProfileActivity, result.getString("image")))
                    }
                    // The card stays hidden unless a non-null result has filled it.
                    findViewById<CardView>(R.id.main_card_view).visibility = View.VISIBLE
                }
                // This block runs even when result is null, because it reads only stored
                // preferences. For example, "is_driver" fills the vehicle fields, while
                // "is_sub_contractor" hides the whole vehicle container.
                if (userType == "is_driver") {
                    try {
                        val vehicleDetails = JSONObject(AppPreferences(this@DriverProfileActivity).vehicleDetail)
                        Log.e("vehicleDetails=>", vehicleDetails.toString())
                        JsonUtils.setTextOrDefault(vehicleDetails, "name", findViewById(R.id.vehicle_name), this@DriverProfileActivity)
                        JsonUtils.setTextOrDefault(vehicleDetails, "vehicle_plate_no", findViewById(R.id.vehicle_plate_number), this@DriverProfileActivity)
                        // vehicle_make and model are JSON arrays, and optString(1) takes their
                        // second element, or an empty string if there isn't one. A bad JSON string
                        // or a missing array throws, and the catch prints it, leaving the later
                        // fields unfilled.
                        findViewById<TextView>(R.id.vehicle_make).text = vehicleDetails.getJSONArray("vehicle_make").optString(1)
                        findViewById<TextView>(R.id.vehicle_model).text = vehicleDetails.getJSONArray("model").optString(1)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                } else {
                    findViewById<LinearLayout>(R.id.llVehicleDetailContainer).visibility = View.GONE
                }

            }
        }, this)
        requestTask.setShowProgress(true)
        requestTask.startRequest()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.driver_profile_activity)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar!!.title = getString(R.string.profile)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        toolbar.setNavigationOnClickListener { finish() }
        // A null stored type becomes "", so the lateinit field is always assigned before
        // loadDriverProfile reads it.
        if (AppPreferences(this).userType != null)
            userType = AppPreferences(this).userType
        else
            userType = ""
        KeyboardHider(this).hideKeyboardOnTouch(findViewById(R.id.main_view))
        loadDriverProfile()
    }
}
