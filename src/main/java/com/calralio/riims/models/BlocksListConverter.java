/*
 * Turns a list of Blocks into a JSON array string and back with Gson, and returns null for a null
 * input in both directions.
 */
package com.calralio.riims.models;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;

public class BlocksListConverter implements Serializable {

    public String fromOptionValueList(ArrayList<Blocks> blocks) {
        if (blocks == null) {
            return (null);
        }
        Gson gson = new Gson();
        // The TypeToken keeps the ArrayList<Blocks> element type, which erasure would otherwise
        // lose.
        Type type = new TypeToken<ArrayList<Blocks>>() {}.getType();
        return gson.toJson(blocks, type);
    }

    public ArrayList<Blocks> toOptionValueList(String json) {
        if (json == null) {
            return (null);
        }
        Gson gson = new Gson();
        // Because of the TypeToken, fromJson builds Blocks objects rather than Gson's generic
        // maps.
        Type type = new TypeToken<ArrayList<Blocks>>() {}.getType();
        return gson.fromJson(json, type);
    }
}
