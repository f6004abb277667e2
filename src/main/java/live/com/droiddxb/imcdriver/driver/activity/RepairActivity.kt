/*
 * Collects a vehicle repair record from a form and sends it to Odoo as a new "repair.logs" record.
 * The date and time start as the current moment in onCreate. The pickers can replace them, and
 * each picker updates both the visible fields and the private date/time strings. Tapping submit
 * validates the form first, then checks the network, then builds the values on the main thread. An
 * AsyncTask sends them while a progress indicator shows, and the screen closes only when the
 * result toast helper reports success.
 */
package live.com.droiddxb.imcdriver.driver.activity

import android.annotation.SuppressLint
import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.os.AsyncTask
import android.os.Bundle
import android.support.v7.widget.AppCompatButton
import android.support.v7.widget.Toolbar
import android.util.Log
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import com.anipr.odooRpcLib.rpc.helper.ORecordValues
import com.anipr.odooRpcLib.rpc.helper.utils.gson.OdooResult
import java.util.Calendar
import java.util.Locale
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

@SuppressLint("StaticFieldLeak")
class RepairActivity : LocationActivity() {
    /**
     * Holds the picked day as year-month-day with a 1-based month and no zero padding, unlike the
     * padded display fields. It is combined with time only when the payload is built.
     */
    private var date: String? = null
    /**
     * Holds hour:minute in 24-hour form without padding, so 9:05 is stored as "9:5".
     */
    private var time: String? = null


    /**
     * Checks the required fields in a fixed order and stops at the first blank one, so a tap shows
     * at most one toast. The repair highlight field is not checked here; it is optional and only
     * added to the payload when filled.
     */
    private fun isFormValid(): Boolean {
        return when {
            JsonUtils.isBlank(findViewById<EditText>(IdResources.placeDetailEd).text.toString().trim()) -> {
                Toast.makeText(this, getString(R.string.pls_enter_place_detail), Toast.LENGTH_SHORT).show()
                false
            }

            JsonUtils.isBlank(findViewById<EditText>(IdResources.odooMeterEd).text.toString().trim()) -> {
                Toast.makeText(this, getString(R.string.pls_enter_oddo_mter_reading), Toast.LENGTH_SHORT).show()
                false
            }
            JsonUtils.isBlank(findViewById<EditText>(IdResources.performanceEd).text.toString().trim()) -> {
                Toast.makeText(this, getString(R.string.pls_enter_performance), Toast.LENGTH_SHORT).show()
                false
            }
            JsonUtils.isBlank(findViewById<EditText>(IdResources.totalPriceEd).text.toString().trim()) -> {
                Toast.makeText(this, getString(R.string.pls_enter_total_price), Toast.LENGTH_SHORT).show()
                false
            }
            else -> {
                true
            }
        }
    }


    @SuppressLint("SetTextI18n")
    private fun showDatePicker() {
        // This one Calendar gives both the dialog's starting day and the lower bound below.
        val calendar = Calendar.getInstance()
        val year = calendar.get(Calendar.YEAR)
        val month = calendar.get(Calendar.MONTH)
        val day = calendar.get(Calendar.DAY_OF_MONTH)

        // The lambda's year and month shadow the outer values. The month it receives is 0-based,
        // hence the +1 for both display and storage.
        val datePickerListener = DatePickerDialog.OnDateSetListener { _, year, month, dayOfMonth ->
            findViewById<TextView>(IdResources.dd).text = String.format(Locale.US, "%02d", dayOfMonth)
            findViewById<TextView>(IdResources.month).text = String.format(Locale.US, "%02d", month + 1)
            findViewById<TextView>(IdResources.year).text = year.toString() + ""

            date = year.toString() + "-" + (month + 1) + "-" + dayOfMonth.toString()
        }

        val datePickerDialog = DatePickerDialog(
                this, datePickerListener, year, month, day
        )
        val datePickerDatePicker = datePickerDialog.datePicker
        // Sets the minimum to the current moment, which blocks earlier days but keeps today
        // selectable.
        datePickerDatePicker.minDate = calendar.timeInMillis
        datePickerDialog.show()
    }

    @SuppressLint("SetTextI18n")
    private fun showTimePicker() {
        val now = Calendar.getInstance()
        // The final true argument selects 24-hour mode, matching the HOUR_OF_DAY values used for
        // the defaults.
        val timePickerDialog = TimePickerDialog(
                this,
                TimePickerDialog.OnTimeSetListener { view, hourOfDay, minute ->

                    findViewById<TextView>(IdResources.hh).text = String.format(Locale.US, "%02d", hourOfDay)
                    findViewById<TextView>(IdResources.mm).text = String.format(Locale.US, "%02d", minute)

                    time = hourOfDay.toString() + ":" + minute.toString()
                },
                now.get(Calendar.HOUR_OF_DAY),
                now.get(Calendar.MINUTE),
                true
        )
        timePickerDialog.show()
    }

