/*
 * Shows a dialog in which the driver signs the vehicle inspection and enters a time and a
 * kilometre reading, for either check-in or check-out. Pressing Done captures the signature area
 * as a bitmap and Base64-encodes it. It passes that string with the time and km text to
 * SignatureConfirmListener and then dismisses the dialog. newInstance reuses one static instance
 * and replaces its listener on each call, while clearInstance drops that instance. At check-out,
 * the check-in signature is preloaded from TripSheetDialog.resultJson, and a signature already
 * confirmed in the same instance overrides it.
 */
package live.com.droiddxb.imcdriver.driver.checkin;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.github.gcacace.signaturepad.views.SignaturePad;

import java.util.Objects;

import live.com.droiddxb.imcdriver.TripSheetDialog;
import live.com.droiddxb.imcdriver.R;
import live.com.droiddxb.imcdriver.util.DateUtils;
import live.com.droiddxb.imcdriver.util.ImageDecoder;
import live.com.droiddxb.imcdriver.util.ImageEncoder;
import live.com.droiddxb.imcdriver.util.JsonUtils;

import org.json.JSONObject;

public class VehicleRegistrationDialog extends DialogFragment {
    /**
     * Shared across newInstance calls, so signaturePath survives between openings until
     * clearInstance runs.
     */
    private static VehicleRegistrationDialog sInstance;

    private SignaturePad signaturePad;
    private RelativeLayout signatureContainer;
    private EditText inTimeInput;
    private EditText inKmInput;
    private SignatureConfirmListener confirmListener;
    /**
     * Base64 text of the last confirmed signature; it stays null until Done succeeds with a
     * non-empty pad.
     */
    private String signaturePath;

    public static VehicleRegistrationDialog newInstance(SignatureConfirmListener listener) {
        if (sInstance == null) {
            sInstance = new VehicleRegistrationDialog();
        }
        // The listener is replaced on every call, so only the latest caller receives onConfirm.
        sInstance.confirmListener = listener;
        return sInstance;
    }

    public static void clearInstance() {
        sInstance = null;
    }

    private void bindViews(View view) {
        TextView title_TextView = view.findViewById(R.id.title);
        signatureContainer = view.findViewById(R.id.rlRegistration);
        signaturePad = view.findViewById(R.id.vehicleRegistration);
        Button clear_button = view.findViewById(R.id.clear);
        inTimeInput = view.findViewById(R.id.inTime);
        // The time field starts with the current time from DateUtils and the driver can edit it.
        inTimeInput.setText(DateUtils.getCurrentTime());
        inKmInput = view.findViewById(R.id.inKm);
        Button done_button = view.findViewById(R.id.btnDone);
        title_TextView.setText(getString(TripSheetDialog.isCheckIn ? R.string.inspect_vehicle_check_in : R.string.inspect_vehicle_check_out));
        clear_button.setOnClickListener(v -> signaturePad.clear());
        done_button.setOnClickListener(v -> {
            try {
                // With an empty pad nothing is confirmed, yet the dialog is still dismissed below.
                if (!signaturePad.isEmpty()) {
                    // Capture the signature area with its background as a bitmap
                    signatureContainer.setDrawingCacheEnabled(true);
                    signatureContainer.buildDrawingCache(true);
                    // The bitmap is copied before the cache is disabled, because disabling the
                    // drawing cache destroys the cached bitmap.
                    Bitmap b = Bitmap.createBitmap(signatureContainer.getDrawingCache());
                    signatureContainer.setDrawingCacheEnabled(false);
                    signaturePath = ImageEncoder.encodeToBase64(b);
                    // The listener receives the encoded signature, the time text and the km text,
                    // in that order.
                    confirmListener.onConfirm(signaturePath, inTimeInput.getText().toString(), inKmInput.getText().toString());
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                // Confirming failed, so the driver is told and may open the dialog again.
                Toast.makeText(getContext(), R.string.tryLater, Toast.LENGTH_SHORT).show();
            }
            // The dialog is dismissed after a confirmation, after an empty pad and after a
            // failure.
            dismiss();
        });
        if (!TripSheetDialog.isCheckIn) {
            // Check-out preloads the check-in signature from the first record. This requires
            // TripSheetDialog.resultJson to contain a non-empty "records" array.
            JSONObject record = TripSheetDialog.resultJson.optJSONArray("records").optJSONObject(0);
            // The pad is prefilled only when JsonUtils.hasValue reports a check-in image on the
            // record.
            if (JsonUtils.hasValue(record, "checkin_img"))
                signaturePad.setSignatureBitmap(ImageDecoder.decodeBase64(getContext(), record.optString("checkin_img")));
        }

        // Runs after the check-in preload, so a signature already confirmed in this instance takes
        // precedence. It reads sInstance, which is null after clearInstance().
        if (sInstance != null && sInstance.signaturePath != null) {
            Bitmap signatureBitMap = ImageDecoder.decodeBase64(getContext(), sInstance.signaturePath);
            signaturePad.setSignatureBitmap(signatureBitMap);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = getLayoutInflater().inflate(R.layout.registration_form, container, false);
        bindViews(view);
        // Because the dialog cannot be cancelled, only the Done button closes it.
        setCancelable(false);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            // Full width and content height are applied in onStart, when the dialog's window is
            // available.
            int width = WindowManager.LayoutParams.MATCH_PARENT;
            int height = WindowManager.LayoutParams.WRAP_CONTENT;
            Objects.requireNonNull(dialog.getWindow()).setLayout(width, height);
        }
    }

    /**
     * Callback through which the dialog hands the confirmed signature, time and km to its opener.
     */
    interface SignatureConfirmListener {
        void onConfirm(String sign, String inTime, String inKm);
    }
}
