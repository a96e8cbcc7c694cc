/*
 * Drives WebViewActvity under Robolectric, serving its event config from a MockWebServer and
 * mocking Adjust's static methods. It checks how JavaScript bridge calls turn into Adjust events
 * and how links, about:blank and new windows are handled. It also checks which urls turn on
 * multiple windows, and that the bar's back and exit buttons, like any key press, close the
 * screen.
 */
package cn.sollator.flutter_fiveluck;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.argThat;
import static org.mockito.Mockito.mockStatic;
import static org.mockito.Mockito.times;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.shared.core.ApiConfig;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.adjust.sdk.TrackedEvents;

import java.util.List;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.ArgumentCaptor;
import org.mockito.MockedStatic;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class WebViewActvityTest {
    private final MockWebServer server = new MockWebServer();

    @Before
    public void serveConfig() throws Exception {
        server.start();
        // Set before any screen starts, since the config request is made while the screen starts.
        ApiConfig.eventConfigUrl = server.url("/event-config").toString();
    }

    @After
    public void stopServer() throws Exception {
        server.shutdown();
    }

    /**
     * The body is queued first because the screen requests the config while starting; takeRequest
     * then confirms the path.
     */
    private WebViewActvity startWithConfig(String body) throws Exception {
        server.enqueue(new MockResponse().setBody(body));
        WebViewActvity screen = Screens.start(WebViewActvity.class, "https://page.test/", "Android").get();
        assertEquals("/event-config", server.takeRequest().getPath());
        return screen;
    }

    @Test
    public void eventsFromThePageReachAdjustWithConfiguredTokens() throws Exception {
        // names and tokens pair by index: login maps to tok111 and pay to tok222.
        WebViewActvity screen = startWithConfig(
                "{\"data\":{\"config\":{\"names\":[\"login\",\"pay\"],\"tokens\":[\"tok111\",\"tok222\"]}}}");
        Screens.idleUntil(() -> !screen.eventTokens.isEmpty());
        // The bridge is registered under the jstag extra, which is Android here.
        WebViewActvity.JsBridge bridge =
                (WebViewActvity.JsBridge) shadowOf(screen.webView).getJavascriptInterface("Android");

        // Eight bridge calls are made with seven expected events, so one call must track nothing;
        // the others are matched in call order.
        try (MockedStatic<Adjust> adjust = mockStatic(Adjust.class)) {
            bridge.adjustEvent("pay", "12.5");
            bridge.onEventJs("unknown");
            bridge.adjustEvent("login", "not a number");
            bridge.eventTracker("pay", "{\"revenue\":3}");
            bridge.adjustEvent("");
            bridge.eventTracker("pay", "{}");
            bridge.eventTracker("pay", "");
            bridge.eventTracker("pay", "not json");

            ArgumentCaptor<AdjustEvent> events = ArgumentCaptor.forClass(AdjustEvent.class);
            adjust.verify(() -> Adjust.trackEvent(events.capture()), times(7));
            // An amount that is not a number comes through as 0.0 PHP, and eventTracker takes the
            // amount from the JSON revenue field, 3.0.
            assertEquals(List.of("tok222 12.5 PHP", "tok111 null null", "tok111 0.0 PHP", "tok222 3.0 PHP",
                            "tok222 0.0 PHP", "tok222 0.0 PHP", "tok222 0.0 PHP"),
                    events.getAllValues().stream().map(TrackedEvents::describe).toList());
        }

        bridge.getFcmToken("fcm-token-1");
        // The token passed by the page is expected to appear in the log.
        assertTrue(Screens.logged("getFcmToken:fcm-token-1"));
    }

    @Test
    public void configThatDoesNotParseLeavesNoEventsAndTracksNone() throws Exception {
        WebViewActvity screen = startWithConfig("not json");
        Screens.idleUntil(() -> Screens.logged("Exception: "));
        // A failed parse must leave both lists empty, not partly filled.
        assertTrue(screen.eventNames.isEmpty());
        assertTrue(screen.eventTokens.isEmpty());

        WebViewActvity.JsBridge bridge =
                (WebViewActvity.JsBridge) shadowOf(screen.webView).getJavascriptInterface("Android");
        try (MockedStatic<Adjust> adjust = mockStatic(Adjust.class)) {
            bridge.adjustEvent("pay");
            bridge.onEventJs("pay", "12.5");
            // With no config, both calls still reach Adjust, each with an event that reports
            // itself invalid.
            adjust.verify(() -> Adjust.trackEvent(argThat(event -> !event.isValid())), times(2));
        }
    }

    private static WebViewActvity start(String url) {
        return Screens.start(WebViewActvity.class, url, "Android").get();
    }

    @Test
    public void pageLoadsWithBridgeUnderJsTagAndLinksLoadInPlace() {
        WebViewActvity screen = start("https://page.test/");
        ShadowWebView web = shadowOf(screen.webView);
        assertEquals("https://page.test/", web.getLastLoadedUrl());
        // Only the name given as jstag is checked for the bridge.
        assertTrue(web.getJavascriptInterface("Android") instanceof WebViewActvity.JsBridge);
        assertTrue(screen.webSettings.supportMultipleWindows());

        // A true return with the link now loaded shows that ordinary links stay in this WebView.
        assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(screen.webView, "https://page.test/next"));
        assertEquals("https://page.test/next", web.getLastLoadedUrl());
        assertFalse(screen.isFinishing());
        // about:blank is expected to finish the screen instead of being loaded.
        web.getWebViewClient().shouldOverrideUrlLoading(screen.webView, "about:blank");
        assertTrue(screen.isFinishing());
    }

    @Test
    public void multipleWindowsFollowTheUrl() {
        // The two urls are expected to give opposite multiple-window settings.
        assertFalse(start("https://page.test/30").webSettings.supportMultipleWindows());
        assertTrue(start("https://wjslots.test/80").webSettings.supportMultipleWindows());
    }

    @Test
    public void alertShowsAndNewWindowOpensInAChildWebViewWithTheSameChromeClient() {
        WebViewActvity screen = start("https://page.test/");
        Screens.assertAlertShowsItsMessage(screen.webView);
        WebView window = Screens.openWindow(screen.webView);
        // A new window shares the parent's WebChromeClient but gets a plain WebViewClient, so its
        // links load inside it.
        assertSame(shadowOf(screen.webView).getWebChromeClient(), shadowOf(window).getWebChromeClient());
        assertEquals(WebViewClient.class, shadowOf(window).getWebViewClient().getClass());
    }

    @Test
    public void bridgeOpensTheSameScreenWithItsJsTagAndLinksOutside() {
        WebViewActvity screen = start("https://page.test/");
        WebViewActvity.JsBridge bridge = (WebViewActvity.JsBridge) shadowOf(screen.webView).getJavascriptInterface("Android");
        bridge.openWebView("https://page.test/more");
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(WebViewActvity.class.getName(), next.getComponent().getClassName());
        assertEquals("https://page.test/more", next.getStringExtra("url"));
        // The jstag carries over to the screen that openWebView opens.
        assertEquals("Android", next.getStringExtra("jstag"));

        bridge.openAndroid("https://link.test/");
        Intent link = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        // openAndroid sends the url out as a VIEW intent.
        assertEquals(Uri.parse("https://link.test/"), link.getData());
    }

    @Test
    public void barGoesForwardReloadsAndBackOrCloseFinish() {
        WebViewActvity screen = start("https://page.test/");
        shadowOf(screen.webView).pushEntryToHistory("https://page.test/");
        shadowOf(screen.webView).pushEntryToHistory("https://page.test/2");
        // Going back first gives the forward button a history entry to move to.
        screen.webView.goBack();
        screen.forwardButton.performClick();
        assertEquals(1, shadowOf(screen.webView).getGoForwardInvocations());
        screen.reloadButton.performClick();
        assertEquals(1, shadowOf(screen.webView).getReloadInvocations());
        assertFalse(screen.isFinishing());
        // The bar's back button finishes this screen even with history left.
        screen.backButton.performClick();
        assertTrue(screen.isFinishing());

        WebViewActvity other = start("https://page.test/");
        // The exit button also finishes the screen.
        other.exitButton.performClick();
        assertTrue(other.isFinishing());
    }

    @Test
    public void fileChooserAsksForPermissionsThenHandsTheResultToThePage() {
        WebViewActvity screen = start("https://page.test/");
        // Permissions are asked for first; then, with them granted, each chooser result reaches
        // the page.
        Screens.assertFileChooserAsksForPermissions(screen, screen.webView);
        Screens.assertFileChooserResultsReachThePage(screen, screen.webView);
    }

    @Test
    public void turningTogglesTheBarAndAnyKeyCloses() {
        ActivityController<WebViewActvity> controller = Screens.start(WebViewActvity.class, "https://page.test/", "Android");
        WebViewActvity screen = controller.get();
        // This screen's bar is navigationLayout; turning to landscape hides it and turning back to
        // portrait shows it.
        Screens.assertTurningTogglesBar(controller, screen.navigationLayout);
        // Any key, here volume up, is expected to finish the screen.
        screen.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertTrue(screen.isFinishing());
    }
}
