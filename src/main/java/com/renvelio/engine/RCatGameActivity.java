package com.renvelio.engine;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;

import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
Base game activity exposing Android specific functions to the engine
 */
public class RCatGameActivity extends Activity {

	private static final int HANDLER_SHOW_DIALOG = 1;
	private static final int HANDLER_SHOW_DIALOG_WITH_HANLDER = 2;

	/**
	 * Set in onCreate. Every static accessor below reads it, so calling them before the first
	 * onCreate throws a NullPointerException.
	 */
	private static RCatGameActivity instance;
	public static PowerManager.WakeLock wakeLock; 
	private static String packageName;
	private static Handler handler;
	private static final String WRITABLE_PATH = "/Android/data/";
	private static final String TAG = "RCatGameActivity";
	private static String apkFilePath;
	private static String externalStoragePath;

	private static String appName;

	private static boolean isPVRTCEnabled = false;
	private static boolean isATCEnabled = false;
	private static boolean isS3TCEnabled = false;
	private static boolean accelerometerEnabled = false;

	private static RCatAccelerometer accelerometer;

	/**
	 * This method notify whether the EGL context can be preserved on pause.
	 * @return default value true
	 */
	public static boolean canPreserveEGLContextOnPause() {
		return true;
	}

	/**
	 * Capitalize the first character of the String 
	 * @param aString - initial string
	 * @return - string after capitalize a first letter
	 */
	private static String capitalize( String aString ) {
		// Null or empty input returns an empty string, never null. Only the first char changes,
		// e.g. "abc" gives "Abc".
		String capitalized = "";
		if ((aString != null) && (aString.length() != 0)) {
			char first = aString.charAt(0);
			if (Character.isUpperCase(first) == false) {
				capitalized = Character.toUpperCase(first) + aString.substring(1);
			}
			else {
				capitalized = aString;
			}
		}
		return capitalized;
	}

	/**
	 * Disables the accelerometer
	 */
	public static void disableAccelerometer(){
		// The sensor is created in onCreate, so this must not run earlier. The flag is cleared so
		// that onResume does not switch the sensor back on.
		accelerometerEnabled = false;
		accelerometer.disable();
	}

	/**
	 * indicated that ATC texture compression is enabled for the current activity.
	 */
	public static void enableATC() {
		isATCEnabled = true;
	}

	/**
	 * Enables the accelerometer
	 */

	public static void enableAccelerometer() {
		// The flag is kept so that onPause and onResume can stop and restart the sensor around the
		// activity lifecycle.
		accelerometerEnabled = true;
		accelerometer.enable();
	}

