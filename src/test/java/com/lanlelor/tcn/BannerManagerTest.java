package com.lanlelor.tcn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.os.Looper;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

// ExampleActivity, BannerManager and CustomDialog against the banner-server stand-in on stubs/banners.json,
// whose "demo" key has Puzzle (id 11, priority 1, red), Racer (id 12, priority 5, green) and Chess (id 13,
// priority 3, blue). The default display gives a factor of 80, so banners are 320 pixels square.
@RunWith(RobolectricTestRunner.class)
public class BannerManagerTest {

	private BannerServer server;

	@Before
	public void setUp() throws Exception {
		server = new BannerServer(Paths.get("stubs/banners.json"));
		BannerManager.setDebugMode(true);
		BannerManager.setAutoExit(true);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	// the installed priority-5 app is dropped and the priority-3 app's banner shows
	@Test
	public void showsBannerOfHighestPriorityAppNotInstalled() throws Exception {
		install("com.example.racer");
		Example.start(server.getBaseUrl()).onBackPressed();
		Bitmap banner = Example.bannerOf(showingDialog());
		assertEquals(320, banner.getWidth());
		assertEquals(320, banner.getHeight());
		assertEquals(0xff1976d2, banner.getPixel(160, 160));
	}

	// the first launch's apps are gone, so the app installed since is not shown
	@Test
	public void secondPrepareDropsAppsOfTheFirst() throws Exception {
		Example.start(server.getBaseUrl());
		install("com.example.racer");
		Example.start(server.getBaseUrl()).onBackPressed();
		Bitmap banner = Example.bannerOf(showingDialog());
		assertEquals(0xff1976d2, banner.getPixel(160, 160));
	}

	// tapping the banner opens its click URL, dismisses the dialog and finishes the activity
	@Test
	public void tapOpensClickUrl() throws Exception {
		Activity activity = Example.start(server.getBaseUrl());
		activity.onBackPressed();
		CustomDialog dialog = showingDialog();
		dialog.bannerView.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(server.getBaseUrl() + "click/demo/12", intent.getDataString());
		assertFalse(dialog.isShowing());
		assertTrue(activity.isFinishing());
	}

	// the close button dismisses with no intent; without auto-exit the activity stays
	@Test
	public void closeDismissesWithoutIntent() throws Exception {
		Activity activity = Example.start(server.getBaseUrl());
		BannerManager.setAutoExit(false);
		activity.onBackPressed();
		CustomDialog dialog = showingDialog();
		dialog.closeButton.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertFalse(dialog.isShowing());
		assertFalse(activity.isFinishing());
	}

	// the errors are toasted in debug mode, no dialog shows and the activity finishes
	@Test
	public void unknownKeyToastsServerError() throws Exception {
		Path data = Files.writeString(Paths.get("target", "no-keys.json"), "{}");
		BannerServer other = new BannerServer(data);
		try {
			assertError(Example.start(other.getBaseUrl()), "ERROR: Unknown key: demo");
		} finally {
			other.stop();
		}
	}

	@Test
	public void allInstalledToastsNoValidApp() throws Exception {
		install("com.example.puzzle");
		install("com.example.racer");
		install("com.example.chess");
		assertError(Example.start(server.getBaseUrl()), "ERROR: There is no valid app for install");
	}

	@Test
	public void httpFailureToastsError() throws Exception {
		assertError(Example.start(server.getBaseUrl() + "missing/"), "ERROR: Not Found");
	}

	@Test
	public void showBeforeLoadingToastsNotLoaded() throws Exception {
		Example.start(server.getBaseUrl());
		// on a second launch only the request runs: the banner download never does, so that banner never loads
		AtomicBoolean ran = new AtomicBoolean();
		ShadowPausedAsyncTask.overrideExecutor(command -> {
			if (ran.compareAndSet(false, true))
				command.run();
		});
		assertError(Robolectric.buildActivity(ExampleActivity.class).setup().get(), "ERROR: Banner is not loaded");
	}

	@Test
	public void errorWithoutDebugModeFinishesSilently() throws Exception {
		Activity activity = Example.start(server.getBaseUrl() + "missing/");
		BannerManager.setDebugMode(false);
		activity.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, ShadowToast.shownToastCount());
		assertTrue(activity.isFinishing());
	}

	// the factor is the smaller of the display's sides over 400, as a percentage
	@Test
	@Config(qualifiers = "w1000dp-h600dp-mdpi")
	public void screenSizeGivesFactor() {
		BannerManager._activity = Robolectric.buildActivity(Activity.class).setup().get();
		assertEquals(150, BannerManager.getScreenSize());
	}

	@Test
	public void comparatorPutsHigherPriorityThenHigherRndFirst() throws Exception {
		App low = app(1, 0.9), high = app(5, 0.1), tieLow = app(3, 0.2), tieHigh = app(3, 0.7);
		List<App> apps = new ArrayList<App>(Arrays.asList(low, tieLow, high, tieHigh));
		Collections.sort(apps, new PriorityDescCompare());
		assertEquals(Arrays.asList(high, tieHigh, tieLow, low), apps);
	}

	private static App app(int priority, double rnd) throws Exception {
		App app = new App(new JSONObject().put("id", "1").put("app_id", "a").put("name", "n")
				.put("banner_url", "b").put("target_url", "t").put("priority", priority));
		app.rnd = rnd;
		return app;
	}

	private static void install(String packageName) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
	}

	private static CustomDialog showingDialog() {
		shadowOf(Looper.getMainLooper()).idle();
		CustomDialog dialog = (CustomDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		return dialog;
	}

	private static void assertError(Activity activity, String toast) {
		activity.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
		assertNull(ShadowDialog.getLatestDialog());
		assertTrue(activity.isFinishing());
	}
}
