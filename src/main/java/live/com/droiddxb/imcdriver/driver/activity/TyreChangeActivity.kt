/*
 * Collects a driver's tyre change entry and creates a record in the "typechange.records" model
 * through the app's Odoo connection. The entry holds the place, odometer reading, tyre position,
 * number of tyres, an optional reason and a check-in date and time. onCreate sets the date and
 * time labels and the checkinDate and checkinTime strings to the current moment, and the pickers
 * later overwrite both. Tapping submit runs the required-field check and then submitRecord.
 * submitRecord builds the values on the UI thread and sends them in an AsyncTask, with progress
 * shown until onPostExecute closes the screen on a reported success.
 */
package live.com.droiddxb.imcdriver.driver.activity

import android.annotation.SuppressLint
import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.os.AsyncTask
import android.os.Bundle
import android.support.v7.widget.Toolbar
import android.util.Log
import android.view.View
import android.widget.Toast
import com.anipr.odooRpcLib.rpc.helper.ORecordValues
import com.anipr.odooRpcLib.rpc.helper.utils.gson.OdooResult
import kotlinx.android.synthetic.main.tyre_change_activity.*
import live.com.droiddxb.imcdriver.MyAppController
import live.com.droiddxb.imcdriver.R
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
class TyreChangeActivity  : LocationActivity() {

    /**
     * Holds year, month and day joined by dashes with no zero padding, so month 7 and day 5 end in
     * "-7-5" even though the labels show "07" and "05".
     */
    private var checkinDate: String? = null
    /**
     * Holds hour and minute with no padding, so 9:05 is stored as "9:5"; buildRecordValues joins
     * it to checkinDate with a space.
     */
    private var checkinTime: String? = null

    /**
     * Stops at the first blank required field and shows one toast for it, so the driver sees only
     * one missing field at a time; the reason field is not checked.
     */
    private fun startTracking(): Boolean {
        if (JsonUtils.isBlank(placeDetailEd.text.toString().trim())) {
            Toast.makeText(this, getString(R.string.pls_enter_place_detail), Toast.LENGTH_SHORT).show()
            return false
        } else if (JsonUtils.isBlank(odooMeterEd.text.toString().trim())) {
            Toast.makeText(this, getString(R.string.pls_enter_oddo_mter_reading), Toast.LENGTH_SHORT).show()
            return false
        } else if (JsonUtils.isBlank(positionTyreEd.text.toString().trim())) {
            Toast.makeText(this, getString(R.string.pls_enter_position_tyre), Toast.LENGTH_SHORT).show()
            return false
        }  else if (JsonUtils.isBlank(numTyresEd.text.toString().trim())) {
            Toast.makeText(this, getString(R.string.pls_enter_num_tyres), Toast.LENGTH_SHORT).show()
            return false
        }
        return true
    }

