package com.renvelio.skipark.world;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.view.View;
import android.view.ViewGroup;

import com.renvelio.engine.RCatPlatform;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;

/**
 * Starts the game as Android does, from the launcher intent (README: mvn -q test -Pstart). With
 * -Dstart.noExpansion=true it starts without the expansion file in place.
 */
@RunWith(RobolectricTestRunner.class)
public class StartGame {

	/** Where the activity looks for the expansion file, as RCatPlatform.getExpansionFilePath() builds it. */
	static File expansionFile(Context context) throws Exception {
		String pkg = context.getPackageName();
		int versionCode = context.getPackageManager().getPackageInfo(pkg, 0).versionCode;
		return new File(Environment.getExternalStorageDirectory(), "Android/obb/" + pkg + "/main." + versionCode + "." + pkg + ".obb");
	}

	@Test
	public void start() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		RuntimeEnvironment.setQualifiers("w640dp-h360dp-land");
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		File expansion = expansionFile(context);
		if (!Boolean.getBoolean("start.noExpansion")) {
			expansion.getParentFile().mkdirs();
			new FileOutputStream(expansion).close();
		}
		Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(cls, intent).setup().visible().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		System.out.println("Started " + cls.getName() + ", expansion file " + RCatPlatform.getExpansionFilePath()
				+ (expansion.isFile() ? " (in place)" : " (missing)"));
		Intent service = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService();
		if (service != null) {
			System.out.println("Started service " + (service.getComponent() != null ? service.getComponent().getClassName() : service.getAction()) + ", process end asked: "
					+ ShadowProcess.wasKilled(Process.myPid()));
		}
		View root = activity.getWindow().getDecorView();
		print(root, "");
		if (root.getWidth() > 0 && root.getHeight() > 0) {
			Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(bitmap));
			File png = new File("target/start-screen.png");
			try (FileOutputStream out = new FileOutputStream(png)) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("Screen: " + png.getAbsolutePath());
		}
	}

	private static void print(View view, String indent) {
		System.out.println(indent + view.getClass().getName() + (view.getId() != View.NO_ID ? " id=" + view.getId() : "")
				+ " " + view.getWidth() + "x" + view.getHeight() + (view.getVisibility() == View.VISIBLE ? "" : " (hidden)"));
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				print(group.getChildAt(i), indent + "  ");
			}
		}
	}
}
