package cn.sollator.flutter_fiveluck;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import app.shared.core.FlutterChannelHandler;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start, run by README's start command (not by the default test run):
 * launches MainActivity, plays the Dart side's openWebView call with -Durl, starts the screen
 * that this opened and prints the url it loaded and its bridge's name.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
    @Test
    public void start() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        String url = System.getProperty("url", "https://example.com/");
        main.getFlutterEngine().getDartExecutor().getBinaryMessenger().invokeMethod(FlutterChannelHandler.CHANNEL,
                "openWebView", Map.of("url", url, "jstag", "Android"), new MainActivityTest.Answers());
        Intent opened = shadowOf(main).getNextStartedActivity();
        WebViewActvity screen = Robolectric.buildActivity(WebViewActvity.class, opened).setup().get();
        System.out.println("loaded: " + shadowOf(screen.webView).getLastLoadedUrl() + " bridge: " + screen.jsTag);
    }
}
