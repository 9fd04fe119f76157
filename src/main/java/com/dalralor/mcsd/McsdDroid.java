/*
 * Application subclass whose static block loads two native libraries when the class is loaded,
 * before onCreate runs. onCreate stores this object in the static instance that getContext hands
 * to other classes. It then starts the Welvaren SDK and records an open event. Finally it caches
 * the package name and sends crash reports on a background thread. The version getters read the
 * installed package info and fall back to fixed values if the lookup fails.
 */
package com.dalralor.mcsd;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.dalralor.utils.CrashReporter;
import com.welvaren.net.Welvaren;

public class McsdDroid extends Application {
	private static final String CONSUMER_KEY = "YOUR_CONSUMER_KEY";
	private static final String CONSUMER_SECRET = "YOUR_CONSUMER_SECRET";
	private String packageName;
	private static McsdDroid instance;

	static {
		// Runs once at class load, so later native methods can bind to these libraries.
		System.loadLibrary("cocosdenshion");
		System.loadLibrary("mcsd");
	}

    @Override    
    public void onCreate() {    
        super.onCreate();  
        // Set first so getContext returns the running application to anything called later in
        // onCreate.
        instance = this;
		
        Welvaren.init(this, CONSUMER_KEY, CONSUMER_SECRET);
        Welvaren welvaren = Welvaren.getInstance();
        welvaren.activityOpenLog(this);
        
        packageName = this.getPackageName();
        // packageName is assigned first because the background runnable reads it.
        sendCrashReport();
    } 
	
	public static McsdDroid getContext() {
		if (instance == null) {
			instance = new McsdDroid();
		}
		
		return instance;
	}
	
	/**
	 * Returns 0 when the package lookup throws NameNotFoundException.
	 */
	public int getVersionCode() { 
		int code = 0;
	    try {
	        PackageInfo pi = this.getPackageManager().getPackageInfo(this.getPackageName(), PackageManager.GET_CONFIGURATIONS);
	        code = pi.versionCode;
	    } catch (PackageManager.NameNotFoundException e) {
	        e.printStackTrace();
	        code = 0;
	    }
	    
	    return code;
	}
	
	public String getVersionName() { 
		// Fallback name, returned if the package lookup fails.
		String name = "1.0.6.1";
	    try {
	        PackageInfo pi = this.getPackageManager().getPackageInfo(this.getPackageName(), PackageManager.GET_CONFIGURATIONS);
	        name = pi.versionName;
	    } catch (PackageManager.NameNotFoundException e) {
	        e.printStackTrace();
	        name = "1.0.6.1";
	    }
	    
	    return name;
	}
	
	/**
	 * Runs the report sending on a new thread, so onCreate returns without waiting for it.
	 */
	private void sendCrashReport() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				CrashReporter.sendReports(packageName, getVersionName());
			}
		}).start();
	}
}
