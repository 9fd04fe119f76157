package com.dalralor.mczxn;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * The app's start: opens the game with the extras MCSD reads, then closes.
 */
public class Launcher extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle extras = new Bundle();
		// This build unpacks no resources before the game starts.
		extras.putInt("UNZIPTIME", 0);
		Intent intent = new Intent(this, MCSD.class);
		intent.putExtras(extras);
		startActivity(intent);
		finish();
	}
}
