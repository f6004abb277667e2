/*
 * Gson-mapped holder for a user and that user's actions, read from the JSON fields 'user' and
 * 'actions', with helpers to list the action ids and drop one action.
 */
package com.dranetec.lib.internal.consumer.models;

import com.google.gson.annotations.SerializedName;
import com.dranetec.lib.models.Action;
import com.dranetec.lib.models.ExpandedUser;

import java.io.Serializable;
import java.util.ArrayList;

public class TrackedUser implements Serializable {

    @SerializedName("user")
    private ExpandedUser user;

    @SerializedName("actions")
    private ArrayList<Action> actionsList;

    /**
     * Returns null rather than an empty list when there are no actions; otherwise it returns the
     * ids in list order.
     */
    public ArrayList<String> getActionIds(){
        if(actionsList == null || actionsList.size() == 0)
            return null;
        ArrayList<String> actionIds = new ArrayList<>();
        for(Action action: actionsList){
            actionIds.add(action.getId());
        }
        return actionIds;
    }

    public ArrayList<Action> getActionsList(){
        return actionsList;
    }

    public ExpandedUser getUser(){
        return user;
    }

    public void removeAction(Action action){
        if(action == null || actionsList == null || actionsList.isEmpty()){
            return;
        }
        // remove matches by Action equality and drops only the first match.
        actionsList.remove(action);
    }

    @Override
    public String toString() {
        return "TrackedUser{" + "user=" + user + ", actionsList=" + actionsList + '}';
    }
}
