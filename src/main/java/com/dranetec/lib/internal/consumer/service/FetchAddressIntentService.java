package com.dranetec.lib.internal.consumer.service;

import android.app.IntentService;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.support.annotation.NonNull;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;
import com.dranetec.hyperlog.HyperLog;
import com.dranetec.lib.R;
import com.dranetec.lib.internal.common.util.Utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asynchronously handles an intent using a worker thread. Receives a ResultReceiver object and a
 * location through an intent. Tries to fetch address for the location using a Geocoder,
 * and sends the result to the ResultReceiver.
 * In case Geocoder API service is not available, i.e IOException, sends an HTTP Request automatically to the API endpoint.
 * https://maps.googleapis.com/maps/api/geocode/json with latlng as param.
 * If a valid API key is available, it is also attached with the request.
 */
public class FetchAddressIntentService extends IntentService {

    private static final String TAG = "FetchAddressService";

    /**
     * Pass a LatLng object to resolve address
     */
    public static final String LOCATION_DATA_EXTRA = "com.dranetec.lib.LOCATION_DATA_EXTRA";
    /**
     * To track the status of calling service, to use while displaying progress bar
     */
    public static boolean looking = false;

    /**
     * Constants for the results
     */
    public static final String PACKAGE_NAME = "com.dranetec.lib";

    public static final String RECEIVER = PACKAGE_NAME + ".RECEIVER";

    public static final String RESULT_DATA_ADDRESS_KEY = PACKAGE_NAME + ".RESULT_DATA_ADDRESS_KEY";

    public static final String RESULT_DATA_NAME_KEY = PACKAGE_NAME + ".RESULT_DATA_NAME_KEY";

    public static final String RESULT_DATA_LOCATION_KEY = PACKAGE_NAME + ".RESULT_DATA_LOCATION_KEY";

    /**
     * Int constants to indicate which result has been obtained
     */
    public static final int SUCCESS_RESULT = 0;
    public static final int FAILURE_RESULT = 1;

    /**
     * REST API endpoint to resolve lat lngs to address.
     */
    private static final String ENDPOINT_URL = "https://maps.googleapis.com/maps/api/geocode/json";

    /**
     * Creates an IntentService named after this class.
     */
    public FetchAddressIntentService() {
        super("FetchAddressIntentService");
    }

    /**
     * Builds base request with the Google API key, if available.
     *
     * @return A builder to let us append additional parameters to the URI.
     */
    @NonNull
    private Uri.Builder buildBaseRequestUri() {
        // Utils.getStringResource is expected to return 0 when there is no "google_api_key" string
        // resource, so the request then goes without a key.
        String apiKey = null;
        int apiKeyId = Utils.getStringResource(this, "google_api_key");
        if (apiKeyId != 0) {
            apiKey = getString(apiKeyId);
        }
        // The language comes from the device's default locale, so the HTTP results use the same
        // language as the Geocoder path.
        Uri.Builder buil = Uri.parse(ENDPOINT_URL).buildUpon()
                .appendQueryParameter("language", Locale.getDefault().getLanguage());

        // A key resource that exists but is empty is treated like no key, because an empty "key"
        // parameter would be sent as is.
        if (apiKey != null && !apiKey.isEmpty()) {
            buil.appendQueryParameter("key", apiKey);
        }
        return buil;
    }

    /**
     * Sends a resultCode and a message to the receiver.
     */
    private void deliverResultToReceiver(int resultCode, String message, String placeName, LatLng location, ResultReceiver mReceiver) {
        // The looking flag is cleared only here, after the receiver has been sent the result.
        Bundle bundle = new Bundle();
        bundle.putString(RESULT_DATA_ADDRESS_KEY, message);
        bundle.putString(RESULT_DATA_NAME_KEY, placeName);
        bundle.putParcelable(RESULT_DATA_LOCATION_KEY, location);
        // The receiver comes from the caller's intent. It must be non-null, or this call throws
        // before looking is reset.
        mReceiver.send(resultCode, bundle);
        looking = false;
    }