	/**
	 * indicated that PowerVR Texture Compression is enabled for the current activity.
	 */
	public static void enablePVRTC() {
		isPVRTCEnabled = true;
	}
	/**
	 * indicated that S3 Texture Compression is enabled for the current activity.
	 */
	public static  void enableS3TC() { isS3TCEnabled = true;}
	/**
	 * 
	 * @return current activity
	 */
	public static Activity getActivity() {
		return instance;
	}
	/**
	 * 
	 * @return context for current activity
	 */
	public static Context getContext() {
		return instance.getApplicationContext();
	}
	/**
	 * 
	 * @return three-letter abbreviation for the country
	 */
	public static String getCountryCode() {
		return Locale.getDefault().getISO3Country();
	}
	/**
	 * 
	 * @return the language code of the default locale.
	 */
	public static String getCurrentLanguage() {
		return Locale.getDefault().getLanguage();
	}
	/**
	 * 
	 * @return manufacturer and model of the device, capitalized
	 */
	public static String getDeviceModel() {
		String manufacturer = Build.MANUFACTURER;
		String model = Build.MODEL;
		// If the model already starts with the manufacturer name, the model is used alone so the
		// name is not repeated. For example, manufacturer "Ab" and model "Ab 1" give "Ab 1", while
		// model "X2" gives "Ab X2".
		if (model.startsWith(manufacturer)) {
			return capitalize(model);
		}
		return capitalize(manufacturer) + " " + model;
	}
	/**
	 * 
	 * @return the value of the main bundle to a corresponding key. CFBundleDisplayName (name of the application) and CFBundleIdentifier (package name of the application)
	 */
	public static String getMainBundleInfo(String key)
	{
		// Any other key returns an empty string. The display name is null until setAppName is
		// called.
		String value       = "";
		if (key.equals("CFBundleDisplayName"))
		{
			value = appName;
		}
		else if (key.equals("CFBundleIdentifier"))
		{
			value = getRCatPackageName();
		}
		return value;
	}
	/**
	 * 
	 * @return the path to the main bundle or path to the full application apk
	 */
	public static String getMainBundlePath()
	{
		// Both paths are filled together by updateResourcePathes, so a null here means neither has
		// been computed yet.
		if (apkFilePath == null) {
			updateResourcePathes();
		}
		return apkFilePath;
	}
	/**
	 * @return package name, on a second call - the saved value
	 */
	public static String getRCatPackageName() {
		// Cached after the first call, which needs the activity to exist.
		if (packageName == null) {
			packageName = getActivity().getPackageName();
		}
		return packageName;
	}
	/**
	 * @return relative user resources directory, provided by the native code.
	 */
	public static String getRelativeUserResourcePath()
	{
		return nativeGetRelativeUserResourcePath();
	}
	/**
	 * @return the screen type reported by the platform
	 */
	public static String getScreenType() {
		return RCatPlatform.getScreenType();
	}
	/**
	 * 
	 * @return the system service with the given name
	 */
	public static Object getService(String name) {
		return instance.getSystemService(name);
	}
	/**
	 * 
	 * @return the SDK version of the system
	 */
	public static int getSystemVersion() {
		return Build.VERSION.SDK_INT;
	}
	/**
	 * Gets a handler within a main thread
	 * @return - a handler withing a main thread
	 */
	public static Handler getHandler() {
		return RCatGameActivity.handler;
	}
	/**
	 * 
	 * @return the IAP helper of the current activity
	 */
	public static Object getIAPHelper() {
		return instance.getIAPHelperWrapper();
	}
	/**
	 * 
	 * @return the MAC address of the wifi connection
	 */
	public static String getMacAddress() {
		return ((WifiManager) instance.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getMacAddress();
	}
	/**
	 * 
	 * @return MD5 hash of the MAC address as hex string
	 */
	public static String getMD5MacAddress() {
		String macAddress = getMacAddress();
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			// BigInteger.toString(16) drops leading zeros, so the result can be shorter than 32
			// hex chars. On NoSuchAlgorithmException the raw MAC is returned.
			digest.update(macAddress.getBytes(), 0, macAddress.length());
			macAddress = new BigInteger(1, digest.digest()).toString(16);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return macAddress;
	}
	/**
	 * 
	 * @return SHA-1 hash of the MAC address as hex string
	 */
	public static String getSha1MacAddress() {
		String macAddress = getMacAddress();
		try {
			MessageDigest digest = MessageDigest.getInstance("SHA-1");
			digest.update(macAddress.getBytes());
			byte[] hash = digest.digest();
			StringBuffer hex = new StringBuffer();
			for (int i = 0; i < hash.length; i++) {
				// Adding 256 forces three hex digits, then the first is dropped so each byte keeps
				// two. For example, 0x0a gives 266, which is "10a", which becomes "0a".
				hex.append(Integer.toString((hash[i] & 0xff) + 256, 16).substring(1));
			}
			macAddress = hex.toString();
		} catch (Exception e) {}
		return macAddress;
	}
	public static String getUserDocumentsPath()
	{
		if (externalStoragePath == null) {
			updateResourcePathes();
		}
		return externalStoragePath;
	}
	/**
	 * Saves an image captured by native code to the photo album
	 * @param pixels - buffer with captured image
	 * @param width - image width
	 * @param height - image height
	 * @param format - color space
	 */
	public static void imageWriteToSavedPhotosAlbum(byte[] pixels, int width, int height, int format) {
		// Only format value 8 is handled. Other values are logged and nothing is saved.
		if (format != 8) {
			Log.d(TAG, "Wrong image format");
			return;
		}
		// The buffer must hold at least width * height * 4 bytes, e.g. 2x2 needs 16.
		// copyPixelsFromBuffer throws if it is shorter.
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.copyPixelsFromBuffer(ByteBuffer.wrap(pixels));

		Matrix matrix = new Matrix();
		// A vertical flip, so the first row in the buffer ends up as the bottom row of the saved
		// image.
		matrix.preScale(1.0f, -1.0f);

		Bitmap result = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);

		Calendar calendar = Calendar.getInstance();
		// Produces a title suffix of the form yyyyMMdd_HHmmss in local time. Two saves within the
		// same second get the same title.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");

		String currentDateTimeString = dateFormat.format(calendar.getTime());

		MediaStore.Images.Media.insertImage(instance.getContentResolver(), result, instance.getAppName() + "_" + currentDateTimeString, "");
	}
	/**
	 * returns whether or not ATC texture compression is enabled.
	 */
	public static boolean isSupportATC() {
		return isATCEnabled;
	}
	/**
	 * returns whether or not PowerVR texture compression is enabled.
	 */
	public static boolean isSupportPVRTC() {
		return isPVRTCEnabled;
	}
	/**
	 * returns whether or not S3 texture compression is enabled.
	 */
	public static boolean isSupportS3TC() {return isS3TCEnabled; }
	private static native String nativeGetRelativeUserResourcePath();

