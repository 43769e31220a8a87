/*
 * Shows the app's name, its version from BuildConfig and a line saying what the app is.
 */
package com.ralmeno.hrn;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class AboutActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		TextView version = (TextView) findViewById(R.id.version);
		version.setText("Version " + BuildConfig.VERSION_NAME);
	}
}
