/*
 * Chooses an asset screen-type id by matching the display's shortest side, pixel density and the
 * best supported texture compression against entries in the JSON asset platform.settings.
 * Device-model lists in the same file can add a "Reduced" suffix, and the result is cached for the
 * process. Other helpers read the PLATFORM manifest meta-data to build a store URL and report
 * available memory, free external space and the expansion file path.
 */
package com.renvelio.engine;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.util.DisplayMetrics;
import android.util.Log;

import com.google.gson.Gson;

import java.io.File;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Comparator;

public class RCatPlatform {
  /**
   * Density cutoff in pixels per inch; only values strictly above it count as high density.
   */
  private static final int AndroidPPIThreshold = 230;
  private static final String DEFAULT_SCREEN_TYPE_NAME = "androidDefault";
  private static final String TAG = "RCatPlatform";
  private static final String GOOGLE_PLAY_MARKET_URL_BASE = "market://details?id=%s";
  private static final String AMAZON_MARKET_URL = "http://www.amazon.com/gp/mas/dl/android?p=%s";
  
  private static final String Amazon = "Amazon";
  private static final String GooglePlay = "GooglePlay";

  public enum Platform {
    AMAZON, GOOGLE_PLAY, UNKNOWN
  };

  /**
   * Filled by Gson from platform.settings, so field names must match the JSON keys.
   */
  public class Settings {
    public class ScreenType {
      public int maxMetricPx;
      public boolean useReducedPosfixIfNotHighMemoryDevice;
      public boolean highPixelDensity;
      public boolean anyPixelDensity;
      public String textureCompression;
      public String id;
    }

    public ScreenType[] screens;
    public String[] highMemoryDevices;
    public String[] lowMemoryDevices;
  }

  private static String screenType = null;
  
  private static final String PLATFROM_KEY = "PLATFORM";  
  private static final String SETTINGS_FILE_NAME = "platform.settings";  
  
  /**
   * The list is sorted largest first. Among entries with the device's compression, each one whose
   * maxMetricPx still covers the shortest side replaces the previous pick, so the smallest
   * covering entry wins. The first too-small entry ends the loop, while entries with another
   * compression are skipped and do not stop it. Example: Pvr entries 2048, 1536 and 1024 with a
   * 1200 px shortest side end with 1536.
   */
  private static String doLoadScreenType() {
    String res = DEFAULT_SCREEN_TYPE_NAME;
    Settings settings = loadSettings();
    if (settings != null) {      
      
      Activity mainActivity = RCatGameActivity.getActivity();
      getPlaftorm();

      DisplayMetrics metrics = new DisplayMetrics();
      mainActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
      // The shortest side makes the match independent of orientation.
      int minMetricPx = Math.min(metrics.heightPixels, metrics.widthPixels);
      // The lower of the two axis densities is used, so both axes must exceed the cutoff to count
      // as high density.
      float ppi = Math.min(metrics.xdpi, metrics.ydpi);

      boolean highPixelDensity = isHighPixelDensity(ppi);
      
      String textureCompression = getTextureCompression();

      // Largest screens first
      Arrays.sort(settings.screens, new Comparator<Settings.ScreenType>() {

        @Override
        public int compare(Settings.ScreenType lhs, Settings.ScreenType rhs) {
          return rhs.maxMetricPx - lhs.maxMetricPx;
        }
      });

      Settings.ScreenType screen = null;
      for (Settings.ScreenType s : settings.screens) {
        if (textureCompression.equals(s.textureCompression)) {
          if (s.maxMetricPx >= minMetricPx) {
            if (s.anyPixelDensity) {
              screen = s;
            } else if (s.highPixelDensity == highPixelDensity) {
              screen = s;
            }
          } else {
            break;
          }
        }
      }

      if (screen != null) {
        res = screen.id;
        // Example: a chosen id "hd" with the flag set on a device missing from highMemoryDevices
        // yields "hdReduced". Without the flag, only a device listed in lowMemoryDevices gets the
        // suffix.
        if (screen.useReducedPosfixIfNotHighMemoryDevice && !isDeviceInList(settings.highMemoryDevices)) {
          res = res + "Reduced";
        } else if (isDeviceInList(settings.lowMemoryDevices)) {
          res = res + "Reduced";
        }

      }
    }
    // Stays "androidDefault" when the settings cannot be loaded or no entry matches.
    return res;
  }

  public static int getAvialableMemory() {
    ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
    ActivityManager activityManager = (ActivityManager) RCatGameActivity.getActivity().getSystemService(Context.ACTIVITY_SERVICE);
    activityManager.getMemoryInfo(memoryInfo);
    // Divides by 1048576 (2^20) to report whole MiB.
    int memoryAvialable = (int) (memoryInfo.availMem / 1048576L);
    Log.d(TAG, "Memory available: " + memoryAvialable);
    Log.d(TAG, "Memory threshold: " + memoryInfo.threshold / 1048576L);

    return memoryAvialable;
  }  

