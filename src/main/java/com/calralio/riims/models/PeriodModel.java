package com.calralio.riims.models;

/**
 * One class period of the day (ids 1 to 8).
 */
public class PeriodModel {
    private int id;
    private String name;

    public PeriodModel(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
