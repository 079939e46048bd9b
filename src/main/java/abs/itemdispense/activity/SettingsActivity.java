/*
 * Runs a three-tab settings screen (general, device, admin) and saves it. Each tab fragment copies
 * its inputs into this activity's fields through setValuesForActivity. The activity then validates
 * those fields and writes them into ItemDispenseApp inside a database transaction. The intent's
 * access mode decides whether Save is offered and is passed to every fragment. Test connection
 * saves first and then calls either the REST or the SOAP service, depending on the saved flag.
 */
package abs.itemdispense.activity;

import abs.itemdispense.ItemDispenseApp;
import abs.itemdispense.ItemDispenseLog;
import abs.itemdispense.R;
import abs.itemdispense.activity.adapters.ActivityScreenAdminFragment;
import abs.itemdispense.activity.adapters.ActivityScreenDeviceFragment;
import abs.itemdispense.activity.adapters.ActivityScreenGeneralFragment;
import abs.itemdispense.activity.adapters.SettingsActivityTabsAdapter;
import abs.itemdispense.dao.DatabaseHelper;
import abs.itemdispense.db.BlueToothDevice;
import abs.itemdispense.dialogs.QuestionYesNoDialog;
import abs.itemdispense.dialogs.SettingsPasswordDialog;
import abs.itemdispense.util.CustomToast;
import abs.itemdispense.util.DeviceUuidFactory;
import abs.itemdispense.util.Utils;
import abs.itemdispense.webservice.AsyncTaskManager;
import abs.itemdispense.webservice.OnAsyncTaskCompleteListener;
import abs.itemdispense.webservices.ErrorCodes;
import abs.itemdispense.webservices.TestConnectionWebService;
import abs.itemdispense.webservices.rest.AbsRetrofitCallback;
import abs.itemdispense.webservices.rest.RetrofitClient;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.j256.ormlite.misc.TransactionManager;

import org.ksoap2.serialization.SoapObject;


/**
 * Also acts as the yes/no dialog listener; optionForDialogYesNo, set before the dialog opens,
 * decides what a "yes" does.
 */
public class SettingsActivity extends BaseActivity implements QuestionYesNoDialog.QuestionYesNoDialogListener {

    private static final String TAG = SettingsActivity.class.getName();
    public static final String PARAM_ACCESS_MODE = "PARAM_ACCESS_MODE";
    public static final int ACCESS_MODE_VIEW = 1;
    public static final int ACCESS_MODE_EDIT = 2;
    /**
     * Stays in view mode unless the intent carries PARAM_ACCESS_MODE; onPrepareOptionsMenu uses it
     * to hide Save.
     */
    private int accessMode = ACCESS_MODE_VIEW;
    private boolean isCalledFromNavigation;
    private boolean secure;
    private boolean multiread;
    private boolean debugMode;
    private boolean autoSync;
    private boolean customPath;
    private boolean restWebService;
    private String txtCustomPath;
    private String txtMaxPower;
    private String txtAutoSync;
    private String portNumber;
    private String hostIP;
    /**
     * Defaults to TSL, so saving without a reader choice stores code "0".
     */
    private UHFTagReaderType uhfTagReaderType = UHFTagReaderType.TSL;
    private BlueToothDevice blueToothDevice;
    private BlueToothDevice printerDevice;
    /**
     * OPTION_EMPTY_DB makes actionYes clear every table; any other value makes it save the
     * preferences.
     */
    private int optionForDialogYesNo;
    public static final int OPTION_EMPTY_DB = 1;
    private boolean printer;
    /**
     * Built in initToolBarAndTabs; positions 0, 1 and 2 are cast to the general, device and admin
     * fragments throughout this class.
     */
    SettingsActivityTabsAdapter tabsAdapter;
    ViewPager mViewPager;

    public static final String READER_TYPE_TSL = "Technology Solutions TSL";

    private AsyncTaskManager asyncTaskManager;

