package com.tornevel.zgxsd;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Started by SplashActivity: the guide on a first launch, otherwise the main tabs.
 */
public class MainActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		boolean firstLaunch = getIntent().getBooleanExtra("isfirstlaunch", false);
		startActivity(new Intent(this, firstLaunch ? GuideActivity.class : TabhostActivity.class));
		finish();
	}
}
