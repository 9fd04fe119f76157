/*
 * Stores three resource-state values in the shared preferences file: a downloaded flag, an MD5
 * string and a separated flag, each under its own key. Each getter and setter pair uses one key.
 * Getters fall back to false or null when the key is absent. Setters write with commit, so a
 * getter called afterwards reads the new value. Every call goes through McsdDroid.getContext(), so
 * the calls expect the application to be running.
 */
package com.dalralor.database;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.dalralor.mcsd.McsdDroid;

/**
 * Singleton over the "file_base" preferences file. Every accessor reopens the file through the
 * application context in MODE_PRIVATE, so the class itself caches no values.
 */
public class SharedPreferenceHelp {
	private static SharedPreferenceHelp instance;
    private final String FILE_BASE = "file_base";	
	private final String KEY_DOWNLOAD = "download";
	private final String KEY_MD5 = "md5";
	private final String KEY_RES_SEPARATED = "keyseparated";
	private SharedPreferenceHelp() {
		
	}
	
	/**
	 * Creates the instance on the first call; later calls return that same object.
	 */
	public static SharedPreferenceHelp getInstance() {
		if (instance == null) {
			instance = new SharedPreferenceHelp();
		}
		
		return instance;
	}
	
	/**
	 * Returns false both when the flag was never written and when no preferences object comes
	 * back.
	 */
	public boolean getResDownload() {
        SharedPreferences base = McsdDroid.getContext().getSharedPreferences(FILE_BASE, Context.MODE_PRIVATE);
        if(null != base) {
        	return base.getBoolean(KEY_DOWNLOAD, false);    
        } else {
        	return false;
        }
	}
	
    /**
     * commit writes synchronously before returning, unlike apply; its boolean result is not
     * checked here.
     */
    public void setResDownload(boolean download) {
        SharedPreferences base = McsdDroid.getContext().getSharedPreferences(FILE_BASE, Context.MODE_PRIVATE);
        if(null != base) {
        	Editor sharedata = base.edit();
        	sharedata.putBoolean(KEY_DOWNLOAD, download);  
        	sharedata.commit();
        }     
    }
    
    /**
     * Returns null until setResMD5 has stored a value, so callers must handle null.
     */
    public String getResMD5() {
        SharedPreferences base = McsdDroid.getContext().getSharedPreferences(FILE_BASE, Context.MODE_PRIVATE);
        if(null != base) {
        	return base.getString(KEY_MD5, null);
        } else {
        	return null;
        }
		
    }
    
    /**
     * With Android's editor, putString with a null value removes the key, so a later getResMD5
     * returns null.
     */
    public void setResMD5(String md5) {
        SharedPreferences base = McsdDroid.getContext().getSharedPreferences(FILE_BASE, Context.MODE_PRIVATE);
        if(null != base) {
        	Editor sharedata = base.edit();	
        	sharedata.putString(KEY_MD5, md5);  
        	sharedata.commit();
        }
    }
    
    /**
     * Defaults to false when the key has never been written.
     */
    public boolean getResSeparated() {
        SharedPreferences base = McsdDroid.getContext().getSharedPreferences(FILE_BASE, Context.MODE_PRIVATE);
        if(null != base) {
        	return base.getBoolean(KEY_RES_SEPARATED, false);
        } else {
        	return false;
        }
		
    }
    
    public void setResSeparated(boolean isSeparated) {
        SharedPreferences base = McsdDroid.getContext().getSharedPreferences(FILE_BASE, Context.MODE_PRIVATE);
        if(null != base) {
        	Editor sharedata = base.edit();	
        	sharedata.putBoolean(KEY_RES_SEPARATED, isSeparated);  
        	sharedata.commit();
        }
    }
}
