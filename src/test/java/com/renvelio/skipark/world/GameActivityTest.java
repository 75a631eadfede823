/*
 * Tests GameActivity through Game.launch: the view stack and splash logo when the expansion file
 * is present, the download service and process end when it is missing, and how the lifecycle
 * reaches the engine, analytics, ads, the purchase observer and the notification receiver. The
 * licence check refuses here, so the download service ends with a "not purchased" notification.
 * Helper output is read from ShadowLog by tag.
 */
package com.renvelio.skipark.world;

import static org.junit.Assert.*;
import static android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.Process;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.renvelio.engine.Game;
import com.renvelio.engine.RCatDownloaderService;
import com.renvelio.engine.RCatEditText;
import com.renvelio.engine.RCatGLSurfaceView;
import com.renvelio.engine.RCatNotificationService;
import com.renvelio.engine.RCatResponseHandler;
import com.sellato.android.discovery.SellatoView;
import com.sellato.android.discovery.SellatoViewMode.SellatoViewModeState;
import com.sellato.android.discovery.SellatoViewMode.SellatoViewType;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowProcess;

/**
 * Runs each test in a fresh Robolectric application; the launched activity is built by
 * Game.launch.
 */
@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {

	@Test
	public void launchWithExpansionFileShowsTheGameUnderTheLogo() throws Exception {
		ActivityController<GameActivity> game = Game.launch(true);
		GameActivity activity = game.get();
		// The content view's first child holds the GL view with id 100, then the text field, then
		// the logo on top.
		FrameLayout layout = (FrameLayout) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		assertTrue(layout.findViewById(100) instanceof RCatGLSurfaceView);
		assertTrue(layout.getChildAt(1) instanceof RCatEditText);
		ImageView logo = (ImageView) layout.getChildAt(2);
		assertEquals(Color.WHITE, ((ColorDrawable) logo.getBackground()).getColor());
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());
		assertTrue(activity.getActionBar() == null && (activity.getWindow().getAttributes().flags & FLAG_FULLSCREEN) != 0);

		// The logo is still visible at 999 ms and hidden at 1000 ms, so it stays up for exactly
		// one second.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(999));
		assertEquals(View.VISIBLE, logo.getVisibility());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
		assertEquals(View.INVISIBLE, logo.getVisibility());
		// Pausing brings the logo back over the game.
		game.pause();
		assertEquals(View.VISIBLE, logo.getVisibility());
	}

	@Test
	public void launchWithoutExpansionFileStartsTheDownloadAndEnds() throws Exception {
		// Kills recorded by earlier tests would make wasKilled pass here on its own.
		ShadowProcess.clearKilledProcesses();
		ActivityController<GameActivity> game = Game.launch(false);
		assertEquals(0, ((ViewGroup) game.get().findViewById(android.R.id.content)).getChildCount());
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
		Intent download = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(RCatDownloaderService.class.getName(), download.getComponent().getClassName());
		// Resolving the intent proves the service is declared in the manifest.
		assertNotNull(game.get().getPackageManager().resolveService(download, 0));
		game.pause().stop().destroy();

		// The licence stand-in refuses: the download ends unlicensed, with a notification.
		RCatDownloaderService service = Robolectric.buildService(RCatDownloaderService.class, download).create().get();
		service.onStartCommand(download, 0, 1);
		ShadowNotificationManager notifications = shadowOf(service.getSystemService(NotificationManager.class));
		// Polls up to 100 × 20 ms for the notification without idling the looper, since it arrives
		// without the main thread's work.
		for (int i = 0; i < 100 && notifications.size() == 0; i++) {
			Thread.sleep(20);
		}
		assertEquals(1, notifications.size());
		assertEquals("Download failed because you may not have purchased this app",
				notifications.getAllNotifications().get(0).extras.getString(Notification.EXTRA_TEXT));
	}

	@Test
	public void lifecycleHandsOnToTheHelpers() throws Exception {
		// The mark is taken before launch so that nativeOnStart is among the lines read.
		long mark = Game.mark();
		ActivityController<GameActivity> game = Game.launch(true);
		Intent notice = new Intent(RCatNotificationService.BROADCAST);
		// The private static observer is read by reflection: it is set while the game runs and
		// cleared on stop.
		Field purchaseObserver = RCatResponseHandler.class.getDeclaredField("sPurchaseObserver");
		purchaseObserver.setAccessible(true);
		assertTrue(Game.engineSince(mark, "nativeOnStart").contains("nativeOnStart"));
		assertTrue(logs().endsWith("onCreate: GameActivity session started: GameActivity onResume"));
		// The manifest's receiver plus one the running activity registered.
		assertEquals(2, shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(notice).size());
		assertSame(game.get(), SellatoView.listener);
		assertEquals(SellatoViewModeState.Preparing, SellatoView.viewhandler.getViewModeState(SellatoViewType.Interstitial));
		assertNotNull(purchaseObserver.get(null));
		game.pause().stop();
		assertTrue(Game.engineSince(mark, "nativeOnStop").contains("nativeOnStop"));
		assertTrue(logs().endsWith("session ended: GameActivity onPause"));
		// Only the manifest's RCatNotificationReceiver is left.
		assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(notice).size());
		assertNull(purchaseObserver.get(null));
		game.destroy();
		assertTrue(logs().endsWith("onDestroy"));
	}

	/** What the analytics and social helpers logged, in order. */
	private static String logs() {
		// Keeps only the RCatAnalyticsHelper and RCatFacebookHelper tags and joins their messages
		// with single spaces, so endsWith checks the latest messages in order.
		return ShadowLog.getLogs().stream().filter(item -> item.tag.matches("RCat(Analytics|Facebook)Helper"))
				.map(item -> item.msg).collect(Collectors.joining(" "));
	}
}
