/*
 * Stores app settings and lists in an encrypted SharedPreferences file named "main_activity". The
 * constructor gets a master key alias from MasterKeys and opens the file with it, and every
 * accessor after that reads or writes through mainSharedPreference. Plain values are stored with
 * their matching typed SharedPreferences calls. Lists are turned into one JSON string with Gson
 * and stored under a single key, and are rebuilt with a TypeToken. Every write goes through its
 * own editor and ends with apply().
 */
package com.calralio.riims.util;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.security.crypto.EncryptedSharedPreferences;
import androidx.security.crypto.MasterKeys;

import departments.DepartmentItem;

import geolocations.GeoLocation;

import com.calralio.riims.models.DashboardMenu;
import com.calralio.riims.models.PunchTypeMaster;
import com.calralio.riims.models.RoosterTypeMaster;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.reflect.Type;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.List;

/**
 * Instances keep no state of their own beyond the file handle, and all of them open the same named
 * file, so a key written through one instance can be read through another.
 */
public class MySharedPreference {
    /**
     * Set once in the constructor; a failure to open it throws, so no instance exists without it.
     */
    SharedPreferences mainSharedPreference;
    /**
     * Stays null if MasterKeys.getOrCreate throws, because that failure is only printed.
     */
    String masterKeyAlias;

