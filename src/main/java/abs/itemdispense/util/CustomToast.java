/*
 * Shows long toasts from a string resource or a text, and short toasts from a string resource;
 * every call makes and shows a new toast.
 */
package abs.itemdispense.util;

import android.content.Context;
import android.widget.Toast;

/**
 * Toasts of the app.
 */
public final class CustomToast {

    private CustomToast() {
    }

    public static void showLong(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_LONG).show();
    }

    public static void showLong(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    public static void showShort(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }
}
