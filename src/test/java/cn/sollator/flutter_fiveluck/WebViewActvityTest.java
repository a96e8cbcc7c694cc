package cn.sollator.flutter_fiveluck;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.mockStatic;
import static org.mockito.Mockito.times;
import static org.robolectric.Shadows.shadowOf;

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

@RunWith(RobolectricTestRunner.class)
public class WebViewActvityTest {
    private final MockWebServer server = new MockWebServer();

    @Before
    public void serveConfig() throws Exception {
        server.start();
        ApiConfig.eventConfigUrl = server.url("/event-config").toString();
    }

    @After
    public void stopServer() throws Exception {
        server.shutdown();
    }

    private WebViewActvity startWithConfig(String body) throws Exception {
        server.enqueue(new MockResponse().setBody(body));
        WebViewActvity screen = Screens.start(WebViewActvity.class, "https://page.test/", "Android").get();
        assertEquals("/event-config", server.takeRequest().getPath());
        return screen;
    }

    @Test
    public void eventsFromThePageReachAdjustWithConfiguredTokens() throws Exception {
        WebViewActvity screen = startWithConfig(
                "{\"data\":{\"config\":{\"names\":[\"login\",\"pay\"],\"tokens\":[\"tok111\",\"tok222\"]}}}");
        Screens.idleUntil(() -> !screen.eventTokens.isEmpty());
        WebViewActvity.JsBridge bridge =
                (WebViewActvity.JsBridge) shadowOf(screen.webView).getJavascriptInterface("Android");

        try (MockedStatic<Adjust> adjust = mockStatic(Adjust.class)) {
            bridge.adjustEvent("pay", "12.5");
            bridge.onEventJs("unknown");
            bridge.adjustEvent("login", "not a number");
            bridge.eventTracker("pay", "{\"revenue\":3}");
            bridge.adjustEvent("");
            bridge.onEventJs("", 1.0);

            ArgumentCaptor<AdjustEvent> events = ArgumentCaptor.forClass(AdjustEvent.class);
            adjust.verify(() -> Adjust.trackEvent(events.capture()), times(4));
            assertEquals(List.of("tok222 12.5 PHP", "tok111 null null", "tok111 0.0 PHP", "tok222 3.0 PHP"),
                    events.getAllValues().stream().map(TrackedEvents::describe).toList());
        }

        bridge.getFcmToken("fcm-token-1");
        assertTrue(Screens.logged("getFcmToken:fcm-token-1"));
    }

    @Test
    public void configThatDoesNotParseLeavesNoEvents() throws Exception {
        WebViewActvity screen = startWithConfig("not json");
        Screens.idleUntil(() -> Screens.logged("Exception: "));
        assertTrue(screen.eventNames.isEmpty());
        assertTrue(screen.eventTokens.isEmpty());
    }
}
