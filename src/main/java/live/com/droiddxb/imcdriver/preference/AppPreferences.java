/*
 * Wraps one private SharedPreferences file, named after the app_name string resource, that holds
 * session data: ids, user name and password, cached detail strings, kilometre and break state, and
 * arbitrary boolean flags. Each setter writes with apply(), which updates the in-memory values at
 * once and saves to disk in the background, so a getter called right after a setter sees the new
 * value. Getters return fixed defaults when a key was never written. clearSession wipes the file
 * and a second VISITACTION file while keeping the GCM registration id.
 */
package live.com.droiddxb.imcdriver.preference;

import android.content.Context;
import android.content.SharedPreferences;

import live.com.droiddxb.imcdriver.R;

public class AppPreferences {
    private static final String TAG = "AppPreferences";
    Context context;
    SharedPreferences preferences;

    private final String emailKey = "EMAIL";
    private final String userIdKey = "USER_ID";
    private final String firstNameKey = "FIRST_NAME";
    private final String lastNameKey = "LAST_NAME";
    private final String mobileNoKey = "MOBILE_NO";
    private final String roleKey = "ROLE";
    private final String gcmRegistrationIdKey = "GCM_REGISTRATION_ID";
    private final String userNameKey = "USER_NAME";
    private final String passwordKey = "PASSWORD";
    private final String driverDetailKey = "DRIVER_DETIAL";
    private final String vehicleDetailKey = "VEHICLE_DETIAL";
    private final String customerDetailKey = "CUSTOMER_DETIAL";
    private final String serviceTypeKey = "SERVICE_TYPE";
    private final String kmKey = "KM";
    private final String breakKey = "BREAK";
    private final String breakTimeStartKey = "BREAK_TIME_START";
    private final String userTypeKey = "USER_TYPE";
    private final String driverSignatureKey = "DRIVER_SIGNATURE";
    private final String driverIdKey = "DRIVER_ID";

    public AppPreferences(Context context) {
        initPreferences(context);
    }

    /**
     * Keeps the context because clearSession later opens a second preferences file through it.
     */
    private void initPreferences(Context context) {
        this.context = context;
        preferences = context.getSharedPreferences(context.getResources().getString(R.string
                .app_name), Context.MODE_PRIVATE);
    }

    public String getGcmRegistrationId() {
        return preferences.getString(gcmRegistrationIdKey, null);
    }

    public void setUserId(int userId) {
        // Stored under the literal key user_id, which getUserId reads back with default 0.
        preferences.edit().putInt("user_id", userId).apply();
    }

    public void setBreakTimeStart(Long breakTime) {
        // The Long is unboxed for putLong, so breakTime must be non-null; getBreakTimeStart
        // returns 0 when nothing was stored.
        preferences.edit().putLong(breakTimeStartKey, breakTime).apply();
    }

    public void setGcmRegistrationId(String gcmRegistrationId) {
        preferences.edit().putString(gcmRegistrationIdKey, gcmRegistrationId).apply();
    }

    public void putFlag(String key, Boolean value) {
        // Generic boolean store under a caller-chosen key; getFlag reads it back with default
        // false, so an unset flag and a false one look the same.
        preferences.edit().putBoolean(key, value).apply();
    }

    public void setKmUpdatedForReachLocation(boolean value) {
        preferences.edit().putBoolean("isKmUpdatedForReachLocation", value).apply();
    }

    public void clearSession() {
        // Reads the token before clearing, since clear() wipes every key; writing it back keeps
        // the GCM registration across the reset. Example: with token T and user_id 5 stored,
        // afterwards only T remains and getUserId returns 0.
        String token = getGcmRegistrationId();
        preferences.edit().clear().apply();
        setGcmRegistrationId(token);
        // Also empties the separate VISITACTION preferences file, which this class otherwise never
        // touches.
        context.getSharedPreferences("VISITACTION", Context.MODE_PRIVATE)
                .edit()
                .clear()
                .apply();
    }

    public void setUserEmpId(int userId) {
        // The employee id uses its own key, user_emp_id, separate from user_id; both default to 0
        // when read.
        preferences.edit().putInt("user_emp_id", userId).apply();
    }

    public void setCheckinId(String id) {
        // Check-in id and plate number are strings that default to null when unset.
        preferences.edit().putString("CHECKIN_ID", id).apply();
    }

    public int getUserId() {
        return preferences.getInt("user_id", 0);
    }

    public void setContractor(int id) {
        preferences.edit().putInt("CONTRACTOR", id).apply();
    }

    public void setPlateNo(String id) {
        preferences.edit().putString("PLATE_NO", id).apply();
    }

    public int getUserEmpId() {
        return preferences.getInt("user_emp_id", 0);
    }

    public void setDriverId(int id) {
        preferences.edit().putInt(driverIdKey, id).apply();
    }

    public void setUserName(String userName) {
        preferences.edit().putString(userNameKey, userName).apply();
    }

    public String getCheckinId() {
        return preferences.getString("CHECKIN_ID", null);
    }

    public void setPassword(String password) {
        preferences.edit().putString(passwordKey, password).apply();
    }

    public String getPlateNo() {
        return preferences.getString("PLATE_NO", null);
    }

    public void setDriverDetail(String detail) {
        preferences.edit().putString(driverDetailKey, detail).apply();
    }

    public String getUserName() {
        return preferences.getString(userNameKey, null);
    }

    public void setVehicleDetail(String detail) {
        preferences.edit().putString(vehicleDetailKey, detail).apply();
    }

    public String getPassword() {
        return preferences.getString(passwordKey, null);
    }

    public void setCustomerDetail(String detail) {
        preferences.edit().putString(customerDetailKey, detail).apply();
    }

    public String getDriverDetail() {
        return preferences.getString(driverDetailKey, null);
    }

    public void setServiceType(String type) {
        preferences.edit().putString(serviceTypeKey, type).apply();
    }

    public String getVehicleDetail() {
        return preferences.getString(vehicleDetailKey, null);
    }

    public void setKm(String km) {
        // Km is kept as a string, and getKm returns the string "0" rather than null when unset.
        preferences.edit().putString(kmKey, km).apply();
    }

    public String getCustomerDetail() {
        return preferences.getString(customerDetailKey, null);
    }

    public void setBreak(String value) {
        preferences.edit().putString(breakKey, value).apply();
    }

    public String getServiceType() {
        return preferences.getString(serviceTypeKey, null);
    }

    public void setUserType(String type) {
        preferences.edit().putString(userTypeKey, type).apply();
    }

    public Boolean getFlag(String key) {
        return preferences.getBoolean(key, false);
    }

    public String getKm() {
        return preferences.getString(kmKey, "0");
    }

    public String getBreak() {
        return preferences.getString(breakKey, null);
    }

    public Long getBreakTimeStart() {
        return preferences.getLong(breakTimeStartKey, 0);
    }

    public String getUserType() {
        return preferences.getString(userTypeKey, null);
    }

    public int getContractor() {
       return preferences.getInt("CONTRACTOR", 0);
    }

    public boolean isKmUpdatedForReachLocation() {
        return preferences.getBoolean("isKmUpdatedForReachLocation", false);
    }

    public int getDriverId() {
        // Unlike the other int ids, which default to 0, the driver id defaults to -1 when never
        // stored.
        return preferences.getInt(driverIdKey, -1);
    }
}
