package com.dranetec.lib.internal.consumer;

import android.content.Context;

import com.google.android.gms.maps.model.LatLng;
import com.dranetec.lib.callbacks.DraneTecCallback;
import com.dranetec.lib.callbacks.PolylineFetchCallback;
import com.dranetec.lib.internal.common.network.NetworkManager;
import com.dranetec.lib.internal.consumer.models.ActionFetchCallback;
import com.dranetec.lib.internal.consumer.models.TrackedActionStore;
import com.dranetec.lib.models.Action;

import io.dranetec.smart_scheduler.b_2;

import java.util.List;

/**
 * The consumer side of the SDK: tracks actions by id, unique id or collection id through one
 * TrackedActionStore, which fetches them and polls until they are all finished.
 */
public class ConsumerClient implements ActionFetchCallback, PolylineFetchCallback {

    private TrackedActionStore trackedActionStore;

    public ConsumerClient(Context context, b_2 scheduler, NetworkManager networkManager) {
        trackedActionStore = new TrackedActionStore(context, this, scheduler, networkManager);
    }

    public void addActions(List<String> actionIds, DraneTecCallback callback) {
        trackedActionStore.addActions(actionIds, callback);
    }

    public void addActionByUniqueId(String uniqueId, DraneTecCallback callback) {
        trackedActionStore.addActionByUniqueId(uniqueId, callback);
    }

    public void addActionByCollectionId(String collectionId, DraneTecCallback callback) {
        trackedActionStore.addActionByCollectionId(collectionId, callback);
    }

    /**
     * Stops tracking the action; a null id changes nothing.
     */
    public void removeActionID(String actionId) {
        if (actionId != null)
            trackedActionStore.removeAction(actionId);
    }

    @Override
    public void onUpdateActions(List<Action> list) {
    }

    @Override
    public void onFetchActions(List<Action> list) {
    }

    @Override
    public void onErrorOccured() {
    }

    @Override
    public void onPolylineFetch(String summary, List<LatLng> points) {
    }
}
