/*
 * Typed get and put over one SharedPreferences file, choosing the SharedPreferences call by the
 * requested class or the value's runtime type. Only String, Boolean, Float, Integer and Long are
 * handled.
 */
package com.solvenor.catcamera.utils;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;

/**
 * Lazily created singleton over the "removebg" SharedPreferences file. init must run before get,
 * put or clear, which throw otherwise.
 */
public class PreferenceHelper {


    /**
     * Null until init; clear, get and put check it before touching the file.
     */
    private SharedPreferences preferences;

    private static final String PREFS_NAME = "removebg";

    /**
     * Creates the instance on first call; it holds no preferences until init is called on it.
     */
    public static PreferenceHelper getInstance(){
        if(instance == null){
            instance = new PreferenceHelper();
        }
        return instance;
    }

    private static PreferenceHelper instance;

    private PreferenceHelper(){

    }


    public void clear(){
        if(preferences == null)
            throw new RuntimeException("Please int Shared Preferences first!");
        preferences.edit().clear().apply();
    }

    /**
     * @return TRUE if contain this key, FALSE otherwise
     */
    public boolean contains(String key){
        // Unlike the other accessors, this returns false instead of throwing before init.
        return preferences != null && preferences.contains(key);
    }

    /**
     * Missing keys yield type defaults: "" for String, false for Boolean and 0 for the numeric
     * types. Any other class returns null. The cast is unchecked.
     */
    public <T> T get(String name, Class<T> clazz){
        if(preferences == null)
            throw new RuntimeException("Please int Shared Preferences first!");
        if(clazz == String.class){
            return (T) preferences.getString(name, "");
        }else if(clazz == Boolean.class){
            return (T)(Boolean) preferences.getBoolean(name, false);
        }else if(clazz == Float.class){
            return (T)(Float) preferences.getFloat(name, 0);
        }else if(clazz == Integer.class){
            return (T)(Integer) preferences.getInt(name, 0);
        }else if(clazz == Long.class){
            return (T)(Long) preferences.getLong(name, 0);
        }
        return null;
    }

    /**
     * Each call reopens the file by name, so calling it again only replaces the handle.
     */
    public void init(@NonNull Context context) {
        preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * A value of another type, or null, matches no branch, and the editor is applied with no
     * change.
     */
    public <T> void put(String name, T value){
        if(preferences == null)
            throw new RuntimeException("Please int Shared Preferences first!");

        SharedPreferences.Editor editor = preferences.edit();
        if(value instanceof String){
            editor.putString(name, (String) value);
        }else if(value instanceof Boolean){
            editor.putBoolean(name, (Boolean) value);
        }else if(value instanceof Float){
            editor.putFloat(name, (Float) value);
        }else if(value instanceof Integer){
            editor.putInt(name, (Integer) value);
        }else if(value instanceof Long){
            editor.putLong(name, (Long) value);
        }
        // apply updates memory at once and writes to disk in the background.
        editor.apply();
    }
}
