/*
 * Holds one menu entry from server JSON: a menu name, three item strings for the dashboard, the
 * side menu and the widget, and a numeric id. Gson fills the package-private fields through the
 * SerializedName keys.
 */
package com.calralio.riims.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class DashboardMenu {
    /**
     * The item strings are kept exactly as the server sends them; nothing in this class reads or
     * checks their meaning.
     */
    @Expose
    @SerializedName("dashboard_item")
    String dashboardItem;
    @Expose
    @SerializedName("menu_name")
    String menuName;
    @Expose
    @SerializedName("sidemenu_item")
    String sideMenuItem;
    /**
     * The JSON key is user_type_activities_id, while the field and its accessors use the name
     * userTypeId. Renaming the field is safe, but changing the key breaks parsing. Because the
     * field is an int, a missing key reads as 0.
     */
    @Expose
    @SerializedName("user_type_activities_id")
    int userTypeId;
    @Expose
    @SerializedName("widget_item")
    String widgetMenuItem;


    public String getDashboardItem() {
        return dashboardItem;
    }

    public String getMenuName() {
        return menuName;
    }

    public String getSideMenuItem() {
        return sideMenuItem;
    }

    public int getUserTypeId() {
        return userTypeId;
    }

    public String getWidgetMenuItem() {
        return widgetMenuItem;
    }

    public void setDashboardItem(String dashboardItem) {
        this.dashboardItem = dashboardItem;
    }

    public void setMenuName(String menuName) {
        this.menuName = menuName;
    }

    public void setSideMenuItem(String sideMenuItem) {
        this.sideMenuItem = sideMenuItem;
    }

    public void setUserTypeId(int userTypeId) {
        this.userTypeId = userTypeId;
    }

    public void setWidgetMenuItem(String widgetMenuItem) {
        this.widgetMenuItem = widgetMenuItem;
    }
}