    /**
     * Connect to a given URL and return its content
     * as a byte[] array.
     */
    private static byte[] download(String urlString) throws IOException {
        InputStream in = null;
        ByteArrayOutputStream out = null;
        try {
            URL url = new URL(urlString);
            URLConnection urlConnection = url.openConnection();
            urlConnection.connect();
            in = urlConnection.getInputStream();
            out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // Reads in chunks of up to 4096 bytes until read() returns -1 at the end of the
            // stream. A 10000-byte body takes three writes: 4096, 4096 and 1808.
            for (int count; (count = in.read(buffer, 0, buffer.length)) != -1; ) {
                out.write(buffer, 0, count);
            }
            return out.toByteArray();
        } finally {
            // Errors while closing are ignored, so they cannot replace the returned bytes or the
            // exception already being thrown.
            if (in != null) try {
                in.close();
            } catch (IOException ignored) {
            }
            if (out != null) try {
                out.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * Sends a request to the API endpoint and parses the JSON response.
     */
    private List<Address> fetchAddressUsingHTTP(double latitude, double longitude) {
        // Returns null on an I/O or JSON failure. The caller treats that the same as "no address
        // found".
        String returnedResult;
        // First build the appropriate uri with args
        Uri.Builder builder = buildBaseRequestUri()
                .appendQueryParameter("sensor", "true")
                .appendQueryParameter("latlng", String.valueOf(latitude) + "," + String.valueOf(longitude));
        try {
            // now query the API and get results as a byte[] array.
            returnedResult = builder.toString();
            byte[] result = download(returnedResult);
            // Finally parse the results and convert to Address object list.
            return parseResults(result);
        } catch (IOException e) {
            HyperLog.e(TAG, e.getMessage(), e);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Parse a given JSON response to a list of Address objects.
     */
    private static List<Address> parseResults(byte[] result) throws JSONException {

        // The response body is decoded as UTF-8 before JSON parsing.
        String resultString = new String(result, Charset.forName("UTF-8"));
        JSONObject jsonObject = new JSONObject(resultString);

        final String RESULTS = "results";
        JSONArray results = jsonObject.getJSONArray(RESULTS);
        if (results == null || results.length() == 0) {
            // With empty results, a response that has no "error_message" makes getString throw
            // JSONException. The caller then returns null.
            Log.e(TAG, "parseResults: " + jsonObject.getString("error_message"));
            return null;
        }

        String geoCoderLocationFormattedAddress = "formatted_address";
        /*
         * Only geo-code at 1 address.  If you wish to geo-code for more
		 * than 1, remove the Math.min call allowing for more address parsed.
		 */
        List<Address> addresses = new ArrayList<>(1);
        // At most one result is parsed. Five results still give a one-element list.
        for (int i = 0, numOfAddresses = Math.min(results.length(), 1); i < numOfAddresses; i++) {
            Address address = new Address(Locale.getDefault());
            JSONObject addressInJSON = results.getJSONObject(i);
            address.setAddressLine(0, addressInJSON.getString(geoCoderLocationFormattedAddress));
            addresses.add(address);
        }
        return addresses;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Set before any work. Cleared again in deliverResultToReceiver.
        looking = true;

        String errorMessage = "";

        ResultReceiver mReceiver = intent.getParcelableExtra(RECEIVER);

        // The caller must supply this extra. A missing LatLng throws a NullPointerException at the
        // Geocoder call.
        LatLng latLng = intent.getParcelableExtra(LOCATION_DATA_EXTRA);

        List<Address> addresses = null;

        Geocoder geocoder = new Geocoder(this, Locale.getDefault());

        StringBuilder result = new StringBuilder();

        try {
            addresses = geocoder.getFromLocation(latLng.latitude, latLng.longitude, 1);
        } catch (IOException ioException) {
            // Catch network or other I/O problems.
            errorMessage = getString(R.string.service_not_available);
            // This message is kept even when the HTTP fallback is tried. If the fallback also
            // fails, the receiver gets "service not available" rather than "no address found".
            HyperLog.e(TAG, errorMessage, ioException);
            // Now we are going to try requesting using HTTP.
            addresses = fetchAddressUsingHTTP(latLng.latitude, latLng.longitude);
        } catch (IllegalArgumentException illegalArgumentException) {
            // Catch invalid latitude or longitude values.
            errorMessage = getString(R.string.invalid_lat_lng_used);
            // Invalid coordinates get no HTTP fallback, because the request would be built from
            // the same values.
            HyperLog.e(TAG, errorMessage, illegalArgumentException);
        }

        String placeName = null;
        // Handle case where no address was found.
        if (addresses == null || addresses.size() == 0) {
            if (errorMessage.isEmpty()) {
                errorMessage = getString(R.string.no_address_found);
                HyperLog.i(TAG, errorMessage);
            }
            // On failure both the place name and the location are sent as null.
            deliverResultToReceiver(FAILURE_RESULT, errorMessage, placeName, null, mReceiver);
        } else {
            Address address = addresses.get(0);

            placeName = address.getFeatureName();

            result.append(address.getAddressLine(0));

            for (int i = 1; i <= address.getMaxAddressLineIndex(); i++) {
                if (address.getAddressLine(i) != null) {
                    result.append(", ").append(address.getAddressLine(i));
                }
            }

            String resultString = result.toString();

            deliverResultToReceiver(SUCCESS_RESULT, resultString, placeName, latLng, mReceiver);
        }
    }
}
