/*
 * Tests RewardsView and RewardsViewLayout under Robolectric. It covers the rewardsNative bridge
 * toggling the close control, the layout passing lifecycle calls to the view, and where
 * loadRewards puts the bridge script tag. It also covers how JavaScriptCache serves page scripts
 * from memory, from its disc folder or by download from a local HttpServer, reporting each result
 * to a callback as url=content.
 */
package com.rentavik.lib.component.networkcomponent.rentavik.html.rewards;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebResourceResponse;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileWriter;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RewardsViewTest {

	private static final String SCRIPT = "<script src=\"https://cdn.example/lib/pd/rewards_bridge_android_v1.js\" type=\"text/javascript\"></script>";
	/**
	 * The head block loadRewards adds when markup has no head: a non-scalable viewport plus the
	 * bridge script.
	 */
	private static final String HEAD = "<head><meta name='viewport' content='user-scalable=no initial-scale=1.0' />" + SCRIPT + "</head>";

	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

	/**
	 * Calls a no-argument bridge method by reflection, then idles the main looper so the view
	 * changes are done before the asserts.
	 */
	private void bridge(RewardsView view, String call) throws Exception {
		Object bridge = shadowOf(view).getJavascriptInterface("rewardsNative");
		Method method = bridge.getClass().getMethod(call);
		method.setAccessible(true);
		method.invoke(bridge);
		shadowOf(getMainLooper()).idle();
	}

	@Test
	public void layoutHidesShowsAndClosesAndPassesTheLifecycleOn() throws Exception {
		RewardsViewLayout layout = new RewardsViewLayout(activity);
		activity.setContentView(layout);
		RewardsView view = layout.getRewardsView();
		// Child 1 of the layout is the close control that the bridge hides and shows.
		View close = layout.getChildAt(1);
		bridge(view, "hideNativeControls");
		assertEquals(View.GONE, close.getVisibility());
		bridge(view, "showNativeControls");
		assertEquals(View.VISIBLE, close.getVisibility());

		layout.onPause(activity);
		layout.onResume(activity);
		// Back returns false here, so the key falls through to the activity; a null event is
		// accepted.
		assertFalse(layout.onKey(activity, KeyEvent.KEYCODE_BACK, null));
		layout.onDestroy(activity);
		assertTrue(shadowOf(view).wasOnPauseCalled() && shadowOf(view).wasOnResumeCalled() && shadowOf(view).wasDestroyCalled());
		close.performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void bridgeScriptGoesIntoHeadBodyOnlyAndBareMarkup() {
		RewardsView view = new RewardsView(activity);
		// A document with a head, matched case-insensitively with its attributes kept, gets the
		// script right after the head tag. A bare body gets the HEAD block in front of it. Plain
		// markup is wrapped in html, HEAD, a transparent margin-free body and a centered div.
		String[][] cases = {
			{"<html><HEAD lang='en'><title>t</title></head><body>x</body></html>",
				"<html><HEAD lang='en'>" + SCRIPT + "<title>t</title></head><body>x</body></html>"},
			{"<body>x</body>", HEAD + "<body>x</body>"},
			{"<p>x</p>", "<html>" + HEAD + "<body style=\"margin:0; padding:0; overflow:hidden; background-color:transparent;\">"
				+ "<div align=\"center\"><p>x</p></body></html>"}};
		for (String[] c : cases) {
			view.loadRewards(c[0]);
			assertEquals(c[1], shadowOf(view).getLastLoadDataWithBaseURL().data);
		}
	}

	@Test
	public void pageScriptsComeThroughTheJavaScriptCacheFromMemoryDiscOrDownloadUntilReleased() throws Exception {
		AtomicInteger downloads = new AtomicInteger();
		// Port 0 lets the system pick a free port, which is read back into base.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/bridge.js", exchange -> {
			downloads.incrementAndGet();
			byte[] body = "bridge();".getBytes("UTF-8");
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		// asked tells the test the slow download has begun. answer holds the server's reply until
		// the test has released the cache, or until 5 seconds pass.
		CountDownLatch asked = new CountDownLatch(1), answer = new CountDownLatch(1);
		server.createContext("/slow.js", exchange -> {
			asked.countDown();
			try {
				answer.await(5, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
			}
			exchange.sendResponseHeaders(200, 7);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write("slow();".getBytes("UTF-8"));
			}
		});
		server.start();
		String base = "http://127.0.0.1:" + server.getAddress().getPort();
		BlockingQueue<String> loaded = new LinkedBlockingQueue<String>();
		Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
		JavaScriptCache cache = new JavaScriptCache(RuntimeEnvironment.getApplication(),
			(url, content) -> loaded.add(url + "=" + content));
		try {
			RewardsView view = new RewardsView(activity);
			// The view's own client intercepts the script request and answers with the downloaded
			// body; this is the only download of bridge.js in the test.
			WebResourceResponse script = shadowOf(view).getWebViewClient().shouldInterceptRequest(view, base + "/bridge.js");
			assertEquals("bridge();", new String(script.getData().readAllBytes(), "UTF-8"));
			cache.getResource(base + "/bridge.js");
			cache.getResource(base + "/bridge.js");
			assertEquals(base + "/bridge.js=bridge();", loaded.poll(5, TimeUnit.SECONDS));
			assertEquals(base + "/bridge.js=bridge();", loaded.poll(5, TimeUnit.SECONDS));
			// Both getResource calls were answered without the server, reusing the one download.
			assertEquals(1, downloads.get());
			// The disc copy is named by the decimal String.hashCode of the full URL.
			assertTrue(new File(cache.getCacheDir(), String.valueOf((base + "/bridge.js").hashCode())).exists());

			// A file written under the hashed name of a URL the server does not serve is delivered
			// as is, so disc reads come before downloads.
			try (FileWriter writer = new FileWriter(new File(cache.getCacheDir(), String.valueOf((base + "/disc.js").hashCode())))) {
				writer.write("disc();");
			}
			cache.getResource(base + "/disc.js");
			assertEquals(base + "/disc.js=disc();", loaded.poll(5, TimeUnit.SECONDS));
			cache.getResource(base + "/missing.js");
			// A failed download is still reported, with null content.
			assertEquals(base + "/missing.js=null", loaded.poll(5, TimeUnit.SECONDS));

			// Released twice, while a load still runs: the load ends on the worker without a crash.
			List<Throwable> crashes = new CopyOnWriteArrayList<Throwable>();
			Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
			cache.getResource(base + "/slow.js");
			assertTrue(asked.await(5, TimeUnit.SECONDS));
			cache.release();
			cache.release();
			answer.countDown();
			JavaScriptCache other = new JavaScriptCache(RuntimeEnvironment.getApplication(), (url, content) -> { });
			// A fresh cache polls for up to 5 seconds, in 50 waits of 100 ms, until the slow
			// script appears; this shows the load finished and was stored after release.
			for (int i = 0; i < 50 && other.getFromCache(base + "/slow.js") == null; i++) {
				Thread.sleep(100);
			}
			assertEquals("slow();", other.getFromCache(base + "/slow.js"));
			assertTrue(crashes.isEmpty());
			other.release();
			cache.getResource(base + "/bridge.js");
			// After release, no callback arrives, even for a script that is already cached.
			assertNull(loaded.poll(300, TimeUnit.MILLISECONDS));
		} finally {
			// Restores the replaced default handler and stops the server, even when an assert
			// fails.
			Thread.setDefaultUncaughtExceptionHandler(handler);
			server.stop(0);
		}
	}
}
