/*
 * Lets the user identify a garment by a code and opens GarmentDetailsActivity when a matching
 * unique item exists in the local database and has a wearer assignment. Codes arrive four ways:
 * typed text and the editor action, scanner text ending in a newline caught by the TextWatcher, a
 * camera scan result delivered through onActivityResult, and TSL reader messages from
 * InventoryModel that are written into the field with a trailing newline. Every path ends in
 * scanAction, which shows a status for two seconds and then clears it. onStart and onStop set up
 * and tear down the InventoryModel and the reader connection only when multi-read is on and a
 * device address is set. The connection callbacks blink and then show the indicator, and apply the
 * antenna power.
 */
package abs.itemdispense.activity;

import abs.itemdispense.ItemDispenseApp;
import abs.itemdispense.ItemDispenseLog;
import abs.itemdispense.R;
import abs.itemdispense.dao.DatabaseHelper;
import abs.itemdispense.db.UniqueItemDTO;
import abs.itemdispense.reading.rfid.InventoryModel;
import abs.itemdispense.reading.rfid.ReadingHandler;
import abs.itemdispense.util.CustomToast;
import abs.itemdispense.util.PermissionsUtil;
import abs.itemdispense.util.Utils;
import abs.itemdispense.webservice.AsyncTaskManager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.dm.zbar.android.scanner.ZBarScannerActivity;
import com.uk.tsl.rfid.asciiprotocol.AsciiCommander;
import com.uk.tsl.rfid.asciiprotocol.responders.LoggerResponder;

/**
 * Class used to get the info related to the garment by scanning or inputing manually the code
 */
public class ScanGarmentActivity extends TSLBluetoothDeviceActivity implements PermissionsUtil.PermissionListener {

    private static final String TAG = ScanGarmentActivity.class.getName();
    /**
     * The status codes below are understood by changeScanIconAndMessage; any other value leaves
     * the message area unchanged.
     */
    public static final int CLEAR = 5;// clear the status message
    public static final int MESSAGE_OKAY = 1;
    public static final int MESSAGE_NOT_FOUND = 2;
    public static final int MESSAGE_NOT_ASSIGNED = 3;
    private EditText editScannedID;
    private ImageView keyboardImage;
    /**
     * Tracks only the toggles made by tapping the keyboard image, not keyboards opened or closed
     * by the system.
     */
    private boolean keyboardDisplayed;
    private Button btnScanBarcode;
    private TextView scanMessage;
    /**
     * Flipped on each doWhileConnecting call, so the indicator alternates between visible and
     * invisible while connecting.
     */
    private boolean green = false;
    private View connectivityIndicator;
    private AsyncTaskManager asyncTaskManager;
    private Activity currentAct;
    /**
     * Created in onStart only when the multi-read guard passes; otherwise it stays null, which
     * onStop checks for.
     */
    private InventoryModel mModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Any exception during setup is logged and swallowed, which can leave view fields null for
        // later callbacks.
        try{
            super.onCreate(savedInstanceState);

            LayoutInflater inflater = this.getLayoutInflater();
            FrameLayout content = findViewById(R.id.flContent);
            content.addView(inflater.inflate(R.layout.activity_scan_garment, null, false));

            initComponents();
            initListeners();
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } catch (Exception e) {
            ItemDispenseLog.e(TAG, e);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateUI();
    }

    @Override
    public void updateUI() {
        // Called from onResume: it clears the field and status and hides the indicator. The
        // AsyncTaskManager is created only once per activity instance.
        refreshData();
        if (asyncTaskManager == null)
            asyncTaskManager = new AsyncTaskManager();

        editScannedID.setText(null);
    }

    /**
     * Refresh layout items to initial configuration
     */
    private void refreshData() {
        editScannedID.setText(null);
        scanMessage.setText(null);
        connectivityIndicator.setVisibility(View.INVISIBLE);
    }

    private void initComponents() {
        scanMessage = findViewById(R.id.msgScanningStatus);
        editScannedID = findViewById(R.id.txtIDCode);
        // Input passes the Utils filter, then is forced to upper case, so lookups use upper-case
        // codes.
        editScannedID.setFilters(new InputFilter[]{
                Utils.getFilterIsLetterOrDigit(),
                new InputFilter.AllCaps()
        });

        keyboardImage = findViewById(R.id.imageButton1);
        btnScanBarcode = findViewById(R.id.btnCameraScan);

        connectivityIndicator = findViewById(R.id.conectivityIndicator);
    }


    /**
     * The handler only relays reader messages to handleMessage below.
     */
    private ReadingHandler<ScanGarmentActivity> getScannerHandler(){

        return new ReadingHandler<ScanGarmentActivity>(this){

            @Override
            public void handleMessage(Message msg, ScanGarmentActivity activity){
                ScanGarmentActivity.this.handleMessage(msg);
            }
        };
    }


