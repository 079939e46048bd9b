package abs.itemdispense.util;

import abs.itemdispense.ItemDispenseLog;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.text.InputFilter;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import org.ksoap2.serialization.SoapObject;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Small helpers shared by the screens and the data classes.
 */
public final class Utils {

    private static final String TAG = Utils.class.getName();
    private static ToneGenerator toneGenerator;

    private Utils() {
    }

    /**
     * Hides the soft keyboard of the activity's window.
     */
    public static void closeKeyboard(Activity activity) {
        if (activity == null) {
            return;
        }
        View view = activity.getCurrentFocus();
        if (view == null) {
            view = activity.getWindow().getDecorView();
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Shows the soft keyboard, for the focused view or else for whatever window has the focus.
     */
    @SuppressWarnings("deprecation")
    public static void showKeyboardForced(Activity activity) {
        if (activity == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) {
            return;
        }
        View view = activity.getCurrentFocus();
        if (view != null) {
            imm.showSoftInput(view, InputMethodManager.SHOW_FORCED);
        } else {
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        }
    }

    /**
     * The date (and, when asked, the time) in the device's formats; "" for no date.
     */
    public static String formatDateUsingDeviceSettings(Context context, Timestamp timestamp, boolean withTime) {
        if (timestamp == null) {
            return "";
        }
        String text = android.text.format.DateFormat.getDateFormat(context).format(timestamp);
        if (withTime) {
            text += " " + android.text.format.DateFormat.getTimeFormat(context).format(timestamp);
        }
        return text;
    }

    /** The time as "HH:mm:ss". */
    public static String formatTime(Date date) {
        return new SimpleDateFormat("HH:mm:ss", Locale.US).format(date);
    }

    /** The day of the date as a number yyyyMMdd, e.g. 20240131. */
    public static long fromDateToLong(Date date) {
        return Long.parseLong(new SimpleDateFormat("yyyyMMdd", Locale.US).format(date));
    }

    /**
     * Keeps letters and digits, and the line breaks that end a scanned code.
     */
    public static InputFilter getFilterIsLetterOrDigit() {
        return (source, start, end, dest, dstart, dend) -> {
            StringBuilder kept = new StringBuilder(end - start);
            for (int i = start; i < end; i++) {
                char c = source.charAt(i);
                if (Character.isLetterOrDigit(c) || c == '\n' || c == '\r') {
                    kept.append(c);
                }
            }
            // null keeps the edit as it is
            return kept.length() == end - start ? null : kept.toString();
        };
    }

    public static Timestamp getTs() {
        return new Timestamp(System.currentTimeMillis());
    }

    public static long getTsLong() {
        return System.currentTimeMillis();
    }

    public static boolean isEmptyList(List<?> list) {
        return list == null || list.isEmpty();
    }

    public static boolean isEmptyString(String text) {
        return text == null || text.trim().isEmpty();
    }

    /**
     * A short beep; devices without sound are skipped.
     */
    public static synchronized void playScanningSound() {
        try {
            if (toneGenerator == null) {
                toneGenerator = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, ToneGenerator.MAX_VOLUME);
            }
            toneGenerator.startTone(ToneGenerator.TONE_PROP_BEEP, 150);
        } catch (RuntimeException e) {
            ItemDispenseLog.e(TAG, e);
        }
    }

    /** The attribute as text; "" when absent. */
    public static String safelyParseStringAttr(SoapObject soapObject, String name) {
        if (soapObject == null || !soapObject.hasAttribute(name)) {
            return "";
        }
        Object value = soapObject.getAttribute(name);
        return value == null ? "" : value.toString();
    }

    /** The attribute as a number; 0 when absent or not a number. */
    public static long safelyParseLongAttr(SoapObject soapObject, String name) {
        try {
            return Long.parseLong(safelyParseStringAttr(soapObject, name).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** The attribute as a flag ("true" or "1"); false when absent. */
    public static boolean safelyParseBooleanAttr(SoapObject soapObject, String name) {
        String value = safelyParseStringAttr(soapObject, name).trim();
        return "1".equals(value) || Boolean.parseBoolean(value);
    }
}
