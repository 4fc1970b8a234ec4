/*
 * Holds the staff_list array of a response; the elements are typed Object, so Gson fills them with
 * its generic maps, lists and primitives.
 */
package com.calralio.riims.models;

import java.util.List;

import com.google.gson.annotations.SerializedName;

public class GetStaffList {

    @SerializedName("staff_list")
    private List<Object> staff_list;

    public List<Object> getStaff_list() {
        return staff_list;
    }

    public void setStaff_list(List<Object> staff_list) {
        this.staff_list = staff_list;
    }
}
