package cn.sollator.flutter_fiveluck;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.mockStatic;
import static org.mockito.Mockito.times;
import static org.robolectric.Shadows.shadowOf;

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

@RunWith(RobolectricTestRunner.class)
public class WebViewActvity2Test {
    private final MockWebServer server = new MockWebServer();

    @Before
    public void serveConfig() throws Exception {
        server.start();
        AppConstants.EVENT_CONFIG_URL = server.url("/event-config").toString();
    }

    @After
    public void stopServer() throws Exception {
        server.shutdown();
    }

    @Test
    public void eventsFromThePageReachAdjustAndEventReporter() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"data\":{\"adjustEvents\":"
                + "{\"events\":[\"login\",\"pay\"],\"eventTokens\":[\"tok111\",\"tok222\"]}}}"));
        WebViewActvity2 screen = Screens.start(WebViewActvity2.class, "https://page.test/", "tag").get();
        assertEquals("/event-config", server.takeRequest().getPath());
        Screens.idleUntil(() -> !screen.eventTokens.isEmpty());
        WebViewActvity2.JsBridge bridge =
                (WebViewActvity2.JsBridge) shadowOf(screen.webView).getJavascriptInterface("androidJs");

        try (MockedStatic<Adjust> adjust = mockStatic(Adjust.class)) {
            bridge.onEventJs("pay", "12.5");
            bridge.adjustEvent("unknown");
            bridge.onEventJs("login", "not a number");
            bridge.eventTracker("pay", "{\"revenue\":3}");
            bridge.adjustEvent("", 1.0);

            ArgumentCaptor<AdjustEvent> events = ArgumentCaptor.forClass(AdjustEvent.class);
            adjust.verify(() -> Adjust.trackEvent(events.capture()), times(4));
            assertEquals(List.of("tok222 12.5 PHP", "tok111 null null", "tok111 0.0 PHP", "tok222 3.0 PHP"),
                    events.getAllValues().stream().map(TrackedEvents::describe).toList());
        }
        assertTrue(Screens.logged("reportEvent: pay amount: 12.5"));
        assertTrue(Screens.logged("reportEvent: login amount: 0.0"));
        assertTrue(Screens.logged("reportEvent: pay amount: 3.0"));

        bridge.getFcmToken("fcm-token-2");
        assertTrue(Screens.logged("getFcmToken:fcm-token-2"));
    }
}
