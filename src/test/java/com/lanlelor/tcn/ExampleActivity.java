package com.lanlelor.tcn;

import android.app.Activity;
import android.os.Bundle;

// A host app's activity: prepares the exit banner when it starts and shows it when the user leaves.
public class ExampleActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BannerManager.setDebugMode(true);
		BannerManager.prepareBanner("demo", this);
	}

	@Override
	public void onBackPressed() {
		BannerManager.showBanner();
	}
}
