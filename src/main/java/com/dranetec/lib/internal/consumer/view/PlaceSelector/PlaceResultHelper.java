package com.dranetec.lib.internal.consumer.view.PlaceSelector;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;

import com.android.volley.VolleyError;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.annotations.SerializedName;
import com.dranetec.lib.DraneTec;
import com.dranetec.lib.callbacks.DraneTecCallback;
import com.dranetec.lib.internal.common.HTConstants;
import com.dranetec.lib.internal.common.network.DraneTecGetRequest;
import com.dranetec.lib.internal.common.network.DraneTecNetworkRequest;
import com.dranetec.lib.internal.common.network.HTNetworkResponse;
import com.dranetec.lib.internal.consumer.models.RecentPlaceWithExpiryTime;
import com.dranetec.lib.models.ErrorResponse;
import com.dranetec.lib.models.Place;
import com.dranetec.lib.models.SuccessResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * Suggestions of the place selector: the recent places kept on the device, and places found on
 * the server.
 */
public class PlaceResultHelper {

    /**
     * The most recent places picked, newest first, at most count of them (a "my location" pick
     * that found no address has no place and is left out).
     */
    public static List<PlaceResult> getHistory(int count) {
        List<PlaceResult> history = new ArrayList<>();
        List<RecentPlaceWithExpiryTime> recentPlaces = DraneTec.getConsumerClient().getUserPreferences()
                .getRecentPlaces();
        for (int i = 0; recentPlaces != null && i < recentPlaces.size() && history.size() < count; i++) {
            if (recentPlaces.get(i).getPlace() != null)
                history.add(new PlaceResult(recentPlaces.get(i).getPlace()));
        }
        return history;
    }

    /**
     * Searches the places matching query, near the given point when there is one. The response
     * object is a List of PlaceResult.
     */
    public static void find(Context context, String query, final DraneTecCallback callback, LatLng near) {
        String url = "https://api.dranetec.com/api/v2/" + HTConstants.GET_PLACES + Uri.encode(query);
        if (near != null)
            url += "&lat=" + near.latitude + "&lng=" + near.longitude;
        DraneTecNetworkRequest request = new DraneTecGetRequest<>(HTConstants.GET_PLACES_TAG, context, url,
                DraneTecNetworkRequest.HTNetworkClient.HT_NETWORK_CLIENT_HTTP, PlaceListResponse.class,
                new HTNetworkResponse.Listener<PlaceListResponse>() {
                    @Override
                    public void onResponse(PlaceListResponse response) {
                        List<PlaceResult> results = new ArrayList<>();
                        if (response.places != null) {
                            for (Place place : response.places)
                                results.add(new PlaceResult(place));
                        }
                        callback.onSuccess(new SuccessResponse(results));
                    }
                }, new HTNetworkResponse.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                callback.onError(new ErrorResponse(error));
            }
        });
        DraneTec.getConsumerClient().getNetworkManager().execute(context, request);
    }

    private static class PlaceListResponse {
        @SerializedName("results")
        List<Place> places;
    }
}