    /**
     * Failures getting the key alias are printed; failures opening the file are rethrown as
     * IllegalStateException, so the accessors below can rely on mainSharedPreference.
     */
    public MySharedPreference(Context context) {
        try {
            masterKeyAlias = MasterKeys.getOrCreate(MasterKeys.AES256_GCM_SPEC);
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        try {
            // Key names are encrypted deterministically with AES256-SIV, so the same key name
            // always maps to the same stored entry; values use AES256-GCM.
            mainSharedPreference = EncryptedSharedPreferences.create(
                    "main_activity",
                    masterKeyAlias,
                    context,
                    EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                    EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
            );
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("Could not open encrypted preferences", e);
        } catch (IOException e) {
            throw new IllegalStateException("Could not open encrypted preferences", e);
        }
    }

    /**
     * apply() updates the in-memory map at once and writes to disk in the background, so a getPref
     * called right after sees the new value.
     */
    public void setPref(String key, String value) {
        SharedPreferences.Editor editor = mainSharedPreference.edit();
        editor.putString(key, value);
        editor.apply();
    }

    /**
     * A missing key returns the empty string, so a caller can't tell an absent key from a stored
     * empty value.
     */
    public String getPref(String key) {
        return mainSharedPreference.getString(key, "");
    }

    /**
     * The whole list becomes one JSON string that replaces any earlier value under the key; a null
     * list is stored as the JSON text null.
     */
    public void saveDeptArrayList(List<DepartmentItem> list, String key) {
        SharedPreferences.Editor editor = mainSharedPreference.edit();
        Gson gson = new Gson();
        String json = gson.toJson(list);
        editor.putString(key, json);
        editor.apply();
    }

    /**
     * The anonymous TypeToken keeps the element type, so Gson builds DepartmentItem objects and
     * not maps; a missing key gives null JSON, so the result is null and not an empty list.
     */
    public ArrayList<DepartmentItem> getDeptArrayList(String key) {
        Gson gson = new Gson();
        String json = mainSharedPreference.getString(key, null);
        Type type = new TypeToken<ArrayList<DepartmentItem>>() {}.getType();
        return gson.fromJson(json, type);
    }

    /**
     * Removes every key in this file, list entries included.
     */
    public void clearAllPref() {
        SharedPreferences.Editor editor = mainSharedPreference.edit();
        editor.clear().apply();
    }
    public void setPrefBoolean(String key, boolean value) {
        SharedPreferences.Editor editor = mainSharedPreference.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    /**
     * A missing key reads as false, boxed to Boolean.
     */
    public Boolean getPrefBoolean(String key) {
        return mainSharedPreference.getBoolean(key, false);
    }
    public void setPrefInt(String key, int value) {
        SharedPreferences.Editor editor = mainSharedPreference.edit();
        editor.putInt(key, value);
        editor.apply();
    }

    /**
     * A missing key reads as 0, the same as a stored 0.
     */
    public int getPrefInt(String key) {
        return mainSharedPreference.getInt(key, 0);
    }

    /**
     * Uses the same JSON pattern as saveDeptArrayList; clearBoundariesList removes what this
     * writes.
     */
    public void saveBoundariesList(List<Location> list, String key) {
        SharedPreferences.Editor editor = mainSharedPreference.edit();
        Gson gson = new Gson();
        String json = gson.toJson(list);
        editor.putString(key, json);
        editor.apply();
    }

    /**
     * Returns null when nothing is stored, for example after clearBoundariesList or clearAllPref.
     */
    public List<Location> getBoundariesList(String key) {
        Gson gson = new Gson();
        String json = mainSharedPreference.getString(key, null);
        Type type = new TypeToken<List<Location>>() {}.getType();
        return gson.fromJson(json, type);
    }

    /**
     * Takes the key first, unlike saveDeptArrayList and saveBoundariesList, so take care with
     * argument order when changing calls.
     */
    public void setLocationArray(String key, List<GeoLocation> list) {
        SharedPreferences.Editor editor = mainSharedPreference.edit();
        Gson gson = new Gson();
        String json = gson.toJson(list);
        editor.putString(key, json);
        editor.apply();
    }
    /**
     * Gson fills the List interface type with an ArrayList; a missing key yields null.
     */
    public List<GeoLocation> getLocationArrayList(String key) {
        Gson gson = new Gson();
        String json = mainSharedPreference.getString(key, null);
        Type type = new TypeToken<List<GeoLocation>>() {}.getType();
        return gson.fromJson(json, type);
    }
    public void saveArrayList(ArrayList<DashboardMenu> list, String key) {
        SharedPreferences.Editor editor = mainSharedPreference.edit();
        Gson gson = new Gson();
        String json = gson.toJson(list);
        editor.putString(key, json);
        editor.apply();
    }

    /**
     * Reads back what saveArrayList stored, or null if the key is absent.
     */
    public ArrayList<DashboardMenu> getArrayList(String key) {
        Gson gson = new Gson();
        String json = mainSharedPreference.getString(key, null);
        Type type = new TypeToken<ArrayList<DashboardMenu>>() {}.getType();
        return gson.fromJson(json, type);
    }
public void setPrefLong(String key, long value) {
        SharedPreferences.Editor editor = mainSharedPreference.edit();
        editor.putLong(key, value);
        editor.apply();
    }

    /**
     * A missing key reads as 0L, boxed to Long.
     */
    public Long getPrefLong(String key) {
        return mainSharedPreference.getLong(key, (long) 0);
    }



    public void savePunchesTypeList(String key, List<PunchTypeMaster> list) {
        SharedPreferences.Editor editor = mainSharedPreference.edit();
        Gson gson = new Gson();
        String json = gson.toJson(list);
        editor.putString(key, json);
        editor.apply();
    }

    /**
     * Pairs with savePunchesTypeList under the same key; returns null if nothing is stored.
     */
    public List<PunchTypeMaster> getPunchTypeTypeList(String key) {
        Gson gson = new Gson();
        String json = mainSharedPreference.getString(key, null);
        Type type = new TypeToken<List<PunchTypeMaster>>() {}.getType();
        return gson.fromJson(json, type);
    }


    public void saveRoosterTypeList(String key, List<RoosterTypeMaster> list) {
        SharedPreferences.Editor editor = mainSharedPreference.edit();
        Gson gson = new Gson();
        String json = gson.toJson(list);
        editor.putString(key, json);
        editor.apply();
    }

    /**
     * Pairs with saveRoosterTypeList under the same key; returns null if nothing is stored.
     */
    public List<RoosterTypeMaster> getRoosterTypeList(String key) {
        Gson gson = new Gson();
        String json = mainSharedPreference.getString(key, null);
        Type type = new TypeToken<List<RoosterTypeMaster>>() {}.getType();
        return gson.fromJson(json, type);
    }

    /**
     * Works for any key, not only boundary lists, and leaves every other entry alone.
     */
    public void clearBoundariesList(String key) {
        SharedPreferences.Editor editor = mainSharedPreference.edit();
        editor.remove(key); // Here you can pass your key which you used to save ArrayList
        editor.apply();
    }
}
