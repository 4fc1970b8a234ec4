/*
 * Serves as a Room type converter that stores a List<StudentEnrollmentTable> in a single text
 * column as a JSON array and rebuilds the list on read; null maps to null both ways.
 */
package com.calralio.riims.models;

import androidx.room.TypeConverter;

import com.calralio.riims.roomDB.student_db.enroll.StudentEnrollmentTable;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.List;

public class StudentEnrollmentConverters implements Serializable {



    /**
     * Room calls this on write, and the JSON keys come from StudentEnrollmentTable's fields, so
     * changing that class changes the text stored from then on.
     */
    @TypeConverter
    public String fromOptionValuesList(List<StudentEnrollmentTable> students) {
        if (students == null) {
            return (null);
        }
        Gson gson = new Gson();
        Type type = new TypeToken<List<StudentEnrollmentTable>>() {
        }.getType();
        return gson.toJson(students, type);
    }

    /**
     * Room calls this on read. A string stored before a field was added to StudentEnrollmentTable
     * reads back without a value for that field.
     */
    @TypeConverter
    public List<StudentEnrollmentTable> toOptionValuesList(String json) {
        if (json == null) {
            return (null);
        }
        Gson gson = new Gson();
        Type type = new TypeToken<List<StudentEnrollmentTable>>() {
        }.getType();
        return gson.fromJson(json, type);
    }
}
