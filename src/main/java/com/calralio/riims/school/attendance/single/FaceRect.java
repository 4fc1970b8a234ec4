package com.calralio.riims.school.attendance.single;

/**
 * Box of one tracked face in canvas pixels, built from the eye points by the face views.
 */
public class FaceRect {
    public int left, top, right, bottom;
}