    /**
     * Only messages with what MESSAGE_READ carrying a String are used, and only while the configured
     * reader type is TSL; everything else is ignored. Exceptions are logged and dropped.
     */
    private void handleMessage(Message msg) {

        try{
            if (msg.what == InventoryModel.MESSAGE_READ) {
                String cs = (String) msg.obj;
                if (cs == null)
                    return;

                int tsl = SettingsActivity.UHFTagReaderType.objectToCode(SettingsActivity.UHFTagReaderType.TSL);
                if (Integer.parseInt(ItemDispenseApp.getUhfReaderType()) != tsl)
                    return;

                String barcode;
                // The code is written with %n, which is a newline on Android. That newline fires
                // the TextWatcher, which trims the text to the first line and calls scanAction.
                if (cs.startsWith("EPC:") || cs.startsWith("BC:") ) {

                    barcode = getBarCode(cs);
                    runOnUiThread(() -> editScannedID.setText(String.format("%s%n", barcode)));
                    ItemDispenseLog.d("ScanGarmentActivity - Barcode Scanned:", barcode);
                }
            }
        }catch(Exception e){
            ItemDispenseLog.e(TAG, e);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // setCorrectIDCodeInEditText uses currentAct to close the keyboard.
        this.currentAct = this;
        String strDeviceAddress = ItemDispenseApp.getBluetoothDeviceAddress();
        boolean isMultiRead = ItemDispenseApp.isMultiRead();
        int uhfReaderType = Integer.parseInt(ItemDispenseApp.getUhfReaderType());

        // Reader setup needs multi-read on and a non-blank device address; onStop repeats the same
        // guard so that teardown matches setup.
        if(isMultiRead && strDeviceAddress != null && !"".equals(strDeviceAddress.trim())) {

                AsciiCommander commander = getCommander();
                commander.addResponder(new LoggerResponder());
                commander.addSynchronousResponder();

                mModel = new InventoryModel();
                mModel.setCommander(getCommander());
                mModel.setHandler(getScannerHandler());

                mModel.setEnabled(true);

                // The reader connection is started only for the TSL reader type and only when the
                // Bluetooth adapter is enabled. Otherwise the model exists but nothing connects.
                if(uhfReaderType == SettingsActivity.UHFTagReaderType.objectToCode(SettingsActivity.UHFTagReaderType.TSL)){
                    if(mBluetoothAdapter.isEnabled()){
                        connectToTSLDevice();
                        new TSLAsyncTaskConnecting().execute();
                    }
                }

        }
    }

    @Override
    public void onStop() {

        String strDeviceAddress = ItemDispenseApp.getBluetoothDeviceAddress();
        boolean isMultiRead = ItemDispenseApp.isMultiRead();
        int uhfReaderType = Integer.parseInt(ItemDispenseApp.getUhfReaderType());

        if(isMultiRead && strDeviceAddress != null && !"".equals(strDeviceAddress.trim())) {

            if(mModel != null) {
                // Disables the model before disconnecting. A connected reader is disconnected
                // directly, while one still connecting is handed to a DisconnectingThread.
                mModel.setEnabled(false);
            }

            if(uhfReaderType == SettingsActivity.UHFTagReaderType.objectToCode(SettingsActivity.UHFTagReaderType.TSL)){
                if(getCommander().getConnectionState() == AsciiCommander.ConnectionState.CONNECTED) {
                    this.disconnectDeviceNew();
                } else if(getCommander().getConnectionState() == AsciiCommander.ConnectionState.CONNECTING){
                    new DisconnectingThread().start();
                }
            }

        }
        super.onStop();
    }

    /**
     * Initialize listeners for the field editScannedID, the keyboard image and the scan barcode button
     */
    private void initListeners() {
        editScannedID.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                onEditScannedIDTextChanged();
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            private void onEditScannedIDTextChanged() {
                // Hardware scanners end their text with a newline, and so does handleMessage. That
                // newline marks a complete code.
                if (editScannedID.getText().toString().contains("\n") || editScannedID.getText().toString().contains("\r\n")) {
                    // The listener is removed while the text is rewritten, so the setText in
                    // setCorrectIDCodeInEditText does not re-enter afterTextChanged. It is added
                    // back before scanAction runs.
                    editScannedID.removeTextChangedListener(this);
                    setCorrectIDCodeInEditText();
                    editScannedID.addTextChangedListener(this);
                    scanAction(editScannedID.getText().toString());
                }
            }
        });

