/*
 * Holds one staff attendance row, with a date, in and out times, a status and a background color,
 * all as strings. The fields carry SerializedName but no Expose, so a Gson instance set to require
 * Expose would skip every field.
 */
package com.calralio.riims.models;

import com.google.gson.annotations.SerializedName;

public class StaffData {
    /**
     * The color string is stored as received; nothing here parses it.
     */
    @SerializedName("bgcolor")
    private String bgcolor;
    @SerializedName("date")
    private String date;
    /**
     * The JSON key in_time is stored in min_time and reached through getMin_time and setMin_time,
     * so the key and the accessor names differ.
     */
    @SerializedName("in_time")
    private String min_time;
    @SerializedName("out_time")
    private String out_time;

    @SerializedName("status")
    private String status;

    public String getBgcolor() {
        return bgcolor;
    }

    public String getDate() {
        return date;
    }

    public String getMin_time() {
        return min_time;
    }

    public String getOut_time() {
        return out_time;
    }

    public String getStatus() {
        return status;
    }

    public void setBgcolor(String bgcolor) {
        this.bgcolor = bgcolor;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setMin_time(String min_time) {
        this.min_time = min_time;
    }

    public void setOut_time(String out_time) {
        this.out_time = out_time;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
