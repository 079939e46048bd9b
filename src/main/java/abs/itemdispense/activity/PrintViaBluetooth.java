/*
 * Builds ZPL label text for items and sends it to a Bluetooth printer on a background thread while
 * a progress dialog is shown. sendZplOverBluetooth creates the dialog and starts a thread running
 * printLabel. printLabel first calls isPrinterReady, which opens its own connection, reads the
 * printer status and puts the reason into the dialog when it cannot print. printLabel then opens a
 * second connection and writes a test label, the clean labels or the soiled labels, depending on
 * isTest and ItemDispenseApp.isCleanFlow(). After a successful print, a printer that is not ready,
 * or a caught exception, the dialog is dismissed and a GarmentIssuedActivity context is asked to
 * confirm the label.
 */
package abs.itemdispense.activity;

import abs.itemdispense.ItemDispenseApp;
import abs.itemdispense.ItemDispenseLog;
import abs.itemdispense.R;
import abs.itemdispense.dao.DatabaseHelper;
import abs.itemdispense.db.DistributionPointDTO;
import abs.itemdispense.db.WearerEmploymentDTO;
import abs.itemdispense.dialogs.ItemDispenseProgressDialog;
import abs.itemdispense.util.Utils;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;

import com.zebra.sdk.comm.BluetoothConnectionInsecure;
import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.printer.PrinterStatus;
import com.zebra.sdk.printer.ZebraPrinter;
import com.zebra.sdk.printer.ZebraPrinterFactory;
import com.zebra.sdk.printer.ZebraPrinterLanguageUnknownException;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Class used to print ZPL labels on a printer connected over Bluetooth
 */

public class PrintViaBluetooth {

    private static final String TAG = PrintViaBluetooth.class.getName();
    private Context ctx;
    private String printerMacAddress;
    /**
     * Replaced on every sendZplOverBluetooth call and read later by the worker thread, so it
     * belongs to the most recent print request.
     */
    private ItemDispenseProgressDialog progress;

    /**
     * ctx must be an Activity, because updateProgressMessage casts it to post work to the UI
     * thread.
     */
    public PrintViaBluetooth(Context ctx, String printerMacAddress) {
        this.ctx = ctx;
        this.printerMacAddress = printerMacAddress;
    }
    /**
     * Shows a progress dialog and prints, on a new thread, either a test label, the clean labels
     * or the soiled labels for the given items.
     */
    public void sendZplOverBluetooth(Map items, int qtyWash, boolean isTest) {
        progress = new ItemDispenseProgressDialog(ctx );
        progress.setTitle(ctx.getResources().getString(R.string.msgPrinting));
        progress.setMessage(ctx.getResources().getString(R.string.msgCheckPrinting));
        progress.show();
        // The Bluetooth open, status query and write all block, so they run on a new thread and
        // leave the caller's thread free to show the dialog.
        new Thread(() ->
                printLabel(isTest, items, qtyWash)
        ).start() ;
    }

    private void printLabel(boolean isTest, Map items, int qtyWash) {
        Connection thePrinterConn = null;
        try {
            // isPrinterReady opens and closes its own connection; a separate connection is opened
            // below for the actual write.
            if (this.isPrinterReady()){
                updateProgressMessage("Printing...");
                thePrinterConn = new BluetoothConnectionInsecure(this.printerMacAddress);
                // Looper.prepare throws if the thread already has a Looper; that cannot happen
                // here, because each print runs on a fresh thread. On this path the Looper is quit
                // after the connection closes.
                Looper.prepare();//For Preparing Message Pool for the child Thread
                thePrinterConn.open();
                if (isTest)
                    thePrinterConn.write(createTestLabel().getBytes());
                else
                    if (ItemDispenseApp.isCleanFlow())
                        thePrinterConn.write(createCleanLabels(items).getBytes());
                    else
                        thePrinterConn.write(createSoilLabelsFlags(items, qtyWash).getBytes());

                // The dialog is dismissed and the confirmation question raised while the print
                // connection is still open; it is closed only after the 500 ms pause.
                progress.dismiss();
                if (ctx instanceof GarmentIssuedActivity)
                    ((GarmentIssuedActivity) ctx).askIfLabelWasPrintedCorrectly();

                Thread.sleep(500);
                thePrinterConn.close();

                Looper.myLooper().quit();//Stop the Looper running

            } else {
                // isPrinterReady has already written the reason into the dialog, so the 2.5 s
                // pause keeps that reason readable before the dialog is dismissed.
                Thread.sleep(2500);
                progress.dismiss();
                if (ctx instanceof GarmentIssuedActivity)
                    ((GarmentIssuedActivity) ctx).askIfLabelWasPrintedCorrectly();
            }

        } catch (Exception e) {
            // thePrinterConn is still null if the failure came before it was created;
            // closeConnection skips null.
            ItemDispenseLog.e(TAG, e);
            closeConnection(thePrinterConn);
            updateProgressMessage(ctx.getResources().getString(R.string.msgCannotPrint));
            try {
                Thread.sleep(2500);
            } catch (InterruptedException e1) {
                ItemDispenseLog.e(TAG, e1);
                // Restores the interrupt flag that catching InterruptedException cleared.
                Thread.currentThread().interrupt();
            }

            progress.dismiss();
            if (ctx instanceof GarmentIssuedActivity)
                ((GarmentIssuedActivity) ctx).askIfLabelWasPrintedCorrectly();
        }
    }

