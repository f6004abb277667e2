package com.dranetec.lib.internal.consumer.models;

import com.dranetec.lib.models.Action;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * The actions a consumer tracks, by id in the order they were added, with the unique id or
 * collection id they were looked up by.
 */
class ActionList {

    private LinkedHashMap<String, Action> actions = new LinkedHashMap<>();
    private String uniqueId;
    private String collectionId;

    String getUniqueId() {
        return uniqueId;
    }

    void setUniqueId(String uniqueId) {
        this.uniqueId = uniqueId;
    }

    void removeUniqueId() {
        uniqueId = null;
    }

    String getCollectionId() {
        return collectionId;
    }

    void setCollectionId(String collectionId) {
        this.collectionId = collectionId;
    }

    void removeCollectionId() {
        collectionId = null;
    }

    Action getAction(String actionId) {
        return actionId == null ? null : actions.get(actionId);
    }

    /**
     * Adds the given actions, or replaces the tracked ones with the same id. A null list changes
     * nothing.
     */
    void updateTrackingActions(List<Action> actionList) {
        if (actionList == null)
            return;
        for (Action action : actionList) {
            if (action != null && action.getId() != null)
                actions.put(action.getId(), action);
        }
    }

    Action removeAction(String actionId) {
        return actions.remove(actionId);
    }

    /**
     * True when no tracked action is still open, an empty list included.
     */
    boolean areAllActionsCompleted() {
        for (Action action : actions.values()) {
            if (!action.hasFinished())
                return false;
        }
        return true;
    }

    List<Action> getTrackingActionList() {
        return new ArrayList<>(actions.values());
    }

    ArrayList<Action> getTrackingActionList(List<String> actionIds) {
        ArrayList<Action> list = new ArrayList<>();
        for (String actionId : actionIds) {
            if (getAction(actionId) != null)
                list.add(getAction(actionId));
        }
        return list;
    }

    ArrayList<Action> getAllActions() {
        return new ArrayList<>(actions.values());
    }

    List<String> getAllActionIDList() {
        return new ArrayList<>(actions.keySet());
    }

    List<String> getTrackingActionIDList() {
        return new ArrayList<>(actions.keySet());
    }

    /**
     * Ids of the tracked actions that are still open.
     */
    List<String> getActiveActionIDList() {
        List<String> ids = new ArrayList<>();
        for (Action action : actions.values()) {
            if (!action.hasFinished())
                ids.add(action.getId());
        }
        return ids;
    }

    /**
     * Drops the finished actions from the list.
     */
    void processAction() {
        Iterator<Action> iterator = actions.values().iterator();
        while (iterator.hasNext()) {
            if (iterator.next().hasFinished())
                iterator.remove();
        }
    }

    /**
     * Adds the given actions, or replaces the tracked ones with the same id.
     */
    void processAction(List<Action> actionList) {
        updateTrackingActions(actionList);
    }
}
