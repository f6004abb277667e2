/*
 * Reads device state from Android system services and formats values for the SDK's headers and
 * payloads, mapping platform codes to the string vocabulary in Constants. Each battery method
 * reads the sticky battery broadcast afresh through getBatteryStatus, and the network methods
 * share getActiveNetwork. getNetworkType hands non-Wi-Fi connections on to getMobileNetworkType.
 * Several lookups return an unknown, none, off, false or null value when a system service or extra
 * is missing, instead of failing. The instance holds no state, so its methods can be called in any
 * order.
 */
package com.dranetec.lib.internal.common.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.google.android.gms.maps.model.LatLng;
import com.dranetec.hyperlog.HyperLog;
import com.dranetec.lib.internal.common.network.HTGson;
import com.dranetec.lib.internal.transmitter.utils.Constants;
import com.dranetec.lib.models.DraneTecLocation;

import org.json.JSONArray;

import java.io.File;
import java.io.FileWriter;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

/**
 * Device and formatting helpers behind Utils. A test may replace them through Utils.inject.
 * Values use the vocabulary of transmitter.utils.Constants.
 */
public class MockableUtils {

    /**
     * Log tag for the HyperLog errors written by getJSONArray and writeDataToFile.
     */
    private static final String TAG = "MockableUtils";

    public MockableUtils() {
    }

    private Intent getBatteryStatus(Context context) {
        // Passing a null receiver registers nothing and just returns the last sticky
        // ACTION_BATTERY_CHANGED intent, or null if none exists; each battery method calls this
        // afresh so its reading is current.
        return context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    }

    public boolean checkIfPowerSaverModeEnabled(Context context) {
        // A null result, which comes when no PowerManager is available, counts as not enabled.
        Boolean enabled = isPowerSaverModeEnabled(context);
        return enabled != null && enabled;
    }

    public float convertDpToPixel(float dp, Context context) {
        // densityDpi over the 160 dpi baseline gives the scale: at 480 dpi, 10 dp becomes 10 * 480
        // / 160 = 30 px.
        return dp * context.getResources().getDisplayMetrics().densityDpi / 160f;
    }

    public float convertPixelsToDp(float px, Context context) {
        // Inverse of convertDpToPixel: at 480 dpi, 30 px gives 30 * 160 / 480 = 10 dp.
        return px * 160f / context.getResources().getDisplayMetrics().densityDpi;
    }

    public String getAppVersion(Context context) {
        try {
            // Looks up this app's own package; a NameNotFoundException yields null instead of a
            // version name.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public String getBatteryChargingStatus(Context context) {
        Intent status = getBatteryStatus(context);
        // A missing intent or extra gives -1, which falls to the default branch and reports
        // unknown.
        int value = status == null ? -1 : status.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
        switch (value) {
            case BatteryManager.BATTERY_STATUS_CHARGING:
                return Constants.BATTERY_STATUS_CHARGING;
            case BatteryManager.BATTERY_STATUS_DISCHARGING:
                return Constants.BATTERY_STATUS_DISCHARGING;
            case BatteryManager.BATTERY_STATUS_FULL:
                return Constants.BATTERY_STATUS_FULL;
            case BatteryManager.BATTERY_STATUS_NOT_CHARGING:
                return Constants.BATTERY_STATUS_NOT_CHARGING;
            default:
                return Constants.BATTERY_STATUS_UNKNOWN;
        }
    }

    /**
     * Battery headers sent with every request.
     */
    public HashMap<String, String> getBatteryHeader(Context context) {
        HashMap<String, String> headers = new HashMap<>();
        // The cast truncates, so 89.6 percent is sent as "89"; the invalid marker from
        // getBatteryPercentage is cast the same way.
        headers.put("Battery-Percentage", String.valueOf((int) getBatteryPercentage(context)));
        headers.put("Battery-Status", getBatteryChargingStatus(context));
        return headers;
    }

    public double getBatteryPercentage(Context context) {
        Intent status = getBatteryStatus(context);
        if (status == null)
            return Constants.INVALID_BATTERY_PERCENTAGE;
        int level = status.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = status.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        // A missing extra leaves -1, and a zero scale would divide by zero, so both cases give the
        // invalid marker.
        if (level < 0 || scale <= 0)
            return Constants.INVALID_BATTERY_PERCENTAGE;
        // Floating-point division keeps fractions: level 45 of scale 50 gives 90.0, and level 7 of
        // scale 9 gives about 77.8.
        return level * 100.0 / scale;
    }

    public String getBatteryPowerSource(Context context) {
        Intent status = getBatteryStatus(context);
        if (status == null)
            return Constants.BATTERY_POWER_SOURCE_UNKNOWN;
        // EXTRA_PLUGGED is 0 when unplugged, so 0 means running on battery; a missing extra (-1)
        // or any unlisted value is unknown.
        switch (status.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1)) {
            case 0:
                return Constants.BATTERY_POWER_SOURCE_BATTERY;
            case BatteryManager.BATTERY_PLUGGED_AC:
                return Constants.BATTERY_POWER_SOURCE_AC;
            case BatteryManager.BATTERY_PLUGGED_USB:
                return Constants.BATTERY_POWER_SOURCE_USB;
            case BatteryManager.BATTERY_PLUGGED_WIRELESS:
                return Constants.BATTERY_POWER_SOURCE_WIRELESS;
            default:
                return Constants.BATTERY_POWER_SOURCE_UNKNOWN;
        }
    }