    /**
     * Reader types are persisted as integer codes: NONE maps to 1 and everything else to 0.
     * Decoding works the same way, so any code other than 0 (for example 5) comes back as NONE.
     */
    public enum UHFTagReaderType {
        TSL, NONE;

        public static int objectToCode(UHFTagReaderType objectType) {
            if (objectType == NONE) {
                return 1;
            }
            return 0;
        }
        public static UHFTagReaderType codeToObject(int objectCode) {
            if (objectCode == 0) {
                return TSL;
            }
            return NONE;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Any failure during setup is only logged, which can leave the screen partly built; for
        // example, tabsAdapter stays null if the layout lookups fail.
        try {

            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_settings_tabs_main);
            Toolbar myChildToolbar = findViewById(R.id.toolbar);
            setSupportActionBar(myChildToolbar);

            if (getIntent().hasExtra(PARAM_ACCESS_MODE)) {
                accessMode = getIntent().getIntExtra(PARAM_ACCESS_MODE, ACCESS_MODE_VIEW);
            }

            if (getIntent().hasExtra(SettingsPasswordDialog.PARAM_CALLED_FROM_NAVIGATION)) {
                // The extra is read as a Serializable and unboxed; it later gates restarting the
                // sync alarm after a save.
                isCalledFromNavigation = ((Boolean) getIntent().getSerializableExtra(SettingsPasswordDialog.PARAM_CALLED_FROM_NAVIGATION));
            }

            // Must run before setAccessModeOnFragments, which needs tabsAdapter to be built.
            initToolBarAndTabs();
            setAccessModeOnFragments();

        } catch (Exception ex) {
            ItemDispenseLog.e(TAG, ex);

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateUI();
    }

    @Override
    public void updateUI() {

        // The task manager is created lazily on the first resume; callTestConnectionSoap depends
        // on it being non-null by the time the menu is used.
        if (asyncTaskManager == null) {
            asyncTaskManager = new AsyncTaskManager();
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed (returns true) and simply closes the screen, while other keys go to the
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            openLoginAsNewTask();
        } else {
            return super.onKeyDown(keyCode, event);
        }
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_settings_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem menuItemSaveSettings = menu.findItem(R.id.action_saveSettings);
        MenuItem menuItemCancelSettings = menu.findItem(R.id.action_cancelSettings);
        // Save appears only in edit mode, but Cancel is always available.
        menuItemSaveSettings.setVisible(accessMode == ACCESS_MODE_EDIT);
        menuItemCancelSettings.setVisible(true);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.action_cancelSettings:
                openLoginAsNewTask();
                return true;
            case R.id.action_saveSettings:
                // Validation first pulls every fragment's values into the fields; if it fails, the
                // screen stays open with its toast and the save is skipped.
                if (validateDevicePreferences()) {
                    try {
                        saveDevicePreferencesInTransaction();
                        //setAlarm after save all settings
                        ItemDispenseApp.stopSynchronizationAlarmManager(this);

                        // The alarm is always stopped after a save, but it is restarted only when
                        // the screen came from navigation, auto sync is on and the interval text
                        // is not blank. For example, "  " trims to empty, so no alarm is started.
                        if (isCalledFromNavigation && isAutoSync() && !"".equals(getTxtAutoSync()) && !getTxtAutoSync().trim().isEmpty()) {
                            ItemDispenseApp.startSynchronizationAlarmManager(this, getTxtAutoSync());
                        }
                        // The screen is closed before the toast; the toast uses the application
                        // context so it still appears.
                        openLoginAsNewTask();
                        CustomToast.showShort(getApplicationContext(), R.string.msgAllConfigSaved);
                    } catch (Exception ex) {
                        ItemDispenseLog.e(TAG, ex);
                        CustomToast.showLong(getApplicationContext(), R.string.CODE_UNEXPECTED);
                    }
                }
                return true;
            case R.id.action_testConnection:
                callTestWebService();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }

    }

