/*
 * Launches MainActivity under Robolectric and plays the Dart side's calls on
 * FlutterChannelHandler's channel. It checks which web screen each call starts, which extras the
 * intent carries and what answer the Dart side gets back. Answers records each answer in order, so
 * a single list can be compared once all the calls are made.
 */
package cn.sollator.flutter_fiveluck;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import app.shared.core.FlutterChannelHandler;

import d.c.a.q.d_2;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /** What the Dart side receives back: "success" or "notImplemented". */
    static class Answers implements MethodChannel.Result {
        /**
         * Filled in call order; the test compares it with the expected sequence after all three
         * calls.
         */
        final List<String> got = new ArrayList<>();

        @Override
        public void success(Object result) {
            got.add("success");
        }

        @Override
        public void notImplemented() {
            got.add("notImplemented");
        }
    }

    @Test
    public void launchStartsPushAndOpensScreensThroughTheChannel() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(d_2.debugMode);
        assertSame(activity, d_2.startedWith);

        BinaryMessenger messenger = activity.getFlutterEngine().getDartExecutor().getBinaryMessenger();
        Answers answers = new Answers();
        messenger.invokeMethod(FlutterChannelHandler.CHANNEL, "openWebView",
                Map.of("url", "https://one.test/", "jstag", "tag1"), answers);
        // getNextStartedActivity consumes the recorded start, so each call's intent is read right
        // after that call and the next read sees only later starts.
        Intent first = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActvity.class.getName(), first.getComponent().getClassName());
        assertEquals("https://one.test/", first.getStringExtra("url"));
        assertEquals("tag1", first.getStringExtra("jstag"));

        messenger.invokeMethod(FlutterChannelHandler.CHANNEL, "openWebView2",
                Map.of("url", "https://two.test/", "jstag", "tag2"), answers);
        Intent second = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActvity2.class.getName(), second.getComponent().getClassName());
        assertEquals("https://two.test/", second.getStringExtra("url"));
        assertEquals("tag2", second.getStringExtra("jstag"));

        // A method name the handler does not know; it must be answered with notImplemented and
        // start nothing.
        messenger.invokeMethod(FlutterChannelHandler.CHANNEL, "close", null, answers);
        assertEquals(List.of("success", "success", "notImplemented"), answers.got);
        // Both earlier intents were already consumed, so null here shows that the unknown call
        // started no activity.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }
}
