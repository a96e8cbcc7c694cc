package cn.sollator.flutter_fiveluck;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/** Starts a web screen as FlutterChannelHandler does, and waits for the HTTP stand-in's callback. */
final class Screens {
    static <T extends Activity> ActivityController<T> start(Class<T> screen, String url, String jstag) {
        Intent intent = new Intent().putExtra("url", url).putExtra("jstag", jstag);
        return Robolectric.buildActivity(screen, intent).setup();
    }

    /** Idles the main looper until done holds, for five seconds at most. */
    static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    static boolean logged(String message) {
        return ShadowLog.getLogs().stream().anyMatch(item -> item.msg.contains(message));
    }
}
