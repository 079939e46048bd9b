package abs.itemdispense.activity;

import abs.itemdispense.ItemDispenseApp;
import abs.itemdispense.ItemDispenseLog;

import android.bluetooth.BluetoothAdapter;
import android.os.AsyncTask;
import android.os.Bundle;

import com.uk.tsl.rfid.asciiprotocol.AsciiCommander;
import com.uk.tsl.rfid.asciiprotocol.commands.AlertCommand;

/**
 * Navigation screen that reads through the TSL RFID/barcode reader stored in the settings. The
 * commander is kept on the application, shared with the settings' device tab.
 */
public abstract class TSLBluetoothDeviceActivity extends NavigationActivity {

    private static final String TAG = TSLBluetoothDeviceActivity.class.getName();
    /** Pause between two checks of the connection state. */
    private static final long POLL_MILLIS = 500;
    /** Longest wait for a connection to end (about 30 s). */
    private static final int MAX_POLLS = 60;

    protected BluetoothAdapter mBluetoothAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    }

    /**
     * The application's commander, created the first time it is needed.
     */
    protected AsciiCommander getCommander() {
        ItemDispenseApp application = (ItemDispenseApp) getApplication();
        if (application.getCommander() == null) {
            ItemDispenseApp.setCommander(new AsciiCommander(ItemDispenseApp.getContext()));
        }
        return application.getCommander();
    }

    /**
     * Starts connecting to the reader whose address is stored in the settings, unless the
     * commander is already connected or connecting.
     */
    protected void connectToTSLDevice() {
        AsciiCommander commander = getCommander();
        if (commander.getConnectionState() == AsciiCommander.ConnectionState.DISCONNECTED) {
            String address = ItemDispenseApp.getBluetoothDeviceAddress();
            ItemDispenseLog.d(TAG, "Connecting to the reader " + address);
            commander.connect(address);
        }
    }

    /**
     * Disconnects the reader, then calls doAfterDisconnect().
     */
    protected void disconnectDeviceNew() {
        getCommander().disconnect();
        doAfterDisconnect();
    }

    /**
     * A short beep and vibration of the connected reader.
     */
    protected void alertOnDevice() {
        AsciiCommander commander = getCommander();
        if (commander.isConnected()) {
            commander.executeCommand(new AlertCommand());
        }
    }

    /**
     * The code of a read sent by the InventoryModel: the text after its prefix ("EPC:" or "BC:").
     */
    protected String getBarCode(String read) {
        return read.substring(read.indexOf(':') + 1).trim();
    }

    /** Called again and again, on a background thread, while the reader connects. */
    protected void doWhileConnecting() {
    }

    /** Called on a background thread once the reader is connected. */
    protected void doAfterConnection() {
    }

    /** Called after the reader was disconnected. */
    protected void doAfterDisconnect() {
    }

    /**
     * Waits (up to about 30 s) while the commander connects: doWhileConnecting() at each check,
     * doAfterConnection() once connected.
     */
    private boolean waitForConnection(boolean whileConnecting) {
        AsciiCommander commander = getCommander();
        for (int i = 0; i < MAX_POLLS && commander.getConnectionState() == AsciiCommander.ConnectionState.CONNECTING; i++) {
            if (whileConnecting) {
                doWhileConnecting();
            }
            try {
                Thread.sleep(POLL_MILLIS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return commander.getConnectionState() == AsciiCommander.ConnectionState.CONNECTED;
    }

    /**
     * Follows a connection started by connectToTSLDevice().
     */
    public class TSLAsyncTaskConnecting extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... params) {
            boolean connected = waitForConnection(true);
            if (connected) {
                doAfterConnection();
            }
            return connected;
        }
    }

    /**
     * Lets a connection in progress end, then disconnects the reader.
     */
    public class DisconnectingThread extends Thread {

        @Override
        public void run() {
            waitForConnection(false);
            disconnectDeviceNew();
        }
    }
}
