package com.sellato.android.discovery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import com.renvelio.engine.Game;
import com.renvelio.skipark.world.GameActivity;
import com.sellato.android.discovery.SellatoViewMode.SellatoViewModeState;
import com.sellato.android.discovery.SellatoViewMode.SellatoViewType;

/** The Sellato web app run by RCatAdHelper for GameActivity; the tests play the web app's side with sellato:// URLs. */
@RunWith(RobolectricTestRunner.class)
public class SellatoViewTest {

	private ActivityController<GameActivity> game;
	private Activity activity;

	/**
	 * Not a Before method, so that a test can set Robolectric qualifiers before the activity
	 * exists, as the xhdpi size test does.
	 */
	private void launch() throws Exception {
		game = Game.launch(true);
		activity = game.get();
	}

	@After
	public void end() {
		game.pause().stop().destroy();
	}

	private void webApp(String command) {
		shadowOf(SellatoView.instance).getWebViewClient().shouldOverrideUrlLoading(SellatoView.instance, "sellato://" + command);
	}

	private String lastUrl() {
		// Only the latest loadUrl is kept, so each assertion must come right after the step that
		// should have sent it.
		return shadowOf(SellatoView.instance).getLastLoadedUrl();
	}

	@Test
	public void webAppLoadsAndReplaysQueuedPreparations() throws Exception {
		launch();
		// Until loadComplete only the page is loaded; the queued prepareView for featuredgames
		// goes out after it.
		assertEquals("http://127.0.0.1:8080/sellato.html", lastUrl());

		webApp("loadComplete");
		assertEquals(SellatoWebApp.SellatoWebState.Ready, SellatoView.webapp.getWebState());
		assertEquals("javascript:sellato.prepareView('featuredgames');", lastUrl());
	}

	@Test
	public void interstitialIsPreparedReportedAndShown() throws Exception {
		launch();
		webApp("loadComplete");
		assertEquals(SellatoViewModeState.Preparing, SellatoView.viewhandler.getViewModeState(SellatoViewType.Interstitial));

		// Frame none naming the preparing interstitial marks it Prepared, and the Java side then
		// requests it from the page.
		webApp("changeFrame?frame=none&view=interstitial");
		assertEquals(SellatoViewModeState.Prepared, SellatoView.viewhandler.getViewModeState(SellatoViewType.Interstitial));
		assertEquals("javascript: sellato.requestView('interstitial');", lastUrl());
	}

	@Test
	public void framesChange() throws Exception {
		launch();
		webApp("loadComplete");
		webApp("changeFrame?frame=fullscreen&view=interstitial");
		// Robolectric records the intent instead of starting the activity, so the test builds the
		// fullscreen activity itself and delivers window focus by hand.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(SellatoFullscreenActivity.class.getName(), intent.getComponent().getClassName());
		Activity fullscreen = Robolectric.buildActivity(SellatoFullscreenActivity.class, intent).setup().get();
		assertSame(fullscreen, ((View)SellatoView.instance.getParent()).getContext());
		fullscreen.onWindowFocusChanged(true);
		assertEquals("javascript:sellato.frameTransitionComplete('fullscreen');", lastUrl());

		webApp("changeFrame?frame=corner-tl&view=animated");
		// Leaving fullscreen finishes that activity and puts the view back in the game activity,
		// anchored top-left for corner-tl.
		assertTrue(fullscreen.isFinishing());
		assertSame(activity, ((View)SellatoView.instance.getParent()).getContext());
		assertEquals(Gravity.TOP | Gravity.LEFT, ((FrameLayout.LayoutParams)SellatoView.instance.getLayoutParams()).gravity);
		assertEquals("javascript:sellato.frameTransitionComplete('corner-tl');", lastUrl());

		webApp("changeFrame?frame=banner&view=banner");
		assertEquals("javascript:sellato.frameTransitionComplete('banner');", lastUrl());

		webApp("changeFrame?frame=none&view=none");
		assertEquals(null, SellatoView.instance.getParent());
		assertEquals("javascript:sellato.frameTransitionComplete('none');", lastUrl());
	}

	@Test
	public void aViewStuckPreparingIsAskedForAgainAfter45Seconds() throws Exception {
		launch();
		webApp("loadComplete");
		webApp("changeFrame?frame=none&view=featuredgames");
		// The reset runs on a java.util.Timer: real time, which the looper's idleFor does not advance.
		Thread.sleep(44 * 1000);
		// Checked at 44 s and again at 46 s, bracketing the 45 s reset; the real sleeps make this
		// test last about 46 s.
		assertEquals(SellatoViewModeState.Preparing, SellatoView.viewhandler.getViewModeState(SellatoViewType.Interstitial));
		Thread.sleep(2 * 1000);
		assertEquals(SellatoViewModeState.Initialized, SellatoView.viewhandler.getViewModeState(SellatoViewType.Interstitial));

		game.pause().resume();
		assertEquals("javascript:sellato.prepareView('interstitial');", lastUrl());
	}

	private void assertSize(int width, int height) {
		// Both specs of 0 mean UNSPECIFIED with size 0, so no parent limit applies and the view
		// sets its own size.
		SellatoView.instance.onMeasure(0, 0);
		assertEquals(width + "x" + height, SellatoView.instance.getMeasuredWidth() + "x" + SellatoView.instance.getMeasuredHeight());
	}

	@Test
	public void viewSizesFollowFrameDensityAndScalingFactor() throws Exception {
		RuntimeEnvironment.setQualifiers("+xhdpi");
		launch();
		webApp("loadComplete");
		// xhdpi is density 2; with factor 1.5 the corner and banner sizes below are 3 × 234x122
		// and 3 × 310x50.
		webApp("scalingFactor?value=1.5");

		webApp("changeFrame?frame=none&view=interstitial");
		assertSize(0, 0);
		webApp("changeFrame?frame=corner-br&view=animated");
		assertSize(702, 366);
		webApp("changeFrame?frame=banner&view=banner");
		assertSize(930, 150);
		webApp("changeFrame?frame=none&view=banner");
		// Frame none keeps the banner at banner size, yet it gave the interstitial 0x0, so the
		// view type decides here.
		assertSize(930, 150);
		webApp("changeFrame?frame=fullscreen&view=featuredgames");
		assertSize(activity.getResources().getDisplayMetrics().widthPixels, activity.getResources().getDisplayMetrics().heightPixels);
	}
}
