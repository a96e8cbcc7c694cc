/*
 * Registers a handler on a Flutter method channel that turns the calls openWebView and
 * openWebView2 into starts of WebViewActvity or WebViewActvity2. The call's url and jstag
 * arguments are passed on as intent extras of the same names.
 */
package app.shared.core;

import android.app.Activity;
import android.content.Intent;

import cn.sollator.flutter_fiveluck.WebViewActvity;
import cn.sollator.flutter_fiveluck.WebViewActvity2;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodChannel;

/** The Flutter side's channel to the native web screens: openWebView and openWebView2 {url, jstag}. */
public class FlutterChannelHandler {
    /**
     * The Dart side and the tests address their calls by this exact name.
     */
    public static final String CHANNEL = "cn.sollator.flutter_fiveluck/webview";

    public FlutterChannelHandler(BinaryMessenger messenger, Activity activity) {
        new MethodChannel(messenger, CHANNEL).setMethodCallHandler((call, result) -> {
            Class<? extends Activity> screen;
            if ("openWebView".equals(call.method)) {
                screen = WebViewActvity.class;
            } else if ("openWebView2".equals(call.method)) {
                screen = WebViewActvity2.class;
            } else {
                // Any other method name is answered with notImplemented and returns before an
                // intent is built, so nothing is started.
                result.notImplemented();
                return;
            }
            Intent intent = new Intent(activity, screen);
            intent.putExtra("url", call.<String>argument("url"));
            intent.putExtra("jstag", call.<String>argument("jstag"));
            activity.startActivity(intent);
            result.success(null);
        });
    }
}