	/**
	 * Opens the given link in a default browser
	 * @param url - link to the information page
	 * @return true
	 */
	public static boolean openUrl(final String url) {
		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		instance.startActivity(browserIntent);
		return true;
	}
	/**
	 * Used to start a definite operation in the main thread
	 * @param runnable - definite operation
	 */
	public static void runToMainThread(Runnable runnable) {
		instance.runOnUiThread(runnable);
	}
	/**
	 * showDialog displays a window
	 * @param handler - Object, handle actions from the message window. 
	 * Should implement onClickNegativeButton, onClickPositiveButton, onClickNeutralButton 
	 */
	@SuppressWarnings("unused")
	private void showDialog(final RCatAlertDialogHandler handler) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this)
		.setTitle(handler.title)
		.setMessage(handler.body)
		.setPositiveButton(handler.positiveButtonTitle, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				handler.onClickPositiveButton();
			}
		});
		// Neutral and negative buttons are added only for non-empty titles. The titles must not be
		// null. The positive button is always shown.
		if (!handler.neutralButtonTitle.equals("")) { 
			builder.setNeutralButton(handler.neutralButtonTitle, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					handler.onClickNeutralButton();
				}
			});
		}
		if (!handler.negativeButtonTitle.equals("")) { 
			builder.setNegativeButton(handler.negativeButtonTitle, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					handler.onClickNegativeButton();   
				}
			});
		}
		AlertDialog alert = builder.create();
		alert.show();
	}
	/**
	 * showDialog displays a window
	 * @param title - is a header of the message window
	 * @param body - the information that is shown in the main part of the window
	 */
	private void showDialog(String title, String body) {
		new AlertDialog.Builder(RCatGameActivity.this)
		.setTitle(title)
		.setMessage(body)
		.setPositiveButton(RCatLocalization.getStringLocalized("str_interface_ok"), new DialogInterface.OnClickListener() {
			public void onClick(
					DialogInterface dialog,
					int which) {}})
					.create()
					.show();
	}
	/**
	 * Shows or hides the launch image on the main thread
	 * @param show - information about show launch image
	 */
	public static void showLogo(final boolean show) {
		runToMainThread(new Runnable() {
			// showLaunchImage may touch views, so it is posted to the UI thread and this method
			// can be called from any thread.
			@Override
			public void run() {
				instance.showLaunchImage(show);
			}
		});
	}
	/**
	 * Does nothing here. Subclasses override it to show or hide their launch image.
	 */
	public void showLaunchImage(boolean show) {

	}
	/**
	 * showMessageBox loads a message window handler
	 * @param obj - Object, handle actions from the message window. 
	 * Should implement onClickNegativeButton, onClickPositiveButton, onClickNeutralButton 
	 */
	public static void showMessageBox(RCatAlertDialogHandler obj) {
		if (obj == null) {
			Log.d(TAG, "alertDialogHandler is null!");
			return;
		}
		// Dialogs go through the handler created in onCreate on the main thread, so this can be
		// called from native or background threads.
		Message message = new Message();
		message.what = HANDLER_SHOW_DIALOG_WITH_HANLDER;
		message.obj = obj;
		handler.sendMessage(message);
	}

	/**
	 * showMessageBox displays the message window with data received from the message window manager
	 * @param title - is a header of the message window
	 * @param body - the information that is shown in the main part of the window
	 */
	public static void showMessageBox(String title, String body) {
		Message msg = new Message();
		msg.what = HANDLER_SHOW_DIALOG;
		msg.obj = new DialogMessage(title, body);
		handler.sendMessage(msg);
	}
	/**
	 * terminateProcess kills the application process
	 */
	public static void terminateProcess() {
	    android.os.Process.killProcess(android.os.Process.myPid());
	}
	public static void updateResourcePathes()
	{
		
		PackageManager pm = getActivity().getApplication().getPackageManager();
		
        ApplicationInfo appInfo = null;
        try {
            appInfo = pm.getApplicationInfo(getRCatPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // Without the package info there is no APK path, so startup is aborted instead of
            // continuing with null paths.
            throw new RuntimeException("Unable to locate assets, aborting...");
        }
        
        apkFilePath = appInfo.sourceDir;
        // Result has the form <external storage root>/Android/data/<package name>.
        externalStoragePath = Environment.getExternalStorageDirectory().getAbsolutePath() + WRITABLE_PATH + getRCatPackageName();
        Log.w("apk path", apkFilePath);
        Log.w("apk path", externalStoragePath);
	}
	/**
	 * Acquires a new screen dim wake lock, releasing the previous one
	 */
	public static void wakeLockAcquire() {
		// The previous lock is released first, so repeated calls never hold more than one lock.
		wakeLockRelease();
		PowerManager mgr = (PowerManager) RCatGameActivity.getService(Context.POWER_SERVICE); 
		wakeLock = mgr.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "RCatWakeLock"); 
		wakeLock.acquire();
	}   
	/**
	 * Releases the wake lock if held
	 */
	public static void wakeLockRelease() {
		if (wakeLock != null) {
			wakeLock.release();
			// Cleared so that a second release call is a no-op.
			wakeLock = null;
		}
	}
	
	protected String getAppName() {
        return appName;
    }

    protected void setAppName(String applicationName) {
    	appName = applicationName;
    }

    public Object getIAPHelperWrapper() {
        return null;
    }
    /**
     * Save a current activity instance, create the accelerometer and a handler based on the showDialog.
     */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must be set before the accelerometer and handler below, since both are reached through
		// static methods that use it.
		instance = this;
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		accelerometer = new RCatAccelerometer(this);
		// Created on the main thread, so handleMessage, and with it every dialog, runs there.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case HANDLER_SHOW_DIALOG:
					showDialog(((DialogMessage)msg.obj).title, ((DialogMessage)msg.obj).message);
					break;
				case HANDLER_SHOW_DIALOG_WITH_HANLDER:
					showDialog((RCatAlertDialogHandler) msg.obj);
					break;
				default:
					break;
				}
			}
		};
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Only a sensor the engine enabled is stopped. The flag stays set so that onResume
		// restarts it.
		if (accelerometerEnabled) {
			accelerometer.disable();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if(accelerometerEnabled) {
			accelerometer.enable();
		}
	}

}
