/*
 * Room entity for staff_transaction_table: each row holds one staff transaction with its location,
 * device, punch type, shift, staff details and two flags. staffTransactionId is generated on
 * insert, the manual and isSynced flags start false, and every other field becomes a column named
 * exactly after it, so renaming a field changes the table schema and needs a migration.
 */
package com.calralio.riims.roomDB.staff_db;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

import java.io.Serializable;

@Entity(tableName = "staff_transaction_table")
public class StaffAttendanceTransactionTable implements Serializable {
    /**
     * locationId is a long, while the coordinates below are strings; this class neither checks nor
     * parses any of them.
     */
    long locationId;
    /**
     * punchTypeId and shiftId are primitive ints, so an unset value stores as 0, not null.
     */
    int punchTypeId;
    String deviceId;
    String date;
    String reason;
    /**
     * Latitude and longitude are stored as text here, unlike the double fields in
     * StaffEnrollmentTable, so copying a value between the two needs a conversion.
     */
    String latitude;
    String longitude;
    String deputation;
    @PrimaryKey(autoGenerate = true)
    int staffTransactionId;
    String address;
    /**
     * organization_id is a String here but an int in StaffEnrollmentTable; the snake_case and
     * camelCase names both become column names as written.
     */
    String organization_id;
    String subOrganizationId;
    String staffId;
    int shiftId;
    String staffName;
    String staffRollNumber;

    /**
     * Five spare text columns whose meaning this class does not define; each is null until set.
     */
    String column1;
    String column2;
    String column3;
    String column4;
    String column5;

    String selectedDate;
    /**
     * isPeer is an int rather than a boolean, matching the int isPeer in StaffEnrollmentTable.
     */
    int isPeer;

    boolean manual = false;
    /**
     * A new object counts as unsynced until setSynced(true) is called; rows read back by Room take
     * the stored value instead.
     */
    boolean isSynced = false;

    public String getAddress() {
        return address;
    }

    public String getColumn1() {
        return column1;
    }

    public String getColumn2() {
        return column2;
    }

    public String getColumn3() {
        return column3;
    }

    public String getColumn4() {
        return column4;
    }

    public String getColumn5() {
        return column5;
    }

    public String getDate() {
        return date;
    }

    public String getDeputation() {
        return deputation;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public int getIsPeer() {
        return isPeer;
    }

    public String getLatitude() {
        return latitude;
    }

    public long getLocationId() {
        return locationId;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getOrganization_id() {
        return organization_id;
    }

    public int getPunchTypeId() {
        return punchTypeId;
    }

    public String getReason() {
        return reason;
    }

    public String getSelectedDate() {
        return selectedDate;
    }

    public int getShiftId() {
        return shiftId;
    }

    public String getStaffId() {
        return staffId;
    }

    public String getStaffName() {
        return staffName;
    }

    public String getStaffRollNumber() {
        return staffRollNumber;
    }

    /**
     * Returns 0 until Room assigns the generated key on insert.
     */
    public int getStaffTransactionId() {
        return staffTransactionId;
    }

    public String getSubOrganizationId() {
        return subOrganizationId;
    }

    public boolean isManual() {
        return manual;
    }

    public boolean isSynced() {
        return isSynced;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setColumn1(String column1) {
        this.column1 = column1;
    }

    public void setColumn2(String column2) {
        this.column2 = column2;
    }

    public void setColumn3(String column3) {
        this.column3 = column3;
    }

    public void setColumn4(String column4) {
        this.column4 = column4;
    }

    public void setColumn5(String column5) {
        this.column5 = column5;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setDeputation(String deputation) {
        this.deputation = deputation;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setIsPeer(int isPeer) {
        this.isPeer = isPeer;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLocationId(long locationId) {
        this.locationId = locationId;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public void setManual(boolean manual) {
        this.manual = manual;
    }

    public void setOrganization_id(String organization_id) {
        this.organization_id = organization_id;
    }

    public void setPunchTypeId(int punchTypeId) {
        this.punchTypeId = punchTypeId;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public void setSelectedDate(String selectedDate) {
        this.selectedDate = selectedDate;
    }

    public void setShiftId(int shiftId) {
        this.shiftId = shiftId;
    }

    public void setStaffId(String staffId) {
        this.staffId = staffId;
    }

    public void setStaffName(String staffName) {
        this.staffName = staffName;
    }

    public void setStaffRollNumber(String staffRollNumber) {
        this.staffRollNumber = staffRollNumber;
    }

    public void setStaffTransactionId(int staffTransactionId) {
        this.staffTransactionId = staffTransactionId;
    }

    public void setSubOrganizationId(String subOrganizationId) {
        this.subOrganizationId = subOrganizationId;
    }

    /**
     * The parameter is named synced but writes the isSynced field, whose column name is isSynced.
     */
    public void setSynced(boolean synced) {
        isSynced = synced;
    }
}
