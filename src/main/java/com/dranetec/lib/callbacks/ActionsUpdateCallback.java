package com.dranetec.lib.callbacks;

import com.dranetec.lib.models.Action;

import java.util.List;

/**
 * Receives action list changes. Each update passes the whole updated list. onErrorOccurred signals
 * a failed fetch and passes no list.
 */
public interface ActionsUpdateCallback {

    /**
     * This method is called whenever there's some change in actions (like a new action is added or removed or is completed)
     *
     * @param actionList to return an updated action list in callack
     */
    void onActionsCountChange(List<Action> actionList);

    /**
     * This method is called whenever there's some update in actions like ETA, start location, order of actions or some specific action details
     *
     * @param actionList to return an updated action list in callback
     */
    void onActionsRefresh(List<Action> actionList);

    /**
     * This method is called when there's an error that occurred while fetching actions from the server
     */
    void onErrorOccurred();
}
