/*
 * Wraps a JSON response so that Gson reads its data array into a list of
 * departments.DepartmentItem.
 */
package com.calralio.riims.models;

import java.util.List;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class DepartmentListModel {
    /**
     * If the response has no data key, list stays null rather than empty.
     */
    @Expose
    @SerializedName("data")
    List<departments.DepartmentItem> list;

    public List<departments.DepartmentItem> getList() {
        return list;
    }

    public void setList(List<departments.DepartmentItem> list) {
        this.list = list;
    }
}
