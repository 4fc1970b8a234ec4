/*
 * Room entity for staff_attendance_table whose fields also map from JSON keys through
 * SerializedName, so one object serves as both a stored row and a parsed record. Room names each
 * column after its field, so renaming a field changes the table schema.
 */
package com.calralio.riims.roomDB.staff_db;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

import java.io.Serializable;

import com.google.gson.annotations.SerializedName;

@Entity(tableName = "staff_attendance_table")
public class StaffAttendanceTable implements Serializable {
    @SerializedName(value = "department_teacher_id")
    String department_teacher_id;
    @SerializedName(value = "min_time")
    int min_time;
    @SerializedName(value = "out_time")
    String out_time;
    @SerializedName(value = "status")
    String status;
    /**
     * Only transactionId and id lack a SerializedName annotation; renaming an annotated field
     * leaves its SerializedName string as written.
     */
    @PrimaryKey(autoGenerate = true)
    int transactionId;
    /**
     * id is an ordinary column, distinct from the generated transactionId key; nothing here keeps
     * it unique.
     */
    String id;
    @SerializedName(value = "date")
    String date;

    @SerializedName(value = "staff_name")
    String staff_name;

    public String getDate() {
        return date;
    }

    public String getDepartment_teacher_id() {
        return department_teacher_id;
    }

    public String getId() {
        return id;
    }

    public int getMin_time() {
        return min_time;
    }

    public String getOut_time() {
        return out_time;
    }

    public String getStaff_name() {
        return staff_name;
    }

    public String getStatus() {
        return status;
    }

    public int getTransactionId() {
        return transactionId;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setDepartment_teacher_id(String department_teacher_id) {
        this.department_teacher_id = department_teacher_id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setMin_time(int min_time) {
        this.min_time = min_time;
    }

    public void setOut_time(String out_time) {
        this.out_time = out_time;
    }

    public void setStaff_name(String staff_name) {
        this.staff_name = staff_name;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * A nonzero value set here before insert is used as the key instead of a generated one.
     */
    public void setTransactionId(int transactionId) {
        this.transactionId = transactionId;
    }
}