    /**
     * Only finishes this activity, returning to whatever screen lies beneath it.
     */
    private void openLoginAsNewTask() {
        finish();
    }

    private boolean validateDevicePreferences() {
        return validateDevicePreferences(true);
    }

    /**
     * The boolean controls only the toast. A custom path that is enabled but null or whitespace
     * (for example "  ") fails validation, and every other combination passes.
     */
    private boolean validateDevicePreferences(boolean displayMessage) {

        ActivityScreenGeneralFragment generalTabFragment = (ActivityScreenGeneralFragment) tabsAdapter.getItem(0);
        ActivityScreenDeviceFragment deviceTabFragment = (ActivityScreenDeviceFragment) tabsAdapter.getItem(1);
        ActivityScreenAdminFragment adminTabFragment = (ActivityScreenAdminFragment) tabsAdapter.getItem(2);

        generalTabFragment.setValuesForActivity();
        deviceTabFragment.setValuesForActivity();
        adminTabFragment.setValuesForActivity();

        if (isCustomPath() && (getTxtCustomPath() == null || "".equals(getTxtCustomPath().trim()))) {
            if (displayMessage) {
                CustomToast.showLong(getApplicationContext(), R.string.msgEmptyCustomPath);
            }
            return false;
        }

        return true;
    }

    private void callTestWebService() {

        ItemDispenseLog.d(SettingsActivity.class.getName(), "callTestWebService");

        // Pulls the fragment values exactly as validation does, but no validation runs here. A
        // blank custom path can therefore be saved by a connection test.
        ActivityScreenGeneralFragment generalTabFragment = (ActivityScreenGeneralFragment) tabsAdapter.getItem(0);
        ActivityScreenDeviceFragment deviceTabFragment = (ActivityScreenDeviceFragment) tabsAdapter.getItem(1);
        ActivityScreenAdminFragment adminTabFragment = (ActivityScreenAdminFragment) tabsAdapter.getItem(2);

        generalTabFragment.setValuesForActivity();
        deviceTabFragment.setValuesForActivity();
        adminTabFragment.setValuesForActivity();

        //to test the connection when click on the test connection button, device preferences have to be saved first
        try {
            // A save failure aborts the test with an unexpected-error toast, so no request is
            // sent.
            saveDevicePreferencesInTransaction();
        } catch (Exception e) {
            ItemDispenseLog.e(TAG, e);
            CustomToast.showLong(getApplicationContext(), R.string.CODE_UNEXPECTED);
            return;
        }

        Utils.closeKeyboard(SettingsActivity.this);
        // Reads the flag that was just saved into ItemDispenseApp rather than this activity's
        // field; after the save above, the two are the same.
        if (ItemDispenseApp.isRestWebservice()) {
            callTestConnectionRest();
        } else {
            callTestConnectionSoap();
        }
    }

    private void callTestConnectionRest() {
        // Sends a request to the saved web path. The callback is given a progress message and
        // overrides only the success path, which is shared with the SOAP variant.
        RetrofitClient.getApiRestService()
                .testConnection(ItemDispenseApp.getWSPath())
                .enqueue(new AbsRetrofitCallback<String>(this, getString(R.string.msgCheckDataConectivity)) {
                    @Override
                    public void onSuccessResponse(String result) {
                        onSuccessTestConnection(result);
                    }
                });
    }

    private void callTestConnectionSoap() {
        TestConnectionWebService webService = new TestConnectionWebService(this);
        try {
            // An exception from creating the request or starting the task is only logged; the user
            // sees no message.
            SoapObject requestSoapObject = webService.createRequest();

            asyncTaskManager.executeTask(webService, requestSoapObject, getResources().getString(R.string.msgCheckDataConectivity), new OnAsyncTaskCompleteListener<String>() {
                @Override
                public void onTaskCompleteSuccess(String result) {
                    onSuccessTestConnection(result);
                }

                @Override
                public void onTaskFailed(Exception exception) {
                    // Network or task failures show connection error messages instead of the
                    // result toast.
                    ErrorCodes.showConnectionErrorsOnTaskFail(exception, getApplicationContext());
                }
            });

        } catch (Exception e) {
            ItemDispenseLog.e(TAG, e);
        }

    }

