package com.calralio.riims.models;

import departments.DepartmentItem;

/**
 * Click callback of the department list on the branding screen.
 */
public interface onProjectClickListner {
    void onProjectClickListener(DepartmentItem item);
}
