/*
 * Drives OldRentavikScriptAdaptor under Robolectric from Gson-parsed responses. It covers inline
 * and URL banners, an ORMMA banner, load errors, and interstitials shown in
 * RentavikFullscreenActivity. Every listener call is logged into events as its method name
 * followed by its arguments, so each test checks the callbacks against one list of strings. The
 * main looper is advanced by hand for the adaptor's delayed work.
 */
package com.rentavik.lib.component.networkcomponent.rentavik.html;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.gson.Gson;
import com.rentavik.lib.component.IRentavikAdaptor;
import com.rentavik.lib.component.IRentavikAdaptorListener;
import com.rentavik.lib.component.networkcomponent.ClickAwareWrapper;
import com.rentavik.lib.component.networkcomponent.rentavik.RentavikFullscreenActivity;
import com.rentavik.lib.component.networkcomponent.rentavik.RentavikFullscreenConfiguration;
import com.rentavik.lib.component.networkcomponent.rentavik.ormma.OrmmaView;
import com.rentavik.lib.network.beans.ResponseBean;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class OldRentavikScriptAdaptorTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * JUnit creates a new test instance per test, so this list starts empty in each one.
     */
    private final List<String> events = new ArrayList<String>();

    private OldRentavikScriptAdaptor adaptor(String responseJson) {
        OldRentavikScriptAdaptor adaptor = new OldRentavikScriptAdaptor(app, "zone");
        // A dynamic proxy logs each listener call; for example, didLoad with rentavikScript and
        // false becomes didLoad[rentavikScript, false].
        adaptor.setAdaptorListener((IRentavikAdaptorListener) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[] {IRentavikAdaptorListener.class},
                (proxy, method, args) -> events.add(method.getName() + Arrays.asList(args))));
        Map<String, Object> params = new HashMap<String, Object>();
        // Gson's fromJson accepts the tests' unquoted keys and single-quoted strings.
        params.put(IRentavikAdaptor.KEY_RESPONSE, new Gson().fromJson(responseJson, ResponseBean.class));
        // This id comes back as the second argument of onClick.
        params.put(IRentavikAdaptor.KEY_VIEW_ID, 7);
        // The 320 by 50 params are the banner size the ORMMA test measures after close, hide and
        // show.
        params.put(IRentavikAdaptor.KEY_LAYOUT_PARAMS_RESOLVER, (IRentavikAdaptor.LayoutParamsResolver)
                () -> new ViewGroup.LayoutParams(320, 50));
        adaptor.setViewParameters(params);
        return adaptor;
    }

    /** Shows the banner and returns its web view, once the delayed load has run. */
    private WebView banner(OldRentavikScriptAdaptor adaptor) {
        ViewGroup wrapper = (ViewGroup) adaptor.getNewAd();
        assertTrue(wrapper instanceof ClickAwareWrapper);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        return (WebView) wrapper.getChildAt(0);
    }

    /**
     * The ACTION_UP at (1, 1) goes to the web view's parent, the ClickAwareWrapper, not to the web
     * view itself.
     */
    private static void tap(WebView web) {
        ((ViewGroup) web.getParent()).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    /** Page finished, a tap, then navigations: only the first after the finish is the click URL. */
    private void clickThrough(OldRentavikScriptAdaptor adaptor, WebView web) {
        WebViewClient client = shadowOf(web).getWebViewClient();
        // Before the page has finished, navigation is overridden, so this early URL is never taken
        // as the click.
        assertTrue(client.shouldOverrideUrlLoading(web, "http://127.0.0.1/early"));
        client.onPageFinished(web, "http://127.0.0.1/page");
        tap(web);
        client.shouldOverrideUrlLoading(web, "http://127.0.0.1/click");
        client.shouldOverrideUrlLoading(web, "http://127.0.0.1/second");
        // The location given to the response handler does not replace the recorded click URL,
        // which is what the started activity opens.
        adaptor.getResponseHandler().handleResponse("http://127.0.0.1/location");
        assertEquals("http://127.0.0.1/click", shadowOf(app).getNextStartedActivity().getDataString());
    }

    @Test
    public void bannersFromContentAndUrlLoadAndHandTheClickUrlOn() {
        // With no dataType, data is loaded as inline HTML through loadDataWithBaseURL.
        OldRentavikScriptAdaptor html = adaptor("{responseData:{data:'<b>ad</b>'}}");
        WebView web = banner(html);
        assertEquals("<b>ad</b>", shadowOf(web).getLastLoadDataWithBaseURL().data);
        clickThrough(html, web);
        // One tap produces one onClick carrying view id 7. didLoad's false marks a banner, where
        // the interstitial tests see true.
        assertEquals(Arrays.asList("didLoad[rentavikScript, false]", "onClick[rentavikScript, 7]"), events);

        // dataType 1 uses url instead of data. events is not checked again, so this half tests
        // only the load and the click URL.
        OldRentavikScriptAdaptor url = adaptor("{responseData:{dataType:1,url:'http://127.0.0.1/ad'}}");
        assertEquals(IRentavikAdaptor.RentavikAdType.BANNER_AD_TYPE, url.getAdType());
        web = banner(url);
        assertEquals("http://127.0.0.1/ad", shadowOf(web).getLastLoadedUrl());
        clickThrough(url, web);
    }

    @Test
    public void ormmaBannerTracksOneClickAndReportsItsRequests() throws Exception {
        // dataType 2 makes the banner an OrmmaView.
        WebView web = banner(adaptor("{responseData:{dataType:2,data:'<b>rich</b>'}}"));
        assertTrue(web instanceof OrmmaView);
        Robolectric.buildActivity(Activity.class).setup().get().setContentView((View) web.getParent());
        shadowOf(web).getWebViewClient().onPageFinished(web, "about:blank");
        tap(web);
        // The second tap adds no event; only one onClick appears below.
        tap(web);
        // The JavaScript interface the page would call. Its methods are invoked by reflection,
        // with setAccessible set before each call.
        Object bridge = shadowOf(web).getJavascriptInterface("ormmaview");
        View wrapper = (View) web.getParent();
        List<String> sizes = new ArrayList<String>();
        for (String call : new String[] {"expand", "close", "hide", "show"}) {
            Method method = bridge.getClass().getMethod(call);
            method.setAccessible(true);
            method.invoke(bridge);
            shadowOf(getMainLooper()).idle();
            // Robolectric's web view neither asks for a layout on new params nor takes a frame.
            wrapper.forceLayout();
            wrapper.measure(MeasureSpec.makeMeasureSpec(480, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(800, MeasureSpec.EXACTLY));
            wrapper.layout(0, 0, 480, 800);
            sizes.add(web.getMeasuredWidth() + "x" + web.getMeasuredHeight());
        }
        // Expand fills the 480 by 800 parent. Close returns to the resolver's 320 by 50, and hide
        // and show leave it there.
        assertEquals(Arrays.asList("480x800", "320x50", "320x50", "320x50"), sizes);
        assertEquals(Arrays.asList("didLoad[rentavikScript, false]", "onClick[rentavikScript, 7]",
                "onExpand[rentavikScript, true]", "onCollapse[rentavikScript]", "onHide[rentavikScript]",
                "onShow[rentavikScript]"), events);
    }

    @Test
    public void loadErrorsAndBannerPrecacheFail() {
        // A URL banner whose page load fails with code -2; the description becomes the tail of the
        // failure message.
        OldRentavikScriptAdaptor adaptor = adaptor("{responseData:{dataType:1,url:'http://127.0.0.1/ad'}}");
        WebView web = banner(adaptor);
        shadowOf(web).getWebViewClient().onReceivedError(web, -2, "no route", "http://127.0.0.1/ad");
        // Precaching an interstitial from a banner response fails with true and an empty message
        // after the same delay.
        adaptor.precacheInterstitialAd();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(Arrays.asList("failedToLoad[rentavikScript, false, Failed to load http://127.0.0.1/ad because of no route]",
                "failedToLoad[rentavikScript, true, ]"), events);
    }

    @Test
    public void interstitialLaunchesOneFullscreenActivityAtATime() {
        OldRentavikScriptAdaptor adaptor = adaptor("{responseData:{isInterstital:1,data:'<p>full</p>'}}");
        assertEquals(IRentavikAdaptor.RentavikAdType.INTERSTITIAL_AD_TYPE, adaptor.getAdType());
        adaptor.precacheInterstitialAd();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        adaptor.showPrecachedInterstitialAd();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(RentavikFullscreenActivity.class.getName(), intent.getComponent().getClassName());
        // A second show while the first fullscreen activity is still running starts nothing.
        adaptor.showPrecachedInterstitialAd();
        assertNull(shadowOf(app).getNextStartedActivity());
        // Two didLoad(true) entries are logged across the precache and both shows, although only
        // one activity started.
        assertEquals(Arrays.asList("didLoad[rentavikScript, true]", "didLoad[rentavikScript, true]"), events);

        // The activity built from the captured intent shows the interstitial's data in the first
        // child of its content view.
        ActivityController<RentavikFullscreenActivity> activity =
                Robolectric.buildActivity(RentavikFullscreenActivity.class, intent).setup();
        WebView web = (WebView) ((ViewGroup) activity.get().findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("<p>full</p>", shadowOf(web).getLastLoadDataWithBaseURL().data);
        activity.destroy();
        // Destroying the fullscreen activity frees the adaptor to launch again.
        assertTrue(adaptor.isAllowedToLaunch());

        // checkActivities(true) makes startActivity fail for intents that nothing resolves. With
        // the fullscreen activity removed, the next show cannot start it.
        shadowOf(app).checkActivities(true);
        shadowOf(app.getPackageManager()).removeActivity(intent.getComponent());
        adaptor.showPrecachedInterstitialAd();
        // A failed launch does not leave the adaptor blocked.
        assertTrue(adaptor.isAllowedToLaunch());
        assertNull(RentavikFullscreenConfiguration.getFullscreenParams(null));
    }
}
