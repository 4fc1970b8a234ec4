package com.calralio.riims.util;

/**
 * Lets a dialog hand a touch index back to the face view that opened it; the index is applied
 * only when the flag is true.
 */
public interface UpdateTouchIndex {
    void updateTouchIndex(int index, boolean update);
}
