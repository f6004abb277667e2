/*
 * Static checks of what tracking needs: location permission and providers, network connectivity,
 * Play services availability and version, whether a location came from a mock provider, and
 * whether a publishable key is set. Each takes the caller's context or location and keeps no
 * state.
 */
package com.dranetec.lib;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.content.ContextCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.dranetec.lib.internal.common.util.HTTextUtils;

/**
 * Checks of the device state the SDK depends on.
 */
public class DraneTecUtils {

    private static final String PLAY_SERVICES_PACKAGE = "com.google.android.gms";

    public static boolean isLocationPermissionAvailable(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * True when the GPS or the network location provider is on.
     */
    public static boolean isLocationEnabled(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // A missing LocationManager counts as off.
        return manager != null && (manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
    }

    public static boolean isInternetConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network, or no ConnectivityManager, gives false; a network that is present but
        // not connected gives false too.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isMockLocation(Location location) {
        // False for null, so callers may pass a location that is missing.
        return location != null && location.isFromMockProvider();
    }

    public static boolean isPlayServicesAvailable(Context context) {
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context)
                == ConnectionResult.SUCCESS;
    }

    public static String getPlayServicesError(Context context) {
        GoogleApiAvailability availability = GoogleApiAvailability.getInstance();
        // Asks for availability again and turns that result code into its text.
        return availability.getErrorString(availability.isGooglePlayServicesAvailable(context));
    }

    /**
     * The installed Play services version name, or null when they are not installed.
     */
    public static String getPlayServicesVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(PLAY_SERVICES_PACKAGE, 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static boolean isPublishableKeyConfigured(Context context) {
        // Null and empty keys both count as not configured.
        return !HTTextUtils.isEmpty(DraneTec.getPublishableKey(context));
    }
}
