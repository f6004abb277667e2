/*
 * Builds the vehicle handover step of a trip sheet. In check-in mode it collects a receiver
 * signature, a handover name and up to six pick-up photos; otherwise it collects the customer's
 * name, remarks, customer and driver signatures and up to six drop photos. bindViews wires the
 * form3 layout and fills it from stored driver, vehicle and customer details and from the first
 * record in TripSheetDialog.resultJson. On submit, the driver-info fragment, the trip-check
 * fragment and this one each write their fields into the shared TripSheetDialog.formState object,
 * and that whole object is sent as one Odoo record update.
 */
package live.com.droiddxb.imcdriver;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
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

import live.com.droiddxb.imcdriver.driver.checkin.DriverInfoFragment;
import live.com.droiddxb.imcdriver.driver.checkin.TripCheckFragment;
import live.com.droiddxb.imcdriver.preference.AppPreferences;
import live.com.droiddxb.imcdriver.util.ImageDecoder;
import live.com.droiddxb.imcdriver.util.ImageEncoder;
import live.com.droiddxb.imcdriver.util.ImagePickerFragment;
import live.com.droiddxb.imcdriver.util.JsonUtils;
import live.com.droiddxb.imcdriver.util.OdooRequestTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * main class for handover form fragment
 */
public class HandoverFormFragment extends ImagePickerFragment implements View.OnClickListener {
    /****************Views *********************/
    private static HandoverFormFragment instance;
    /**
     * Three signature pads: receive is read in check-in mode, while checkout (customer) and driver
     * are read in checkout mode; saveFormData encodes each non-empty pad to base64.
     */
    private SignaturePad receiveSignaturePad, checkoutSignaturePad, driverSignaturePad;
    /**
     * Six pick-up slots for check-in photos and six drop slots for checkout photos; onClick maps
     * each one to its own formState key with the same index.
     */
    private ImageView pickUpImage1View, pickUpImage2View, pickUpImage3View, pickUpImage4View, pickUpImage5View, pickUpImage6View,
            dropImage1View, dropImage2View, dropImage3View, dropImage4View, dropImage5View, dropImage6View;
    /**
     * Only customerNameInput is validated before a checkout submit; the other inputs are copied
     * into formState as typed, even when empty.
     */
    private EditText handedToCustomerNameInput, customerNameInput, customerRemarksInput, driverRemarksInput;

    /**
     * Lazily creates one shared instance, so other fragments and submitForm reach the same object
     * that holds the bound views.
     */
    public static HandoverFormFragment getInstance() {
        if (instance == null) {
            instance = new HandoverFormFragment();
        }
        return instance;
    }

    /**
     * Clearing the shared instance makes the next getInstance call build a fresh fragment with
     * unbound views.
     */
    public static void resetInstance() {
        instance = null;
    }

    /**
     * All three fragments must write into TripSheetDialog.formState before uploadRecord runs,
     * because the upload reads that shared object at request time rather than taking a payload
     * argument.
     */
    private void submitForm() {
        DriverInfoFragment.getInstance().saveFormData();
        TripCheckFragment.getInstance().saveFormData();
        getInstance().saveFormData();
        Log.d("PAYLOAD", TripSheetDialog.formState.toString());
        uploadRecord();
    }

