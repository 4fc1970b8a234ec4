package com.calralio.riims.models;

import com.google.gson.annotations.SerializedName;

/**
 * One notification link of the attendance screen: the page address and its label.
 */
public class NotificationData {
    @SerializedName("link")
    private String link;
    @SerializedName("label")
    private String label;

    public String getLink() {
        return link;
    }

    public String getLabel() {
        return label;
    }
}
