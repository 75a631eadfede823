package com.renvelio.engine;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.provider.Settings;

import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

/** What the engine stores and asks about: user defaults, keychain, accounts, connection, files, GUID. */
@RunWith(RobolectricTestRunner.class)
public class EngineStorageTest {

	@Test
	public void userDefaultsAreStagedUntilSynchronize() throws Exception {
		Game.launch(true);
		RCatUserDefaults.setIntegerForKey("level", 3);
		RCatUserDefaults.setStringForKey("name", "Ann");
		RCatUserDefaults.setBoolForKey("sound", true);
		RCatUserDefaults.setDoubleForKey("score", 2.5);
		assertEquals(0, RCatUserDefaults.getIntegerForKey("level", 0));
		assertTrue(RCatUserDefaults.synchronize());
		assertEquals(3, RCatUserDefaults.getIntegerForKey("level", 0));
		assertEquals("Ann", RCatUserDefaults.getStringForKey("name", ""));
		assertTrue(RCatUserDefaults.getBoolForKey("sound", false));
		assertEquals(2.5, RCatUserDefaults.getDoubleForKey("score", 0), 0);
		RCatUserDefaults.resetUserDefaults();
		assertEquals(7, RCatUserDefaults.getIntegerForKey("level", 7));
	}

	@Test
	public void keychainKeepsDataPerServiceAndGroupOnExternalStorage() throws Exception {
		Game.launch(true);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		assertTrue(RCatKeychainHelper.storeUserData("token", "a1", "game", "groupA"));
		assertTrue(RCatKeychainHelper.storeUserData("token", "b1", "game", "groupB"));
		assertTrue(new File(Environment.getExternalStorageDirectory(), "Android/data/com.renvelio.games/keychain/groupA/game").isFile());
		assertEquals("a1", RCatKeychainHelper.getStoredUserData("token", "game", "groupA"));
		assertEquals("b1", RCatKeychainHelper.getStoredUserData("token", "game", "groupB"));
		assertNull(RCatKeychainHelper.getStoredUserData("token", "other", "groupA"));
		RCatKeychainHelper.removeAllItemsForService("game", "groupB");
		assertNull(RCatKeychainHelper.getStoredUserData("token", "other", "groupB"));
		assertNull(RCatKeychainHelper.getStoredUserData("token", "game", "groupB"));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		assertFalse(RCatKeychainHelper.storeUserData("token", "c1", "game", "groupA"));
		assertEquals("", RCatKeychainHelper.getStoredUserData("token", "game", "groupA"));
	}

	@Test
	public void accountUserDataIsSetOnAnAccountOfItsTypeAndReadBack() throws Exception {
		Activity activity = Game.launch(true).get();
		RCatAccountManager.Init(activity);
		java.lang.reflect.Field instance = RCatAccountManager.class.getDeclaredField("instance");
		instance.setAccessible(true);
		RCatAccountManager manager = (RCatAccountManager) instance.get(null);
		assertTrue(manager.setUserData("token", "t1", "player", true));
		assertTrue(manager.setUserData("token", "t2", "player", false));
		Account account = AccountManager.get(activity).getAccountsByType("com.renvelio.games")[0];
		assertEquals("player", account.name);
		assertEquals("t1", AccountManager.get(activity).getUserData(account, "token"));
		assertEquals("t1", manager.getUserData("token", "player"));
		manager.setUserData("token", "t3", "player", true);
		assertEquals("t3", manager.getUserData("token", "player"));
	}

	@Test
	public void internetConnectionFollowsTheNetworks() throws Exception {
		Activity activity = Game.launch(true).get();
		ConnectivityManager connectivity = activity.getSystemService(ConnectivityManager.class);
		shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, network(ConnectivityManager.TYPE_WIFI, NetworkInfo.State.DISCONNECTED));
		shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, network(ConnectivityManager.TYPE_MOBILE, NetworkInfo.State.CONNECTED));
		assertTrue(RCatInternetConnection.isReachable());
		assertTrue(RCatInternetConnection.isReachableViaWWAN());
		assertFalse(RCatInternetConnection.isReachableViaWiFi());
		shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, network(ConnectivityManager.TYPE_MOBILE, NetworkInfo.State.DISCONNECTED));
		assertFalse(RCatInternetConnection.isReachable());
		try (ServerSocket server = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"))) {
			assertTrue(RCatInternetConnection.isAddressReachable(new byte[] {127, 0, 0, 1}, server.getLocalPort()));
			server.close();
			assertFalse(RCatInternetConnection.isAddressReachable(new byte[] {127, 0, 0, 1}, server.getLocalPort()));
		}
	}

	private static NetworkInfo network(int type, NetworkInfo.State state) {
		return ShadowNetworkInfo.newInstance(null, type, 0, true, state);
	}

	@Test
	public void filesAndGuid() throws Exception {
		Activity activity = Game.launch(true).get();
		File file = new File(activity.getFilesDir(), "a.bin");
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(new byte[] {1, 2, 3});
		}
		assertTrue(RCatIOUtil.isFileExist(file.getPath()));
		assertArrayEquals(new byte[] {1, 2, 3}, RCatIOUtil.readFile(file.getPath()));
		File moved = new File(activity.getFilesDir(), "b.bin");
		assertTrue(RCatIOUtil.renameFile(file.getPath(), moved.getPath()));
		assertFalse(RCatIOUtil.isFileExist(file.getPath()));
		assertFalse(RCatIOUtil.renameFile(file.getPath(), moved.getPath()));

		Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "abc123");
		android.net.wifi.WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setMacAddress("00:11:22:33:44:55");
		shadowOf(activity.getSystemService(WifiManager.class)).setConnectionInfo(info);
		assertEquals(new UUID("abc123".hashCode(), "00:11:22:33:44:55".hashCode()).toString(), RCatUtils.generateGUID());
	}
}
