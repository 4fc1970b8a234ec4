/*
 * Room entity for period_table: one row per class period record, with its school, class, image,
 * coordinates and times, plus two int state columns. The primitive ints become NOT NULL columns
 * and start at 0 on a new object.
 */
package com.calralio.riims.roomDB.student_db.attendance;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity(tableName = "period_table")
public class PeriodTable {
    @PrimaryKey(autoGenerate = true)
    int id;
    String school_id;
    String class_id;
    /**
     * period_id is a plain int with no foreign key, so Room accepts any value here.
     */
    int period_id;
    String image;
    String latitude;
    String longitude;
    String time;
    @NonNull
    String timetaken = "";
    /**
     * sync and attendance_taken read 0 until set; this class gives no other values a meaning.
     */
    int sync;
    int attendance_taken;

    public int getId() {
        return id;
    }

    public String getSchool_id() {
        return school_id;
    }

    public String getClass_id() {
        return class_id;
    }

    public int getPeriod_id() {
        return period_id;
    }

    public String getImage() {
        return image;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getTime() {
        return time;
    }

    public String getTimetaken() {
        return timetaken;
    }

    public int getSync() {
        return sync;
    }

    public int getAttendance_taken() {
        return attendance_taken;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setSchool_id(String school_id) {
        this.school_id = school_id;
    }

    public void setClass_id(String class_id) {
        this.class_id = class_id;
    }

    public void setPeriod_id(int period_id) {
        this.period_id = period_id;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setTimetaken(String timetaken) {
        this.timetaken = timetaken;
    }

    public void setSync(int sync) {
        this.sync = sync;
    }

    public void setAttendance_taken(int attendance_taken) {
        this.attendance_taken = attendance_taken;
    }
}
