/*
 * Connects the tracking screen to the action store. Calls to add or remove actions go to
 * TrackedActionStore, and results handed to this client's ActionFetchCallback methods are
 * forwarded to whichever ActionsUpdateCallback and MapFragmentCallback are set. Each callback is
 * an optional single slot, and a notification is skipped while its slot is null. The store is
 * built in the constructor, so every other method can rely on it.
 */
package com.dranetec.lib.internal.consumer;

import android.content.Context;

import com.google.android.gms.maps.model.LatLng;
import com.dranetec.lib.MapFragmentCallback;
import com.dranetec.lib.callbacks.ActionsUpdateCallback;
import com.dranetec.lib.callbacks.DraneTecCallback;
import com.dranetec.lib.callbacks.PolylineFetchCallback;
import com.dranetec.lib.callbacks.PolylineUpdateCallback;
import com.dranetec.lib.internal.common.network.NetworkManager;
import com.dranetec.lib.internal.common.util.UserPreferences;
import com.dranetec.lib.internal.common.util.UserPreferencesImpl;
import com.dranetec.lib.internal.consumer.models.ActionFetchCallback;
import com.dranetec.lib.internal.consumer.models.TrackedActionStore;
import com.dranetec.lib.models.Action;

import io.dranetec.smart_scheduler.SmartScheduler;

import java.util.ArrayList;
import java.util.List;

/**
 * The consumer side of the SDK: tracks actions by id, unique id or collection id through one
 * TrackedActionStore, which fetches them and polls until they are all finished.
 */
public class ConsumerClient implements ActionFetchCallback, PolylineFetchCallback {

    private TrackedActionStore trackedActionStore;
    private Context context;
    private NetworkManager networkManager;
    /**
     * One slot each: the tracking presenter on screen registers itself.
     */
    private ActionsUpdateCallback actionsUpdateCallback;
    private PolylineUpdateCallback polylineUpdateCallback;
    private MapFragmentCallback mapFragmentCallback;

    public ConsumerClient(Context context, SmartScheduler scheduler, NetworkManager networkManager) {
        this.context = context;
        this.networkManager = networkManager;
        // Passes itself to the store as the receiver of its fetch results.
        trackedActionStore = new TrackedActionStore(context, this, scheduler, networkManager);
    }

    /**
     * Setting a callback replaces the previous one; passing null stops those notifications.
     */
    public void setActionsUpdateCallback(ActionsUpdateCallback actionsUpdateCallback) {
        this.actionsUpdateCallback = actionsUpdateCallback;
    }

    public void setPolylineUpdateCallback(PolylineUpdateCallback polylineUpdateCallback) {
        this.polylineUpdateCallback = polylineUpdateCallback;
    }

    public void setMapFragmentCallback(MapFragmentCallback mapFragmentCallback) {
        this.mapFragmentCallback = mapFragmentCallback;
    }

    public List<Action> getTrackingActionList() {
        return trackedActionStore.getTrackingActionList();
    }

    public Action getAction(String actionId) {
        return trackedActionStore.getAction(actionId);
    }

    public NetworkManager getNetworkManager() {
        return networkManager;
    }

    public UserPreferences getUserPreferences() {
        // Looked up on each call from the stored context rather than held in a field.
        return UserPreferencesImpl.getInstance(context);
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
     * Stops tracking the action; a null id stops tracking every action.
     */
    public void removeActionID(String actionId) {
        // With a null id, each id the store lists is removed one at a time.
        if (actionId != null)
            trackedActionStore.removeAction(actionId);
        else
            for (String id : trackedActionStore.getActionIDList())
                trackedActionStore.removeAction(id);
    }

    /**
     * Newly added actions: the store keeps them (so they are polled) and the screen redraws.
     */
    @Override
    public void onUpdateActions(List<Action> list) {
        // Stored first, so the list read next, and the statuses derived from it, include the new
        // actions.
        trackedActionStore.processActions(list);
        List<Action> actions = getTrackingActionList();
        if (actionsUpdateCallback != null)
            actionsUpdateCallback.onActionsCountChange(actions);
        if (mapFragmentCallback != null)
            mapFragmentCallback.onActionStatusChanged(getStatusList(actions), actions);
    }

    @Override
    public void onFetchActions(List<Action> list) {
        // Fetched actions are passed on as given, without being stored here.
        if (actionsUpdateCallback != null)
            actionsUpdateCallback.onActionsRefresh(list);
        if (mapFragmentCallback != null)
            mapFragmentCallback.onActionRefreshed(getStatusList(list), list);
    }

    @Override
    public void onErrorOccured() {
        // Only the actions callback hears of errors; the map fragment is not notified.
        if (actionsUpdateCallback != null)
            actionsUpdateCallback.onErrorOccurred();
    }

    private static List<String> getStatusList(List<Action> actions) {
        // Statuses follow the order of the actions, so index i in both lists describes the same
        // action; an empty list gives an empty list.
        List<String> statusList = new ArrayList<>();
        for (Action action : actions)
            statusList.add(action.getStatus());
        return statusList;
    }

    @Override
    public void onPolylineFetch(String summary, List<LatLng> points) {
    }
}
