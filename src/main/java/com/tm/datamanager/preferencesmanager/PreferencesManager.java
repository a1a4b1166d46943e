/*
 * STORES INTEGERS IN A PRIVATE SHARED PREFERENCES FILE; A KEY THAT WAS NEVER SET READS AS 0, AND
 * APPLY WRITES TO DISK IN THE BACKGROUND.
 */
package com.tm.datamanager.preferencesmanager;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferencesManager {
	private SharedPreferences preferences;

	public PreferencesManager(Context context) {
		preferences = context.getSharedPreferences("com.tm.datamanager", Context.MODE_PRIVATE);
	}

	public int getIntValue(String key) {
		return preferences.getInt(key, 0);
	}

	public void setValue(int value, String key) {
		preferences.edit().putInt(key, value).apply();
	}
}
