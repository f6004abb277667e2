/*
 * Lets the driver draw on a signature pad over the vehicle inspection form, then saves a snapshot
 * of the form as a base64 string. The string goes into TripSheetDialog.formState and to the
 * listener. At check-out the form background is the check-in snapshot from resultJson, so the
 * marks are made over it. getInstance keeps one shared dialog and replaces its listener on each
 * call. The last saved image stays on that instance and is loaded back into the pad when the
 * dialog reopens at check-out.
 */
package live.com.droiddxb.imcdriver.driver.checkin;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.github.gcacace.signaturepad.views.SignaturePad;

import java.io.ByteArrayOutputStream;
import java.util.Objects;

import live.com.droiddxb.imcdriver.R;
import live.com.droiddxb.imcdriver.TripSheetDialog;
import live.com.droiddxb.imcdriver.util.ImageDecoder;
import live.com.droiddxb.imcdriver.util.ImageEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class InspectionDialog extends DialogFragment {
    private RelativeLayout formLayout;
    private SignaturePad signaturePad;
    /**
     * Last saved snapshot as base64. It is kept on the shared instance so that a reopened dialog
     * can restore it at check-out.
     */
    String imageData;
    private static InspectionDialog instance;
    private OnInspectionSavedListener listener;

    public static InspectionDialog getInstance(OnInspectionSavedListener listener) {
        if (instance == null) {
            instance = new InspectionDialog();
        }
        instance.listener = listener;
        return instance;
    }

    private void initViews(View view) {

        formLayout = view.findViewById(R.id.rlInseptcation);

        if (!TripSheetDialog.isCheckIn) {


            // At check-out resultJson must hold a first record, whose checkin_img becomes the
            // form's background.
            JSONObject jsonObjec = TripSheetDialog.resultJson.optJSONArray("records").optJSONObject(0);

            formLayout.setBackground(new BitmapDrawable(getResources(), ImageDecoder.decodeBase64(getContext(), jsonObjec.optString("checkin_img"))));

        }
        signaturePad = view.findViewById(R.id.vehicleInsepacton);

        final Button clear = view.findViewById(R.id.clear);

        final Button buttonDone = view.findViewById(R.id.btnDone);



        clear.setOnClickListener(view1 -> signaturePad.clear());
        buttonDone.setOnClickListener(view12 -> {
            try {
                // An empty pad saves nothing and the dialog just closes. Otherwise the form
                // layout's drawing cache is copied, scaled by scaleBitmap and encoded, and the
                // result is stored as checkin_img or checkout_img depending on the mode.
                if (!signaturePad.isEmpty()) {
                    formLayout.setDrawingCacheEnabled(true);
                    formLayout.buildDrawingCache(true);
                    Bitmap bitmap = scaleBitmap(Bitmap.createBitmap(formLayout.getDrawingCache()));
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 40, stream);
                    formLayout.setDrawingCacheEnabled(false); // clear drawing cache
                    imageData = ImageEncoder.encodeToBase64(bitmap);
                    // Also copies the result onto the shared instance when this dialog object is a
                    // different one.
                    if (instance != null) instance.imageData = imageData;


                    if (TripSheetDialog.isCheckIn)
                        TripSheetDialog.formState.put("checkin_img", imageData);
                    else
                        TripSheetDialog.formState.put("checkout_img", imageData);


                    if (listener != null) listener.onSaved(imageData);
                }
            }catch (JSONException ex){
                ex.printStackTrace();
            }
            InspectionDialog.this.dismiss();
        });
        // A saved image is drawn back onto the pad only at check-out; in every other case the pad
        // starts blank.
        if (instance != null && instance.imageData != null){
            if (!TripSheetDialog.isCheckIn) {
                Bitmap decodeBase64 = ImageDecoder.decodeBase64(getContext(), instance.imageData);
                signaturePad.setSignatureBitmap(decodeBase64);
            } else signaturePad.clear();
        }else signaturePad.clear();
    }

    /**
     * Fixes the width at 500 and derives the height from the aspect ratio, so tall images come out
     * taller than 500. Example: 1000x800 has ratio 1.25 and becomes 500x400, while 400x1000 has
     * ratio 0.4 and becomes 500x1250.
     */
    public Bitmap scaleBitmap(Bitmap bitmap) {
        float aspectRatio = bitmap.getWidth() /
                (float) bitmap.getHeight();
        int width = 500;
        int height = 500;
        if (aspectRatio > 0) {
            height = (int) (width / aspectRatio);
        } else {
            width = (int) (height * aspectRatio);
        }
        return Bitmap.createScaledBitmap(bitmap , width, height, true);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = getLayoutInflater().inflate(R.layout.inspection_form, container, false);

        initViews(view);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        formLayout = null;
        signaturePad = null;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // After detach the dialog has no listener, so a later getInstance call must supply a new
        // one to be notified.
        listener = null;
    }

    @Override
    public void onStart() {
        // Stretches the dialog to the full screen width, with the height wrapping its content.
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            Objects.requireNonNull(dialog.getWindow()).setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    /**
     * Receives the base64 snapshot after a non-empty save.
     */
    interface OnInspectionSavedListener {
        void onSaved(String imageDataString);
    }
}
