package com.calralio.riims.util;

import com.calralio.riims.roomDB.student_db.attendance.StudentAttendanceTransactionTable;

/**
 * Told when a row of the similar-faces list is checked (added) or unchecked.
 */
public interface OnChangedSimilarListListener {
    void addToSelectionList(boolean added, StudentAttendanceTransactionTable transaction);
}