  static String expansionFilePath = "";

  /**
   * Built once as <external storage>/Android/obb/<package name>/<expansion file name>, then reused
   * from the static field.
   */
  public static String getExpansionFilePath() {
    if (expansionFilePath.isEmpty()) {
    	expansionFilePath = Environment.getExternalStorageDirectory().getAbsolutePath() 
      		+ "/Android/obb/" + RCatGameActivity.getRCatPackageName() + "/" + RCatDownloaderGameActivity.getExpansionFileName();
    }
    return expansionFilePath;
  }
  
  /**
   * Returns bytes as a double, or 0.0 when external storage is not mounted. Example: 1000
   * available blocks of 4096 bytes gives 4096000.
   */
  public static double getFreeSpace() {
	  
	  double free = 0.0;
	  
	  if (isSdCardMounted()) {
	      File path = Environment.getExternalStorageDirectory();
	      StatFs stat = new StatFs(path.getPath());
	      long blockSize = stat.getBlockSize();
	      long availableBlocks =  stat.getAvailableBlocks();
	      free = availableBlocks * blockSize;
	  }
	  
	  return free;
  }

  /**
   * Inserts the package name into the store URL template; an unknown platform yields "".
   */
  public static String getMarketUrl() {
    Platform platform = getPlaftorm();
    if (platform == Platform.AMAZON) {
    	return String.format(AMAZON_MARKET_URL, RCatGameActivity.getRCatPackageName());
    } else if (platform == Platform.GOOGLE_PLAY) {
    	return String.format(GOOGLE_PLAY_MARKET_URL_BASE, RCatGameActivity.getRCatPackageName());
    } else {
    	return "";
    }
  }

  public static Platform getPlaftorm() {
  	String name = getPlaftormName();
  	
  	// Case-sensitive comparison; anything else, including "", maps to UNKNOWN.
  	if ( name.equals( Amazon ) )
  		return Platform.AMAZON;
  	else if ( name.equals( GooglePlay ) )
  		return Platform.GOOGLE_PLAY;
  	else
  		return Platform.UNKNOWN;
  }
  
  /**
   * Reads the manifest meta-data "PLATFORM". The result is "" if the entry is missing or the
   * package lookup or the meta-data access throws.
   */
  public static String getPlaftormName() {
  	String res = "";
    try {
    	Activity activity = RCatGameActivity.getActivity();
        ApplicationInfo ai = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
        Bundle bundle = ai.metaData;
        res = bundle.getString(PLATFROM_KEY, "");
    } catch (PackageManager.NameNotFoundException e) {
        Log.e(TAG, "Failed to load meta-data, NameNotFound: " + e.getMessage());
    } catch (NullPointerException e) {
        Log.e(TAG, "Failed to load meta-data, NullPointer: " + e.getMessage());
    }

    return res;
  }

  public static String getScreenType() {
    // Computed on first call only; later calls return the cached string.
    if (screenType == null) {
      screenType = doLoadScreenType();
    }
    return screenType;
  }

  /**
   * Checks PVRTC, then ATC, then S3TC, and falls back to "Png". These strings must equal the
   * textureCompression values in the settings file.
   */
  private static String getTextureCompression() {
    String res = "Png";
    if (RCatGameActivity.isSupportPVRTC()) {
      res = "Pvr";
    } else if (RCatGameActivity.isSupportATC()) {
      res = "Atc";
    } else if (RCatGameActivity.isSupportS3TC()) {
      res = "S3tc";
    }
    return res;
  }

  /**
   * Exact, case-sensitive comparison against RCatGameActivity.getDeviceModel().
   */
  public static boolean isDeviceInList(String[] deviceList) {
    boolean res = false;
    String currentDevice = RCatGameActivity.getDeviceModel();
    for (String device : deviceList) {
      if (currentDevice.equals(device)) {
        res = true;
        break;
      }
    }
    return res;
  }

  public static boolean isHighPixelDensity(float ppi) {
    return ppi > AndroidPPIThreshold;
  }

  public static boolean isSdCardMounted() {
    String externalStorageState = Environment.getExternalStorageState();
    return externalStorageState.equals(Environment.MEDIA_MOUNTED);
  }

  /**
   * Reads the asset in one read sized by available() and decodes it with the platform default
   * charset. Any exception is swallowed and returns null, which makes doLoadScreenType use the
   * default id.
   */
  private static Settings loadSettings() {
    Settings settings = null;
    try {
      InputStream bis = RCatGameActivity.getActivity().getAssets().open(SETTINGS_FILE_NAME);
      byte[] buffer = new byte[bis.available()];
      bis.read(buffer);
      bis.close();
      String json = new String(buffer);
      settings = new Gson().fromJson(json, Settings.class);
    } catch (Exception e) {
    }

    return settings;
  }
}