    /**
     * Reads the stored vehicle detail as JSON. A value that isn't valid JSON makes the JSONObject
     * constructor throw, and the caller catches that. The vehicle's "id" becomes plate_number, and
     * optInt yields 0 if the key is absent. putOpt skips null values, so a null driver id is
     * simply left out. The text fields are sent as trimmed strings, not numbers.
     */
    private fun buildRecordValues(): ORecordValues {
        val values = ORecordValues()
        val jsonObject = JSONObject()
        var vObj = JSONObject(AppPreferences(this).vehicleDetail)
        jsonObject.putOpt("driver", AppPreferences(this).driverId)
        jsonObject.putOpt("plate_number", vObj.optInt("id"))
        // Joins the stored date and time with a space before formatting, so both must be set.
        // onCreate guarantees this even if no picker was opened.
        jsonObject.putOpt("checkin_time", DateUtils.formatDateTime("$date $time"))
        jsonObject.putOpt("place", findViewById<EditText>(IdResources.placeDetailEd).text.toString().trim())
        jsonObject.putOpt("odometer_value", findViewById<EditText>(IdResources.odooMeterEd).text.toString().trim())
        jsonObject.putOpt("performance", findViewById<EditText>(IdResources.performanceEd).text.toString().trim())
        jsonObject.putOpt("total_price", findViewById<EditText>(IdResources.totalPriceEd).text.toString().trim())
        // Sends highlight_repair only when the field has text, so an empty field is omitted rather
        // than sent blank.
        if (findViewById<EditText>(IdResources.repairEd).text.toString().trim().isNotEmpty()) {
            jsonObject.putOpt("highlight_repair", findViewById<EditText>(IdResources.repairEd).text.toString().trim())
        }
        // The JSON object is converted to a map only to fill ORecordValues.
        values.addAll((JsonUtils.toObjectMap(jsonObject)))
        return values
    }

    @SuppressLint("StaticFieldLeak")
    private fun submitRepairRecord() {
        val dialog = DialogHelper(this)
        // Without a connection, a message dialog is shown and no task is started.
        if (NetworkUtil.isNetworkAvailable(this)) {
            // Read on the main thread. A stored vehicle or time that doesn't parse gives null,
            // which is sent nowhere and leaves the form open.
            val values = try { buildRecordValues() } catch (ex: Exception) { Log.e("error=>", ex.toString()); null }
            object : AsyncTask<Void, Void, OdooResult>() {
                /**
                 * Runs on the main thread after doInBackground, including when it returned null.
                 * The progress indicator is hidden first in every case. The form stays open for
                 * another try unless showResultToast returns true.
                 */
                override fun onPostExecute(result: OdooResult?) {
                    super.onPostExecute(result)
                    ProgressHelper.hideProgress(this@RepairActivity)
                    try {
                        Log.e("res=>", result.toString())
                        val res = RequestToast.showResultToast(result, this@RepairActivity)
                        if (res) {
                            finish()
                        }
                    } catch (ex:Exception){
                        Log.e("res=>", ex.toString())
                    }

                }

                /**
                 * Any exception from the client or the create call is logged and swallowed, so the
                 * result stays null and onPostExecute decides what the user sees.
                 */
                override fun doInBackground(vararg params: Void?): OdooResult? {
                    var result: OdooResult? = null
                    try {
                        val odoo = MyAppController.getInstance().odoo
                        // The logged values are the same ones sent on the next line, built before
                        // the task started.
                        Log.e("jsonReq=>", values.toString())
                        result = odoo.createRecord("repair.logs", values ?: return null)
                    } catch (ex: Exception) {
                        Log.e("error=>", ex.toString())
                        ex.printStackTrace()
                    }
                    return result
                }

                /**
                 * Shows progress before the background work begins; onPostExecute hides it again.
                 */
                override fun onPreExecute() {
                    super.onPreExecute()
                    ProgressHelper.showProgress(this@RepairActivity)
                }
            }.execute()

        } else {
            dialog.showMessage(resources.getString(R.string.pleaseCheckInternet), this@RepairActivity)
        }
    }

    /**
     * Sets up the toolbar, fills the date and time fields with current values, and wires the
     * picker icons and the submit button.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.repair_activity)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar!!.title = getString(R.string.Repair_record)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        // The toolbar's back arrow closes the screen without sending anything.
        toolbar.setNavigationOnClickListener { finish() }

        // A single Calendar read supplies both the date and time defaults, so the two always
        // describe the same moment.
        val currentDate = Calendar.getInstance()
        findViewById<TextView>(IdResources.dd).text = String.format(Locale.US, "%02d", currentDate.get(Calendar.DAY_OF_MONTH))
        findViewById<TextView>(IdResources.month).text = String.format(Locale.US, "%02d", (currentDate.get(Calendar.MONTH) + 1))
        findViewById<TextView>(IdResources.year).text = currentDate.get(Calendar.YEAR).toString() + ""
        // Seeds the stored date in the same unpadded form the date picker writes, so both paths
        // give buildRecordValues identical input.
        date = currentDate.get(Calendar.YEAR).toString() + "-" + (currentDate.get(Calendar.MONTH) + 1) + "-" + currentDate.get(Calendar.DAY_OF_MONTH).toString()

        findViewById<TextView>(IdResources.hh).text = String.format(Locale.US, "%02d", currentDate.get(Calendar.HOUR_OF_DAY))
        findViewById<TextView>(IdResources.mm).text = String.format(Locale.US, "%02d", currentDate.get(Calendar.MINUTE))
        // Seeds the stored time in the same unpadded form as the time picker.
        time = currentDate.get(Calendar.HOUR_OF_DAY).toString() + ":" + currentDate.get(Calendar.MINUTE).toString()


        findViewById<ImageView>(IdResources.timeIcon).setOnClickListener { showTimePicker() }
        findViewById<ImageView>(IdResources.dateIcon).setOnClickListener { showDatePicker() }
        // Touching the main layout hides the soft keyboard.
        KeyboardHider(this).hideKeyboardOnTouch(findViewById<LinearLayout>(IdResources.main_view))

        // Validation runs before any network check or payload building, so an incomplete form
        // never reaches submitRepairRecord.
        findViewById<AppCompatButton>(IdResources.submit).setOnClickListener {
            if (isFormValid()) {
                submitRepairRecord()
            }
        }
    }
}
