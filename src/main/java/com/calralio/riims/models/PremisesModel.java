package com.calralio.riims.models;

/**
 * A reason for marking attendance outside the premises (deputation, official work, others), with
 * its selected state and the reason text.
 */
public class PremisesModel {
    private String name;
    private boolean selcted;
    private String reason;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isSelcted() {
        return selcted;
    }

    public void setSelcted(boolean selcted) {
        this.selcted = selcted;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }
}
