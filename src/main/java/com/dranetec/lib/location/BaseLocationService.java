/*
 * Holds the dependencies that every location source shares: context, preferences, the Google API
 * client, the listener that receives locations and the collection controls. It declares start,
 * stop and activity-removal operations for each subclass to implement. Subclasses read these
 * fields directly and set them only through the constructor, so a fully built instance is needed
 * before any start call.
 */
package com.dranetec.lib.location;

import android.content.Context;

import com.google.android.gms.common.api.GoogleApiClient;
import com.dranetec.lib.internal.common.util.UserPreferences;
import com.dranetec.lib.internal.transmitter.controls.collection.CollectionControl;
import com.dranetec.lib.listeners.LocationUpdateListener;

public abstract class BaseLocationService {

    public Context context;
    public UserPreferences userPreferences;
    CollectionControl sdkControls;
    public GoogleApiClient mGoogleApiClient;
    LocationUpdateListener locationUpdateListener;

    BaseLocationService(Context context, UserPreferences userPreferences, GoogleApiClient mGoogleApiClient,
                        LocationUpdateListener locationUpdateListener, CollectionControl sdkControls) {
        this.context = context;
        this.userPreferences = userPreferences;
        this.mGoogleApiClient = mGoogleApiClient;
        this.locationUpdateListener = locationUpdateListener;
        this.sdkControls = sdkControls;
    }

    public abstract void stopUpdates();

    public abstract void startUpdates();

    public abstract void removeActivityUpdates();

}
