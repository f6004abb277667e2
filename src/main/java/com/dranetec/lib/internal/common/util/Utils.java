/*
 * Offers static device, network, battery, formatting and conversion helpers. Most of them call
 * initializeUtils and then forward to one shared MockableUtils, which inject can replace so tests
 * change their results. The rest (distance conversion and text, duration text, resource ids, time
 * text and asset loading) compute directly and ignore any injected instance.
 */
package com.dranetec.lib.internal.common.util;

import android.content.Context;

import com.google.android.gms.maps.model.LatLng;
import com.dranetec.hyperlog.HyperLog;
import com.dranetec.lib.models.DraneTecLocation;

import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;

/**
 * This class uses {@link MockableUtils} class for processing the input and the users who want to
 * use this class will use MockableUtils to mock their behaviour or check inside the default library
 * The usage will call these functions in following order:
 * a) initializeUtils()
 * b) if(mockableUtils == null)
 * c) synchronized(Utils.class)
 * d) return mockableUtils.CALLING_FUNCTION
 */
public class Utils {

    /**
     * Shared by every forwarding method; null until the first forwarding call creates a default or
     * inject sets one.
     */
    private static MockableUtils mockableUtils;
    private static final String TAG = "Utils";

    public static boolean checkIfPowerSaverModeEnabled(Context context) {
        initializeUtils();
        return mockableUtils.checkIfPowerSaverModeEnabled(context);
    }

    public static float convertDpToPixel(float dp, Context context) {
        initializeUtils();
        return mockableUtils.convertDpToPixel(dp, context);
    }

    public static float convertPixelsToDp(float px, Context context) {
        initializeUtils();
        return mockableUtils.convertPixelsToDp(px, context);
    }

    public static String getAppVersion(Context context) {
        initializeUtils();
        return mockableUtils.getAppVersion(context);
    }

    public static String getBatteryChargingStatus(Context context) {
        initializeUtils();
        return mockableUtils.getBatteryChargingStatus(context);
    }

    public static HashMap<String, String> getBatteryHeader(Context context) {
        initializeUtils();
        return mockableUtils.getBatteryHeader(context);
    }

    public static double getBatteryPercentage(Context context) {
        initializeUtils();
        return mockableUtils.getBatteryPercentage(context);
    }

    public static String getBatteryPowerSource(Context context) {
        initializeUtils();
        return mockableUtils.getBatteryPowerSource(context);
    }

    public static String getDeviceId(Context context) {
        initializeUtils();
        return mockableUtils.getDeviceId(context);
    }

    public static String getDeviceManufacturer() {
        initializeUtils();
        return mockableUtils.getDeviceManufacturer();
    }

    public static String getDeviceModel() {
        initializeUtils();
        return mockableUtils.getDeviceModel();
    }

    /**
     * The int cast drops the fraction before the float return: 1500 m gives 1.5 and then 1, and
     * 999 m gives 0.
     */
    public static float getDistanceInKm(int distanceMeters) {
        return (int) (distanceMeters / 1000D);
    }

    /**
     * Multiplying by 10 before the cast and dividing by 10 after keeps one decimal: 5000 m is
     * 3.106 miles and gives 3.1.
     */
    public static float getDistanceInMiles(int distanceMeters) {
        return (int) ((distanceMeters * 0.000621371) * 10) / 10f;
    }

    /**
     * Looks the name up at runtime in the app's own package; Resources.getIdentifier returns 0
     * when nothing matches, so callers should treat 0 as not found.
     */
    public static int getDrawableResource(Context context, String name) {
        return context.getResources().getIdentifier(name, "drawable",
            context.getPackageName());
    }

    /**
     * Null or non-positive distances return early with "0 km" or "0 miles". Past that point
     * the switch uses the resolved unit label, so a null displayUnit is treated as km.
     */
    public static String getFormattedDistanceString(Integer totalDistance, String displayUnit) {

        String unit = "km";
        if (!HTTextUtils.isEmpty(displayUnit) && displayUnit.equalsIgnoreCase("mi")) {
            unit = "miles";
        }
        if (totalDistance == null || totalDistance <= 0) {
            return String.format("0 %s", unit);
        }

        float distance = 0;
        // The switch matches the resolved label, so "mi" in any case gives miles and any other unit km.
        switch (unit) {
            case "km":
                distance = Utils.getDistanceInKm(totalDistance);
                break;
            case "miles":
                distance = Utils.getDistanceInMiles(totalDistance);
                break;
        }

        DecimalFormat decimalFormat;
        // The precision test uses raw meters, not the converted value: 5000 with "mi" converts to
        // 3.1, but the "#" pattern prints "3 miles", because DecimalFormat rounds to the pattern.
        if (totalDistance < 10) {
            decimalFormat = new DecimalFormat("#.#");
        } else {
            decimalFormat = new DecimalFormat("#");
        }
        return decimalFormat.format(distance) + " " + unit;

    }

