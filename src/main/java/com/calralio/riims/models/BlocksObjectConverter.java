package com.calralio.riims.models;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;

/**
 * Single-object counterpart of BlocksListConverter. Null maps to null in both directions.
 */
public class BlocksObjectConverter implements Serializable {

    public String fromOptionValuesList(Blocks optionValues) {
        if (optionValues == null) {
            return (null);
        }
        Gson gson = new Gson();
        Type type = new TypeToken<Blocks>() {
        }.getType();
        String json = gson.toJson(optionValues, type);
        return json;
    }

    public Blocks toOptionValuesList(String optionValuesString) {
        if (optionValuesString == null) {
            return (null);
        }
        Gson gson = new Gson();
        Type type = new TypeToken<Blocks>() {
        }.getType();
        Blocks productCategoriesList = gson.fromJson(optionValuesString, type);
        return productCategoriesList;
    }
}
