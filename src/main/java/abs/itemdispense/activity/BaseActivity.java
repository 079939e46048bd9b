package abs.itemdispense.activity;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of every screen. A synchronization run from a screen calls its updateUI() when it succeeds,
 * so that the screen shows the new data.
 */
public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Shows the current data again.
     */
    public abstract void updateUI();
}
