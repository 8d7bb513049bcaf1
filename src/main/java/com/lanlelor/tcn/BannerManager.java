package com.lanlelor.tcn;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.AsyncTask;
import android.view.Display;
import android.view.WindowManager;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BannerManager {

	static Activity _activity;
	static String _errorMessage;
	static String _myAppKey;
	
	private static String BASE_URL = "http://api.banner.example/banner/";
	static Bitmap bannerImage;

	final private static int BANNER_WIDTH = 400;
	final private static int BANNER_HEIGHT = 400;
	final private static double TARGET_RATIO = 100;
	
	// the factor between real screen pixel and banner pixel
	public static int _factor = 100;
	
	static List<App> _Apps = new ArrayList<App>();
	static boolean _isLoaded = false;
	static boolean _isDebugMode = false;
	private static boolean _isAutoExit = true;
	public static void setDebugMode(boolean v)
	{
		_isDebugMode = v;
	}
	public static void setAutoExit(boolean v)
	{
		_isAutoExit = v;
	}
	public static boolean getAutoExit()
	{
		return _isAutoExit;
	}
	public static void setBaseUrl(String v)
	{
		BASE_URL = v;
	}
	
	public static void prepareBanner(String key, Activity act) {
		_activity = act;
		_myAppKey = key;
		_errorMessage = "";
		_Apps.clear();
		_isLoaded = false;
		
		_factor = getScreenSize();

		String url = BASE_URL + "prepare/" + _myAppKey;
		RequestTask task = new RequestTask();
		task.execute(url);
	}

	private static class DownloadImageTask extends
			AsyncTask<String, Void, Bitmap> {

		@Override
		protected Bitmap doInBackground(String... urls) {
			Bitmap image = null;
			try {
				InputStream in = new URL(urls[0]).openStream();
				image = BitmapFactory.decodeStream(in);
				in.close();
			} catch (Exception e) {
				_errorMessage = e.getMessage();
				e.printStackTrace();
			}
			return image;
		}

		protected void onPostExecute(Bitmap result) {
			// download failed; the error is reported by showBanner
			if (result == null)
				return;

			// resize to the screen factor
			int width = BANNER_WIDTH*_factor/100;
			int height = BANNER_HEIGHT*_factor/100;			
			
			bannerImage = Bitmap.createScaledBitmap(result, width, height, true);
			_isLoaded = true;
		}
	}

	private static class RequestTask extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... uri) {
			HttpClient httpclient = new DefaultHttpClient();
			String responseString = "";
			try {
				HttpResponse response = httpclient.execute(new HttpGet(uri[0]));
				StatusLine statusLine = response.getStatusLine();
				if (statusLine.getStatusCode() == HttpStatus.SC_OK) {
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					response.getEntity().writeTo(out);
					out.close();
					responseString = out.toString();
				} else {
					_errorMessage = "HttpStatus is not ok";
					// Closes the connection.
					response.getEntity().getContent().close();
					throw new Exception(statusLine.getReasonPhrase());
				}
			} catch (Exception e) {
				_errorMessage = e.getMessage();
				e.printStackTrace();
			}
			return responseString;
		}

		@Override
		protected void onPostExecute(String result) {
			if (_errorMessage!= "")
				return;
			
			if (result == "") {
				_errorMessage = "result is null";
				return;
			}

			// process response string for server errors
			if (result.contains("errorMessage")) {
				try {
					JSONObject obj = new JSONObject(result);
					_errorMessage = obj.getString("errorMessage");
				} catch (JSONException e) {
					_errorMessage = e.getMessage();
					e.printStackTrace();
				}
				return;
			}

			try {
				JSONArray ja = new JSONArray(result);
				Random rand = new Random();
				rand.setSeed(System.currentTimeMillis());
				for (int i = 0; i < ja.length(); ++i) {
					JSONObject obj = ja.getJSONObject(i);

					App app = new App(obj);
					app.rnd = rand.nextDouble();

					if (!BannerManager.appInstalledOrNot(app.app_id)) {
						_Apps.add(app);
					}
				}

				if (_Apps.size() == 0) {
					_errorMessage = "There is no valid app for install";
					return;
				}
				// sort by priority and choose the first one for display
				Collections.sort(_Apps, new PriorityDescCompare());

				App thisApp = _Apps.get(0);

				// request for the banner image
				String url = BASE_URL + "view/" + _myAppKey + "/" + thisApp.id;
				new DownloadImageTask().execute(url);

			} catch (JSONException e) {
				_errorMessage = e.getMessage();
				e.printStackTrace();
			}
		}
	}

	public static void showBanner() {
		_activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (_errorMessage != "") {
					if (_isDebugMode) {
						Toast toast = Toast.makeText(_activity, "ERROR: "
								+ _errorMessage, Toast.LENGTH_LONG);
						toast.show();
					}
					if (getAutoExit())
						_activity.finish();
					return;
				}
				if (!_isLoaded || _Apps.size() == 0) {
					if (_isDebugMode) {
						Toast toast = Toast.makeText(_activity,
								"ERROR: Banner is not loaded",
								Toast.LENGTH_LONG);
						toast.show();
					}
					if (getAutoExit())
						_activity.finish();
					return;
				}
				try {
					String targetUrl = BASE_URL + "click/" + _myAppKey + "/"
							+ _Apps.get(0).id;
					CustomDialog dialog = new CustomDialog(_activity,bannerImage,targetUrl);
					dialog.show();
					dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
						
						@Override
						public void onDismiss(DialogInterface dialog) {
							if (getAutoExit())
								_activity.finish();							
						}
					});
					dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
						
						@Override
						public void onCancel(DialogInterface dialog) {
							if (getAutoExit())
								_activity.finish();							
						}
					});					
				} catch (Exception e) {
					if (_isDebugMode) {
						Toast toast = Toast.makeText(_activity, "ERROR: "
								+ e.getMessage(), Toast.LENGTH_LONG);
						toast.show();
						e.printStackTrace();
					}
				}
			}
		});
	}

	private static boolean appInstalledOrNot(String packageName) {
		PackageManager pm = _activity.getPackageManager();
		boolean app_installed = false;
		try {
			pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
			app_installed = true;
		} catch (PackageManager.NameNotFoundException e) {
			app_installed = false;
		}
		return app_installed;
	}

	@SuppressWarnings("deprecation")
	public static int getScreenSize() {
        WindowManager wm = (WindowManager) _activity.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
                
        Point size = new Point();
        display.getSize(size);
        
        Double widthRatio = size.x/(double)BANNER_WIDTH;
        Double heightRatio = size.y/(double)BANNER_HEIGHT;
        Double factor = Math.min(widthRatio, heightRatio)*TARGET_RATIO;

        return factor.intValue();
	}
	
}
