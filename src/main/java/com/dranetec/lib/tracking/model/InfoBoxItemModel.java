/*
 * Holds a title with optional description, more-detail text and resource name. The three
 * constructors fill progressively more of the text fields, and anything they leave out stays null
 * until its setter is called.
 */
package com.dranetec.lib.tracking.model;

public class InfoBoxItemModel {

    String moreDetail;
    String title;
    String description;
    /**
     * Only setResourceName sets this field, since no constructor takes it, and toString leaves it
     * out.
     */
    String resourceName;

    /**
     * Only title is set here; description and moreDetail start as null.
     */
    public InfoBoxItemModel(String title) {
        this.title = title;
    }

    public InfoBoxItemModel(String title, String description) {
        this.title = title;
        this.description = description;
    }

    public InfoBoxItemModel(String title, String description, String moreDetail) {
        this.title = title;
        this.description = description;
        this.moreDetail = moreDetail;
    }

    public String getDescription() {
        return description;
    }

    public String getMoreDetail() {
        return moreDetail;
    }

    public String getResourceName() {
        return resourceName;
    }

    public String getTitle() {
        return title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setMoreDetail(String moreDetail) {
        this.moreDetail = moreDetail;
    }

    public void setResourceName(String resourceName) {
        this.resourceName = resourceName;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public String toString() {
        return "InfoBoxItemModel{" +
                "title='" + title + '\'' +
                ", description='" + description + '\'' +
                ", moreDetail='" + moreDetail + '\'' +
                '}';
    }
}
