/*
 * Mutable data holder that pairs a header title and an action id with a list of title/description
 * entries held in the nested Item class. The fields are package-private, so code in the same
 * package can read and write them directly as well as through the getters and setters.
 */
package com.dranetec.lib.tracking.model;

import java.util.List;

public class ActionSummaryModel {
    String headerTitle;
    List<Item> summaryItem;
    String actionId;

    /**
     * The list reference is stored as given, with no copy, so later changes to the caller's list
     * show through getSummaryItem.
     */
    public ActionSummaryModel(String headerTitle, List<Item> summaryItem, String actionId) {
        this.headerTitle = headerTitle;
        this.summaryItem = summaryItem;
        this.actionId = actionId;
    }

    public String getActionId() {
        return actionId;
    }

    public String getHeaderTitle() {
        return headerTitle;
    }

    public List<Item> getSummaryItem() {
        return summaryItem;
    }

    public void setActionId(String actionId) {
        this.actionId = actionId;
    }

    public void setHeaderTitle(String headerTitle) {
        this.headerTitle = headerTitle;
    }

    public void setSummaryItem(List<Item> summaryItem) {
        this.summaryItem = summaryItem;
    }

    @Override
    public String toString() {
        // The list is printed through its own toString, which for standard lists calls
        // Item.toString on each entry; a null field or a null list prints as the text null.
        return "ActionSummaryModel{" +
                "headerTitle='" + headerTitle + '\'' +
                ", summaryItem=" + summaryItem +
                ", actionId='" + actionId + '\'' +
                '}';
    }

    /**
     * Holds one title/description pair; neither value is checked, so either may be null.
     */
    public static class Item {
        String title;
        String description;

        public Item(String title, String description) {
            this.title = title;
            this.description = description;
        }

        public String getDescription() {
            return description;
        }

        public String getTitle() {
            return title;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        @Override
        public String toString() {
            return "Item{" +
                    "title='" + title + '\'' +
                    ", description='" + description + '\'' +
                    '}';
        }
    }

}
