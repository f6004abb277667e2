package com.dranetec.lib.models;

/**
 * Customises the notification of the tracking service. Unset values keep the SDK's defaults.
 */
public class ServiceNotificationParams {

    private String title;
    private String text;
    private int smallIconResId;
    private String channelId;
    private String channelName;
    private String intentClassName;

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

    public int getSmallIconResId() {
        return smallIconResId;
    }

    public ServiceNotificationParams setSmallIconResId(int smallIconResId) {
        this.smallIconResId = smallIconResId;
        return this;
    }

    public String getChannelId() {
        return channelId;
    }

    public ServiceNotificationParams setChannelId(String channelId) {
        this.channelId = channelId;
        return this;
    }

    public String getChannelName() {
        return channelName;
    }

    public ServiceNotificationParams setChannelName(String channelName) {
        this.channelName = channelName;
        return this;
    }

    public String getIntentClassName() {
        return intentClassName;
    }

    public ServiceNotificationParams setIntentClassName(String intentClassName) {
        this.intentClassName = intentClassName;
        return this;
    }
}
