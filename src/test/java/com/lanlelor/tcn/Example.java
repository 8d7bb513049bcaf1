package com.lanlelor.tcn;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;

import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

// The example: a host app against the banner-server stand-in. Run with mvn -q test -Dtest=Example
@RunWith(RobolectricTestRunner.class)
public class Example {

	@Test
	public void run() throws Exception {
		BannerServer server = new BannerServer(Paths.get("stubs/banners.json"));
		try {
			ExampleActivity activity = start(server.getBaseUrl());
			activity.onBackPressed();
			shadowOf(Looper.getMainLooper()).idle();
			CustomDialog dialog = (CustomDialog) ShadowDialog.getLatestDialog();
			if (dialog == null) {
				System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
			} else {
				App app = BannerManager._Apps.get(0);
				Bitmap banner = bannerOf(dialog);
				System.out.println("Banner of " + app.name + " (id " + app.id + "): " + banner.getWidth() + " x "
						+ banner.getHeight() + ", centre colour #"
						+ Integer.toHexString(banner.getPixel(banner.getWidth() / 2, banner.getHeight() / 2)));
				dialog.bannerView.performClick();
				shadowOf(Looper.getMainLooper()).idle();
				System.out.println("Tap opens: " + shadowOf(activity).getNextStartedActivity().getDataString());
			}
			System.out.println("Activity finished: " + activity.isFinishing());
		} finally {
			server.stop();
		}
	}

	// starts the host app against the banner server at baseUrl and waits (bounded) until the banner has
	// loaded or an error is set
	static ExampleActivity start(String baseUrl) throws Exception {
		BannerManager.setBaseUrl(baseUrl);
		ExampleActivity activity = Robolectric.buildActivity(ExampleActivity.class).setup().get();
		for (int i = 0; i < 200 && !BannerManager._isLoaded && BannerManager._errorMessage == ""; ++i) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return activity;
	}

	// the banner bitmap that the dialog shows
	static Bitmap bannerOf(CustomDialog dialog) {
		return ((BitmapDrawable) dialog.bannerView.getDrawable()).getBitmap();
	}
}
