package com.dranetec.lib.internal;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;

import com.google.android.gms.maps.model.LatLng;
import com.dranetec.hyperlog.HyperLog;
import com.dranetec.lib.internal.common.util.HTTextUtils;
import com.dranetec.lib.models.Place;

/**
 * Suppresses the Android lint check for a Parcelable without a CREATOR field.
 */
@SuppressLint("ParcelCreator")
public class AddressResultReceiver extends android.os.ResultReceiver {

    public static final String TAG = AddressResultReceiver.class.getSimpleName();

    /**
     * Optional callback. When null, a successful result is built and then dropped.
     */
    private ResultReceiver resultReceiver;

    public AddressResultReceiver(Handler handler, ResultReceiver receiver) {
        super(handler);
        this.resultReceiver = receiver;
    }

    /**
     *  Receives the resolved address data and passes it as a Place to the resultReceiver
     */
    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {

        // A result code of 0 means success; anything else carries an error message
        // in the address key.

        if (resultCode == 0) {
            Place place = new Place();
            // These keys must match the ones the sender puts in the result bundle.
            LatLng location = resultData.getParcelable("com.dranetec.lib.RESULT_DATA_LOCATION_KEY");
            String address = resultData.getString("com.dranetec.lib.RESULT_DATA_ADDRESS_KEY");
            String name = resultData.getString("com.dranetec.lib.RESULT_DATA_NAME_KEY");
            // The location is optional; without it the Place keeps no coordinates.
            if (location != null)
                place.setLocation(location.latitude, location.longitude);
            place.setAddress(address);
            // A null or empty name leaves any default name on the Place untouched.
            if (!HTTextUtils.isEmpty(name))
                place.setName(name);
            if (resultReceiver != null)
                resultReceiver.onResultReceiver(place);

        } else {
            // On failure only the message is logged and no callback is made.
            HyperLog.d(TAG, "onReceiveResult: " + resultData.getString("com.dranetec.lib.RESULT_DATA_ADDRESS_KEY"));
        }
    }

    public interface ResultReceiver {
        /**
         * This method is used to receive the resolved place
         * @param place the place built from the received location, address and name
         */
        void onResultReceiver(Place place);
    }
}
