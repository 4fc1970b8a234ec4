/*
 * Serves as a Room type converter that stores a List<Classes> in a single text column as a JSON
 * array and rebuilds the list when the row is read; null maps to null both ways.
 */
package com.calralio.riims.models;

import androidx.room.TypeConverter;

import com.calralio.riims.models.staff.attendance.subjectslist.Classes;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.List;

public class ClassesConverters implements Serializable {



    /**
     * Room calls this method when it writes the column, so its output must stay readable by
     * toOptionValuesList.
     */
    @TypeConverter
    public String fromOptionValuesList(List<Classes> classes) {
        if (classes == null) {
            return (null);
        }
        Gson gson = new Gson();
        Type type = new TypeToken<List<Classes>>() {
        }.getType();
        return gson.toJson(classes, type);
    }

    /**
     * Room calls this method when it reads the column, and the TypeToken makes each element a
     * Classes rather than a generic map.
     */
    @TypeConverter
    public List<Classes> toOptionValuesList(String json) {
        if (json == null) {
            return (null);
        }
        Gson gson = new Gson();
        Type type = new TypeToken<List<Classes>>() {
        }.getType();
        return gson.fromJson(json, type);
    }
}
