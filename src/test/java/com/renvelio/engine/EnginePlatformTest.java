/*
 * Checks the device, locale, bundle, path, store, memory, storage, MAC-hash and screen-type facts
 * that RCatGameActivity and RCatPlatform hand to the engine. Each test changes Robolectric shadow
 * state (Build, Locale, package metadata, ActivityManager, StatFs, WifiManager, qualifiers) and
 * reads the result back through the static getters. Static caches and flags that persist between
 * calls are reset by reflection, so each case is worked out again. setMacAddress is also used by
 * EngineStorageTest.
 */
package com.renvelio.engine;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.net.wifi.WifiManager;
import android.os.Environment;

import java.lang.reflect.Field;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowWifiInfo;

/** Platform facts the engine asks for. */
@RunWith(RobolectricTestRunner.class)
public class EnginePlatformTest {

	/**
	 * The application's package name, which the market URL and the storage and obb paths are built
	 * from.
	 */
	private static final String PKG = "com.renvelio.skipark.world";

	@Test
	public void deviceLocaleBundleAndPaths() throws Exception {
		// With manufacturer acme and model Tab 7, the name is "Acme Tab 7". When the model already
		// starts with the manufacturer, the name is not doubled.
		ShadowBuild.setManufacturer("acme");
		ShadowBuild.setModel("Tab 7");
		Game.launch(true);
		assertEquals("Acme Tab 7", RCatGameActivity.getDeviceModel());
		ShadowBuild.setModel("acme Tab 7");
		assertEquals("Acme Tab 7", RCatGameActivity.getDeviceModel());
		Locale before = Locale.getDefault();
		// With GERMANY the country comes back as the three-letter DEU and the language as the
		// two-letter de.
		Locale.setDefault(Locale.GERMANY);
		assertEquals("DEU de", RCatGameActivity.getCountryCode() + " " + RCatGameActivity.getCurrentLanguage());
		// Restores the default, since Locale is JVM-wide and would leak into other tests.
		Locale.setDefault(before);
		assertEquals("Ski Park World", RCatGameActivity.getMainBundleInfo("CFBundleDisplayName"));
		assertEquals(PKG, RCatGameActivity.getMainBundleInfo("CFBundleIdentifier"));
		// CFBundleVersion comes back empty rather than null.
		assertEquals("", RCatGameActivity.getMainBundleInfo("CFBundleVersion"));
		// Must run before the path getters, which return the paths it fills in.
		RCatGameActivity.updateResourcePathes();
		assertEquals(RuntimeEnvironment.getApplication().getApplicationInfo().sourceDir, RCatGameActivity.getMainBundlePath());
		assertEquals(Environment.getExternalStorageDirectory() + "/Android/data/" + PKG, RCatGameActivity.getUserDocumentsPath());
		assertEquals("user", RCatGameActivity.getRelativeUserResourcePath());
		// Only the suffix is checked: the obb name is main.<version>.<package>.obb, laid out as
		// Game.expansionFile builds it.
		assertTrue(RCatPlatform.getExpansionFilePath().endsWith("/Android/obb/" + PKG + "/main.1." + PKG + ".obb"));
	}

	@Test
	public void storeMemoryAndStorage() throws Exception {
		Game.launch(true);
		assertEquals(RCatPlatform.Platform.GOOGLE_PLAY, RCatPlatform.getPlaftorm());
		assertEquals("market://details?id=" + PKG, RCatPlatform.getMarketUrl());
		// Removing the PLATFORM meta-data entry makes getMarketUrl return "", so the URL depends
		// on that entry.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo(PKG).applicationInfo.metaData.remove("PLATFORM");
		assertEquals("", RCatPlatform.getMarketUrl());
		ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
		// 512 MiB in bytes. getAvialableMemory reports it as 512, so the result is in megabytes.
		memory.availMem = 512L * 1048576L;
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(ActivityManager.class)).setMemoryInfo(memory);
		assertEquals(512, RCatPlatform.getAvialableMemory());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Registers 100 blocks in total, 20 free and 10 available. The expected value is 10 ×
		// BLOCK_SIZE, so free space counts available blocks, not free ones.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100, 20, 10);
		assertEquals(10.0 * ShadowStatFs.BLOCK_SIZE, RCatPlatform.getFreeSpace(), 0);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		// With external storage removed, free space is reported as 0 and no stats are read.
		assertEquals(0.0, RCatPlatform.getFreeSpace(), 0);
	}

	@Test
	public void macAddressHashes() throws Exception {
		Game.launch(true);
		setMacAddress("00:11:22:33:44:55");
		// The MD5 form is unpadded hex from a positive BigInteger, while the SHA-1 form is
		// zero-padded to 40 digits, so the two getters differ on leading zeros.
		assertEquals(hash("MD5").toString(16), RCatGameActivity.getMD5MacAddress());
		assertEquals(String.format("%040x", hash("SHA-1")), RCatGameActivity.getSha1MacAddress());
	}

	/**
	 * Installs a WifiInfo with the given MAC as the connection info. A null address is allowed and
	 * used by EngineStorageTest.
	 */
	static void setMacAddress(String address) {
		android.net.wifi.WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setMacAddress(address);
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(WifiManager.class)).setConnectionInfo(info);
	}

	private static java.math.BigInteger hash(String algorithm) throws Exception {
		// Signum 1 keeps the digest positive, so the hex has no minus sign.
		return new java.math.BigInteger(1, java.security.MessageDigest.getInstance(algorithm).digest("00:11:22:33:44:55".getBytes()));
	}

	/** From assets/platform.settings: the smallest entry fitting the short side, density and compression. */
	@Test
	public void screenTypeFollowsTheSettings() throws Exception {
		Game.launch(true);
		// The short side is 320 dp at mdpi, which picks androidSmall.
		assertEquals("androidSmall", screenType("w320dp-h470dp-mdpi"));
		assertEquals("androidMediumReduced", screenType("w960dp-h600dp-mdpi"));
		assertEquals("androidLarge", screenType("w1280dp-h1000dp-mdpi"));
		assertEquals("androidLargeRetina", screenType("w640dp-h500dp-xhdpi"));
		// Short side 1700 dp fits no entry, so the result falls back to androidDefault.
		assertEquals("androidDefault", screenType("w1800dp-h1700dp-mdpi"));
		// isPVRTCEnabled is static and enablePVRTC sets it. The field is opened here so the test
		// can clear it again at the end.
		Field pvr = RCatGameActivity.class.getDeclaredField("isPVRTCEnabled");
		pvr.setAccessible(true);
		RCatGameActivity.enablePVRTC();
		assertTrue(RCatGameActivity.isSupportPVRTC());
		// With PVRTC on, the same qualifiers that gave androidSmall now give androidDefault, so
		// compression takes part in the choice.
		assertEquals("androidDefault", screenType("w320dp-h470dp-mdpi"));
		// Clears the flag so later tests in this JVM start with PVRTC off.
		pvr.set(null, false);
	}

	private static String screenType(String qualifiers) throws Exception {
		RuntimeEnvironment.setQualifiers(qualifiers);
		Field cached = RCatPlatform.class.getDeclaredField("screenType");
		cached.setAccessible(true);
		// RCatPlatform caches screenType. Clearing it makes getScreenType read the new qualifiers
		// rather than returning the first result.
		cached.set(null, null);
		return RCatGameActivity.getScreenType();
	}
}
