/*
 * Collects a fuel purchase entry from the driver and sends it to the server as a new "fuel.record"
 * record. onCreate fills the date and time labels with the current moment and seeds dateString and
 * timeString, and the two pickers later overwrite both the labels and those strings. Pressing
 * submit runs checkInputs first. Only when every field is filled does submitRecord build the
 * values on the main thread and create the record in an AsyncTask. The screen closes only when
 * RequestToast.showResultToast accepts the result; otherwise it stays open with the entered data.
 */
package live.com.droiddxb.imcdriver.driver.activity

import android.annotation.SuppressLint
import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.os.AsyncTask
import android.os.Bundle
import android.support.v7.app.ActionBar
import android.support.v7.widget.AppCompatButton
import android.support.v7.widget.Toolbar
import android.util.Log
import android.view.View
import android.widget.DatePicker
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.TimePicker
import android.widget.Toast
import com.anipr.odooRpcLib.rpc.helper.ORecordValues
import com.anipr.odooRpcLib.rpc.helper.utils.gson.OdooResult
import live.com.droiddxb.imcdriver.MyAppController
import live.com.droiddxb.imcdriver.R
import live.com.droiddxb.imcdriver.ResourceIds.IdResources
import live.com.droiddxb.imcdriver.preference.AppPreferences
import live.com.droiddxb.imcdriver.util.DateUtils
import live.com.droiddxb.imcdriver.util.DialogHelper
import live.com.droiddxb.imcdriver.util.JsonUtils
import live.com.droiddxb.imcdriver.util.KeyboardHider
import live.com.droiddxb.imcdriver.util.LocationActivity
import live.com.droiddxb.imcdriver.util.NetworkUtil
import live.com.droiddxb.imcdriver.util.ProgressHelper
import live.com.droiddxb.imcdriver.util.RequestToast
import org.json.JSONObject
import java.util.Calendar
import java.util.Locale

@SuppressLint("StaticFieldLeak")
class FuelChangeActivity : LocationActivity() {