    /**
     * Returns true only when isReadyToPrint is set. Otherwise the reasons are checked in the order
     * paused, head open, paper out, and then unknown, so only the first match is shown. Connection
     * and language errors get their own messages, and any other exception reaches printLabel's
     * catch. The finally block closes the connection on every path.
     */
    private boolean isPrinterReady() {
        Connection connection = null;
        boolean status = false;
        try {
            connection = new BluetoothConnectionInsecure(this.printerMacAddress);
            connection.open();

            // Get Instance of Printer
            ZebraPrinter printer = ZebraPrinterFactory.getInstance(connection);

            PrinterStatus printerStatus = printer.getCurrentStatus();

            if (printerStatus.isReadyToPrint) {
                status = true;
            } else if (printerStatus.isPaused) {
                this.updateProgressMessage(ctx.getResources().getString(R.string.msgCannotPrintPaused));
            } else if (printerStatus.isHeadOpen) {
                this.updateProgressMessage(ctx.getResources().getString(R.string.msgCannotPrintDoor));
            } else if (printerStatus.isPaperOut) {
                this.updateProgressMessage(ctx.getResources().getString(R.string.msgCannotPrintPaper));
            } else {
                this.updateProgressMessage(ctx.getResources().getString(R.string.msgCannotPrintUnk));
            }

        } catch (ConnectionException e1) {
            this.updateProgressMessage(ctx.getResources().getString(R.string.msgCannotPrintConn));
        } catch (ZebraPrinterLanguageUnknownException e) {
            this.updateProgressMessage(ctx.getResources().getString(R.string.msgCannotPrintLang));
        } finally {
            closeConnection(connection);
        }

        return status;
    }

    private void closeConnection(Connection connection) {
        if (connection != null) {
            try {
                connection.close();
            } catch (ConnectionException e) {
                ItemDispenseLog.e(TAG, e);
            }
        }
    }

    /**
     * Produces one ^XA…^XZ label per block of items, all joined into one string. Each label
     * carries the distribution point description and the wearer name as a header, one line per
     * item, and the current date.
     */
    private String createCleanLabels(Map<String,Integer> items){
        DistributionPointDTO distributionPoint = DatabaseHelper.getInstance().getDistributionPointDbManager().queryForId(ItemDispenseApp.getCurrentDistributionPointId());
        WearerEmploymentDTO wearerEmployment = DatabaseHelper.getInstance().getWearerEmploymentDbManager().queryForId(ItemDispenseApp.getCurrentWearerEmploymentId());
        List<String> itemCodes = new ArrayList<String>();
        List<Integer> numbers = new ArrayList<Integer>();
        // Map iteration order decides the order of items across labels; codes and quantities are
        // kept in two parallel lists by index.
        for (Map.Entry<String,Integer> entry : items.entrySet()) {
            itemCodes.add(entry.getKey());
            numbers.add(entry.getValue());
        }

        StringBuilder sb = new StringBuilder();
        int height = 152;
        int heightDate = 620;      //default
        int labelsAtATime = 12;
        // A description over 12 characters that contains a space, such as "Main Laundry Room",
        // moves the item block from 152 to 224, leaves 11 items per label and raises the date from
        // 620 to 548.
        if(distributionPoint.getDescription().length() > 12 && distributionPoint.getDescription().contains(" ")){
            height += 72;
            labelsAtATime -=1;      //a long description wraps to a second line, leaving room for one item less
            heightDate -= 72;
        }
        // One template per block of labelsAtATime items, rounded up: with 12, 12 items give 1, 13
        // give 2, 25 give 3. No items give 0 templates and an empty string.
        int templates = (itemCodes.size() % labelsAtATime == 0 ? itemCodes.size() / labelsAtATime : itemCodes.size()/labelsAtATime + 1);
        // count caps the total across all labels, so the last label stops at the final item. With
        // 14 items at 12 per label, label 1 gets indexes 0–11 and label 2 gets indexes 12–13.
        int count = 0;

        String zplLabel;
        for (int j = 0; j < templates; j++) {

            zplLabel = "";

            // The wearer name sits 60 dots above the item block: y=92 normally, or y=164 after a
            // wrapped description.
            zplLabel += String.format("^XA^MNW^POI^PW384^LH0,0\r\n" +
                    "^FO10,20^AV,N,%d,%d^FB380,2,,^FD%s^FS" +
                    "^FO10,%d^A0,N,30,30^FB380,2,,^FD%s^FS",36,36,distributionPoint.getDescription(),height-60,wearerEmployment.getWearerName());

            StringBuilder labelBody = new StringBuilder(String.format("^LH10,%d", height));

            int firstItem = j * labelsAtATime;
            for (int i = 0; i < labelsAtATime && count < itemCodes.size(); i++){
                // Each line puts the quantity before the code, for example "3 SHIRT". Lines are
                // spaced 50 dots apart from the ^LH origin.
                String toUse = String.valueOf(numbers.get(i + firstItem)) + " " + itemCodes.get(i + firstItem);

                labelBody.append(String.format("^FO0,%d^A0,N,23,23^FB380,2,,^FD%s^FS", i * 50, toUse));

                count += 1;
            }

            labelBody.append(String.format("^FO160,%d^A0,N,23,23^FD" + Utils.formatDateUsingDeviceSettings(ctx, new Timestamp(System.currentTimeMillis()), true) + "^FS",heightDate )).append("^XZ");
            zplLabel += labelBody.toString();

            sb.append(zplLabel);
        }
        return sb.toString();
    }

