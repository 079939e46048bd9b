package abs.itemdispense.reading.rfid;

import abs.itemdispense.ItemDispenseLog;

import android.os.Handler;

import com.uk.tsl.rfid.asciiprotocol.AsciiCommander;
import com.uk.tsl.rfid.asciiprotocol.commands.BarcodeCommand;
import com.uk.tsl.rfid.asciiprotocol.commands.InventoryCommand;

/**
 * Reads transponders and barcodes through the TSL reader. While enabled, every transponder read is
 * sent to the handler as a message with what {@link #MESSAGE_READ} and the text "EPC:" + the EPC,
 * and every barcode as "BC:" + the barcode. A disabled model leaves the reader's lines to the other
 * responders of the commander.
 */
public class InventoryModel {

    private static final String TAG = InventoryModel.class.getName();
    /** what of the messages that carry a read. */
    public static final int MESSAGE_READ = 2;

    private final InventoryCommand inventoryCommand = new InventoryCommand();
    private final BarcodeCommand barcodeCommand = new BarcodeCommand();
    private AsciiCommander commander;
    private Handler handler;
    private boolean enabled;

    public InventoryModel() {
        inventoryCommand.setTransponderReceivedDelegate((epc, moreAvailable) -> sendRead("EPC:" + epc));
        barcodeCommand.setBarcodeReceivedDelegate(barcode -> sendRead("BC:" + barcode));
    }

    /**
     * Takes the commander and adds the model's responders of transponder and barcode lines to it.
     */
    public void setCommander(AsciiCommander commander) {
        this.commander = commander;
        commander.addResponder((line, more) -> enabled && inventoryCommand.processReceivedLine(line, more));
        commander.addResponder((line, more) -> enabled && barcodeCommand.processReceivedLine(line, more));
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /** The inventory command whose settings (output power) updateConfiguration sends. */
    public InventoryCommand getCommand() {
        return inventoryCommand;
    }

    /** Sends the inventory command's settings to the reader when it is connected. */
    public void updateConfiguration() {
        if (commander != null && commander.isConnected()) {
            commander.executeCommand(inventoryCommand);
        }
    }

    private void sendRead(String text) {
        ItemDispenseLog.d(TAG, "Read: " + text);
        if (handler != null) {
            handler.sendMessage(handler.obtainMessage(MESSAGE_READ, text));
        }
    }
}
