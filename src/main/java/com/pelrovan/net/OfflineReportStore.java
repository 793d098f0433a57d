package com.pelrovan.net;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.preference.PreferenceManager;

import java.util.ArrayList;

public class OfflineReportStore {
	Context context;
	SharedPreferences prefs;
	Editor editor;
	final String prefsKey = "Report";
	private static int currentIndex = 0;
	static ArrayList<ReportEntry> entries = new ArrayList<ReportEntry>();

	public OfflineReportStore(Context _context) {

		this.context = _context;
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
		editor = prefs.edit();
		load();
	}

	public Boolean recordClick(String name) {

		int index = this.indexOf(name);
		if (index == -1) {
			entries.add(new ReportEntry(this, name, 0, 0));
			index = entries.size() - 1;
		}
		entries.get(index).clicks++;
		save();
		return true;

	}


	public Boolean recordView(String _name) {

		int index = this.indexOf(_name);
		if (index == -1) {
			entries.add(new ReportEntry(this, _name, 0, 0));
			index = entries.size() - 1;
		}
		entries.get(index).views++;
		save();
		return true;
	}

	public int getViews(int index){
		if(entries.size()>index){
			return entries.get(index).views;
		}
		return 0;
	}

	public int getClicks(int index){
		if(entries.size()>index){
			return entries.get(index).clicks;
		}
		return 0;
	}

	public void resetViews(int index){
		if(entries.size()>index){
			entries.get(index).views = 0;
		}
		save();
	}

	public void resetClicks(int index){
		if(entries.size() > index){
			entries.get(index).clicks = 0;
		}
		save();
	}

	public int nextActiveIndex()	{
		for(int i = this.currentIndex; i < entries.size(); i++)	{
			if(entries.get(i).views != 0 || entries.get(i).clicks != 0){
				this.currentIndex = i;
				return i;
			}
		}
		return -1;
	}

	public String getName(int index){
		return entries.get(index).name;
	}

	private void load(){

		String[] allEntriesStr = this.prefs.getString(prefsKey, "").split("---");
		entries.clear();
		currentIndex = 0;
		for(int i=0;i<allEntriesStr.length;i++){
			if(allEntriesStr[i].length() >=3){
				String[] detail = allEntriesStr[i].split(",");
				ReportEntry entry = new ReportEntry(this, detail[0],Integer.parseInt(detail[1]),Integer.parseInt(detail[2]));
				entries.add(entry);
			}
		}
	}

	public void save(){
		String allEntriesStr = "";
		String singleEntry = "";
		for(int i=0;i<entries.size();i++){
			if(entries.get(i).clicks != 0 || entries.get(i).views != 0){
				singleEntry = entries.get(i).name  + ","
						+ entries.get(i).views + ","
						+ entries.get(i).clicks + "---";
				allEntriesStr += singleEntry;
			}
		}

		this.editor.putString(prefsKey, allEntriesStr);
		this.editor.commit();
	}

	private int indexOf(String name){
		for(int i=0;i<entries.size();i++){
			if(entries.get(i).name.equals(name)){
				return i;
			}
		}

		return -1;
	}

}
