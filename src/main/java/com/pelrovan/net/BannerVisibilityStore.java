package com.pelrovan.net;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.preference.PreferenceManager;

public class BannerVisibilityStore {

	Context context;
	SharedPreferences prefs;
	Editor  prefsEditor;

	String visibility = "0010";
	static String visibilityKey = "BannerAdadClickyabVisibility";

	public BannerVisibilityStore(Context _context){
		this.context = _context;
		prefs = PreferenceManager.getDefaultSharedPreferences(this.context);
		this.prefsEditor = prefs.edit();

		this.visibility = this.prefs.getString(visibilityKey,"");
		if(this.visibility.equals("")){
			this.visibility = "0010";
		}
	}

	public String getVisibility(){
		return this.visibility;
	}

	public void setVisibility(String _visibility){
		this.visibility = _visibility;
		this.prefsEditor.putString(visibilityKey, _visibility);
		this.prefsEditor.commit();
	}
}