    private void onSuccessTestConnection(String result) {
        ItemDispenseLog.d(SettingsActivity.class.getName(), result);
        // The response text itself is checked for error codes, so a successful transport can still
        // report "not OK". Only an error-free result is stored as the interface version.
        boolean hasError = ErrorCodes.hasGenericAndLoginErrorsThenDisplay(getApplicationContext(), result, false);
        if (!hasError) {
            ItemDispenseApp.setAbsVersionInterface(result);
            CustomToast.showLong(getApplicationContext(), getString(R.string.CODE_TEST_CONNECTION_OK));
        } else {
            CustomToast.showLong(getApplicationContext(), getString(R.string.CODE_TEST_CONNECTION_NOT_OK));
        }
    }

    public void saveDevicePreferencesInTransaction() throws Exception {
        // Runs saveDevicePreferences as an ORMLite Callable inside one transaction on the shared
        // connection source. Any exception propagates to the caller, which shows an error toast.
        TransactionManager.callInTransaction(DatabaseHelper.getInstance().getConnectionSource(),
                this::saveDevicePreferences);
    }

    /**
     * Returns Void, and so null, only to fit the Callable shape. App version and device ID are
     * computed here rather than taken from the fragments. A missing Bluetooth or printer device is
     * stored as an empty address, and the reader type is stored as its code string (TSL becomes
     * "0").
     */
    private Void saveDevicePreferences() {

            ItemDispenseApp.setHostIP(getHostIP());
            ItemDispenseApp.setPortNumber(getPortNumber());
            ItemDispenseApp.setIsCustomerWebPath(isCustomPath());
            ItemDispenseApp.setCustomWebPath(getTxtCustomPath());
            ItemDispenseApp.setIsSecure(isSecure());
            ItemDispenseApp.setRestWebservice(isRestWebService());
            ItemDispenseApp.setIsAutoSync(isAutoSync());
            ItemDispenseApp.setAutoSync(getTxtAutoSync());
            ItemDispenseApp.setAppVersion(ItemDispenseApp.retrieveInternalApplicationVersion(ItemDispenseApp.getContext()));
            ItemDispenseApp.setDeviceID((new DeviceUuidFactory(getApplicationContext())).getDeviceUuid().toString());
            ItemDispenseApp.setMultiRead(isMultiread());
            ItemDispenseApp.setUHFReaderType(String.valueOf(UHFTagReaderType.objectToCode(getUhfTagReaderType())));
            ItemDispenseApp.setBluetoothDeviceAddress(getBlueToothDevice() != null ? getBlueToothDevice().getAddress() : "");
            ItemDispenseApp.setAntennaPower(getAntennaPower());
            ItemDispenseApp.setPrinter(isPrinter());
            ItemDispenseApp.setPrinterDeviceAddress(getPrinterDevice() != null ? getPrinterDevice().getAddress() : "");
            ItemDispenseApp.setDebugMode(isDebugMode());

        return null;
    }

    public boolean isCustomPath() {
        return customPath;
    }

    public void setCustomPath(boolean customPath) {
        this.customPath = customPath;
    }

    public boolean isSecure() {
        return secure;
    }

    public void setSecure(boolean secure) {
        this.secure = secure;
    }

    public String getTxtCustomPath() {
        return txtCustomPath;
    }

    public void setTxtCustomPath(String txtCustomPath) {
        this.txtCustomPath = txtCustomPath;
    }

    public String getPortNumber() {
        return portNumber;
    }

    public void setPortNumber(String portNumber) {
        this.portNumber = portNumber;
    }

    public String getHostIP() {
        return hostIP;
    }

    public void setHostIP(String hostIP) {
        this.hostIP = hostIP;
    }

    public boolean isAutoSync() {
        return autoSync;
    }

