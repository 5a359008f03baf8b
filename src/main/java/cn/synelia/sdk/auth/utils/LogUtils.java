/*
 * Writes error-level log messages under the tag SDK, unless a tag is passed.
 */
package cn.synelia.sdk.auth.utils;

import android.util.Log;

public class LogUtils {

    private static final String TAG = "SDK";

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
