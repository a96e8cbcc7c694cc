/*
 * Writes debug messages to Android's log under the fixed tag AppLog.
 */
package app.support.common;

import android.util.Log;

public final class AppLog {
    private static final String TAG = "AppLog";

    public static void log(String message) {
        Log.d(TAG, message);
    }
}