    public String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public String getDeviceManufacturer() {
        return Build.MANUFACTURER;
    }

    public String getDeviceModel() {
        return Build.MODEL;
    }

    /**
     * The list as a JSON array, written with HTGson; null if it cannot be converted.
     */
    public JSONArray getJSONArray(List<?> objList) {
        try {
            // Round-trips through Gson text, so objects are written the way HTGson configures
            // them, then parsed by org.json; a failure in either step is logged and gives null.
            return new JSONArray(HTGson.gson().toJson(objList));
        } catch (Exception e) {
            HyperLog.e(TAG, "getJSONArray: " + e);
            return null;
        }
    }

    /**
     * "high_accuracy" with GPS and network providers, "sensors_only" with GPS alone,
     * "battery_saving" with network alone, "off" with neither.
     */
    public String getLocationAccuracy(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Without a LocationManager the providers can't be checked, so location is reported as
        // off.
        if (manager == null)
            return "off";
        boolean gps = manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean network = manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        if (gps && network)
            return "high_accuracy";
        if (gps)
            return "sensors_only";
        return network ? "battery_saving" : "off";
    }

    public String getMobileNetworkType(Context context) {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // A missing TelephonyManager is treated as an unknown type, which maps to none.
        int type = manager == null ? TelephonyManager.NETWORK_TYPE_UNKNOWN : manager.getNetworkType();
        switch (type) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return Constants.NETWORK_TYPE_2G;
            case TelephonyManager.NETWORK_TYPE_LTE:
                return Constants.NETWORK_TYPE_4G;
            case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                return Constants.NETWORK_TYPE_NONE;
            // Every type not listed above is reported as 3G.
            default:
                return Constants.NETWORK_TYPE_3G;
        }
    }

    public String getNetworkOperatorName(Context context) {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return manager == null ? null : manager.getNetworkOperatorName();
    }

    private NetworkInfo getActiveNetwork(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager == null ? null : manager.getActiveNetworkInfo();
    }

    public String getNetworkState(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        // Connected only when an active network exists and reports isConnected; a network that is
        // still connecting counts as disconnected.
        return info != null && info.isConnected()
                ? Constants.NETWORK_STATE_CONNECTED : Constants.NETWORK_STATE_DISCONNECTED;
    }

    public String getNetworkType(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        // Checked first, so a disconnected device reports none rather than a Wi-Fi or mobile type.
        if (info == null || !info.isConnected())
            return Constants.NETWORK_TYPE_NONE;
        if (info.getType() == ConnectivityManager.TYPE_WIFI)
            return Constants.NETWORK_TYPE_WIFI;
        // Any connected network other than Wi-Fi is classified by the telephony network type, so
        // the result can be 2G, 3G, 4G or none.
        return getMobileNetworkType(context);
    }

    public String getOSVersion() {
        return Build.VERSION.RELEASE;
    }

    public String getPackageName(Context context) {
        return context.getPackageName();
    }

    public String getSDKVersion() {
        return "0.7.16";
    }

    public String getTimezone() {
        return TimeZone.getDefault().getID();
    }

    public boolean isLatLngEqual(LatLng source, LatLng destination) {
        // Two nulls are equal and one null is not; otherwise the coordinates must match exactly,
        // with no tolerance.
        if (source == null || destination == null)
            return source == destination;
        return source.latitude == destination.latitude && source.longitude == destination.longitude;
    }

    /**
     * True when the location was recorded more than timeDelta ms ago, or its time is unknown.
     */
    public boolean isLocationSignificantlyOlder(DraneTecLocation location, long timeDelta) {
        Date recordedAt = location == null ? null : DateTimeUtility.getFormattedDate(location.getRecordedAt());
        // A null location, or a recorded time for which getFormattedDate returns null, counts as
        // old. Example: recorded 300000 ms ago with timeDelta 120000 gives true; exactly timeDelta
        // ago gives false, since the test is strictly greater.
        return recordedAt == null || new Date().getTime() - recordedAt.getTime() > timeDelta;
    }

    public boolean isMyServiceRunning(Context context, Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager == null)
            return false;
        // Integer.MAX_VALUE asks for every running service; services are matched by fully
        // qualified class name.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName()))
                return true;
        }
        return false;
    }

    public Boolean isPowerSaverModeEnabled(Context context) {
        PowerManager manager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // Null rather than false when no PowerManager is available, so callers can tell unknown
        // from off.
        return manager == null ? null : manager.isPowerSaveMode();
    }

    /**
     * "on_foot" gives "onFoot".
     */
    public String toCamelCase(String data) {
        if (HTTextUtils.isEmpty(data))
            return data;
        StringBuilder builder = new StringBuilder();
        boolean upper = false;
        for (char c : data.toCharArray()) {
            // Separators are dropped, and the next letter is capitalised only if something was
            // already written, so "_on_foot" gives "onFoot"; every other letter is lowercased, so
            // "ON_FOOT" also gives "onFoot".
            if (c == '_' || c == ' ') {
                upper = builder.length() > 0;
            } else {
                builder.append(upper ? Character.toUpperCase(c) : Character.toLowerCase(c));
                upper = false;
            }
        }
        return builder.toString();
    }

    /**
     * "on_foot" gives "On Foot".
     */
    public String toProperCase(String s) {
        if (HTTextUtils.isEmpty(s))
            return s;
        StringBuilder builder = new StringBuilder();
        // Underscores become spaces and a run of whitespace splits as one, so "on__foot" also
        // gives "On Foot"; the letters after each word's first are lowercased.
        for (String word : s.replace('_', ' ').trim().split("\\s+")) {
            if (builder.length() > 0)
                builder.append(' ');
            builder.append(Character.toUpperCase(word.charAt(0))).append(word.substring(1).toLowerCase());
        }
        return builder.toString();
    }

    /**
     * Writes the list as JSON to a temporary file and returns its path, or null on failure.
     */
    public String writeDataToFile(List<?> data) {
        try {
            // createTempFile picks a unique name in the default temporary directory, so repeated
            // calls don't overwrite each other.
            File file = File.createTempFile("dranetec", ".json");
            FileWriter writer = new FileWriter(file);
            try {
                writer.write(HTGson.gson().toJson(data));
            } finally {
                // Closing in finally releases the file even if writing fails; the exception then
                // reaches the outer catch, and null is returned.
                writer.close();
            }
            return file.getAbsolutePath();
        } catch (Exception e) {
            HyperLog.e(TAG, "writeDataToFile: " + e);
            return null;
        }
    }
}
