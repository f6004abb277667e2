package com.dranetec.lib.models;

/**
 * Customises the title and text of the tracking service's notification. Unset values keep the
 * SDK's defaults.
 */
public class ServiceNotificationParams {

    private String title;
    private String text;

    public String getTitle() {
        return title;
    }

    public ServiceNotificationParams setTitle(String title) {
        this.title = title;
        return this;
    }

    public String getText() {
        return text;
    }

    public ServiceNotificationParams setText(String text) {
        this.text = text;
        return this;
    }
}
