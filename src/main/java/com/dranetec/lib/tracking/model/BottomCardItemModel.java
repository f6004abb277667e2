/*
 * Holds a description, button text, an action id and a View.OnClickListener. Because the class
 * implements Serializable, the three strings can be written out while the listener is left behind.
 */
package com.dranetec.lib.tracking.model;

import android.view.View;

import java.io.Serializable;

public class BottomCardItemModel implements Serializable {

    String description;
    String actionButton;
    String actionId;
    /**
     * Marked transient so that the listener is not serialized; after deserialization this field is
     * null until setOnClickListener is called again.
     */
    transient View.OnClickListener onClickListener;

    public BottomCardItemModel(String description, String actionButton, String actionId, View.OnClickListener onClickListener) {
        this.description = description;
        this.actionButton = actionButton;
        this.actionId = actionId;
        this.onClickListener = onClickListener;
    }

    public String getActionButton() {
        return actionButton;
    }

    /**
     * Reads the same field as getActionButton, so setActionButton changes what both getters
     * return.
     */
    public String getActionButtonText() {
        return actionButton;
    }

    public String getActionId() {
        return actionId;
    }

    public String getDescription() {
        return description;
    }

    public View.OnClickListener getOnClickListener() {
        return onClickListener;
    }

    public void setActionButton(String actionButton) {
        this.actionButton = actionButton;
    }

    public void setActionId(String actionId) {
        this.actionId = actionId;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    @Override
    public String toString() {
        // The listener is left out of the string form, as it is left out of serialization.
        return "BottomCardItemModel{" +
                "description='" + description + '\'' +
                ", actionButton='" + actionButton + '\'' +
                ", actionId='" + actionId + '\'' +
                '}';
    }
}
