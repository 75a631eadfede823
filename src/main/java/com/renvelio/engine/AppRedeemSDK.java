/*
 * Reports an in-app action to a remote redeem endpoint by HTTP GET, keyed by a device identifier
 * and signed with MD5 hashes. initialize must run first: it reads the IMEI, the ro.serialno system
 * property and the Android ID into static fields, picks the first non-empty one as UUID, and
 * precomputes the hash of UUID and secret. registerEngagement then builds a query string from
 * those statics on a new background thread and adds a second hash that binds the action id. Only a
 * 200 reply is logged; failures just print a stack trace.
 */
package com.renvelio.engine;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.provider.Settings.Secure;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.IOException;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class AppRedeemSDK {

  private static String SDK_VERSION = "3";
  private static String APP_ID;
  private static String HASHED_ID_SECRET;
  private static String UUID;
  private static String AndroidID;
  private static String IMEI;
  private static String SerialNum;

  private static Context context;

  /**
   * Hashes the text UUID, then the action id in decimal, then the secret; for action 7 the input
   * is the UUID followed by "7" and the secret.
   */
  private static String hashedActionIdAndSecret(int actionId) {
    return md5("" + UUID + actionId + "APP_SECRET_PLACEHOLDER" );
  }

  private static String hashedUUIDandAppSecret() {
    return md5(UUID + "APP_SECRET_PLACEHOLDER");
  }


  /**
   * Every identifier is reset to "" first, so the fallback checks below compare against empty
   * rather than null, and each source sits in its own try so one failing source does not stop the
   * others.
   */
  public static void initialize(Context cont) {
    context = cont;
    try {
      UUID = "";
      AndroidID = "";
      IMEI = "";
      SerialNum = "";

      try {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if( telephonyManager != null ) {
          String imei_num = telephonyManager.getDeviceId();
          if( imei_num != null ) {
            IMEI = imei_num;
          }
        }
      } catch( Exception ignored ) {}

      try {
          // android.os.SystemProperties is not part of the public SDK, so its static get(String)
          // is reached by reflection; any failure leaves SerialNum empty.
          Class<?> c = Class.forName("android.os.SystemProperties");
          Method get = c.getMethod("get", String.class);
          String serial_num = (String) get.invoke(c, "ro.serialno");
          if( serial_num != null ) {
            SerialNum = serial_num;
          }
      } catch (Exception ignored) {
      }

      try {
        AndroidID = Secure.getString(context.getContentResolver(), Secure.ANDROID_ID);
      } catch( Exception ignored ) {}

      // Prefer IMEI, then the serial number, then the Android ID
      UUID = IMEI;

      if(UUID.equalsIgnoreCase("")) {
        UUID = SerialNum;
      }
      if(UUID.equalsIgnoreCase("")) {
        UUID = AndroidID;
      }

      try {
        context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
      } catch (NameNotFoundException e) {
        e.printStackTrace();
      }

      APP_ID = "YOUR_APP_ID";

      // Must follow the fallback chain, because the hash depends on whichever identifier ended up
      // in UUID.
      HASHED_ID_SECRET = hashedUUIDandAppSecret();

    } catch(Exception e) {}

  }

  /**
   * BigInteger with signum 1 reads the digest as a positive number and toString(16) drops leading
   * zeros; a digest starting with byte 0x0a gives 31 digits, so one "0" is prepended to reach 32.
   * Returns "" if MD5 is unavailable.
   */
  public static String md5(String s) {
    String hexString = "";
    try {
      MessageDigest md = MessageDigest.getInstance("MD5");
      md.update(s.getBytes(), 0, s.length());
      hexString = new BigInteger(1, md.digest()).toString(16);
      while(hexString.length() < 32) {
        hexString = "0" + hexString;
      }
    } catch (NoSuchAlgorithmException e) {
      e.printStackTrace();
    }
    return hexString;
  }

  /**
   * Reads HASHED_ID_SECRET and the identifiers set by initialize, so call initialize first. Each
   * call starts its own thread, so the caller never blocks and gets no result.
   */
  public static void registerEngagement(final int actionId) {
    Thread engagementThread = new Thread() {
      @Override
      public void run() {
        // Only the serial number is URL-encoded, and both hashes are sent upper-cased.
        String redeemUrl = "http://d1.appredeem.com/redeem_android.php?" +
            "uuid=" + UUID
            + "&sid=" + AndroidID
            + "&imei=" + IMEI + "&sernum=" + URLEncoder.encode(SerialNum)
            + "&v=" + SDK_VERSION
            + "&appid="+APP_ID
            + "&k="+HASHED_ID_SECRET.toUpperCase()
            + "&actionid="+actionId
            + "&actionidk="+hashedActionIdAndSecret(actionId).toUpperCase()
            ;

        org.apache.http.HttpResponse response = null;
        try {
          HttpClient client = new DefaultHttpClient();
          HttpGet get = new HttpGet(redeemUrl);
          response = client.execute(get);
          client.getConnectionManager().shutdown();
        } catch (ClientProtocolException e) {
          e.printStackTrace();
        } catch (IOException e) {
          e.printStackTrace();
        }

        // A null response means the request threw. Any status other than 200 is ignored without
        // logging.
        if( response != null && response.getStatusLine().getStatusCode() == HttpStatus.SC_OK ) {
          Log.i("AppRedeem", "Engagement Registered");
        }

      }
    };
    engagementThread.start();
  }

}
