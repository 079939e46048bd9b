package abs.itemdispense.util;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;

/**
 * Rejects an edit whose resulting number lies outside [min, max]. An empty result is allowed, so
 * that the field can be cleared.
 */
public class InputFilterMinMax implements InputFilter {

    private final int min;
    private final int max;

    /**
     * @param context the screen's context (not needed by the check)
     */
    public InputFilterMinMax(Context context, String min, String max) {
        this.min = Integer.parseInt(min);
        this.max = Integer.parseInt(max);
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        String result = dest.subSequence(0, dstart).toString() + source.subSequence(start, end)
                + dest.subSequence(dend, dest.length());
        if (result.isEmpty()) {
            return null;
        }
        try {
            long value = Long.parseLong(result);
            if (value >= min && value <= max) {
                return null;
            }
        } catch (NumberFormatException e) {
            // not a number: rejected
        }
        return dest.subSequence(dstart, dend);
    }
}
