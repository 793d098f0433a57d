/*
 * Stores an int counter under a caller-given key in default shared preferences, committing
 * synchronously on each change. The count is loaded once in the constructor, so two instances with
 * the same key do not see each other's later changes and the last write wins.
 */
package com.pelrovan.net;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PreferenceCounter {
    Context context;
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;

    private int count;
    private String key;


    public PreferenceCounter(Context context,String key){
        this.context = context;
        this.key = key;

        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        prefsEditor = prefs.edit();

        count = prefs.getInt(key, 0);
        // Writing 0 when the stored value is 0 or absent makes sure the key exists.
        if (count == 0) {
            prefsEditor.putInt(key, 0);
            prefsEditor.commit();
        }
    }
    public int getCount(){

        return count;
    }

    public void reset(){
        count = 0;
        prefsEditor.putInt(key, count);
        prefsEditor.commit();
    }

    public void increment(){
        count++;
        prefsEditor.putInt(key, count);
        prefsEditor.commit();
    }
}
