/*
 * Drives WebViewActvity2 under Robolectric, serving its event config from a MockWebServer and
 * mocking Adjust's static methods. It checks how JavaScript bridge calls become Adjust events and
 * EventReporter logs, and how the WebView and its new windows handle links. It also covers the
 * bar, the file chooser, orientation changes and the back key.
 */
package cn.sollator.flutter_fiveluck;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;
import static org.mockito.ArgumentMatchers.argThat;
import static org.mockito.Mockito.mockStatic;
import static org.mockito.Mockito.times;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import app.support.common.AppConstants;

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
public class WebViewActvity2Test {
    /**
     * Each test instance gets a new server; each test queues the config it wants before starting
     * the screen.
     */
    private final MockWebServer server = new MockWebServer();

    @Before
    public void serveConfig() throws Exception {
        server.start();
        // Must be set before the screen starts, since the config request is made while the screen
        // starts.
        AppConstants.EVENT_CONFIG_URL = server.url("/event-config").toString();
    }

    @After
    public void stopServer() throws Exception {
        server.shutdown();
    }

    @Test
    public void eventsFromThePageReachAdjustAndEventReporter() throws Exception {
        // events and eventTokens pair by index: login maps to tok111 and pay to tok222.
        server.enqueue(new MockResponse().setBody("{\"data\":{\"adjustEvents\":"
                + "{\"events\":[\"login\",\"pay\"],\"eventTokens\":[\"tok111\",\"tok222\"]}}}"));
        WebViewActvity2 screen = Screens.start(WebViewActvity2.class, "https://page.test/", "tag").get();
        // takeRequest blocks until the request arrives, which shows that the screen asked for the
        // config path.
        assertEquals("/event-config", server.takeRequest().getPath());
        // Waits until the tokens from the response are in place, so the bridge calls below can
        // find them.
        Screens.idleUntil(() -> !screen.eventTokens.isEmpty());
        WebViewActvity2.JsBridge bridge =
                (WebViewActvity2.JsBridge) shadowOf(screen.webView).getJavascriptInterface("androidJs");

        // Adjust's static methods are mocked only inside this try block and are restored when it
        // closes.
        try (MockedStatic<Adjust> adjust = mockStatic(Adjust.class)) {
            // Eight bridge calls are made but seven tracked events are expected, so one of these
            // calls must track nothing; the expected list matches the rest in call order.
            bridge.onEventJs("pay", "12.5");
            bridge.adjustEvent("unknown");
            bridge.onEventJs("login", "not a number");
            bridge.eventTracker("pay", "{\"revenue\":3}");
            bridge.adjustEvent("", 1.0);
            bridge.eventTracker("pay", "{}");
            bridge.eventTracker("pay", "");
            bridge.eventTracker("pay", "not json");

            ArgumentCaptor<AdjustEvent> events = ArgumentCaptor.forClass(AdjustEvent.class);
            adjust.verify(() -> Adjust.trackEvent(events.capture()), times(7));
            // A login amount that is not a number is expected as 0.0, and eventTracker is expected
            // to take the amount from the JSON revenue field, 3.0.
            assertEquals(List.of("tok222 12.5 PHP", "tok111 null null", "tok111 0.0 PHP", "tok222 3.0 PHP",
                            "tok222 0.0 PHP", "tok222 0.0 PHP", "tok222 0.0 PHP"),
                    events.getAllValues().stream().map(TrackedEvents::describe).toList());
        }
        // EventReporter gets the same amounts through AppLog, with the unparsable login amount
        // reported as 0.0.
        assertTrue(Screens.logged("reportEvent: pay amount: 12.5"));
        assertTrue(Screens.logged("reportEvent: login amount: 0.0"));
        assertTrue(Screens.logged("reportEvent: pay amount: 3.0"));

        bridge.getFcmToken("fcm-token-2");
        // The token passed by the page is expected to appear in the log.
        assertTrue(Screens.logged("getFcmToken:fcm-token-2"));
    }

    @Test
    public void configThatDoesNotParseTracksNone() throws Exception {
        // The body is not JSON, so the screen is expected to log an exception while loading the
        // config.
        server.enqueue(new MockResponse().setBody("not json"));
        WebViewActvity2 screen = start("https://page.test/");
        Screens.idleUntil(() -> Screens.logged("Exception: "));
        WebViewActvity2.JsBridge bridge =
                (WebViewActvity2.JsBridge) shadowOf(screen.webView).getJavascriptInterface("androidJs");

        try (MockedStatic<Adjust> adjust = mockStatic(Adjust.class)) {
            bridge.adjustEvent("pay");
            bridge.onEventJs("pay", "12.5");
            // Both calls still reach Adjust, each with an event that reports itself invalid.
            adjust.verify(() -> Adjust.trackEvent(argThat(event -> !event.isValid())), times(2));
        }
    }

    private static WebViewActvity2 start(String url) {
        return Screens.start(WebViewActvity2.class, url, "tag").get();
    }

