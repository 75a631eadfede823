/*
 * Launches the game as a landscape 640 × 360 dp screen to look at rather than assert on. It runs
 * one second of main-thread work, prints the expansion file path and whether the file exists, and
 * prints the view tree with sizes and visibility. It also saves a PNG of the screen to
 * target/start-screen.png. With start.noExpansion set, it also prints the started service and
 * whether the process end was asked.
 */
package com.renvelio.skipark.world;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.Process;
import android.view.View;
import android.view.ViewGroup;

import com.renvelio.engine.Game;
import com.renvelio.engine.RCatPlatform;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;

/** Starts the game from the launcher intent (README); -Dstart.noExpansion=true: without the expansion file. */
@RunWith(RobolectricTestRunner.class)
public class StartGame {

	@Test
	public void start() throws Exception {
		// The qualifiers must be set before launch to size the activity.
		RuntimeEnvironment.setQualifiers("w640dp-h360dp-land");
		// Boolean.getBoolean reads a system property and gives false when it is absent, so by
		// default the expansion file is in place.
		Activity activity = Game.launch(!Boolean.getBoolean("start.noExpansion")).get();
		// One second is just past the one-second logo delay checked in GameActivityTest.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		String expansion = RCatPlatform.getExpansionFilePath();
		System.out.println("Started " + activity.getLocalClassName() + ", expansion file " + expansion
				+ (new File(expansion).isFile() ? " (in place)" : " (missing)"));
		if (Boolean.getBoolean("start.noExpansion")) {
			System.out.println("Started service " + shadowOf(activity.getApplication()).getNextStartedService().getComponent()
					.getClassName() + ", process end asked: " + ShadowProcess.wasKilled(Process.myPid()));
		}
		View root = activity.getWindow().getDecorView();
		print(root, "");
		// createBitmap needs positive sizes, so this relies on the decor view having been laid out
		// during launch.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File png = new File("target/start-screen.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			// PNG is lossless, so the quality value of 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen: " + png.getAbsolutePath());
	}

	private static void print(View view, String indent) {
		// One line per view: class, id when set, size, and "(hidden)" when not VISIBLE.
		System.out.println(indent + view.getClass().getName() + (view.getId() != View.NO_ID ? " id=" + view.getId() : "")
				+ " " + view.getWidth() + "x" + view.getHeight() + (view.getVisibility() == View.VISIBLE ? "" : " (hidden)"));
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				// Each level of depth adds two spaces of indent.
				print(group.getChildAt(i), indent + "  ");
			}
		}
	}
}
