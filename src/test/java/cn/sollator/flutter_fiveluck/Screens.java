/*
 * Helpers shared by the tests of both web screens. start builds a screen from the same url and
 * jstag extras that FlutterChannelHandler sets. The assert methods drive the screen's
 * WebChromeClient, its configuration and its activity results through Robolectric shadows,
 * checking what the page and the user see. idleUntil polls for work that lands on the main looper
 * later. The file chooser checks depend on order: first without permissions, then with them
 * granted.
 */
package cn.sollator.flutter_fiveluck;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

/** Starts a web screen as FlutterChannelHandler does and drives it as a user and the page would. */
final class Screens {
    /**
     * Order matters: the permission request is compared element by element with this array.
     */
    static final String[] PERMISSIONS = {Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};

    /**
     * The intent has no component; buildActivity targets the given class, and setup runs the
     * screen through create, start and resume.
     */
    static <T extends Activity> ActivityController<T> start(Class<T> screen, String url, String jstag) {
        Intent intent = new Intent().putExtra("url", url).putExtra("jstag", jstag);
        return Robolectric.buildActivity(screen, intent).setup();
    }

    /** Idles the main looper until done holds, for five seconds at most. */
    static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // 500 rounds of a 10 ms sleep plus a main-looper idle make up the five seconds; between
        // checks, queued main-thread work gets to run.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    static boolean logged(String message) {
        return ShadowLog.getLogs().stream().anyMatch(item -> item.msg.contains(message));
    }

    static void assertAlertShowsItsMessage(WebView webView) {
        JsResult result = mock(JsResult.class);
        // onJsAlert must return true, meaning the screen handles the alert itself and shows a
        // native dialog with the page's message.
        assertTrue(shadowOf(webView).getWebChromeClient().onJsAlert(webView, "https://page.test/", "Hello", result));
        assertEquals("Hello", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        // The screen is expected to end the JavaScript alert by cancelling its JsResult.
        verify(result).cancel();
    }

    /** The page asks for a new window; returns the WebView that the screen handed back for it. */
    static WebView openWindow(WebView webView) {
        WebView.WebViewTransport transport = webView.new WebViewTransport();
        // onCreateWindow receives the transport inside a message and must put its new WebView into
        // it.
        Message resultMsg = Message.obtain(new Handler(Looper.getMainLooper()), 0, transport);
        assertTrue(shadowOf(webView).getWebChromeClient().onCreateWindow(webView, false, true, resultMsg));
        // The new WebView is expected to be added as a child of the page's WebView.
        assertSame(webView, transport.getWebView().getParent());
        return transport.getWebView();
    }

    static void assertTurningTogglesBar(ActivityController<? extends Activity> controller, View bar) {
        Configuration turned = new Configuration(controller.get().getResources().getConfiguration());
        turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
        Activity before = controller.get();
        controller.configurationChange(turned);
        // The same instance means the screen handles the orientation change itself instead of
        // being recreated, so the bar reference stays valid.
        assertSame(before, controller.get());
        assertEquals(View.GONE, bar.getVisibility());
        turned.orientation = Configuration.ORIENTATION_PORTRAIT;
        controller.configurationChange(turned);
        assertEquals(View.VISIBLE, bar.getVisibility());
    }

    static void assertFileChooserAsksForPermissions(Activity screen, WebView webView) {
        WebChromeClient chrome = shadowOf(webView).getWebChromeClient();
        // Without permissions the chooser returns false and must never call the callback.
        assertFalse(chrome.onShowFileChooser(webView, value -> fail(), null));
        ShadowActivity.PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
        assertEquals(1365, request.requestCode);
        assertArrayEquals(PERMISSIONS, request.requestedPermissions);
        // The permission request also shows up as a started activity with this action; a null on
        // the next read shows that nothing else was started.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(screen).getNextStartedActivity().getAction());
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    /** With permissions granted: picked image, camera capture (no data) and cancel each reach the page. */
    static void assertFileChooserResultsReachThePage(Activity screen, WebView webView) {
        // With permissions granted, the chooser path is taken instead of a new request.
        shadowOf(screen.getApplication()).grantPermissions(PERMISSIONS);
        // one folder for both screens: FileProvider keeps the first root it finds
        ShadowEnvironment.setExternalStorageDirectory(Paths.get("target", "external-storage"));
        Uri picked = Uri.parse("content://media/external/images/media/7");
        List<Uri[]> got = new ArrayList<>();
        // Three rounds in order: a picked image, a camera result with no data, and a cancel; got
        // collects what each round passes to the page.
        choose(screen, webView, Activity.RESULT_OK, new Intent().setData(picked), got);
        Intent chooser = choose(screen, webView, Activity.RESULT_OK, null, got);
        choose(screen, webView, Activity.RESULT_CANCELED, null, got);

        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(Intent.ACTION_PICK, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        Intent capture = (Intent) chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        assertEquals(3, got.size());
        assertArrayEquals(new Uri[]{picked}, got.get(0));
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("content", output.getScheme()); // a file: uri may not leave the app
        // With no data, the page gets the camera's output uri, matched here by its last path
        // segment.
        assertEquals(output.getLastPathSegment(), got.get(1)[0].getLastPathSegment());
        assertNull(got.get(2));
    }

    private static Intent choose(Activity screen, WebView webView, int resultCode, Intent data, List<Uri[]> got) {
        // onShowFileChooser must return true now; the chooser intent it started is read and
        // answered with the given result.
        assertTrue(shadowOf(webView).getWebChromeClient().onShowFileChooser(webView, got::add, null));
        Intent chooser = shadowOf(screen).getNextStartedActivityForResult().intent;
        shadowOf(screen).receiveResult(chooser, resultCode, data);
        return chooser;
    }
}
