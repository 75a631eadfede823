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

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.renvelio.engine.RCatAdHelper;
import com.sellato.android.discovery.SellatoViewMode.SellatoViewModeState;
import com.sellato.android.discovery.SellatoViewMode.SellatoViewType;

/** The Sellato web app run by RCatAdHelper; the tests play the web app's side with sellato:// URLs. */
@RunWith(RobolectricTestRunner.class)
public class SellatoViewTest {

	/** Listens as GameActivity does; GameActivity itself is not launched here: RCatIAPHelper keeps a billing service of the first launch across tests. */
	public static class Host extends Activity implements ISellatoViewListener {
		public void onInterstitialReady() { RCatAdHelper.showInterstitial(); }
		public void onFeaturedGamesReady() { RCatAdHelper.showFeaturedGames(); }
		public void onCustomInterstitialReady() { }
		public void onBannerReady() { }
		public void onAnimatedReady() { }
	}

	private Activity activity;

	@Before
	public void start() {
		activity = Robolectric.buildActivity(Host.class).setup().get();
		RCatAdHelper.onCreate(activity);
	}

	private void webApp(String command) {
		shadowOf(SellatoView.instance).getWebViewClient().shouldOverrideUrlLoading(SellatoView.instance, "sellato://" + command);
	}

	private String lastUrl() {
		return shadowOf(SellatoView.instance).getLastLoadedUrl();
	}

	@Test
	public void webAppLoadsAndReplaysQueuedPreparations() {
		assertEquals("http://127.0.0.1:8080/sellato.html", lastUrl());
		RCatAdHelper.onResume(activity);
		assertEquals("http://127.0.0.1:8080/sellato.html", lastUrl());

		webApp("loadComplete");
		assertEquals(SellatoWebApp.SellatoWebState.Ready, SellatoView.webapp.getWebState());
		assertEquals("javascript:sellato.prepareView('featuredgames');", lastUrl());
	}

	@Test
	public void interstitialIsPreparedReportedAndShown() {
		webApp("loadComplete");
		assertTrue(lastUrl().startsWith("javascript:sellato.init({\"apiVersion\":4,"));
		assertTrue(lastUrl().contains("\"appId\":\"skipark-world\""));
		RCatAdHelper.onResume(activity);
		assertEquals(SellatoViewModeState.Preparing, SellatoView.viewhandler.getViewModeState(SellatoViewType.Interstitial));

		webApp("changeFrame?frame=none&view=interstitial");
		assertEquals(SellatoViewModeState.Prepared, SellatoView.viewhandler.getViewModeState(SellatoViewType.Interstitial));
		assertEquals("javascript: sellato.requestView('interstitial');", lastUrl());
	}

	@Test
	public void framesChange() {
		webApp("loadComplete");
		webApp("changeFrame?frame=fullscreen&view=interstitial");
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(SellatoFullscreenActivity.class.getName(), intent.getComponent().getClassName());
		Activity fullscreen = Robolectric.buildActivity(SellatoFullscreenActivity.class, intent).setup().get();
		assertSame(fullscreen, ((View)SellatoView.instance.getParent()).getContext());
		fullscreen.onWindowFocusChanged(true);
		assertEquals("javascript:sellato.frameTransitionComplete('fullscreen');", lastUrl());

		webApp("changeFrame?frame=corner-tl&view=animated");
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
	public void aViewStuckPreparingIsAskedForAgainAfter45Seconds() throws InterruptedException {
		webApp("loadComplete");
		RCatAdHelper.onResume(activity);
		webApp("changeFrame?frame=none&view=featuredgames");
		// The reset runs on a java.util.Timer: real time, which the looper's idleFor does not advance.
		Thread.sleep(44 * 1000);
		assertEquals(SellatoViewModeState.Preparing, SellatoView.viewhandler.getViewModeState(SellatoViewType.Interstitial));
		Thread.sleep(2 * 1000);
		assertEquals(SellatoViewModeState.Initialized, SellatoView.viewhandler.getViewModeState(SellatoViewType.Interstitial));

		RCatAdHelper.onResume(activity);
		assertEquals("javascript:sellato.prepareView('interstitial');", lastUrl());
	}

	private void assertSize(int width, int height) {
		SellatoView.instance.onMeasure(0, 0);
		assertEquals(width + "x" + height, SellatoView.instance.getMeasuredWidth() + "x" + SellatoView.instance.getMeasuredHeight());
	}

	@Test
	public void viewSizesFollowFrameDensityAndScalingFactor() {
		RuntimeEnvironment.setQualifiers("+xhdpi");
		activity = Robolectric.buildActivity(Host.class).setup().get();
		RCatAdHelper.onCreate(activity);
		webApp("loadComplete");
		webApp("scalingFactor?value=1.5");

		webApp("changeFrame?frame=none&view=interstitial");
		assertSize(0, 0);
		webApp("changeFrame?frame=corner-br&view=animated");
		assertSize(702, 366);
		webApp("changeFrame?frame=banner&view=banner");
		assertSize(930, 150);
		webApp("changeFrame?frame=none&view=banner");
		assertSize(930, 150);
		webApp("changeFrame?frame=fullscreen&view=featuredgames");
		assertSize(activity.getResources().getDisplayMetrics().widthPixels, activity.getResources().getDisplayMetrics().heightPixels);
	}
}
