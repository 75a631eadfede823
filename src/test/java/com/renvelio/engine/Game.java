/*
 * Shared test helper that prepares the expansion file, launches GameActivity through the launcher
 * intent, and reads the engine log. A test calls mark before an action and engineSince afterwards,
 * so it sees only the log text written since. engineSince polls, so callbacks from other threads
 * have time to arrive. launch clears the static RCatIAPHelper instance, so each launch builds its
 * own purchase helper.
 */
package com.renvelio.engine;

import android.app.Application;
import android.content.Intent;

import com.renvelio.skipark.world.GameActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Test helper: launches GameActivity from the launcher intent and reads what reached the engine. */
public final class Game {

	/**
	 * The environment variable must be set. new File(null) throws NullPointerException and fails
	 * class loading.
	 */
	private static final File LOG = new File(System.getenv("RCAT_ENGINE_LOG"));

	/** Where the activity looks for the expansion file (cached once the first activity has asked). */
	public static File expansionFile() throws Exception {
		// Once an activity exists, the platform's own path is used. Before that, the path is built
		// from the package name and versionCode.
		if (RCatGameActivity.getActivity() != null) {
			return new File(RCatPlatform.getExpansionFilePath());
		}
		Application app = RuntimeEnvironment.getApplication();
		String pkg = app.getPackageName();
		int versionCode = app.getPackageManager().getPackageInfo(pkg, 0).versionCode;
		return new File(android.os.Environment.getExternalStorageDirectory(), "Android/obb/" + pkg + "/main." + versionCode + "." + pkg + ".obb");
	}

	public static ActivityController<GameActivity> launch(boolean withExpansionFile) throws Exception {
		File file = expansionFile();
		// Creates the obb directory so the empty file can be written.
		file.getParentFile().mkdirs();
		if (withExpansionFile) {
			// An empty file is enough for the file to count as present. Passing false deletes it,
			// so the activity starts without one.
			new FileOutputStream(file).close();
		} else {
			file.delete();
		}
		// Each test is a new process: a purchase helper left by an earlier test's activity is gone.
		java.lang.reflect.Field iap = RCatIAPHelper.class.getDeclaredField("instance");
		iap.setAccessible(true);
		iap.set(null, null);
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// setup runs create, start and resume before the activity is made visible, so the engine
		// is running when this returns.
		return Robolectric.buildActivity(GameActivity.class, intent).setup().visible();
	}

	/** The engine log's length, for engineSince. */
	public static long mark() {
		// The current byte length is the offset engineSince starts reading from.
		return LOG.length();
	}

	/** What reached the engine since the mark, once it holds the text (waits up to 5 s for other threads). */
	public static String engineSince(long mark, String text) throws Exception {
		for (int i = 0; ; i++) {
			String since = "";
			if (LOG.exists()) {
				try (RandomAccessFile file = new RandomAccessFile(LOG, "r")) {
					// Math.max keeps the size at 0 if the log has become shorter than the mark.
					byte[] bytes = new byte[(int) Math.max(0, file.length() - mark)];
					file.seek(mark);
					file.readFully(bytes);
					since = new String(bytes, "UTF-8");
				}
			}
			// Empty text matches at once. Otherwise the loop gives up after 100 tries of 50 ms,
			// about 5 s, and returns whatever it read.
			if (since.contains(text) || i == 100) {
				return since;
			}
			Thread.sleep(50);
		}
	}
}
