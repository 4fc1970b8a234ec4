package com.calralio.riims.roomDB.student_db.attendance;

/**
 * One face recorded in a multi-face verify session: the matched person's UUID and name.
 */
public class AttendanceMultiple {
    String UUID;
    String name;

    public String getUUID() {
        return UUID;
    }

    public void setUUID(String UUID) {
        this.UUID = UUID;
    }

    public void setName(String name) {
        this.name = name;
    }
}
