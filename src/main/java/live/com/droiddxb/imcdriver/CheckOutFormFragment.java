/*
 * Shows the last page of the trip sheet: cost fields, odometer readings, signatures and vehicle
 * photos, laid out for check-in or check-out according to TripSheetDialog.isCheckIn. bindViews
 * wires the views, fills check-out costs and pickup photos from TripSheetDialog.resultJson, and
 * adds watchers that keep total and balance in step with the cost fields. On submit the km field
 * is checked, then the claim details, check items, document items and this fragment each write
 * their values into the shared TripSheetDialog.formState. submitForm then sends that object as an
 * update to the claimed.service record. Photo slots use the ImagePickerFragment flow and store
 * each picked string under a per-slot key.
 */
package live.com.droiddxb.imcdriver;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.anipr.odooRpcLib.rpc.Odoo;
import com.anipr.odooRpcLib.rpc.helper.ORecordValues;
import com.anipr.odooRpcLib.rpc.helper.utils.gson.OdooResult;
import com.github.gcacace.signaturepad.views.SignaturePad;

import java.util.Objects;

import live.com.droiddxb.imcdriver.driver.checkin.ClaimDetailsFragment;
import live.com.droiddxb.imcdriver.driver.checkin.CheckItemsFragment;
import live.com.droiddxb.imcdriver.driver.checkin.DocumentItemsFragment;
import live.com.droiddxb.imcdriver.preference.AppPreferences;
import live.com.droiddxb.imcdriver.util.ImageDecoder;
import live.com.droiddxb.imcdriver.util.ImageEncoder;
import live.com.droiddxb.imcdriver.util.ImagePickerFragment;
import live.com.droiddxb.imcdriver.util.JsonUtils;
import live.com.droiddxb.imcdriver.util.OdooRequestTask;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckOutFormFragment extends ImagePickerFragment implements View.OnClickListener {
    /**
     * Shared by getInstance and clearInstance; the submit handler reaches saveFormData through
     * this static rather than through the fragment whose button was tapped.
     */
    private static CheckOutFormFragment instance;

    private EditText cashAdvanceInput;
    private EditText deptChargesInput;
    private EditText finesInput;
    private EditText othersInput;
    /**
     * Total and balance are written by recalculateTotals and are read back by saveFormData as
     * plain numbers.
     */
    private EditText totalInput;
    private EditText balanceInput;
    private EditText closingRemarksInput;
    private EditText driverRemarksInput;
    private EditText otherChargeDetailsInput;
    private EditText inspectionFeesInput;
    private EditText imcChargeInput;
    /**
     * Only one km field is used per mode: the start km on check-in and the end km on check-out,
     * both in showing the layout and in validateKmInput and saveFormData.
     */
    private EditText customerStartKmInput;
    private LinearLayout customerStartKmLayout;
    private EditText customerEndKmInput;
    private LinearLayout customerEndKmLayout;

    private SignaturePad customerSignaturePad;
    private SignaturePad repSignaturePad;
    private TextView customerNameView;
    /**
     * The six pickup slots store their pictures under checkin_veh_img1 to 6; the six drop slots
     * under checkout_veh_img1 to 6. See onClick.
     */
    private ImageView pickUpImage1, pickUpImage2, pickUpImage3, pickUpImage4, pickUpImage5, pickUpImage6;
    private ImageView dropImage1, dropImage2, dropImage3, dropImage4, dropImage5, dropImage6;

    /**
     * Creates the fragment on the first call and returns that same object on later calls, until
     * clearInstance resets the static so the next call builds a fresh fragment with no views
     * bound.
     */
    public static CheckOutFormFragment getInstance() {
        if (instance == null)
            instance = new CheckOutFormFragment();

        return instance;
    }

    public static void clearInstance() {
        instance = null;
    }

    /**
     * Any exception in this block is printed and every later step is skipped, so fields bound
     * after the failing line stay null and the total watchers are never added.
     */
    private void bindViews(View view) {
        try {
            cashAdvanceInput = view.findViewById(R.id.cash_advance);
            deptChargesInput = view.findViewById(R.id.dept_charges);
            finesInput = view.findViewById(R.id.fines);
            othersInput = view.findViewById(R.id.others);
            inspectionFeesInput = view.findViewById(R.id.inspection_fees);
            customerStartKmInput = view.findViewById(R.id.customer_car_start_km);
            customerStartKmLayout = view.findViewById(R.id.customer_start_km_lt);
            customerEndKmInput = view.findViewById(R.id.customer_car_end_km);
            customerEndKmLayout = view.findViewById(R.id.customer_end_km_lt);
            imcChargeInput = view.findViewById(R.id.imc_charge);
            totalInput = view.findViewById(R.id.total);
            balanceInput = view.findViewById(R.id.balance);
            closingRemarksInput = view.findViewById(R.id.Customer_Remarks);
            customerSignaturePad = view.findViewById(R.id.signature_pad_checkout_customer);
            // Local only; it is filled at the end of this method with the driver name from
            // AppPreferences.
            EditText representativeName = view.findViewById(R.id.representative_name);
            repSignaturePad = view.findViewById(R.id.signature_pad_checkout12);
            Button submitButton = view.findViewById(R.id.checkOutSubmit);
            // Nothing is saved unless the km field for the current mode is filled. The four saves
            // run in this order into the one shared formState, and this fragment writes last, so
            // any key it shares with an earlier fragment ends up with this fragment's value.
            submitButton.setOnClickListener(view1 -> {
                    if (validateKmInput()) {
                        ClaimDetailsFragment.getInstance().saveFormData();
                        CheckItemsFragment.getInstance().saveFormData();
                        DocumentItemsFragment.getInstance().saveItems();
                        CheckOutFormFragment.getInstance().saveFormData();

                        // Logs the whole payload, including any base64 images and signatures, just
                        // before it is sent.
                        Log.d("PAYLOAD", TripSheetDialog.formState.toString());
                        submitForm();
                    }
            });

            LinearLayout customerSignatureLayout = view.findViewById(R.id.llCustomerSignHolder);
            LinearLayout representativeLayout = view.findViewById(R.id.llRepresentativeHolder);
            LinearLayout dropImagesLayout = view.findViewById(R.id.llDropImages);
            LinearLayout pickUpImagesLayout = view.findViewById(R.id.llPickUpImages);
            LinearLayout costItemsLayout = view.findViewById(R.id.llCheckOutCostItems);
            TextView pickUpImageTitle = view.findViewById(R.id.tvPickUpImageTitle);
            TextView dropImageTitle = view.findViewById(R.id.tvDropImageTitle);
            LinearLayout driverRemarkLayout = view.findViewById(R.id.llDriverRemark);

            // Each slot routes its taps to onClick, which opens the picker for that slot. On
            // check-out, pickup slots that have a stored image get a zoom listener in place of
            // this one.
            pickUpImage1 = view.findViewById(R.id.pickUpImage1);
            pickUpImage2 = view.findViewById(R.id.pickUpImage2);
            pickUpImage3 = view.findViewById(R.id.pickUpImage3);
            pickUpImage4 = view.findViewById(R.id.pickUpImage4);
            pickUpImage5 = view.findViewById(R.id.pickUpImage5);
            pickUpImage6 = view.findViewById(R.id.pickUpImage6);
            pickUpImage1.setOnClickListener(this);
            pickUpImage2.setOnClickListener(this);
            pickUpImage3.setOnClickListener(this);
            pickUpImage4.setOnClickListener(this);
            pickUpImage5.setOnClickListener(this);
            pickUpImage6.setOnClickListener(this);

            dropImage1 = view.findViewById(R.id.dropImage1);
            dropImage2 = view.findViewById(R.id.dropImage2);
            dropImage3 = view.findViewById(R.id.dropImage3);
            dropImage4 = view.findViewById(R.id.dropImage4);
            dropImage5 = view.findViewById(R.id.dropImage5);
            dropImage6 = view.findViewById(R.id.dropImage6);
            dropImage1.setOnClickListener(this);
            dropImage2.setOnClickListener(this);
            dropImage3.setOnClickListener(this);
            dropImage4.setOnClickListener(this);
            dropImage5.setOnClickListener(this);
            dropImage6.setOnClickListener(this);

            customerNameView = view.findViewById(R.id.Customer_Name);

            // Check-in hides the signatures and cost section, shows the pickup photos and start
            // km, and leaves cash advance editable.
            if (TripSheetDialog.isCheckIn) {
                customerSignatureLayout.setVisibility(View.GONE);
                representativeLayout.setVisibility(View.GONE);

                pickUpImageTitle.setVisibility(View.VISIBLE);
                pickUpImagesLayout.setVisibility(View.VISIBLE);
                costItemsLayout.setVisibility(View.GONE);

                cashAdvanceInput.setEnabled(true);
                customerStartKmLayout.setVisibility(View.VISIBLE);
            } else {
                dropImageTitle.setVisibility(View.VISIBLE);
                dropImagesLayout.setVisibility(View.VISIBLE);
                costItemsLayout.setVisibility(View.VISIBLE);
                customerEndKmLayout.setVisibility(View.VISIBLE);

                // Cash advance is locked on check-out, so it can only carry the value filled from
                // the record below.
                cashAdvanceInput.setEnabled(false);

                customerSignatureLayout.setVisibility(View.VISIBLE);
                representativeLayout.setVisibility(View.VISIBLE);

                // Needs a records array in resultJson. If that array is absent, optJSONArray
                // returns null, the call throws, and the outer catch ends the binding.
                if (TripSheetDialog.resultJson != null && TripSheetDialog.resultJson.optJSONArray("records").optJSONObject(0) != null) {
                    JSONObject json = TripSheetDialog.resultJson.optJSONArray("records").optJSONObject(0);

                    // These fills happen before setupTotalWatchers runs at the end of the method,
                    // so they do not fire recalculateTotals. Total and balance show the record's
                    // own values until a cost field is edited.
                    JsonUtils.setTextOrValue(json, "cash_advance", cashAdvanceInput, "");
                    JsonUtils.setTextOrValue(json, "fines", finesInput, "");
                    JsonUtils.setTextOrValue(json, "others", othersInput, "");
                    JsonUtils.setTextOrValue(json, "total", totalInput, "");

                    JsonUtils.setTextOrValue(json, "balance", balanceInput, "");
                    JsonUtils.setTextOrValue(json, "dept_charges", deptChargesInput, "");
                    JsonUtils.setTextOrValue(json, "inspection_fees", inspectionFeesInput, "");
                    JsonUtils.setTextOrValue(json, "imc_charge", imcChargeInput, "");

                    // The handover name comes from the record and is locked here. saveFormData
                    // writes it back only when it is not blank.
                    JsonUtils.setTextOrDefault(json, "car_handover_to", customerNameView, getContext());
                    customerNameView.setEnabled(false);

                    // The pickup section is shown only when at least one of the six check-in
                    // images is present. Each slot then either shows its decoded image as
                    // read-only with zoom or is hidden.
                    if (JsonUtils.hasValue(json, "checkin_veh_img1") ||
                            JsonUtils.hasValue(json, "checkin_veh_img2") ||
                            JsonUtils.hasValue(json, "checkin_veh_img3") ||
                            JsonUtils.hasValue(json, "checkin_veh_img4") ||
                            JsonUtils.hasValue(json, "checkin_veh_img5") ||
                            JsonUtils.hasValue(json, "checkin_veh_img6")) {

                        pickUpImageTitle.setVisibility(View.VISIBLE);
                        pickUpImagesLayout.setVisibility(View.VISIBLE);

                        if (JsonUtils.hasValue(json, "checkin_veh_img1")) {
                            pickUpImage1.setImageBitmap(ImageDecoder.decodeBase64(getContext(), json.optString("checkin_veh_img1")));
                            pickUpImage1.setVisibility(View.VISIBLE);
                            // setupImageZoom then replaces this fragment as the click listener, so
                            // a tap enlarges the stored picture instead of opening the picker.
                            // Android's setOnClickListener also makes the view clickable again.
                            pickUpImage1.setClickable(false);
                            setupImageZoom(pickUpImage1, json.optString("checkin_veh_img1"));
                        } else
                            pickUpImage1.setVisibility(View.GONE);

                        if (JsonUtils.hasValue(json, "checkin_veh_img2")) {
                            pickUpImage2.setImageBitmap(ImageDecoder.decodeBase64(getContext(), json.optString("checkin_veh_img2")));
                            pickUpImage2.setVisibility(View.VISIBLE);
                            pickUpImage2.setClickable(false);
                            setupImageZoom(pickUpImage2, json.optString("checkin_veh_img2"));
                        } else
                            pickUpImage2.setVisibility(View.GONE);

                        if (JsonUtils.hasValue(json, "checkin_veh_img3")) {
                            pickUpImage3.setImageBitmap(ImageDecoder.decodeBase64(getContext(), json.optString("checkin_veh_img3")));
                            pickUpImage3.setVisibility(View.VISIBLE);
                            pickUpImage3.setClickable(false);
                            setupImageZoom(pickUpImage3, json.optString("checkin_veh_img3"));
                        } else
                            pickUpImage3.setVisibility(View.GONE);

                        if (JsonUtils.hasValue(json, "checkin_veh_img4")) {
                            pickUpImage4.setImageBitmap(ImageDecoder.decodeBase64(getContext(), json.optString("checkin_veh_img4")));
                            pickUpImage4.setVisibility(View.VISIBLE);
                            pickUpImage4.setClickable(false);
                            setupImageZoom(pickUpImage4, json.optString("checkin_veh_img4"));
                        } else
                            pickUpImage4.setVisibility(View.GONE);

                        if (JsonUtils.hasValue(json, "checkin_veh_img5")) {
                            pickUpImage5.setImageBitmap(ImageDecoder.decodeBase64(getContext(), json.optString("checkin_veh_img5")));
                            pickUpImage5.setVisibility(View.VISIBLE);
                            pickUpImage5.setClickable(false);
                            setupImageZoom(pickUpImage5, json.optString("checkin_veh_img5"));
                        } else
                            pickUpImage5.setVisibility(View.GONE);

                        if (JsonUtils.hasValue(json, "checkin_veh_img6")) {
                            pickUpImage6.setImageBitmap(ImageDecoder.decodeBase64(getContext(), json.optString("checkin_veh_img6")));
                            pickUpImage6.setVisibility(View.VISIBLE);
                            pickUpImage6.setClickable(false);
                            setupImageZoom(pickUpImage6, json.optString("checkin_veh_img6"));
                        } else
                            pickUpImage6.setVisibility(View.GONE);
                    }
                }

                // The driver remark row appears only on check-out, while driverRemarksInput is
                // still bound and saved in both modes.
                driverRemarkLayout.setVisibility(View.VISIBLE);
            }

            // The driver detail is kept as a JSON string in preferences. If it does not parse,
            // JSONException goes to the outer catch, and the clear buttons, remark inputs and
            // watchers below are left unset.
            representativeName.setText(new JSONObject(new AppPreferences(getContext()).getDriverDetail()).optString("name"));
            TextView repClear = view.findViewById(R.id.signature_pad_checkout12_clear);
            TextView customerClear = view.findViewById(R.id.signature_pad_checkout_customer_clear);
            // Each clear button empties only its own pad. saveFormData writes a signature only
            // when the pad is not empty.
            repClear.setOnClickListener(view15 -> repSignaturePad.clear());
            customerClear.setOnClickListener(view12 -> customerSignaturePad.clear());

            driverRemarksInput = view.findViewById(R.id.driver_Remarks);
            otherChargeDetailsInput = view.findViewById(R.id.others_charges_detial);
            // Runs last, after the fields are filled, so the filled values do not cause a
            // recalculation during binding.
            setupTotalWatchers();
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns the whole formState into a map and updates the claimed.service record whose id is
     * TripSheetDialog.serviceId. When the result is null, nothing happens: no toast, and the
     * dialog stays open so the user can submit again. On success the dialog is dismissed first,
     * then its callback runs if one is set.
     */
    private void submitForm() {
        OdooRequestTask task = new OdooRequestTask(new OdooRequestTask.RequestCallback() {
            @Override
            public OdooResult request() throws JSONException {
                Odoo odoo = MyAppController.getInstance().getOdoo();
                ORecordValues values = new ORecordValues();
                values.addAll(JsonUtils.toHashMap(TripSheetDialog.formState));

                return odoo.updateRecord("claimed.service", values, TripSheetDialog.serviceId);
            }

            @Override
            public void onResult(OdooResult result) {
                if (result != null) {
                    Toast.makeText(CheckOutFormFragment.this.getActivity(), "Form saved.", Toast.LENGTH_LONG).show();
                    TripSheetDialog.getInstance().dismiss();
                    if (TripSheetDialog.getInstance().callback != null)
                        TripSheetDialog.getInstance().callback.onCompleted();
                }
            }
        }, getContext());

        // Shows the progress indicator while the update is in flight.
        task.setShowProgress(true);
        task.startRequest();
    }

    /**
     * Five cost fields each call recalculateTotals after every edit. Cash advance has no watcher,
     * so editing it changes the balance only after one of these five fields changes.
     */
    private void setupTotalWatchers() {
        // Setup auto calculation of total
        deptChargesInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                recalculateTotals();
            }
        });
        finesInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                recalculateTotals();
            }
        });
        othersInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                recalculateTotals();
            }
        });
        inspectionFeesInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                recalculateTotals();
            }
        });
        imcChargeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                recalculateTotals();
            }
        });
    }

    /**
     * A blank field counts as 0. The total is dept charges + fines + others + inspection fees +
     * IMC charge, and the balance is cash advance minus total. With dept 100, fines 50, others
     * blank, inspection 25, IMC 10 and advance 300, the total is 185.0 and the balance 115.0.
     * Float's text form always carries a decimal point.
     */
    private void recalculateTotals() {
        try {
            // Total
            float deptCharges = !deptChargesInput.getText().toString().trim().isEmpty() ? Float.parseFloat(deptChargesInput.getText().toString()) : 0;
            float fines = !finesInput.getText().toString().trim().isEmpty() ? Float.parseFloat(finesInput.getText().toString()) : 0;
            float others = !othersInput.getText().toString().trim().isEmpty() ? Float.parseFloat(othersInput.getText().toString()) : 0;
            float advance = !cashAdvanceInput.getText().toString().trim().isEmpty() ? Float.parseFloat(cashAdvanceInput.getText().toString()) : 0;
            float feeInspection = !inspectionFeesInput.getText().toString().trim().isEmpty() ? Float.parseFloat(inspectionFeesInput.getText().toString()) : 0;
            float imcCharge = !imcChargeInput.getText().toString().trim().isEmpty() ? Float.parseFloat(imcChargeInput.getText().toString()) : 0;
            // Cash advance is not part of the total; it is only used for the balance.
            float total = deptCharges + fines + others + feeInspection + imcCharge;

            totalInput.setText(String.valueOf(total));

            // Balance
            balanceInput.setText(String.valueOf(advance - total));
        } catch (Exception e) {
            // Text that is not a number, such as "." or "1,5", makes parseFloat throw. Both total
            // and balance then keep their previous text.
            e.printStackTrace();
        }
    }

    /**
     * Checks only that the km field for the current mode is not blank after trimming. The content
     * is not checked as a number. A toast tells the driver which field is missing.
     */
    private Boolean validateKmInput() {
        if (TripSheetDialog.isCheckIn) {
            if (customerStartKmInput.getText().toString().trim().length() != 0) {
                return true;
            } else {
                Toast.makeText(getContext(), "Enter customer car start KMs", Toast.LENGTH_SHORT).show();
                return false;
            }
        } else {
            if (customerEndKmInput.getText().toString().trim().length() != 0) {
                return true;
            } else {
                Toast.makeText(getContext(), "Enter customer car end KMs", Toast.LENGTH_SHORT).show();
                return false;
            }
        }
    }

    /**
     * Replaces any click listener already on imageView, including this fragment. The string is
     * decoded again on every tap, and tapping the enlarged image dismisses the dialog.
     */
    void setupImageZoom(ImageView imageView, final String encodecValue) {
        imageView.setOnClickListener(view -> {
            // requireNonNull throws if the fragment is no longer attached to an activity when the
            // image is tapped.
            final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(Objects.requireNonNull(getActivity()));
            @SuppressLint("InflateParams") View dialogView = getLayoutInflater().inflate(R.layout.image_dialog, null);
            dialogBuilder.setView(dialogView);
            final AlertDialog alertDialog = dialogBuilder.create();
            // The title feature is requested on the created dialog before it is shown.
            alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            ImageView imageView1 = dialogView.findViewById(R.id.imgvZoom);
            imageView1.setImageBitmap(ImageDecoder.decodeBase64(getContext(), encodecValue));
            imageView1.setOnClickListener(view1 -> alertDialog.dismiss());

            alertDialog.show();
        });
    }

    /**
     * Writes this page's values into the shared TripSheetDialog.formState. An empty signature pad
     * writes nothing, so any signature value already in formState is left as it was.
     */
    public void saveFormData() {
        try {
            if (!repSignaturePad.isEmpty()) {
                String encodedSignature = ImageEncoder.encodeToBase64(repSignaturePad.getSignatureBitmap());
                TripSheetDialog.formState.put("d_signature", encodedSignature);
            }
            if (!customerSignaturePad.isEmpty()) {
                String encodedSignature = ImageEncoder.encodeToBase64(customerSignaturePad.getSignatureBitmap());
                TripSheetDialog.formState.put("c_signature", encodedSignature);
            }
            // Only the km key for the current mode is written, trimmed, as text.
            if (TripSheetDialog.isCheckIn)
                TripSheetDialog.formState.put("customer_veh_start_km", customerStartKmInput.getText().toString().trim());
            else
                TripSheetDialog.formState.put("customer_veh_end_km", customerEndKmInput.getText().toString().trim());

            // Closing remarks are always written, even when empty.
            TripSheetDialog.formState.put("closing_remarks", closingRemarksInput.getText().toString());

            if (customerNameView.getText().toString().trim().length() > 0)
                TripSheetDialog.formState.put("car_handover_to", customerNameView.getText().toString());

            // A blank cost field is skipped and leaves its key unwritten. Text that is not a number
            // makes Float.parseFloat throw; the catch at the end then ends the method, so that key
            // and every key after it go unwritten for this save. The km, closing remarks, handed
            // over to and signature keys above are written first and are kept.
            putFloatIfNotBlank("cash_advance", cashAdvanceInput);
            putFloatIfNotBlank("fines", finesInput);
            putFloatIfNotBlank("others", othersInput);
            putFloatIfNotBlank("total", totalInput);
            putFloatIfNotBlank("balance", balanceInput);
            putFloatIfNotBlank("dept_charges", deptChargesInput);
            // Unlike the cost fields above, these four keys are written as raw text, so a blank
            // field sends an empty string rather than being left out.
            TripSheetDialog.formState.put("step4_remarks", driverRemarksInput.getText().toString());
            TripSheetDialog.formState.put("other_charge_details", otherChargeDetailsInput.getText().toString());
            TripSheetDialog.formState.put("inspection_fees", inspectionFeesInput.getText().toString());
            TripSheetDialog.formState.put("imc_charge", imcChargeInput.getText().toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Trims the field and, if any text is left, stores it as a number. For example, " 12.50 " is
     * stored as 12.5. Non-numeric text throws NumberFormatException back to saveFormData.
     */
    private void putFloatIfNotBlank(String key, EditText input) throws JSONException {
        String text = input.getText().toString().trim();
        if (!text.isEmpty())
            TripSheetDialog.formState.put(key, Float.parseFloat(text));
    }

    /**
     * For the tapped slot, makes it the inherited imageView target, opens the image source dialog,
     * and registers a listener that puts the string it receives into formState under that slot's
     * key. Ids that match no slot do nothing.
     */
    @Override
    public void onClick(View v) {
        try {
            switch (v.getId()) {
                case R.id.pickUpImage1:
                    imageView = pickUpImage1;
                    showImageSourceDialog();
                    setListener(s -> {
                        try {
                            TripSheetDialog.formState.put("checkin_veh_img1", s);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    });
                    break;
                case R.id.pickUpImage2:
                    imageView = pickUpImage2;
                    showImageSourceDialog();
                    setListener(s -> {
                        try {
                            TripSheetDialog.formState.put("checkin_veh_img2", s);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    });
                    break;
                case R.id.pickUpImage3:
                    imageView = pickUpImage3;
                    showImageSourceDialog();
                    setListener(s -> {
                        try {
                            TripSheetDialog.formState.put("checkin_veh_img3", s);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    });
                    break;
                case R.id.pickUpImage4:
                    imageView = pickUpImage4;
                    showImageSourceDialog();
                    setListener(s -> {
                        try {
                            TripSheetDialog.formState.put("checkin_veh_img4", s);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    });
                    break;
                case R.id.pickUpImage5:
                    imageView = pickUpImage5;
                    showImageSourceDialog();
                    setListener(s -> {
                        try {
                            TripSheetDialog.formState.put("checkin_veh_img5", s);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    });
                    break;
                case R.id.pickUpImage6:
                    imageView = pickUpImage6;
                    showImageSourceDialog();
                    setListener(s -> {
                        try {
                            TripSheetDialog.formState.put("checkin_veh_img6", s);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    });
                    break;
                // Drop slots use the checkout_veh_img keys; the pickup slots above use the
                // checkin_veh_img keys.
                case R.id.dropImage1:
                    imageView = dropImage1;
                    showImageSourceDialog();
                    setListener(s -> {
                        try {
                            TripSheetDialog.formState.put("checkout_veh_img1", s);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    });
                    break;
                case R.id.dropImage2:
                    imageView = dropImage2;
                    showImageSourceDialog();
                    setListener(s -> {
                        try {
                            TripSheetDialog.formState.put("checkout_veh_img2", s);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    });
                    break;
                case R.id.dropImage3:
                    imageView = dropImage3;
                    showImageSourceDialog();
                    setListener(s -> {
                        try {
                            TripSheetDialog.formState.put("checkout_veh_img3", s);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    });
                    break;
                case R.id.dropImage4:
                    imageView = dropImage4;
                    showImageSourceDialog();
                    setListener(s -> {
                        try {
                            TripSheetDialog.formState.put("checkout_veh_img4", s);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    });
                    break;
                case R.id.dropImage5:
                    imageView = dropImage5;
                    showImageSourceDialog();
                    setListener(s -> {
                        try {
                            TripSheetDialog.formState.put("checkout_veh_img5", s);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    });
                    break;
                case R.id.dropImage6:
                    imageView = dropImage6;
                    showImageSourceDialog();
                    setListener(s -> {
                        try {
                            TripSheetDialog.formState.put("checkout_veh_img6", s);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    });
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The view returned by super is ignored. Inflating with attachToRoot false leaves the
     * container to the fragment manager. bindViews runs on each new view, so the fields always
     * point to the latest layout.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        @SuppressLint("InflateParams") View view = getLayoutInflater().inflate(R.layout.registration_form4, container, false);
        bindViews(view);
        return view;
    }
}
