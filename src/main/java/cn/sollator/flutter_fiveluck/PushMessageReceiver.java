/*
 * Overrides callbacks of f_2 and writes most of their arguments to the error log under one tag. d,
 * g, q and z only pass through to the superclass, and s both passes through and logs. Only r reads
 * data: it takes an action extra from the intent and logs which of three known values it matched.
 */
package cn.sollator.flutter_fiveluck;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import d.c.a.k1.f_2;
import d.c.a.q.b_2;
import d.c.a.q.c_2;
import d.c.a.q.e_2;
import d.c.a.q.g_2;

public class PushMessageReceiver extends f_2 {
    private static final String TAG = "PushMessageReceiver";

    @Override
    public void d(Context context, e_2 jPushMessage) {
        super.d(context, jPushMessage);
    }

    @Override
    public void g(Context context, e_2 jPushMessage) {
        super.g(context, jPushMessage);
    }

    @Override
    public void h(Context context, b_2 jPushMessage) {
        Log.e(TAG, "[onCommandResult] " + jPushMessage);


    }
    @Override
    public void i(Context context, boolean isConnected) {
        Log.e(TAG, "[onConnected] " + isConnected);

    }

    @Override
    public void p(Context context, c_2 jPushMessage) {
        Log.e(TAG, "[onMessage] " + jPushMessage);

    }

    @Override
    public void q(Context context, e_2 jPushMessage) {
        super.q(context, jPushMessage);
    }

    @Override
    public void r(Context context, Intent intent) {
        Log.e(TAG, "[onMultiActionClicked] 用户点击了通知栏按钮");
        Bundle bundle = intent.getExtras();
        String nActionExtra = bundle.getString("cn.jpush.android.NOTIFIACATION_ACTION_EXTRA");

        //开发者根据不同 Action 携带的 extra 字段来分配不同的动作。
        if (nActionExtra == null) {
            // A missing extra ends the method after a debug log, so the equals checks below never
            // run on null.
            Log.d(TAG, "ACTION_NOTIFICATION_CLICK_ACTION nActionExtra is null");
            return;
        }
        // Matching is exact and case-sensitive. 'my_extra1', 'my_extra2' and 'my_extra3' each log
        // their own message, and any other value, such as 'MY_EXTRA1', reaches the final branch.
        if (nActionExtra.equals("my_extra1")) {
            Log.e(TAG, "[onMultiActionClicked] 用户点击通知栏按钮一");
        } else if (nActionExtra.equals("my_extra2")) {
            Log.e(TAG, "[onMultiActionClicked] 用户点击通知栏按钮二");
        } else if (nActionExtra.equals("my_extra3")) {
            Log.e(TAG, "[onMultiActionClicked] 用户点击通知栏按钮三");
        } else {
            Log.e(TAG, "[onMultiActionClicked] 用户点击通知栏按钮未定义");
        }
    }
    @Override
    public void s(Context context, boolean isOn, int source) {
        // The superclass handling runs first, then the flag and source are logged.
        super.s(context, isOn, source);
        Log.e(TAG, "[onNotificationSettingsCheck] isOn:" + isOn + ",source:" + source);
    }

    @Override
    public void t(Context context, g_2 notificationMessage) {
        Log.e(TAG, "[onNotifyMessageArrived] " + notificationMessage);
    }
    @Override
    public void u(Context context, g_2 notificationMessage) {
        Log.e(TAG, "[onNotifyMessageDismiss] " + notificationMessage);
    }
    @Override
    public void v(Context context, g_2 notificationMessage) {
        Log.e(TAG, "[onNotifyMessageOpened] " + notificationMessage);
    }

    @Override
    public void y(Context context, String registrationId) {
        // The registration id is only logged here, not stored or passed on.
        Log.e(TAG, "[onRegister] " + registrationId);
    }

    @Override
    public void z(Context context, e_2 message) {
        super.z(context, message);
    }
}
