/*
 * Checks the engine's persistence and environment helpers: staged user defaults, the file-based
 * keychain on external storage, account user data written from a background thread, network
 * reachability, file utilities and GUID generation. Most tests launch the game first, so the
 * static helpers have an activity and context. The account test runs the engine's calls on their
 * own thread and pumps the main looper while that thread waits, because the manager finishes its
 * work on the main thread. Storage and network states are changed through Robolectric shadows
 * between calls.
 */
package com.renvelio.engine;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;

import java.io.File;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/** User defaults, keychain, accounts, connection, files, GUID. */
@RunWith(RobolectricTestRunner.class)
public class EngineStorageTest {

	@Test
	public void userDefaultsAreStagedUntilSynchronize() throws Exception {
		Game.launch(true);
		// Set values are staged. A read before synchronize returns the default 0, not the staged
		// 3.
		RCatUserDefaults.setIntegerForKey("level", 3);
		RCatUserDefaults.setDoubleForKey("score", 2.5);
		assertEquals(0, RCatUserDefaults.getIntegerForKey("level", 0));
		assertTrue(RCatUserDefaults.synchronize());
		assertEquals(3, RCatUserDefaults.getIntegerForKey("level", 0));
		assertEquals(2.5, RCatUserDefaults.getDoubleForKey("score", 0), 0);
		// After the reset, reads return the caller's default again, so 7 comes back.
		RCatUserDefaults.resetUserDefaults();
		assertEquals(7, RCatUserDefaults.getIntegerForKey("level", 7));
	}

	@Test
	public void keychainKeepsDataPerServiceAndGroupOnExternalStorage() throws Exception {
		Game.launch(true);
		// The keychain needs mounted external storage. When it is removed, stores fail, as at the
		// end of this test.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		assertTrue(RCatKeychainHelper.storeUserData("token", "a1", "game", "groupA") && RCatKeychainHelper.storeUserData("token", "b1", "game", "groupB"));
		// Each service is a file under keychain/<group>/<service> in
		// Android/data/com.renvelio.games, not in the game's own package directory.
		File file = new File(Environment.getExternalStorageDirectory(), "Android/data/com.renvelio.games/keychain/groupA/game");
		assertTrue(file.isFile());
		// A service with no stored entry gives null.
		assertNull(RCatKeychainHelper.getStoredUserData("token", "other", "groupA"));
		assertEquals("b1", RCatKeychainHelper.getStoredUserData("token", "game", "groupB"));
		// The engine hands each call new strings.
		RCatKeychainHelper.removeAllItemsForService(new String("game"), new String("groupB"));
		assertNull(RCatKeychainHelper.getStoredUserData("token", "game", "groupB"));
		assertEquals("a1", RCatKeychainHelper.getStoredUserData("token", "game", "groupA"));
		RCatKeychainHelper.removeAllItems();
		// removeAllItems deletes the stored files themselves, not only their contents.
		assertFalse(file.exists());
		assertNull(RCatKeychainHelper.getStoredUserData("token", "game", "groupA"));
		// A stored file that holds no bundle is neither read as empty nor overwritten.
		android.os.Parcel parcel = android.os.Parcel.obtain();
		parcel.writeInt(16);
		parcel.writeInt(1234);
		byte[] unreadable = parcel.marshall();
		File other = new File(file.getParentFile(), "other");
		other.getParentFile().mkdirs();
		java.nio.file.Files.write(other.toPath(), unreadable);
		// The store fails on an unreadable file instead of replacing it, so the bytes stay as
		// written.
		assertFalse(RCatKeychainHelper.storeUserData("token", "c1", "other", "groupA"));
		assertArrayEquals(unreadable, java.nio.file.Files.readAllBytes(other.toPath()));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		assertFalse(RCatKeychainHelper.storeUserData("token", "c1", "game", "groupA"));
		// With storage removed, a read returns "" where a missing entry gives null, so callers can
		// tell the two apart.
		assertEquals("", RCatKeychainHelper.getStoredUserData("token", "game", "groupA"));
	}