    public static String getFormattedDurationString(int totalSeconds) {
        // totalSeconds / 60 is already integer division, so Math.floor changes nothing; % 60 keeps
        // the minutes left over after whole hours.
        int minutes = (int) (Math.floor((totalSeconds / 60)) % 60);

        int hours = totalSeconds / 3600;

        // Under 60 seconds both parts are 0, so 0 or 45 seconds reads as "1 min" instead of an
        // empty string.
        if (minutes == 0 && hours == 0) {
            return "1 min";
        }

        // Each part is dropped when zero: 3725 s gives hours 1 and minutes 62 % 60 = 2, so "1 hr 2
        // min"; 120 s gives "2 min".
        return String.format("%s%s", hours > 0 ? hours + " hr " : "",
            minutes > 0 ? minutes + " min" : "");
    }

    public static JSONArray getJSONArray(List<?> objList) {
        initializeUtils();
        return mockableUtils.getJSONArray(objList);
    }

    public static String getLocationAccuracy(Context context) {
        initializeUtils();
        return mockableUtils.getLocationAccuracy(context);
    }

    public static String getMobileNetworkType(Context context) {
        initializeUtils();
        return mockableUtils.getMobileNetworkType(context);
    }

    public static String getNetworkOperatorName(Context context) {
        initializeUtils();
        return mockableUtils.getNetworkOperatorName(context);
    }

    public static String getNetworkState(Context context) {
        initializeUtils();
        return mockableUtils.getNetworkState(context);
    }

    public static String getNetworkType(Context context) {
        initializeUtils();
        return mockableUtils.getNetworkType(context);
    }

    public static String getOSVersion() {
        initializeUtils();
        return mockableUtils.getOSVersion();
    }

    public static String getPackageName(Context context) {
        initializeUtils();
        return mockableUtils.getPackageName(context);
    }

    public static String getSDKVersion() {
        initializeUtils();
        return mockableUtils.getSDKVersion();
    }

    public static int getStringResource(Context context, String name) {
        return context.getResources().getIdentifier(name, "string", context.getPackageName());
    }

    public static String getTimeInReadableString(Date time) {
        if (time == null) {
            return null;
        }

        try {
            // A new SimpleDateFormat per call avoids sharing that non-thread-safe class; it uses
            // the default locale, so AM/PM markers and month names follow the device.
            return new SimpleDateFormat("h:mm a, MMM d")
                .format(time);
        } catch (Exception e) {
            // Formatting failures are logged and turned into null, the same result as a null time.
            HyperLog.e(TAG, "getTimeInReadableString: ", e);
            return null;
        }
    }

    public static String getTimezone() {
        initializeUtils();
        return mockableUtils.getTimezone();
    }

    private static void initializeUtils() {
        if (mockableUtils == null) {
            // The lock makes the second check atomic with creation, so when two threads both pass
            // the outer check, only the first builds an instance and the second keeps it.
            synchronized (Utils.class) {
                if (mockableUtils == null) {
                    mockableUtils = new MockableUtils();
                }
            }
        }
    }

    /**
     * Replaces the shared instance without taking the lock; passing null makes the next forwarding
     * call build a fresh default. The parameter named Utils hides the class name inside this
     * method.
     */
    public static void inject(MockableUtils Utils) {
        mockableUtils = Utils;
    }

    public static boolean isLatLngEqual(LatLng source, LatLng destination) {
        initializeUtils();
        return mockableUtils.isLatLngEqual(source, destination);
    }

    public static boolean isLocationSignificantlyOlder(DraneTecLocation locX, long TimeDelta) {
        initializeUtils();
        return mockableUtils.isLocationSignificantlyOlder(locX, TimeDelta);
    }

    public static boolean isMyServiceRunning(Context context, Class<?> serviceClass) {
        initializeUtils();
        return mockableUtils.isMyServiceRunning(context, serviceClass);
    }

    /**
     * Returns a boxed Boolean, which the type allows to be null, unlike the primitive from
     * checkIfPowerSaverModeEnabled.
     */
    public static Boolean isPowerSaverModeEnabled(Context context) {
        initializeUtils();
        return mockableUtils.isPowerSaverModeEnabled(context);
    }

    public static String loadJSONFromAsset(String assetName, Context context) {
        String json = null;
        try {
            // The caller passes the name without extension: "config" opens "config.json" from the
            // app's assets.
            InputStream is = context.getAssets().open(assetName + ".json");
            int size = is.available();

            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();

            // Bytes are decoded as UTF-8; any IOException is printed and leaves json null, so
            // callers must handle a null return.
            json = new String(buffer, "UTF-8");
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return json;
    }

    public static String toCamelCase(String data) {
        initializeUtils();
        return mockableUtils.toCamelCase(data);
    }

    public static String toProperCase(String s) {
        initializeUtils();
        return mockableUtils.toProperCase(s);
    }

    public static String writeDataToFile(List<?> data) {
        initializeUtils();
        return mockableUtils.writeDataToFile(data);
    }

}
