/*
 * Writes debug messages to Android's log under the fixed tag LogUtil.
 */
package app.shared.core;

import android.util.Log;

public final class LogUtil {
    private static final String TAG = "LogUtil";

    public static void log(String message) {
        Log.d(TAG, message);
    }
}