	@Test
	public void accountUserDataIsSetOnAnAccountOfItsTypeAndReadBack() throws Exception {
		Activity activity = Game.launch(true).get();
		// Must run before the instance field is read, since it is what creates the manager.
		RCatAccountManager.Init(activity);
		java.lang.reflect.Field instance = RCatAccountManager.class.getDeclaredField("instance");
		instance.setAccessible(true);
		RCatAccountManager manager = (RCatAccountManager) instance.get(null);
		List<String> reads = new ArrayList<String>();
		// As the engine does, from its own thread; the main looper runs while that thread waits.
		Thread engine = new Thread(() -> {
			for (String[] set : new String[][] {{"t1", "true"}, {"t2", "false"}, {"t2", "true"}}) {
				// The sets are t1/true, t2/false and t2/true, and the reads are t1, t1, t2. So a
				// call with false leaves the stored value alone, and only the last call writes t2.
				manager.setUserData("token", set[0], "player", Boolean.parseBoolean(set[1]));
				reads.add(manager.getUserData("token", "player"));
			}
		});
		engine.start();
		while (engine.isAlive()) {
			// Idles the main looper only while the engine thread waits, so the work that thread
			// waits on gets to run.
			if (engine.getState() == Thread.State.WAITING) {
				shadowOf(Looper.getMainLooper()).idle();
			}
			// Joins in 1 ms steps, so the loop checks the thread's state again without blocking.
			engine.join(1);
		}
		assertEquals(Arrays.asList("t1", "t1", "t2"), reads);
		// The data lives on an account of type com.renvelio.games and can be read back through
		// AccountManager.
		Account account = AccountManager.get(activity).getAccountsByType("com.renvelio.games")[0];
		assertEquals("t2", AccountManager.get(activity).getUserData(account, "token"));
	}

	@Test
	public void internetConnectionFollowsTheNetworks() throws Exception {
		ShadowConnectivityManager networks = shadowOf(Game.launch(true).get().getSystemService(ConnectivityManager.class));
		// Types 1 and 0 are TYPE_WIFI and TYPE_MOBILE. Here Wi-Fi is disconnected and mobile
		// connected, so the device is reachable through WWAN only.
		networks.setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(null, 1, 0, true, NetworkInfo.State.DISCONNECTED));
		networks.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(null, 0, 0, true, NetworkInfo.State.CONNECTED));
		assertTrue(RCatInternetConnection.isReachable() && RCatInternetConnection.isReachableViaWWAN());
		assertFalse(RCatInternetConnection.isReachableViaWiFi());
		networks.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(null, 0, 0, true, NetworkInfo.State.DISCONNECTED));
		assertFalse(RCatInternetConnection.isReachable());
		// A device with no mobile radio.
		networks.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		networks.setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(null, 1, 0, true, NetworkInfo.State.CONNECTED));
		assertTrue(RCatInternetConnection.isReachable() && RCatInternetConnection.isReachableViaWiFi());
		assertFalse(RCatInternetConnection.isReachableViaWWAN());
		ServerSocket server = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"));
		// Connecting to the open local port gives true. The accepted socket shows that a real
		// connection was made.
		assertTrue(RCatInternetConnection.isAddressReachable(new byte[] {127, 0, 0, 1}, server.getLocalPort()));
		java.net.Socket check = server.accept();
		check.setSoTimeout(2000);
		// A read of -1 means the check closed the connection without sending anything.
		assertEquals(-1, check.getInputStream().read());
		server.close();
		// Once the socket is closed, nothing listens on the port, so the check gives false.
		assertFalse(RCatInternetConnection.isAddressReachable(new byte[] {127, 0, 0, 1}, server.getLocalPort()));
	}

	@Test
	public void filesAndGuid() throws Exception {
		Activity activity = Game.launch(true).get();
		File file = java.nio.file.Files.write(new File(activity.getFilesDir(), "a.bin").toPath(), new byte[] {1, 2, 3}).toFile();
		assertTrue(RCatIOUtil.isFileExist(file.getPath()));
		assertArrayEquals(new byte[] {1, 2, 3}, RCatIOUtil.readFile(file.getPath()));
		File moved = new File(activity.getFilesDir(), "b.bin");
		assertTrue(RCatIOUtil.renameFile(file.getPath(), moved.getPath()));
		assertFalse(RCatIOUtil.isFileExist(file.getPath()));
		// Renaming a source that no longer exists returns false.
		assertFalse(RCatIOUtil.renameFile(file.getPath(), moved.getPath()));

		Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "abc123");
		EnginePlatformTest.setMacAddress("00:11:22:33:44:55");
		// The GUID is new UUID(androidId.hashCode(), mac.hashCode()). For "abc123" and this MAC,
		// both hash codes feed the two 64-bit halves.
		assertEquals(new UUID("abc123".hashCode(), "00:11:22:33:44:55".hashCode()).toString(), RCatUtils.generateGUID());
		EnginePlatformTest.setMacAddress(null);
		// With no MAC, the string "null" is hashed in its place, so the GUID still forms.
		assertEquals(new UUID("abc123".hashCode(), "null".hashCode()).toString(), RCatUtils.generateGUID());
	}
}