    /**
     * Builds the soiled labels: a title and the wash quantity qty in the header, then up to 12
     * lines with the code in a 320-dot block and the count at x=330, then the date at y=620.
     */
    private String createSoilLabelsFlags(Map<String,Integer> items, int qty){
        List<String> itemCodes = new ArrayList<String>();
        List<Integer> numbers = new ArrayList<Integer>();
        for (Map.Entry<String,Integer> entry : items.entrySet()) {
            itemCodes.add(entry.getKey());
            numbers.add(entry.getValue());
        }

        StringBuilder sb = new StringBuilder();
        int height = 140;
        int templates = (itemCodes.size() % 12 == 0 ? itemCodes.size() / 12 : itemCodes.size()/12 + 1);
        // With no items but a positive qty, a single label is still printed that holds only the
        // header and the date. With no items and qty 0, the result is empty.
        if(templates == 0 && qty > 0)
            templates = 1;
        int labelsAtATime = 12;
        int count = 0;

        String zplLabel;
        for (int j = 0; j < templates; j++) {

            zplLabel = "";

            zplLabel += String.format("^XA^MNW^POI^PW384^LH0,0\r\n" +
                    "^FO10,20^A0,N,30,30^FB380,2,,^FD%s^FS" +
                    "^FO10,80^A0,N,30,30^FB320,2,,^FD%s^FS" +
                    "^FO340,80^A0,N,30,30^FD%d^FS", ctx.getResources().getString(R.string.msgPrintSoiled),
                    ctx.getResources().getString(R.string.msgPrintQuantity), qty);

            StringBuilder labelBody = new StringBuilder(String.format("^LH10,%d", height));

            int firstItem = j * labelsAtATime;
            for (int i = 0; i < labelsAtATime && count < itemCodes.size(); i++){
                String toUse = itemCodes.get(i + firstItem);
                int number = numbers.get(i + firstItem);

                labelBody.append(String.format("^FO0,%d^A0,N,23,23^FB320,2,,^FD%s^FS^FO330,%d^A0,N,23,23^FD%d^FS", i * 50, toUse, i * 50, number));

                count += 1;
            }

            labelBody.append("^FO160,620\r\n" +
                    "^A0,N,23,23^FD" + Utils.formatDateUsingDeviceSettings(ctx, new Timestamp(System.currentTimeMillis()), true) + "^FS").append("^XZ");
            zplLabel += labelBody.toString();

            sb.append(zplLabel);
        }
        return sb.toString();
    }

    /**
     * Posts the text to the UI thread, since the dialog is touched from the worker thread. The
     * synchronized block covers only the posting, not the later setMessage.
     */
    public void updateProgressMessage(final String m){

        synchronized(this){
            ((Activity)ctx).runOnUiThread(() -> progress.setMessage(m));
        }
    }

    /**
     * A fixed single-line label, needing no database or item data.
     */
    private String createTestLabel(){
        return "^XA^POI^PW384^LH0,0^FO10,30^A0,N,30,30^FB380,2,,^FD TEST 123456789 ^FS^XZ";
    }
}