        // Returning false leaves the default editor-action handling in place.
        editScannedID.setOnEditorActionListener((v, actionId, event) -> onEditorActionEditScannedId());

        keyboardImage.setOnTouchListener((v, event) -> onTouchKeyboardImage());

        btnScanBarcode.setOnClickListener(v -> onClickBtnScanBarcode());
    }


    /**
     * Map the correct IDCOde in case the barcode has more than one code, each code comes with a "\n" between them. In this case it
     * will pick the correct one, in the example below the correct one will be picked
     * <p/>
     * For example, a barcode may look like this
     * 09186280
     * 877555158567
     * B6574
     * In this example first row is IDCode
     */
    private void setCorrectIDCodeInEditText() {
        String correctCode;
        String temp = editScannedID.getText().toString();
        // Dropping the last character cannot fail here, because this runs only when the text
        // contains a newline. For "09186280\n877555158567\nB6574\n" this leaves three lines, and
        // "09186280" is kept.
        temp = temp.substring(0, temp.length() - 1);    //ignore the last character which is the enter
        String[] array = temp.split("\n");
        // When the text before the final character is only newlines, split returns no elements and
        // temp is used as it is.
        if (array.length > 0)
            correctCode = array[0];     //in that case if the barcode has more than one code it will use the first one in order to search in the database
        else
            correctCode = temp;

        editScannedID.setText(correctCode);

        Utils.closeKeyboard(currentAct);
    }

    /**
     * Invoke the camera in order to be able to get the barcode
     */
    private void onClickBtnScanBarcode() {
        if (isCameraAvailable()) {
            // The camera opens only after the permission is granted, through onPermissionGranted.
            PermissionsUtil.checkPermissionAndDoAction(this, PermissionsUtil.REQUEST_CAMERA);
        }
    }

    /**
     * Display or close the keyboard
     */
    private boolean onTouchKeyboardImage() {
        if (!keyboardDisplayed) {
            Utils.showKeyboardForced(this);
            keyboardDisplayed = true;
        } else {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(keyboardImage.getWindowToken(), 0);
            keyboardDisplayed = false;
        }
        // Returning false leaves the touch event unconsumed.
        return false;
    }

    /**
     * Invoke scanAction in case the user keys in the code manually way
     */
    private boolean onEditorActionEditScannedId() {
        // The code is trimmed here, while the TextWatcher path passes the first line as it stands.
        scanAction(editScannedID.getText().toString().trim());
        return false;
    }

    /**
     * Open the camera scanner activity
     */
    private void openCameraActivity() {
        Intent intent = new Intent(this, ZBarScannerActivity.class);
        // onActivityResult does not check this request code, so any RESULT_OK result is read as a
        // scan.
        startActivityForResult(intent, 0);
    }

    /**
     * Send the barcode or the manually keyed in  code to check if it is associated to any uniqueItem
     */
    private void scanAction(String code) {
        // A null or empty code is ignored with no message. A code over 24 characters, for example
        // one of 25, shows a toast and is not looked up.
        if (code != null && !"".equals(code)) {
            if (code.length() > 24) {
                CustomToast.showLong(ScanGarmentActivity.this, this.getResources().getString(R.string.msgLengthValidation) + " 24");
                return;
            }

            // There are three outcomes: no item gives NOT_FOUND, an item without a wearer
            // assignment gives NOT_ASSIGNED, and an assigned item gives OKAY and navigation.
            UniqueItemDTO item = DatabaseHelper.getInstance().getUniqueItemDbManager().getUniqueItemByIdCode(code);
            if (item != null) {
                //if there exists an assignment with this item
                if (DatabaseHelper.getInstance().getWearerAssignmentDbManager().getWearerAssignmentByUniqueItem(item) != null) {
                    updateScreen(MESSAGE_OKAY);
                    // The matched item is stored app-wide before GarmentDetailsActivity is
                    // started.
                    ItemDispenseApp.setUniqueItemScanned(item);     //the item that matched wit the code

                    //Open the garment details
                    Intent intent = new Intent(getApplicationContext(), GarmentDetailsActivity.class);
                    startActivity(intent);

                } else {
                    updateScreen(MESSAGE_NOT_ASSIGNED);
                }
            } else {
                updateScreen(MESSAGE_NOT_FOUND);
            }
        }
    }

    /**
     * Update screen after taking an action
     */
    public void updateScreen(final int status) {

        // A new thread per call lets the two-second display wait without blocking the UI thread.
        new Thread() {
            @Override
            public void run() {
                updateScreenForStatus(status);
            }
        }.start();
    }

    private void updateScreenForStatus(int status) {
        try {
            // changeStatusMessage maps any status other than NOT_FOUND and NOT_ASSIGNED to OKAY.
            runOnUiThread(() -> changeStatusMessage(status));

            Thread.sleep(2000);

            // After clearing, the field text is selected so the next scan or keystroke replaces
            // it.
            runOnUiThread(this::clearStatusAndSelectScannedId);
        } catch (InterruptedException e) {
            ItemDispenseLog.e(TAG, e);
            Thread.currentThread().interrupt();
        }
    }

    private void changeStatusMessage(int status) {
        if (status == MESSAGE_NOT_FOUND) {
            changeStatus(MESSAGE_NOT_FOUND);
        } else if (status == MESSAGE_NOT_ASSIGNED) {
            changeStatus(MESSAGE_NOT_ASSIGNED);
        } else {
            changeStatus(MESSAGE_OKAY);
        }
    }

    private void clearStatusAndSelectScannedId() {
        changeStatus(CLEAR);
        editScannedID.requestFocus();
        editScannedID.selectAll();
    }

    /**
     * @param status
     * 1 (Okay)
     * 2 (Not Found)
     * 3 (Not Assigned)
     * 5 (Clear)
     */
    private void changeStatus(final int status) {

        // Posts to the UI thread even when already on it, so callers on any thread can use it.
        runOnUiThread(() -> changeScanIconAndMessage(status));
    }

    private void changeScanIconAndMessage(int status) {

        switch (status) {
            case CLEAR:
                scanMessage.setText(null);
                scanMessage.setBackground(ContextCompat.getDrawable(this, R.drawable.tv_rounded_corners));
                break;
            case MESSAGE_OKAY:
                scanMessage.setText(getResources().getString(R.string.msgOkay));
                scanMessage.setBackground(ContextCompat.getDrawable(this, R.drawable.tv_rounded_corners_okay));
                break;
            case MESSAGE_NOT_ASSIGNED:
                scanMessage.setText(getResources().getString(R.string.msgNotAssigned));
                scanMessage.setBackground(ContextCompat.getDrawable(this, R.drawable.tv_rounded_corners_nf));
                break;
            case MESSAGE_NOT_FOUND:
                scanMessage.setText(getResources().getString(R.string.msgNotFound));
                scanMessage.setBackground(ContextCompat.getDrawable(this, R.drawable.tv_rounded_corners_nf));
                break;
        }
    }

    @Override
    protected void doWhileConnecting(){
        runOnUiThread(this::actionsWhileConnecting);
    }

    private void actionsWhileConnecting(){
        // Each connecting tick inverts visibility, which gives a blinking indicator until
        // doAfterConnection shows it steadily.
        if(green  ){
            connectivityIndicator.setVisibility(View.VISIBLE);
            green = false;
        }else{
            connectivityIndicator.setVisibility(View.INVISIBLE);
            green = true;
        }
    }

    @Override
    protected void doAfterConnection(){
        runOnUiThread(this::actionsAfterConnection);
    }

    private void actionsAfterConnection(){

        connectivityIndicator.setVisibility(View.VISIBLE);
        // A missing value or "-1" falls back to 30. Any other value, for example "25", is parsed
        // as is and sent as the output power before updateConfiguration applies it.
        String sPower = DatabaseHelper.getInstance().getGlobalDbManager().queryForPropertyValue("ANTENNAPOWER");
        if(sPower == null || "-1".equals(sPower))
            sPower = "30";
        mModel.getCommand().setOutputPower(Integer.valueOf(sPower));
        mModel.updateConfiguration();

        this.alertOnDevice();
    }

    @Override
    protected void doAfterDisconnect(){
        runOnUiThread(() -> connectivityIndicator.setVisibility(View.INVISIBLE));
    }

    public boolean isCameraAvailable() {
        PackageManager pm = getPackageManager();
        return pm.hasSystemFeature(PackageManager.FEATURE_CAMERA);
    }

    /**
     * Verifies that the scan was successful
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only RESULT_OK is handled. Calling onEditorAction with IME_ACTION_DONE runs the
        // editor-action listener, which sends the trimmed SCAN_RESULT to scanAction.
        if (resultCode == Activity.RESULT_OK) {
            editScannedID.setText(intent.getStringExtra("SCAN_RESULT"));
            editScannedID.selectAll();
            Utils.playScanningSound();
            editScannedID.onEditorAction(EditorInfo.IME_ACTION_DONE);
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onPermissionGranted(PermissionsUtil permissionsUtil) {
        openCameraActivity();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // A granted camera permission leads to onPermissionGranted, which opens the scanner.
        PermissionsUtil.actionOnPermissionGranted(requestCode, grantResults, this, PermissionsUtil.REQUEST_CAMERA);
    }

}
