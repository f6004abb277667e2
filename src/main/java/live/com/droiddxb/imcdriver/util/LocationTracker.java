package live.com.droiddxb.imcdriver.util;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.IBinder;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;

/**
 * Reads the device location from the GPS and network providers and keeps it current while in use.
 * Created with new by an activity, which stops it with stopUsingGPS.
 */
public class LocationTracker extends Service implements LocationListener {
    private final Context context;
    private LocationManager locationManager;
    private Location location;
    private boolean canGetLocation;

    public LocationTracker(Context context) {
        this.context = context;
        getLocation();
    }

    /**
     * Asks the enabled providers for updates and returns the newest known location, GPS first;
     * null until one is known. Without the location permission nothing is read.
     */
    @SuppressLint("MissingPermission")
    public Location getLocation() {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        try {
            Location last = null;
            for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                if (locationManager.isProviderEnabled(provider)) {
                    canGetLocation = true;
                    locationManager.requestLocationUpdates(provider, 60000, 10, this);
                    if (last == null)
                        last = locationManager.getLastKnownLocation(provider);
                }
            }
            if (last != null)
                location = last;
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        return location;
    }

    public boolean canGetLocation() {
        return canGetLocation;
    }

    public double getLatitude() {
        return location != null ? location.getLatitude() : 0;
    }

    public double getLongitude() {
        return location != null ? location.getLongitude() : 0;
    }

    public void stopUsingGPS() {
        locationManager.removeUpdates(this);
    }

    /**
     * Offers the location settings when no provider is enabled.
     */
    public void showSettingsAlert() {
        new AlertDialog.Builder(context)
                .setTitle("Location is off")
                .setMessage("Turn on location in the settings?")
                .setPositiveButton("Settings", (dialog, which) ->
                        context.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)))
                .setNegativeButton("Cancel", (dialog, which) -> dialog.cancel())
                .show();
    }

    @Override
    public void onLocationChanged(Location location) {
        this.location = location;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
