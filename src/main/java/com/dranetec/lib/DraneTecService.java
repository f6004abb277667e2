/*
 * Runs location collection as a started service, in the foreground with an ongoing notification
 * unless the app turned that off. Each start reads the CollectionControl from the intent, falling
 * back to the default, stops the previous source and builds a new one: a MockLocationService
 * replaying the stored route when the session is mock and the detector is a MockActivityDetector,
 * otherwise a LocationService on the device. Both kinds share one GoogleApiClient built on the
 * first start; updates begin at once if it is connected, otherwise from onConnected. The static
 * draneTecService field exposes the running instance, and stopSelfService and onDestroy stop the
 * updates.
 */
package com.dranetec.lib;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.v4.app.NotificationCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.dranetec.hyperlog.HyperLog;
import com.dranetec.lib.activity.MockActivityDetector;
import com.dranetec.lib.internal.common.HTConstants;
import com.dranetec.lib.internal.common.util.HTTextUtils;
import com.dranetec.lib.internal.common.util.UserPreferences;
import com.dranetec.lib.internal.common.util.UserPreferencesImpl;
import com.dranetec.lib.internal.transmitter.NotificationDismissedReceiver;
import com.dranetec.lib.internal.transmitter.controls.collection.CollectionControl;
import com.dranetec.lib.internal.transmitter.utils.Constants;
import com.dranetec.lib.location.BaseLocationService;
import com.dranetec.lib.location.LocationService;
import com.dranetec.lib.location.MockLocationService;

/**
 * The tracking service: in the foreground with its notification, it collects locations with the
 * collection controls it was started with, from the device (LocationService) or, in a mock
 * session, from the simulated route (MockLocationService). Each start replaces the location
 * source, so new controls take effect.
 */
public class DraneTecService extends Service implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

    private static final String TAG = "DraneTecService";
    /**
     * A fixed id, so each start updates the same notification rather than posting another.
     */
    private static final int NOTIFICATION_ID = 1001;
    /**
     * Used only on Android O and later; creating a channel with an id that already exists does not
     * add a second one.
     */
    private static final String CHANNEL_ID = "com.dranetec:Tracking";

    /**
     * The running service, or null.
     */
    public static DraneTecService draneTecService;

    /**
     * Replaced on every start; the previous one is stopped first so two sources do not collect
     * together.
     */
    public BaseLocationService locationService;

    private GoogleApiClient googleApiClient;

    @Override
    public void onCreate() {
        super.onCreate();
        // onStartCommand sets it again as well, because stopSelfService clears it before this
        // instance is destroyed.
        draneTecService = this;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        draneTecService = this;
        UserPreferences userPreferences = UserPreferencesImpl.getInstance(this);
        // With the notification disabled the service runs as a plain started service.
        if (!userPreferences.isPersistentNotificationDisabled())
            startForeground(NOTIFICATION_ID, buildNotification());

        // The system restarts a sticky service with a null intent, so the default control is used
        // then.
        CollectionControl control = intent != null ? (CollectionControl) intent
                .getSerializableExtra(Constants.SDK_COLLECTION_CONTROL_KEY) : null;
        if (control == null)
            control = CollectionControl.getDefault();

        // One client serves every start; only the location source is rebuilt.
        if (googleApiClient == null) {
            googleApiClient = new GoogleApiClient.Builder(this)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(LocationServices.API)
                    .build();
        }
        // Stopping the old source before building the new one keeps a restart with new controls
        // from leaving the previous updates running.
        if (locationService != null)
            locationService.stopUpdates();
        CoreManager coreManager = DraneTecImpl.getInstance().coreManager;
        // Both checks must hold for the replay; a mock session with a detector of another type
        // gets the device source.
        if (userPreferences.isMockSession() && coreManager.activityDetector instanceof MockActivityDetector) {
            locationService = new MockLocationService(this, userPreferences, googleApiClient,
                    (MockActivityDetector) coreManager.activityDetector, coreManager, control);
        } else {
            locationService = new LocationService(this, userPreferences, googleApiClient, coreManager, control);
        }
        // While the client is still connecting, onConnected starts the new source instead.
        if (googleApiClient.isConnected())
            locationService.startUpdates();
        else
            googleApiClient.connect();
        // START_STICKY asks the system to restart the service after it is killed, with a null
        // intent, so collection resumes with default controls.
        return START_STICKY;
    }

    @Override
    public void onConnected(Bundle bundle) {
        // Starts whichever source is current when the connection completes, including one that
        // replaced another while connecting.
        if (locationService != null)
            locationService.startUpdates();
    }

    @Override
    public void onConnectionSuspended(int cause) {
        HyperLog.e(TAG, "GoogleApiClient connection suspended: " + cause);
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        HyperLog.e(TAG, "GoogleApiClient connection failed");
    }

    /**
     * Stops collecting and the service itself.
     */
    public void stopSelfService() {
        if (locationService != null)
            locationService.stopUpdates();
        // true removes the notification as well.
        stopForeground(true);
        stopSelf();
        draneTecService = null;
    }

    @Override
    public void onDestroy() {
        if (locationService != null)
            locationService.stopUpdates();
        if (googleApiClient != null)
            googleApiClient.disconnect();
        // Cleared only if it still points here, so a newer instance keeps its reference.
        if (draneTecService == this)
            draneTecService = null;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * The tracking notification, as the app set it with ServiceNotificationParams or else the
     * SDK's default. Swiping it away tells NotificationDismissedReceiver.
     */
    private Notification buildNotification() {
        SharedPreferences preferences = getSharedPreferences(HTConstants.HT_SHARED_PREFS_KEY, MODE_PRIVATE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(
                    new NotificationChannel(CHANNEL_ID, getString(R.string.tracking_notification_channel),
                            NotificationManager.IMPORTANCE_LOW));
        }
        String title = preferences.getString(Constants.HT_PREFS_NOTIFICATION_TITLE, null);
        String text = preferences.getString(Constants.HT_PREFS_NOTIFICATION_TEXT, null);
        // Null when the app has no launcher activity; the notification then gets no tap action.
        Intent launch = getPackageManager().getLaunchIntentForPackage(getPackageName());

        // An empty or missing title falls back to the app's label, an empty or missing text to the
        // SDK's default text; the small icon is the app's icon.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setContentTitle(HTTextUtils.isEmpty(title) ? getApplicationInfo().loadLabel(getPackageManager()) : title)
                .setContentText(HTTextUtils.isEmpty(text) ? getString(R.string.tracking_notification_text) : text)
                .setSmallIcon(getApplicationInfo().icon)
                .setOngoing(true)
                .setDeleteIntent(PendingIntent.getBroadcast(this, 0,
                        new Intent(this, NotificationDismissedReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT));
        if (launch != null)
            builder.setContentIntent(PendingIntent.getActivity(this, 0, launch, PendingIntent.FLAG_UPDATE_CURRENT));
        return builder.build();
    }
}
