/*
 * Holds a people count kept as a String, an action title, optional metadata, an icon resource int
 * and a click listener. The two constructors differ only in whether metadata and icon are set, and
 * the listener is set only through setActionButtonListener.
 */
package com.dranetec.lib.tracking.model;

import android.view.View;

public class TrackedByModel {

    String numberOfPeople;
    String actionTitle;
    String metaData;
    /**
     * An int that stays 0 when the two-argument constructor is used.
     */
    int actionButtonIcon;
    /**
     * Neither constructor sets this, so it is null until setActionButtonListener is called.
     */
    View.OnClickListener actionButtonListener;

    public TrackedByModel(String numberOfPeople, String actionTitle) {
        this.numberOfPeople = numberOfPeople;
        this.actionTitle = actionTitle;
    }

    public TrackedByModel(String numberOfPeople, String actionTitle, String metaData, int actionButtonIcon) {
        this.numberOfPeople = numberOfPeople;
        this.actionTitle = actionTitle;
        this.metaData = metaData;
        this.actionButtonIcon = actionButtonIcon;
    }

    public int getActionButtonIcon() {
        return actionButtonIcon;
    }

    public View.OnClickListener getActionButtonListener() {
        return actionButtonListener;
    }

    public String getActionTitle() {
        return actionTitle;
    }

    public String getMetaData() {
        return metaData;
    }

    public String getNumberOfPeople() {
        return numberOfPeople;
    }

    public void setActionButtonIcon(int actionButtonIcon) {
        this.actionButtonIcon = actionButtonIcon;
    }

    public void setActionButtonListener(View.OnClickListener actionButtonListener) {
        this.actionButtonListener = actionButtonListener;
    }

    public void setActionTitle(String actionTitle) {
        this.actionTitle = actionTitle;
    }

    public void setMetaData(String metaData) {
        this.metaData = metaData;
    }

    public void setNumberOfPeople(String numberOfPeople) {
        this.numberOfPeople = numberOfPeople;
    }
}
