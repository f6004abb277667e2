/*
 * Base activity that reads one location fix once fine location permission is granted, and exposes
 * it through static getters. Subclasses call requestLocationPermission: if permission is already
 * held, the fix is read at once; otherwise EasyPermissions asks, and onPermissionsGranted reads
 * it. The tracker is stopped when the activity stops.
 */
package live.com.droiddxb.imcdriver.util;

import android.Manifest;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.Toast;

import java.util.List;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

import live.com.droiddxb.imcdriver.R;

public class LocationActivity extends AppCompatActivity implements EasyPermissions.PermissionCallbacks {
    /**
     * Static, so the last fix is shared by every instance and can be read without one; both values
     * stay 0.0 until a fix is read.
     */
    static double latitude, longitude;
    private String[] locationPermissions = {Manifest.permission.ACCESS_FINE_LOCATION};
    LocationTracker gpsTracker;

    private void startTracking() {
        // A new tracker is created on each call and read once; this class does not update the
        // values afterwards.
        gpsTracker = new LocationTracker(this);
        try {
            if (gpsTracker.canGetLocation()) {
                latitude = gpsTracker.getLatitude();
                longitude = gpsTracker.getLongitude();
            } else {
                // When no location is available, latitude and longitude keep their previous
                // values.
                gpsTracker.showSettingsAlert();
            }

        } catch (Exception ex) {
            Toast.makeText(LocationActivity.this, "Error in getting location.\n" + ex.toString(), Toast.LENGTH_LONG).show();
        }
    }

    public static double getLatitude() {
        return latitude;
    }

    public static double getLongitude() {
        return longitude;
    }

    @Override
    public void onPermissionsGranted(int i, List<String> list) {
        startTracking();
    }

    @Override
    public void onPermissionsDenied(int i, List<String> list) {
        // Only a permanent denial leads anywhere, by offering the app settings screen.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, list))
            new AppSettingsDialog.Builder(this, getResources().getString(R.string.allowAppToAccessLocation)).build().show();
    }

    public void requestLocationPermission() {
        // onPermissionsGranted does not check request code 211, so any grant starts tracking.
        if (EasyPermissions.hasPermissions(this, locationPermissions))
            startTracking();
        else EasyPermissions.requestPermissions(this,
                getResources().getString(R.string.allowAppToAccessLocation),
                211, locationPermissions);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();


    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // EasyPermissions turns the raw result into a call to onPermissionsGranted or
        // onPermissionsDenied.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions,
                grantResults, this);

    }

    @Override
    protected void onStop() {
        super.onStop();
        // gpsTracker is null if tracking never started, for example when permission was refused.
        if (gpsTracker != null) {
            gpsTracker.stopUsingGPS();
            gpsTracker.stopSelf();
        }
        Log.d("GpsTracker", "Stopped");
    }
}