    public void setAutoSync(boolean autoSync) {
        this.autoSync = autoSync;
    }

    public String getTxtAutoSync() {
        return txtAutoSync;
    }

    public void setTxtAutoSync(String txtAutoSync) {
        this.txtAutoSync = txtAutoSync;
    }

    public BlueToothDevice getBlueToothDevice() {
        return blueToothDevice;
    }

    public void setBlueToothDevice(BlueToothDevice blueToothDevicePaired) {
        this.blueToothDevice = blueToothDevicePaired;
    }

    /**
     * Antenna power is backed by the txtMaxPower field.
     */
    public String getAntennaPower() {
        return txtMaxPower;
    }

    public void setAntennaPower(String maxPower) {
        this.txtMaxPower = maxPower;
    }

    public boolean isDebugMode() {
        return debugMode;
    }

    public void setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
    }

    public boolean isMultiread() {
        return multiread;
    }

    public void setMultiread(boolean multiread) {
        this.multiread = multiread;
    }

    public UHFTagReaderType getUhfTagReaderType() {
        return uhfTagReaderType;
    }

    public void setUhfTagReaderType(UHFTagReaderType uhfTagReaderType) {
        this.uhfTagReaderType = uhfTagReaderType;
    }

    @Override
    public void actionYes() {

        try {
            if (getOptionForDialogYesNo() == OPTION_EMPTY_DB) {
                DatabaseHelper.getInstance().clearAllTables();
            } else {
                saveDevicePreferencesInTransaction();
            }

        } catch (Exception ex) {
            ItemDispenseLog.e(TAG, ex);
        }

        finish();
    }

    @Override
    public void actionNo() {
    }

    public int getOptionForDialogYesNo() {
        return optionForDialogYesNo;
    }

    public void setOptionForDialogYesNo(int optionForDialogYesNo) {
        this.optionForDialogYesNo = optionForDialogYesNo;
    }

    public boolean isPrinter() {
        return printer;
    }

    public void setPrinter(boolean isPrinter) {
        this.printer = isPrinter;
    }

    public BlueToothDevice getPrinterDevice() {
        return printerDevice;
    }

    public void setPrinterDevice(BlueToothDevice printerDevice) {
        this.printerDevice = printerDevice;
    }

    /**
     * Creates three tabs whose order must match the adapter positions used by the casts above; the
     * adapter receives the tab count, 3.
     */
    public void initToolBarAndTabs() {

        TabLayout tabLayout = findViewById(R.id.tab_layout);
        tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.tabGeneral)));
        tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.tabDevice)));
        tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.tabAdmin)));


        mViewPager = findViewById(R.id.pager);
        // With three pages, a limit of 2 keeps every fragment loaded from any position.
        // getItem(0..2) can then be read even for tabs the user never opened.
        mViewPager.setOffscreenPageLimit(2);

        tabsAdapter = new SettingsActivityTabsAdapter(getSupportFragmentManager(), tabLayout.getTabCount());
        mViewPager.setAdapter(tabsAdapter);

        // Paging updates the selected tab and tab taps move the pager, keeping the two in step in
        // both directions.
        mViewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                mViewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    /**
     * Pushes the intent's access mode to all three fragments; it relies on initToolBarAndTabs
     * having created tabsAdapter.
     */
    private void setAccessModeOnFragments() {
        ((ActivityScreenGeneralFragment) tabsAdapter.getItem(0)).setAccessMode(accessMode);
        ((ActivityScreenDeviceFragment) tabsAdapter.getItem(1)).setAccessMode(accessMode);
        ((ActivityScreenAdminFragment) tabsAdapter.getItem(2)).setAccessMode(accessMode);
    }

    /**
     * Filled in by a fragment and persisted by saveDevicePreferences; this value then decides REST
     * versus SOAP for later connection tests.
     */
    public boolean isRestWebService() {
        return restWebService;
    }

    public void setRestWebService(boolean restWebService) {
        this.restWebService = restWebService;
    }

}