    private fun showDatePicker() {
        val c = Calendar.getInstance()
        // The dialog opens on today's date; monthOfYear is zero-based, hence the +1 for both the
        // label and checkinDate.
        val datePickerDialog = DatePickerDialog(this, DatePickerDialog.OnDateSetListener { view, year, monthOfYear, dayOfMonth ->
            dd.text = String.format(Locale.US, "%02d", dayOfMonth)
            month.text = String.format(Locale.US, "%02d", monthOfYear + 1)
            this.year.text = year.toString()
            checkinDate = (year.toString() + "-" + (monthOfYear + 1) + "-" + dayOfMonth.toString())
        }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH))
        val datePicker = datePickerDialog.datePicker
        // Uses the current time as the minimum, so days before today can't be picked.
        datePicker.minDate = c.timeInMillis
        datePickerDialog.show()
    }

    private fun showTimePicker() {
        val c = Calendar.getInstance()

        // The final true opens the picker in 24-hour mode. No minimum is set, so a time earlier
        // than now can be chosen for today.
        val timePickerDialog = TimePickerDialog(this, TimePickerDialog.OnTimeSetListener { view, hourOfDay, minute ->
            hh.text = String.format(Locale.US, "%02d", hourOfDay)
            mm.text = String.format(Locale.US, "%02d", minute)
            checkinTime = (hourOfDay.toString() + ":" + minute.toString())
        }, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), true)
        timePickerDialog.show()
    }

    private fun submitRecord() {
        val dialogHelper = DialogHelper(this)
        val isNetworkAvailable = NetworkUtil.isNetworkAvailable(this)
        if (isNetworkAvailable) {
            // Built here on the UI thread because it reads the EditTexts. If building throws,
            // values becomes null, and doInBackground then returns null without calling
            // createRecord.
            val values = try { buildRecordValues() } catch (ex: Exception) { Log.e("error=>", ex.toString()); null }
            object : AsyncTask<Void, Void, OdooResult>() {
                override fun doInBackground(vararg params: Void): OdooResult? {
                    try {
                        val odoo = MyAppController.getInstance().getOdoo()

                        Log.e("jsonReq=>", values.toString())

                        // Runs off the main thread inside doInBackground; any exception is logged
                        // and turns into a null result.
                        val result = odoo.createRecord("typechange.records", values ?: return null)
                        return result
                    } catch (e: Exception) {
                        Log.e("error=>", e.toString())
                        e.printStackTrace()
                    }

                    return null
                }

                /**
                 * Hides progress for every outcome, including a null result. The activity closes
                 * only when RequestToast.showResultToast returns true, so a failure leaves the
                 * form filled in for another try.
                 */
                override fun onPostExecute(result: OdooResult?) {
                    super.onPostExecute(result)
                    ProgressHelper.hideProgress(this@TyreChangeActivity)
                    try {
                        Log.e("res=>", result.toString())
                        if (RequestToast.showResultToast(result, this@TyreChangeActivity)) {
                            this@TyreChangeActivity.finish()
                        }
                    } catch (e: Exception) {
                        Log.e("res=>", e.toString())
                    }

                }

                override fun onPreExecute() {
                    super.onPreExecute()
                    ProgressHelper.showProgress(this@TyreChangeActivity)
                }
            }.execute()
        } else
            dialogHelper.showMessage(resources.getString(R.string.pleaseCheckInternet), this@TyreChangeActivity)
    }

    /**
     * Gathers the fields into a JSONObject and converts it with JsonUtils.toObjectMap into the
     * ORecordValues passed to createRecord.
     */
    private fun buildRecordValues(): ORecordValues {

        val values = ORecordValues()
        val jsonObject = JSONObject()
        // The vehicle detail must parse as JSON. Otherwise JSONObject throws, submitRecord catches
        // it, and doInBackground returns null.
        val vehicleJsonObj = JSONObject(AppPreferences(this@TyreChangeActivity).getVehicleDetail())

        jsonObject.putOpt("driver", AppPreferences(this@TyreChangeActivity).driverId)
        // Takes the vehicle's "id" with optInt, which yields 0 when the key is absent or not
        // numeric.
        jsonObject.putOpt("plate_number", vehicleJsonObj.optInt("id"))
        // Date and time are joined with a single space before DateUtils.formatDateTime gets
        // them.
        jsonObject.putOpt("checkin_time", DateUtils.formatDateTime("$checkinDate $checkinTime"))
        jsonObject.putOpt("place", placeDetailEd.text.toString().trim())
        jsonObject.putOpt("odometer_value", odooMeterEd.text.toString().trim())
        jsonObject.putOpt("position_of_tyre", positionTyreEd.text.toString().trim())
        jsonObject.putOpt("number_of_tyre", numTyresEd.text.toString().trim())

        // Adds reason_for_change only when the trimmed text is non-empty, so a blank reason is
        // left out of the record.
        if (reasonEd.text.toString().trim().isNotEmpty()) {
            jsonObject.putOpt("reason_for_change", reasonEd.text.toString().trim())
        }

        values.addAll(JsonUtils.toObjectMap(jsonObject))
        return values
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.tyre_change_activity)
        val toolbar = findViewById<View>(R.id.toolbar) as Toolbar
        setSupportActionBar(toolbar)
        supportActionBar!!.title = getString(R.string.tyre_change)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        toolbar.setNavigationOnClickListener { finish() }

        val c = Calendar.getInstance()
        dd.text = String.format(Locale.US, "%02d", c.get(Calendar.DAY_OF_MONTH))
        month.text = String.format(Locale.US, "%02d", c.get(Calendar.MONTH) + 1)
        year.text = c.get(Calendar.YEAR).toString()
        // Uses the same unpadded form as the date picker, so a record submitted without opening
        // the pickers still has a check-in date.
        checkinDate = (c.get(Calendar.YEAR).toString() + "-" + (c.get(Calendar.MONTH) + 1) + "-" + c.get(Calendar.DAY_OF_MONTH).toString())

        hh.text = String.format(Locale.US, "%02d", c.get(Calendar.HOUR_OF_DAY))
        mm.text = String.format(Locale.US, "%02d", c.get(Calendar.MINUTE))
        // Seeds checkinTime the same way as the time picker, so checkin_time defaults to the
        // moment the screen opened.
        checkinTime = (c.get(Calendar.HOUR_OF_DAY).toString() + ":" + c.get(Calendar.MINUTE).toString())

        timeIcon.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View)
                { showTimePicker() }
            })

        dateIcon.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View)
                { showDatePicker() }
            })

        // Hides the soft keyboard when the driver touches main_view outside the inputs.
        KeyboardHider(this).hideKeyboardOnTouch(main_view)

        submit.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Sends nothing unless every required field is filled.
                if (startTracking()) {
                    submitRecord()
                }
            }
        })
    }
}
