/*
 * Serializes a single Blocks to a JSON object string and parses one back with Gson, and returns
 * null for a null input in both directions.
 */
package com.calralio.riims.models;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;

public class BlocksObjectConverter implements Serializable {

    public String fromOptionValuesList(Blocks block) {
        if (block == null) {
            return (null);
        }
        Gson gson = new Gson();
        Type type = new TypeToken<Blocks>() {
        }.getType();
        return gson.toJson(block, type);
    }

    public Blocks toOptionValuesList(String json) {
        if (json == null) {
            return (null);
        }
        Gson gson = new Gson();
        Type type = new TypeToken<Blocks>() {
        }.getType();
        // If the text is not valid JSON, Gson throws instead of returning null, so only a null
        // input is guaranteed to give null.
        return gson.fromJson(json, type);
    }
}
