/*
 * Static wrappers over android.util.Log that log debug and error messages under the caller's tag,
 * passing each message through String.valueOf first.
 */
package abs.itemdispense;

import android.util.Log;

/**
 * Logging of the app, through android.util.Log. A null message is logged as "null".
 */
public final class ItemDispenseLog {

    private ItemDispenseLog() {
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void d(String tag, String msg, Throwable throwable) {
        Log.d(tag, String.valueOf(msg), throwable);
    }

    public static void e(String tag, Throwable throwable) {
        // With only a throwable, its message becomes the log text, and a null throwable logs the
        // text "null".
        Log.e(tag, String.valueOf(throwable != null ? throwable.getMessage() : null), throwable);
    }

    public static void e(String tag, String msg, Throwable throwable) {
        Log.e(tag, String.valueOf(msg), throwable);
    }
}
