package com.calralio.riims.models;

import java.util.List;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class DepartmentListModel {
    /**
     * Holds the response's "data" array. It is null when that key is absent.
     */
    @Expose
    @SerializedName("data")
    List<department.DepartmentItem> list;

    public List<department.DepartmentItem> getList() {
        return list;
    }

    public void setList(List<department.DepartmentItem> list) {
        this.list = list;
    }
}
