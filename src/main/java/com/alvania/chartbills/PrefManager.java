/*
 * Wraps one private SharedPreferences file, opened once in the constructor, with typed getters and
 * setters that all write through one shared editor and commit at once. Missing keys read as false,
 * 0 or an empty string.
 */
package com.alvania.chartbills;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefManager {
	// Shared Preferences
	SharedPreferences pref;

	/**
	 * Created once and reused by every setter; each setter calls commit, which writes
	 * synchronously before returning.
	 */
	SharedPreferences.Editor editor;

	Context _context;
	// Shared pref mode
	int PRIVATE_MODE = Context.MODE_PRIVATE;

	// Shared preferences file name
	private static final String PREF_NAME = "status_app";

	private static final String IS_FIRST_TIME_LAUNCH = "IsFirstTimeLaunch";

    public static final String DARK_THEME = "dark_theme";

    public static final String PIN = "pin";

	public PrefManager(Context context) {
		this._context = context;
		pref = _context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
		editor = pref.edit();
	}

	public void setBoolean(String key, Boolean value){
		editor.putBoolean(key, value);
		editor.commit();
	}

	/**
	 * The ad-free flag lives under a fixed key and reads as false until it is set.
	 */
	public void setAdfree(Boolean value){
		editor.putBoolean("Adsfree", value);
		editor.commit();
	}

    public boolean getAdfree() {
		return pref.getBoolean("Adsfree", false);
	}

	public void setString(String key, String value){
		editor.putString(key, value);
		editor.commit();
	}

	public void setInt(String key, int value){
		editor.putInt(key, value);
		editor.commit();
	}

	public boolean getBoolean(String key) {
		return pref.getBoolean(key, false);
	}

	public void remove(String key) {
		if(pref.contains(key)) {
			editor.remove(key);
			editor.commit();
		}
	}

	/**
	 * Returns an empty string, not null, when the key is absent.
	 */
	public String getString(String key) {
		if(pref.contains(key)) {
			return pref.getString(key, null);
		}
		return "";
	}

	public int getInt(String key) { return pref.getInt(key,0); }

}
