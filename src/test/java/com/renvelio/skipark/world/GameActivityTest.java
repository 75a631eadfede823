package com.renvelio.skipark.world;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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
import com.renvelio.engine.RCatIAPHelper;
import com.renvelio.engine.RCatNotificationService;
import com.renvelio.engine.RCatResponseHandler;
import com.sellato.android.discovery.SellatoView;
import com.sellato.android.discovery.SellatoViewMode.SellatoViewModeState;
import com.sellato.android.discovery.SellatoViewMode.SellatoViewType;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {

	@Test
	public void launchWithExpansionFileShowsTheGameUnderTheLogo() throws Exception {
		ActivityController<GameActivity> game = Game.launch(true);
		GameActivity activity = game.get();
		FrameLayout layout = (FrameLayout) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		assertTrue(layout.findViewById(100) instanceof RCatGLSurfaceView);
		assertTrue(layout.getChildAt(1) instanceof RCatEditText);
		ImageView logo = (ImageView) layout.getChildAt(2);
		assertEquals(Color.WHITE, ((ColorDrawable) logo.getBackground()).getColor());
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());

		assertEquals(View.VISIBLE, logo.getVisibility());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(999));
		assertEquals(View.VISIBLE, logo.getVisibility());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
		assertEquals(View.INVISIBLE, logo.getVisibility());
		game.pause();
		assertEquals(View.VISIBLE, logo.getVisibility());
	}

	@Test
	public void launchWithoutExpansionFileStartsTheDownloadAndEnds() throws Exception {
		ShadowProcess.clearKilledProcesses();
		ActivityController<GameActivity> game = Game.launch(false);
		assertEquals(0, ((ViewGroup) game.get().findViewById(android.R.id.content)).getChildCount());
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
		Intent download = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(RCatDownloaderService.class.getName(), download.getComponent().getClassName());
		game.pause().stop().destroy();

		// The licence server's refusal ends the download in the unlicensed state, told by a notification.
		RCatDownloaderService service = Robolectric.buildService(RCatDownloaderService.class, download).create().get();
		service.onStartCommand(download, 0, 1);
		ShadowNotificationManager notifications = shadowOf(service.getSystemService(NotificationManager.class));
		for (int i = 0; i < 100 && notifications.size() == 0; i++) {
			Thread.sleep(20);
		}
		assertEquals(RCatDownloaderService.STATE_FAILED_UNLICENSED, RCatDownloaderService.getState());
		assertEquals(1, notifications.size());
	}

	@Test
	public void lifecycleHandsOnToTheHelpers() throws Exception {
		// A new process: GameActivity's start creates the purchase helper.
		Field purchaseHelper = RCatIAPHelper.class.getDeclaredField("instance");
		purchaseHelper.setAccessible(true);
		purchaseHelper.set(null, null);
		long mark = Game.mark();
		ActivityController<GameActivity> game = Game.launch(true);
		assertTrue(Game.engineSince(mark, "nativeOnStart").contains("nativeOnStart"));
		assertTrue(logged("RCatAnalyticsHelper", "session started: GameActivity"));
		assertTrue(logged("RCatFacebookHelper", "onCreate: GameActivity"));
		assertTrue(logged("RCatFacebookHelper", "onResume"));
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(new Intent(RCatNotificationService.BROADCAST)));
		assertSame(game.get(), SellatoView.listener);
		assertEquals(SellatoViewModeState.Preparing, SellatoView.viewhandler.getViewModeState(SellatoViewType.Interstitial));
		Field purchaseObserver = RCatResponseHandler.class.getDeclaredField("sPurchaseObserver");
		purchaseObserver.setAccessible(true);
		assertNotNull(purchaseObserver.get(null));

		game.pause().stop();
		assertNull(purchaseObserver.get(null));
		assertTrue(Game.engineSince(mark, "nativeOnStop").contains("nativeOnStop"));
		assertTrue(logged("RCatAnalyticsHelper", "session ended: GameActivity"));
		assertTrue(logged("RCatFacebookHelper", "onPause"));
		assertFalse(shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(new Intent(RCatNotificationService.BROADCAST)));
		game.destroy();
		assertTrue(logged("RCatFacebookHelper", "onDestroy"));
	}

	private static boolean logged(String tag, String message) {
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			if (item.msg.equals(message)) {
				return true;
			}
		}
		return false;
	}
}