    @Test
    public void pageLoadsWithBridgeUnderThreeNamesAndLinksLoadInPlace() {
        WebViewActvity2 screen = start("https://page.test/");
        ShadowWebView web = shadowOf(screen.webView);
        assertEquals("https://page.test/", web.getLastLoadedUrl());
        // The bridge is expected under these three names even though the jstag extra here is tag.
        for (String name : List.of("Android", "android", "androidJs")) {
            assertTrue(web.getJavascriptInterface(name) instanceof WebViewActvity2.JsBridge);
        }
        assertTrue(screen.webSettings.supportMultipleWindows());
        // Another url is expected to leave multiple windows off.
        assertFalse(start("https://page.test/80").webSettings.supportMultipleWindows());

        // A true return with the link now loaded shows that links stay in this WebView.
        assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(screen.webView, "https://page.test/next"));
        assertEquals("https://page.test/next", web.getLastLoadedUrl());
    }

    @Test
    public void alertShowsAndNewWindowsLinkOpensTheFirstScreen() {
        WebViewActvity2 screen = start("https://page.test/");
        Screens.assertAlertShowsItsMessage(screen.webView);
        WebView window = Screens.openWindow(screen.webView);
        WebResourceRequest request = mock(WebResourceRequest.class);
        when(request.getUrl()).thenReturn(Uri.parse("https://window.test/"));
        // Links in a new window are not loaded there; they start WebViewActvity with the jstag
        // androidJs rather than this screen's own tag.
        assertTrue(shadowOf(window).getWebViewClient().shouldOverrideUrlLoading(window, request));
        Intent opened = shadowOf(screen).getNextStartedActivity();
        assertEquals(WebViewActvity.class.getName(), opened.getComponent().getClassName());
        assertEquals("https://window.test/", opened.getStringExtra("url"));
        assertEquals("androidJs", opened.getStringExtra("jstag"));
    }

    @Test
    public void bridgeOpensTheSameScreenWithItsJsTagAndLinksOutside() {
        WebViewActvity2 screen = start("https://page.test/");
        WebViewActvity2.JsBridge bridge = (WebViewActvity2.JsBridge) shadowOf(screen.webView).getJavascriptInterface("android");
        // openWebView starts another WebViewActvity2 and carries the current jstag forward.
        bridge.openWebView("https://page.test/more");
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(WebViewActvity2.class.getName(), next.getComponent().getClassName());
        assertEquals("https://page.test/more", next.getStringExtra("url"));
        assertEquals("tag", next.getStringExtra("jstag"));

        // openAndroid hands the url to an outside, browsable VIEW intent.
        bridge.openAndroid("https://link.test/");
        Intent link = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals(Uri.parse("https://link.test/"), link.getData());
        assertTrue(link.hasCategory(Intent.CATEGORY_BROWSABLE));
    }

    @Test
    public void barGoesBackForwardHomeAndReloads() {
        WebViewActvity2 screen = start("https://page.test/");
        ShadowWebView web = shadowOf(screen.webView);
        // Two history entries let the back and forward buttons act on the WebView.
        web.pushEntryToHistory("https://page.test/");
        web.pushEntryToHistory("https://page.test/2");
        screen.backButton.performClick();
        assertEquals(1, web.getGoBackInvocations());
        screen.forwardButton.performClick();
        assertEquals(1, web.getGoForwardInvocations());
        screen.reloadButton.performClick();
        assertEquals(1, web.getReloadInvocations());
        screen.webView.loadUrl("https://page.test/3");
        // After a third page is loaded, the load button is expected to return to the screen's
        // starting url, not the current one.
        screen.loadButton.performClick();
        assertEquals("https://page.test/", web.getLastLoadedUrl());
        // Unlike in WebViewActvity, the bar's back button does not finish this screen.
        assertFalse(screen.isFinishing());
    }

    @Test
    public void fileChooserAsksForPermissionsThenHandsTheResultToThePage() {
        WebViewActvity2 screen = start("https://page.test/");
        Screens.assertFileChooserAsksForPermissions(screen, screen.webView);
        Screens.assertFileChooserResultsReachThePage(screen, screen.webView);
    }

    @Test
    public void turningTogglesTheBarAndBackKeyGoesBackInHistory() {
        ActivityController<WebViewActvity2> controller = Screens.start(WebViewActvity2.class, "https://page.test/", "tag");
        WebViewActvity2 screen = controller.get();
        Screens.assertTurningTogglesBar(controller, screen.navLayout);
        shadowOf(screen.webView).pushEntryToHistory("https://page.test/");
        shadowOf(screen.webView).pushEntryToHistory("https://page.test/2");
        // The back key is consumed and moves the WebView back in its history, while the screen
        // stays open.
        assertTrue(screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(1, shadowOf(screen.webView).getGoBackInvocations());
        assertFalse(screen.isFinishing());
    }
}
