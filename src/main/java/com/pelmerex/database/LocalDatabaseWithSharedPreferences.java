/*
 * Keeps string values by key in the SharedPreferences object given to the constructor; reads and
 * deletions go straight to it, and writes are queued with apply().
 */
package com.pelmerex.database;

import android.content.SharedPreferences;

import com.pelmerex.ILocalDatabase;

import java.util.Map;

/**
 * Local Database implementation using Shared Preferences
 */
public class LocalDatabaseWithSharedPreferences implements ILocalDatabase {

	private SharedPreferences sharedPreferences = null;

	public LocalDatabaseWithSharedPreferences(SharedPreferences sharedPreferences) {
		this.sharedPreferences = sharedPreferences; 
	}

	/**
	 * This constructor leaves sharedPreferences null; deleteData then only prints the error, while
	 * the other methods throw.
	 */
	public LocalDatabaseWithSharedPreferences() {

	}

	@Override
	public void deleteData(String key) {
		try {
			SharedPreferences.Editor preferencesEditor = sharedPreferences.edit();
			preferencesEditor.remove(key);
			// apply() updates the in-memory values at once and writes to disk in the background.
			preferencesEditor.apply();
		} catch ( Exception ex ) {
			ex.printStackTrace();
		}
	}

	@Override
	public String readData(String key) {
		// Returns null when the key has no stored value.
		return sharedPreferences.getString(key, null);
	}

	@Override
	public void saveData(String key, String value) {
		// A failure, such as a missing preferences object, reaches the caller.
		SharedPreferences.Editor preferencesEditor = sharedPreferences.edit();
		preferencesEditor.putString(key, value);
		preferencesEditor.apply();
	}

	@Override
	public  Map<String, ?> getAll(){  
		return sharedPreferences.getAll(); 
	}
}
