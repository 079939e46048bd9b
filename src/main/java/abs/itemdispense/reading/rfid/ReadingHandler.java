package abs.itemdispense.reading.rfid;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * Handler of the reader's messages on the main thread. It holds its activity only weakly, so a
 * message still queued does not keep a closed screen alive; a message that arrives after the
 * activity is gone is dropped.
 *
 * @param <T> the activity that handles the messages
 */
public abstract class ReadingHandler<T> extends Handler {

    private final WeakReference<T> reference;

    protected ReadingHandler(T activity) {
        super(Looper.getMainLooper());
        this.reference = new WeakReference<>(activity);
    }

    @Override
    public final void handleMessage(Message msg) {
        T activity = reference.get();
        if (activity != null) {
            handleMessage(msg, activity);
        }
    }

    public abstract void handleMessage(Message msg, T activity);
}