    /**
     * Holds the date as year-month-day without zero padding. buildRecordValues joins it with
     * timeString; it is null only until onCreate runs.
     */
    private var dateString: String? = null
    /**
     * Holds the time as hour:minute in 24-hour form without padding, so 9:07 becomes "9:7" while
     * the labels show "09" and "07".
     */
    private var timeString: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fuel_change_activity)
        val toolbar: Toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)
        val actionBar: ActionBar? = supportActionBar
        actionBar!!.title = getString(R.string.fuel_record)
        actionBar.setDisplayHomeAsUpEnabled(true)
        toolbar.setNavigationOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                finish()
            }
        })

        // A single Calendar snapshot feeds both the labels and the strings, so they agree at
        // start. For example, day 5 of zero-based month 2 shows "05" and "03", and dateString ends
        // in "-3-5".
        val calendar = Calendar.getInstance()

        findViewById<TextView>(IdResources.dd).text = String.format(Locale.US, "%02d", calendar.get(Calendar.DAY_OF_MONTH))
        findViewById<TextView>(IdResources.month).text = String.format(Locale.US, "%02d", calendar.get(Calendar.MONTH) + 1)
        findViewById<TextView>(IdResources.year).text = calendar.get(Calendar.YEAR).toString()
        dateString = "${calendar.get(Calendar.YEAR)}-${calendar.get(Calendar.MONTH) + 1}-${calendar.get(Calendar.DAY_OF_MONTH)}"

        findViewById<TextView>(IdResources.hh).text = String.format(Locale.US, "%02d", calendar.get(Calendar.HOUR_OF_DAY))
        findViewById<TextView>(IdResources.mm).text = String.format(Locale.US, "%02d", calendar.get(Calendar.MINUTE))
        timeString = "${calendar.get(Calendar.HOUR_OF_DAY)}:${calendar.get(Calendar.MINUTE)}"

        findViewById<ImageView>(IdResources.timeIcon).setOnClickListener {
            showTimePicker()
        }

        findViewById<ImageView>(IdResources.dateIcon).setOnClickListener {
            showDatePicker()
        }

        KeyboardHider(this@FuelChangeActivity).hideKeyboardOnTouch(findViewById<LinearLayout>(IdResources.main_view))
        // When a field is empty, the only effect is the toast from checkInputs and nothing is
        // sent.
        findViewById<AppCompatButton>(IdResources.submit).setOnClickListener {
            if (checkInputs())
                submitRecord()
        }
    }

    /**
     * Checks the fields in screen order and toasts only the first blank one, so at most one
     * message appears per tap. It returns true only when all five trimmed texts are non-blank.
     */
    private fun checkInputs(): Boolean {
        val msg = when {
            JsonUtils.isBlank(findViewById<EditText>(IdResources.placeDetailEd).text.toString().trim()) -> R.string.pls_enter_place_detail
            JsonUtils.isBlank(findViewById<EditText>(IdResources.odooMeterEd).text.toString().trim()) -> R.string.pls_enter_oddo_mter_reading
            JsonUtils.isBlank(findViewById<EditText>(IdResources.fuelTypeEd).text.toString().trim()) -> R.string.pls_enter_fuel_type
            JsonUtils.isBlank(findViewById<EditText>(IdResources.quantityEd).text.toString().trim()) -> R.string.pls_enter_fuel_quantity
            JsonUtils.isBlank(findViewById<EditText>(IdResources.costEd).text.toString().trim()) -> R.string.pls_enter_fuel_cost
            else -> null
        }
        // let is inline, so the return inside it leaves checkInputs itself, not just the lambda.
        msg?.let {
            Toast.makeText(this@FuelChangeActivity, getString(it), Toast.LENGTH_SHORT).show()
            return false
        }
        return true

    }

    /**
     * Opens at today's date, and only a chosen date reaches the labels and dateString.
     */
    private fun showDatePicker() {
        val calendar = Calendar.getInstance()
        val datePickerDialog = DatePickerDialog(
            this@FuelChangeActivity,
            object : DatePickerDialog.OnDateSetListener {
                override fun onDateSet(view: DatePicker?, year: Int, month: Int, dayOfMonth: Int) {
                    findViewById<TextView>(IdResources.dd).text = String.format(Locale.US, "%02d", dayOfMonth)
                    findViewById<TextView>(IdResources.month).text = String.format(Locale.US, "%02d", (month+1))
                    findViewById<TextView>(IdResources.year).text = year.toString()
                    // The month is zero-based.
                    dateString = "$year-${month+1}-$dayOfMonth"
                }

            },
            calendar.get(Calendar.YEAR),
            calendar.get(Calendar.MONTH),
            calendar.get(Calendar.DAY_OF_MONTH)
        )
        // The minimum is the current moment, so the dialog offers only today and later days.
        datePickerDialog.datePicker.setMinDate(calendar.timeInMillis)
        datePickerDialog.show()
    }

    /**
     * Opens at the current hour and minute, and only the values the user sets reach the labels and
     * timeString.
     */
    private fun showTimePicker() {
        val calendar = Calendar.getInstance()
        TimePickerDialog(this@FuelChangeActivity,
            object : TimePickerDialog.OnTimeSetListener {
                override fun onTimeSet(view: TimePicker?, hourOfDay: Int, minute: Int) {
                    findViewById<TextView>(IdResources.hh).text = String.format(Locale.US, "%02d", hourOfDay)
                    findViewById<TextView>(IdResources.mm).text = String.format(Locale.US, "%02d", minute)
                    // A 24-hour clock, as the dialog's last argument requests.
                    timeString = "$hourOfDay:$minute"
                }
            },
            calendar.get(Calendar.HOUR_OF_DAY),
            calendar.get(Calendar.MINUTE),
            true).show()
    }

    /**
     * Sends the record only when a network is reported. Otherwise it shows a message and nothing
     * is built or sent.
     */
    private fun submitRecord() {
        val dialogHelper = DialogHelper(this@FuelChangeActivity)

        if (NetworkUtil.isNetworkAvailable(this@FuelChangeActivity)) {
            // The views are read here on the main thread, before the task starts. A failure while
            // building, such as stored vehicle detail that is not valid JSON, is logged and leaves
            // values null. The task still runs and then returns null without calling the server.
            val values = try { buildRecordValues() } catch (ex: Exception) { Log.e("error=>", ex.toString()); null }
            val task = object : AsyncTask<Void?, Void?, OdooResult?>() {
                override fun onPreExecute() {
                    super.onPreExecute()
                    ProgressHelper.showProgress(this@FuelChangeActivity)
                }

                // Runs off the main thread, and any exception from the client call is logged and
                // turned into a null result.
                override fun doInBackground(vararg p0: Void?): OdooResult? {
                    return try {
                        val odoo = MyAppController.getInstance().odoo
                        Log.e("jsonReq=>", values.toString())
                        // If values is null, the elvis return makes doInBackground return null
                        // before createRecord is reached.
                        odoo.createRecord("fuel.record", values ?: return null)
                    } catch (e: Exception) {
                        Log.e("error=>", e.toString())
                        e.printStackTrace()
                        null
                    }
                }

                // Runs on the main thread after the background work. Progress is hidden first, so
                // it closes on every outcome, including a null result.
                override fun onPostExecute(result: OdooResult?) {
                    super.onPostExecute(result)
                    ProgressHelper.hideProgress(this@FuelChangeActivity)
                    try {
                        Log.e("res=>", result.toString())
                        // The activity finishes only when showResultToast returns true, and any
                        // exception it throws is logged without closing the screen.
                        if(RequestToast.showResultToast(result, this@FuelChangeActivity))
                            finish()
                    } catch (e: Exception){
                        Log.e("res=>", e.toString())
                    }

                }
            }
            task.execute()

        } else dialogHelper.showMessage(
            resources.getString(R.string.pleaseCheckInternet),
            this@FuelChangeActivity
        )
    }

    /**
     * Builds the field map for the new record from three sources: the driver id and vehicle id
     * from AppPreferences, the check-in time, and the five trimmed text fields.
     * JsonUtils.toObjectMap then copies it into ORecordValues.
     */
    private fun buildRecordValues(): ORecordValues {
        val values = ORecordValues()
        val json = JSONObject()
        val model = JSONObject(AppPreferences(this@FuelChangeActivity).vehicleDetail)
        // JSONObject.putOpt skips the key entirely when the value is null, so a missing driver id
        // leaves driver_id out of the request.
        json.putOpt("driver_id", AppPreferences(this@FuelChangeActivity).driverId)
        // optInt yields 0 when the stored vehicle JSON has no "id" or one that cannot be read as
        // an int.
        json.putOpt("vehicle_id", model.optInt("id"))
        // The date and time strings are joined with a single space before formatting, giving for
        // example "Y-3-5 9:7" for year Y.
        json.putOpt("checkin_time", DateUtils.formatDateTime("$dateString $timeString"))

        json.putOpt("place", findViewById<EditText>(IdResources.placeDetailEd).text.toString().trim())
        // The odometer, quantity and cost values are sent as the typed strings. None of them is
        // parsed as a number here.
        json.putOpt("odometer_value", findViewById<EditText>(IdResources.odooMeterEd).text.toString().trim())
        json.putOpt("fuel_type", findViewById<EditText>(IdResources.fuelTypeEd).text.toString().trim())
        json.putOpt("quantity", findViewById<EditText>(IdResources.quantityEd).text.toString().trim())
        json.putOpt("cost", findViewById<EditText>(IdResources.costEd).text.toString().trim())

        values.addAll(JsonUtils.toObjectMap(json))
        return values
    }
}
