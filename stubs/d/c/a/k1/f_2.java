// Plain stand-in for the push SDK's message receiver (a push server's client is not rebuilt):
// the SDK calls these callbacks; by default they do nothing.
package d.c.a.k1;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import d.c.a.q.b_2;
import d.c.a.q.c_2;
import d.c.a.q.e_2;
import d.c.a.q.g_2;

public class f_2 extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }

    public void d(Context context, e_2 message) {
    }

    public void g(Context context, e_2 message) {
    }

    public void h(Context context, b_2 message) {
    }

    public void i(Context context, boolean isConnected) {
    }

    public void p(Context context, c_2 message) {
    }

    public void q(Context context, e_2 message) {
    }

    public void r(Context context, Intent intent) {
    }

    public void s(Context context, boolean isOn, int source) {
    }

    public void t(Context context, g_2 message) {
    }

    public void u(Context context, g_2 message) {
    }

    public void v(Context context, g_2 message) {
    }

    public void y(Context context, String registrationId) {
    }

    public void z(Context context, e_2 message) {
    }
}
