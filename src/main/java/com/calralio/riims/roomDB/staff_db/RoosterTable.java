/*
 * Holds one roster entry as a plain Serializable bean: a long id, a date kept as text, an int
 * employee id, a next-day flag and a long uuid. It has no Room or Gson annotations, so Room
 * creates no table for it.
 */
package com.calralio.riims.roomDB.staff_db;

import java.io.Serializable;

public class RoosterTable implements Serializable {
    long roosterId;
    String date;
    int roosterEmpId;
    boolean nextDay;
    long uuid;

    public String getDate() {
        return date;
    }

    public int getRoosterEmpId() {
        return roosterEmpId;
    }

    public long getRoosterId() {
        return roosterId;
    }

    public long getUuid() {
        return uuid;
    }

    public boolean isNextDay() {
        return nextDay;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setNextDay(boolean nextDay) {
        this.nextDay = nextDay;
    }

    public void setRoosterEmpId(int roosterEmpId) {
        this.roosterEmpId = roosterEmpId;
    }

    public void setRoosterId(long roosterId) {
        this.roosterId = roosterId;
    }

    public void setUuid(long uuid) {
        this.uuid = uuid;
    }
}
