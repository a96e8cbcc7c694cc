/*
 * Looks up the single broadcast receiver the app declares and creates it by reflection. It then
 * checks that the receiver's callbacks write the expected messages, in order, under the
 * PushMessageReceiver log tag.
 */
package cn.sollator.flutter_fiveluck;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class PushMessageReceiverTest {
    /**
     * The extra key whose value the test varies to tell the notification's action buttons apart.
     */
    private static final String ACTION_EXTRA = "cn.jpush.android.NOTIFIACATION_ACTION_EXTRA";
    private static final String CLICKED = "[onMultiActionClicked] 用户点击了通知栏按钮";

    @Test
    public void callbacksAreLoggedAndActionButtonsToldApartByTheirExtra() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ActivityInfo[] declared = context.getPackageManager()
                .getPackageInfo(context.getPackageName(), PackageManager.GET_RECEIVERS).receivers;
        // Exactly one receiver must be declared; the test casts it to PushMessageReceiver.
        assertEquals(1, declared.length);
        PushMessageReceiver receiver =
                (PushMessageReceiver) Class.forName(declared[0].name).getDeclaredConstructor().newInstance();

        // Each of the four extras is expected to log CLICKED and then its own button line;
        // my_extra4 gets a line unlike the first three.
        for (String extra : List.of("my_extra1", "my_extra2", "my_extra3", "my_extra4")) {
            receiver.r(context, new Intent().putExtra(ACTION_EXTRA, extra));
        }
        // An intent without ACTION_EXTRA is expected to log CLICKED followed by the null-extra
        // line.
        receiver.r(context, new Intent().putExtra("another", "x"));
        receiver.y(context, "reg-1");
        receiver.s(context, true, 2);

        assertEquals(List.of(
                        CLICKED, "[onMultiActionClicked] 用户点击通知栏按钮一",
                        CLICKED, "[onMultiActionClicked] 用户点击通知栏按钮二",
                        CLICKED, "[onMultiActionClicked] 用户点击通知栏按钮三",
                        CLICKED, "[onMultiActionClicked] 用户点击通知栏按钮未定义",
                        CLICKED, "ACTION_NOTIFICATION_CLICK_ACTION nActionExtra is null",
                        "[onRegister] reg-1",
                        "[onNotificationSettingsCheck] isOn:true,source:2"),
                ShadowLog.getLogsForTag("PushMessageReceiver").stream().map(item -> item.msg).toList());
    }
}
