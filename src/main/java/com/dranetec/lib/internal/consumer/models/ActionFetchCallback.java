package com.dranetec.lib.internal.consumer.models;

import com.dranetec.lib.models.Action;

import java.util.List;

/**
 * Receives action results: onFetchActions for a newly fetched list, onUpdateActions for a
 * refreshed one, and onErrorOccured when fetching fails.
 */
public interface ActionFetchCallback {
    /**
     * Callback with an updated list of actions
     *
     * @param list Updated actions list
     */
    void onUpdateActions(List<Action> list);

    /**
     * Callback with a newly fetched list of actions
     *
     * @param list new list of actions
     */
    void onFetchActions(List<Action> list);

    /**
     * Called when an error occurs while fetching actions.
     */
    void onErrorOccured();
}