    /**
     * upload record to odoo
     */
    private void uploadRecord() {
        // The request callback builds the payload, and onResult handles the reply; OdooRequestTask
        // is given the context to show progress while it runs.
        OdooRequestTask requestTask = new OdooRequestTask(new OdooRequestTask.RequestCallback() {
            @Override
            public OdooResult request() throws JSONException {
                Odoo odoo = MyAppController.getInstance().getOdoo();
                ORecordValues recordValues = new ORecordValues();
                // The whole formState object is flattened to a map, so every key written by any of
                // the three fragments goes into this one update of the record with id
                // TripSheetDialog.serviceId.
                recordValues.addAll(JsonUtils.toHashMap(TripSheetDialog.formState));
                Log.e("req=>", recordValues.toString());
                return odoo.updateRecord("claimed.service", recordValues, TripSheetDialog.serviceId);
            }

            @Override
            public void onResult(OdooResult result) {
                // A null result shows nothing and leaves the dialog open, so the user can press
                // submit again.
                if (result != null) {
                    try {
                        Toast.makeText(getActivity(), "Form saved.", Toast.LENGTH_LONG).show();
                        // The trip sheet dialog is dismissed before its completion callback runs;
                        // any exception here is printed and not passed on.
                        TripSheetDialog.getInstance().dismiss();
                        if (TripSheetDialog.getInstance().callback != null) {
                            TripSheetDialog.getInstance().callback.onCompleted();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }, getContext());
        // Progress is turned on before startRequest so it is in place for the whole request.
        requestTask.setShowProgress(true);
        requestTask.startRequest();
    }

    /**
     * bind views to local
     */
    private void bindViews(View view) {
        // Views used only during binding stay local; the pads and inputs that saveFormData and
        // validateInputs read later are stored in fields.
        LinearLayout llReceive = view.findViewById(R.id.llReceive);
        TextView tvDriverName = view.findViewById(R.id.driver_name);
        receiveSignaturePad = view.findViewById(R.id.signature_pad_receive);
        Button receiveSubmit = view.findViewById(R.id.receiveSubmit);

        LinearLayout llDeliver = view.findViewById(R.id.llDeliver);
        EditText tvCustomerName = view.findViewById(R.id.customer_name1);
        checkoutSignaturePad = view.findViewById(R.id.signature_pad_checkout);
        customerRemarksInput = view.findViewById(R.id.Customer_Remarks);
        customerNameInput = view.findViewById(R.id.Customer_Name);
        handedToCustomerNameInput = view.findViewById(R.id.handed_to_customer_Name);
        driverRemarksInput = view.findViewById(R.id.Driver_Remarks);

        TextView tvTruckNo = view.findViewById(R.id.Truck_No);
        driverSignaturePad = view.findViewById(R.id.signature_pad_driver);
        Button checkOutSubmit = view.findViewById(R.id.checkOutSubmit);
        ImageView checkINSign = view.findViewById(R.id.checkINSign);
        LinearLayout llChekINIMage = view.findViewById(R.id.llChekINIMage);
        TextView signature_pad_receive_clear = view.findViewById(R.id.signature_pad_receive_clear);
        TextView signature_pad_checkout_clear = view.findViewById(R.id.signature_pad_checkout_clear);
        TextView signature_pad_driver_clear = view.findViewById(R.id.signature_pad_driver_clear);
        // Each clear label empties only its own pad, which makes isEmpty true again, so
        // saveFormData then writes no key for that pad.
        signature_pad_receive_clear.setOnClickListener(v -> receiveSignaturePad.clear());
        signature_pad_checkout_clear.setOnClickListener(v -> checkoutSignaturePad.clear());
        signature_pad_driver_clear.setOnClickListener(v -> driverSignaturePad.clear());

        /*pick up images*/
        pickUpImage1View = view.findViewById(R.id.pickUpImage1);
        pickUpImage2View = view.findViewById(R.id.pickUpImage2);
        pickUpImage3View = view.findViewById(R.id.pickUpImage3);
        pickUpImage4View = view.findViewById(R.id.pickUpImage4);
        pickUpImage5View = view.findViewById(R.id.pickUpImage5);
        pickUpImage6View = view.findViewById(R.id.pickUpImage6);
        pickUpImage1View.setOnClickListener(this);
        pickUpImage2View.setOnClickListener(this);
        pickUpImage3View.setOnClickListener(this);
        pickUpImage4View.setOnClickListener(this);
        pickUpImage5View.setOnClickListener(this);
        pickUpImage6View.setOnClickListener(this);
        /*drop images*/
        dropImage1View = view.findViewById(R.id.dropImage1);
        dropImage2View = view.findViewById(R.id.dropImage2);
        dropImage3View = view.findViewById(R.id.dropImage3);
        dropImage4View = view.findViewById(R.id.dropImage4);
        dropImage5View = view.findViewById(R.id.dropImage5);
        dropImage6View = view.findViewById(R.id.dropImage6);
        dropImage1View.setOnClickListener(this);
        dropImage2View.setOnClickListener(this);
        dropImage3View.setOnClickListener(this);
        dropImage4View.setOnClickListener(this);
        dropImage5View.setOnClickListener(this);
        dropImage6View.setOnClickListener(this);
        LinearLayout llDropImages = view.findViewById(R.id.llDropImages);
        LinearLayout llPickUpImages = view.findViewById(R.id.llPickUpImages);
        TextView tvPickUpTitle = view.findViewById(R.id.tvPickUpImageTitle);
        TextView tvDropTitle = view.findViewById(R.id.tvDropImageTitle);
        // The mode flag picks which section is shown: check-in shows the receive block and pick-up
        // photos, while checkout shows the deliver block, the check-in signature image and the
        // drop photos.
        if (TripSheetDialog.isCheckIn) {
            //hide checkout fields
            llReceive.setVisibility(View.VISIBLE);
            llDeliver.setVisibility(View.GONE);
            llChekINIMage.setVisibility(View.GONE);
            //show checkin fields
            tvPickUpTitle.setVisibility(View.VISIBLE);
            llPickUpImages.setVisibility(View.VISIBLE);
        } else {
            //hide checkin fields
            llReceive.setVisibility(View.GONE);
            llDeliver.setVisibility(View.VISIBLE);
            llChekINIMage.setVisibility(View.VISIBLE);
            //show checkout fields
            tvDropTitle.setVisibility(View.VISIBLE);
            llDropImages.setVisibility(View.VISIBLE);
        }

        // Any exception in this block, such as malformed stored JSON, is printed, and the
        // remaining steps, including the two submit listeners set at its end, do not run.
        try {
            // The stored text is tested for blank before parsing, so a missing driver detail
            // leaves the name label unchanged instead of reaching the JSONObject constructor.
            if (!JsonUtils.isBlank(new AppPreferences(getContext()).getDriverDetail())) {
                JSONObject driverJSON = new JSONObject(new AppPreferences(getContext()).getDriverDetail());
                tvDriverName.setText(driverJSON.optString("name"));
            }
            if (!JsonUtils.isBlank(new AppPreferences(getContext()).getVehicleDetail())) {
                JSONObject vehicleJSON = new JSONObject(new AppPreferences(getContext()).getVehicleDetail());
                // Both plate keys are checked in order, so car_plate wins when present; for
                // example, with vehicle_plate_no "A1" and car_plate "B2", the label ends as "B2".
                if (JsonUtils.hasValue(vehicleJSON, "vehicle_plate_no")) {
                    tvTruckNo.setText(vehicleJSON.optString("vehicle_plate_no"));
                }
                if (JsonUtils.hasValue(vehicleJSON, "car_plate")) {
                    tvTruckNo.setText(vehicleJSON.optString("car_plate"));
                }
            }
            // The customer name from preferences is set first and may be replaced below by the
            // check-in customer from the loaded record.
            if (!JsonUtils.isBlank(new AppPreferences(getContext()).getCustomerDetail())) {
                JSONObject driverJSON = new JSONObject(new AppPreferences(getContext()).getCustomerDetail());
                tvCustomerName.setText(driverJSON.optString("name"));
            }
            // Only the first element of the records array is read; the earlier check-in data shown
            // in checkout mode comes from it.
            if (TripSheetDialog.resultJson != null && TripSheetDialog.resultJson.optJSONArray("records").optJSONObject(0) != null) {
                JSONObject jObject = TripSheetDialog.resultJson.optJSONArray("records").optJSONObject(0);
                // The check-in signature is decoded into checkINSign, which is visible only in
                // checkout mode.
                if (!JsonUtils.isBlank(jObject.optString("c_signature"))) {
                    checkINSign.setImageBitmap(ImageDecoder.decodeBase64(getContext(), jObject.optString("c_signature")));
                }
                // The same key feeds both the customer label and the editable name input, so both
                // start from the check-in customer value.
                JsonUtils.setTextOrValue(jObject, "checkin_customer", tvCustomerName, "");
                JsonUtils.setTextOrValue(jObject, "checkin_customer", customerNameInput, "");

                // If any of the six check-in photos exists, the pick-up section is shown in either
                // mode, and each slot is filled or hidden on its own; for example, with only img1
                // and img4 present, slots 2, 3, 5 and 6 are hidden.
                if (JsonUtils.hasValue(jObject, "checkin_veh_img1") || JsonUtils.hasValue(jObject, "checkin_veh_img2")
                        || JsonUtils.hasValue(jObject, "checkin_veh_img3") || JsonUtils.hasValue(jObject, "checkin_veh_img4")
                        || JsonUtils.hasValue(jObject, "checkin_veh_img5") || JsonUtils.hasValue(jObject, "checkin_veh_img6")) {

                    tvPickUpTitle.setVisibility(View.VISIBLE);
                    llPickUpImages.setVisibility(View.VISIBLE);
                    if (JsonUtils.hasValue(jObject, "checkin_veh_img1")) {
                        pickUpImage1View.setImageBitmap(ImageDecoder.decodeBase64(getContext(), jObject.optString("checkin_veh_img1")));
                        pickUpImage1View.setVisibility(View.VISIBLE);
                        // Turning off click is followed by showZoomableImage, whose
                        // setOnClickListener replaces this fragment as the listener and makes the
                        // view clickable again, so a tap opens the zoom dialog instead of the
                        // image picker.
                        pickUpImage1View.setClickable(false);
                        showZoomableImage(pickUpImage1View, jObject.optString("checkin_veh_img1"));
                    } else {
                        pickUpImage1View.setVisibility(View.GONE);
                    }
                    if (JsonUtils.hasValue(jObject, "checkin_veh_img2")) {
                        pickUpImage2View.setImageBitmap(ImageDecoder.decodeBase64(getContext(), jObject.optString("checkin_veh_img2")));
                        pickUpImage2View.setVisibility(View.VISIBLE);
                        pickUpImage2View.setClickable(false);
                        showZoomableImage(pickUpImage2View, jObject.optString("checkin_veh_img2"));
                    } else {
                        pickUpImage2View.setVisibility(View.GONE);
                    }
                    if (JsonUtils.hasValue(jObject, "checkin_veh_img3")) {
                        pickUpImage3View.setImageBitmap(ImageDecoder.decodeBase64(getContext(), jObject.optString("checkin_veh_img3")));
                        pickUpImage3View.setVisibility(View.VISIBLE);
                        pickUpImage3View.setClickable(false);
                        showZoomableImage(pickUpImage3View, jObject.optString("checkin_veh_img3"));
                    } else {
                        pickUpImage3View.setVisibility(View.GONE);
                    }
                    if (JsonUtils.hasValue(jObject, "checkin_veh_img4")) {
                        pickUpImage4View.setImageBitmap(ImageDecoder.decodeBase64(getContext(), jObject.optString("checkin_veh_img4")));
                        pickUpImage4View.setVisibility(View.VISIBLE);
                        pickUpImage4View.setClickable(false);
                        showZoomableImage(pickUpImage4View, jObject.optString("checkin_veh_img4"));
                    } else {
                        pickUpImage4View.setVisibility(View.GONE);
                    }
                    if (JsonUtils.hasValue(jObject, "checkin_veh_img5")) {
                        pickUpImage5View.setImageBitmap(ImageDecoder.decodeBase64(getContext(), jObject.optString("checkin_veh_img5")));
                        pickUpImage5View.setVisibility(View.VISIBLE);
                        pickUpImage5View.setClickable(false);
                        showZoomableImage(pickUpImage5View, jObject.optString("checkin_veh_img5"));
                    } else {
                        pickUpImage5View.setVisibility(View.GONE);
                    }
                    if (JsonUtils.hasValue(jObject, "checkin_veh_img6")) {
                        pickUpImage6View.setImageBitmap(ImageDecoder.decodeBase64(getContext(), jObject.optString("checkin_veh_img6")));
                        pickUpImage6View.setVisibility(View.VISIBLE);
                        pickUpImage6View.setClickable(false);
                        showZoomableImage(pickUpImage6View, jObject.optString("checkin_veh_img6"));
                    } else {
                        pickUpImage6View.setVisibility(View.GONE);
                    }
                }
            }
            // Checkout submit runs validateInputs first; submitForm is reached only when the name
            // and customer signature are both present.
            checkOutSubmit.setOnClickListener((view1) -> {
                if (validateInputs()) {
                    submitForm();
                }
            });
            // Check-in submits only when receiveSignaturePad.isEmpty() is false. Otherwise a toast asks
            // for a signature and nothing is saved.
            receiveSubmit.setOnClickListener((view1) -> {
                if (receiveSignaturePad.isEmpty()) {
                    Toast.makeText(getContext(), getString(R.string.pls_add_signature), Toast.LENGTH_SHORT).show();
                } else {
                    submitForm();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Checks run in order and stop at the first failure, so only one toast shows; for example, a
     * name of only spaces trims to blank and returns false before the signature is checked. The
     * driver pad is not checked.
     */
    private boolean validateInputs() {
        String customerName = customerNameInput.getText().toString().trim();
        if (JsonUtils.isBlank(customerName)) {
            Toast.makeText(getContext(), getString(R.string.pls_enter_name), Toast.LENGTH_SHORT).show();
            return false;
        } else if (checkoutSignaturePad.isEmpty()) {
            Toast.makeText(getContext(), getString(R.string.pls_add_customer_signature), Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * The view returned by the superclass is ignored; this layout is inflated with attachToRoot
     * false, and bindViews must run before the view is returned so the fields are set before any
     * click or save.
     */
    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = getLayoutInflater().inflate(R.layout.form3, container, false);
        bindViews(view);
        return view;
    }

    /**
     * The base64 text is decoded each time the image is tapped, and tapping the enlarged image
     * closes the dialog.
     */
    void showZoomableImage(ImageView imageView, String imageString) {
        imageView.setOnClickListener((v) -> {
            AlertDialog.Builder dialogBuilder;
            dialogBuilder = new AlertDialog.Builder(Objects.requireNonNull(getActivity()));
            final View layoutView = getLayoutInflater().inflate(R.layout.image_dialog, null);
            dialogBuilder.setView(layoutView);
            AlertDialog alertDialog = dialogBuilder.create();
            // The title feature is requested before show, because window features must be set
            // before the dialog content is created.
            alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            ImageView imgvZoom = layoutView.findViewById(R.id.imgvZoom);
            imgvZoom.setImageBitmap(ImageDecoder.decodeBase64(getContext(), imageString));
            imgvZoom.setOnClickListener(v1 -> alertDialog.dismiss());
            alertDialog.show();
        });
    }


    /**
     * save local form data
     */
    public void saveFormData() {
        // Only the current mode's keys are written, so check-in and checkout values share one
        // formState object without overwriting each other; an exception partway through keeps
        // whatever keys were already put.
        try {
            if (TripSheetDialog.isCheckIn) {
                // A signature key is only put when the pad is not empty. Otherwise the key keeps
                // any earlier value, so an older signature is not removed.
                if (!receiveSignaturePad.isEmpty())
                    TripSheetDialog.formState.put("c_signature", ImageEncoder.encodeToBase64(receiveSignaturePad.getSignatureBitmap()));
                // The check-in handover name is trimmed before it is stored, while the checkout
                // name on the next branch is stored untrimmed.
                TripSheetDialog.formState.put("car_handover_to_checkin", handedToCustomerNameInput.getText().toString().trim());
            } else {
                if (!checkoutSignaturePad.isEmpty())
                    TripSheetDialog.formState.put("h_signature", ImageEncoder.encodeToBase64(checkoutSignaturePad.getSignatureBitmap()));
                if (!driverSignaturePad.isEmpty())
                    TripSheetDialog.formState.put("d_signature", ImageEncoder.encodeToBase64(driverSignaturePad.getSignatureBitmap()));
                // The checkout customer name is stored as typed; validateInputs trims it only to
                // test that it is not blank.
                TripSheetDialog.formState.put("car_handover_to", customerNameInput.getText().toString());
                // Remarks and feedback are always put, so an empty box stores an empty string
                // instead of leaving an older value in place.
                TripSheetDialog.formState.put("closing_remarks", customerRemarksInput.getText().toString());
                TripSheetDialog.formState.put("driver_feedback", driverRemarksInput.getText().toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * onclick function
     */
    @Override
    public void onClick(View view) {
        // Each photo slot sets the inherited imageView target, opens the image source dialog, and
        // prepares a listener that stores the chosen image path under that slot's key; for
        // example, dropImage3 maps to checkout_veh_img3.
        try {
            ImagePickerFragment.ImageSelectListener listener = null;
            switch (view.getId()) {
                case R.id.pickUpImage1:
                    imageView = pickUpImage1View;
                    showImageSourceDialog();
                    // Every listener puts only the path it is given into formState; any exception
                    // from put is printed and the path is not stored.
                    listener = imagePath -> {
                        try {
                            TripSheetDialog.formState.put("checkin_veh_img1", imagePath);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    };
                    break;
                case R.id.pickUpImage2:
                    imageView = pickUpImage2View;
                    showImageSourceDialog();
                    listener = imagePath -> {
                        try {
                            TripSheetDialog.formState.put("checkin_veh_img2", imagePath);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    };
                    break;
                case R.id.pickUpImage3:
                    imageView = pickUpImage3View;
                    showImageSourceDialog();
                    listener = imagePath -> {
                        try {
                            TripSheetDialog.formState.put("checkin_veh_img3", imagePath);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    };
                    break;
                case R.id.pickUpImage4:
                    imageView = pickUpImage4View;
                    showImageSourceDialog();
                    listener = imagePath -> {
                        try {
                            TripSheetDialog.formState.put("checkin_veh_img4", imagePath);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    };
                    break;
                case R.id.pickUpImage5:
                    imageView = pickUpImage5View;
                    showImageSourceDialog();
                    listener = imagePath -> {
                        try {
                            TripSheetDialog.formState.put("checkin_veh_img5", imagePath);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    };
                    break;
                case R.id.pickUpImage6:
                    imageView = pickUpImage6View;
                    showImageSourceDialog();
                    listener = imagePath -> {
                        try {
                            TripSheetDialog.formState.put("checkin_veh_img6", imagePath);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    };
                    break;
                case R.id.dropImage1:
                    imageView = dropImage1View;
                    showImageSourceDialog();
                    listener = imagePath -> {
                        try {
                            TripSheetDialog.formState.put("checkout_veh_img1", imagePath);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    };
                    break;
                case R.id.dropImage2:
                    imageView = dropImage2View;
                    showImageSourceDialog();
                    listener = imagePath -> {
                        try {
                            TripSheetDialog.formState.put("checkout_veh_img2", imagePath);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    };
                    break;
                case R.id.dropImage3:
                    imageView = dropImage3View;
                    showImageSourceDialog();
                    listener = imagePath -> {
                        try {
                            TripSheetDialog.formState.put("checkout_veh_img3", imagePath);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    };
                    break;
                case R.id.dropImage4:
                    imageView = dropImage4View;
                    showImageSourceDialog();
                    listener = imagePath -> {
                        try {
                            TripSheetDialog.formState.put("checkout_veh_img4", imagePath);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    };
                    break;
                case R.id.dropImage5:
                    imageView = dropImage5View;
                    showImageSourceDialog();
                    listener = imagePath -> {
                        try {
                            TripSheetDialog.formState.put("checkout_veh_img5", imagePath);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    };
                    break;
                case R.id.dropImage6:
                    imageView = dropImage6View;
                    showImageSourceDialog();
                    listener = imagePath -> {
                        try {
                            TripSheetDialog.formState.put("checkout_veh_img6", imagePath);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    };
                    break;
                // A click from any other view returns early, so setListener is not called and the
                // listener set by the last photo click stays in place.
                default:
                    return;
            }
            // The listener is registered after showImageSourceDialog has been called, using
            // whichever listener the matched case built.
            setListener(listener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
