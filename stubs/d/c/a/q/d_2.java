// Plain stand-in for the push SDK's entry point (a push server's client is not rebuilt):
// d sets debug mode, c starts the SDK; both are only recorded.
package d.c.a.q;

import android.content.Context;

public class d_2 {
    public static boolean debugMode;
    public static Context startedWith;

    public static void d(boolean debug) {
        debugMode = debug;
    }

    public static void c(Context context) {
        startedWith = context;
    }
}
