package abs.itemdispense;

import abs.itemdispense.dao.DatabaseHelper;
import abs.itemdispense.db.GlobalDTO;
import abs.itemdispense.db.UniqueItemDTO;
import abs.itemdispense.db.WearerAssignmentDTO;
import abs.itemdispense.util.DeviceUuidFactory;
import abs.itemdispense.webservices.SynchronizationService;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.SystemClock;

import com.uk.tsl.rfid.asciiprotocol.AsciiCommander;

import java.util.ArrayList;
import java.util.List;

/**
 * The application. It holds the settings, each one a property row of the local database (table of
 * GlobalDTO), and the session state of the issue flow, kept in memory.
 * An unset text setting reads as "-1"; an unset flag reads as false.
 */
public class ItemDispenseApp extends Application {

    private static final String TAG = ItemDispenseApp.class.getName();

    /** Value of a text setting that was never stored. */
    private static final String UNSET = "-1";

    // Property names of the settings (GlobalDTO ids)
    private static final String HOST_IP = "HOSTIP";
    private static final String PORT_NUMBER = "PORTNUMBER";
    private static final String IS_CUSTOM_WEB_PATH = "ISCUSTOMWEBPATH";
    private static final String CUSTOM_WEB_PATH = "CUSTOMWEBPATH";
    private static final String IS_SECURE = "ISSECURE";
    private static final String IS_REST_WEBSERVICE = "ISRESTWEBSERVICE";
    private static final String IS_AUTO_SYNC = "ISAUTOSYNC";
    private static final String AUTO_SYNC_MINUTES = "AUTOSYNC";
    private static final String APP_VERSION = "APPVERSION";
    private static final String DEVICE_ID = "DEVICEID";
    private static final String MULTI_READ = "MULTIREAD";
    private static final String UHF_READER_TYPE = "UHFREADERTYPE";
    private static final String READER_ADDRESS = "BLUETOOTHDEVICEADDRESS";
    private static final String ANTENNA_POWER = "ANTENNAPOWER";
    private static final String PRINTER = "PRINTER";
    private static final String PRINTER_ADDRESS = "PRINTERDEVICEADDRESS";
    private static final String DEBUG_MODE = "DEBUGMODE";
    private static final String REMEMBER_ME = "REMEMBERME";
    private static final String WEB_USER_NAME = "WEBUSERNAME";
    private static final String WEB_USER_PASSWORD = "WEBUSERPASSWORD";
    private static final String WEB_USER_ID = "WEBUSERID";
    private static final String WEB_USER_READ_ONLY = "WEBUSERTYPE";
    private static final String ABS_VERSION_INTERFACE = "ABSVERSIONINTERFACE";
    private static final String LAST_SYNCHRONIZATION = "LASTSYNCHRONIZATION";
    private static final String SIZE_RULE = "SIZERULE";
    private static final String OVER_ISSUE_RULE = "OVERISSUERULE";
    private static final String DEFAULT_DISTRIBUTION_POINT = "DEFAULTDISTRIBUTIONPOINT";

    /** Code of SettingsActivity.UHFTagReaderType.NONE, what an unset reader type reads as. */
    private static final String READER_TYPE_NONE = "1";
    private static final String DEFAULT_WSDL_PATH = "ItemDispenseWS/ItemDispenseService";
    private static final String DEFAULT_REST_PATH = "ItemDispenseWS/rest";
    private static final int SYNC_ALARM_REQUEST = 1;

    private static ItemDispenseApp instance;
    private static AsciiCommander commander;

    /** Set by a background synchronization: the navigation screens go back to the login screen. */
    public static boolean shouldLogout;

    // Session state of the issue flow
    private static long currentDistributionPointId;
    private static long currentWearerEmploymentId;
    private static WearerAssignmentDTO currentWearerAssignment;
    private static UniqueItemDTO uniqueItemScanned;
    private static final List<WearerAssignmentDTO> listOfScannedWearerAssignments = new ArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // A new process starts with an empty session
        commander = null;
        shouldLogout = false;
        currentDistributionPointId = 0;
        currentWearerEmploymentId = 0;
        currentWearerAssignment = null;
        uniqueItemScanned = null;
        listOfScannedWearerAssignments.clear();
        DatabaseHelper.init(this);
    }

    public static Context getContext() {
        return instance;
    }

    /**
     * The TSL reader's commander, shared by the screens that use the reader.
     */
    public AsciiCommander getCommander() {
        return commander;
    }

    public static void setCommander(AsciiCommander asciiCommander) {
        commander = asciiCommander;
    }

    private static String readProperty(String name) {
        return DatabaseHelper.getInstance().getGlobalDbManager().queryForPropertyValue(name);
    }

    private static void writeProperty(String name, String value) {
        DatabaseHelper.getInstance().getGlobalDbManager().createOrUpdate(new GlobalDTO(name, value));
    }

    /** A text setting, "-1" when unset. */
    private static String readText(String name) {
        String value = readProperty(name);
        return value == null ? UNSET : value;
    }

    /** A flag, false when unset. */
    private static boolean readFlag(String name) {
        return Boolean.parseBoolean(readProperty(name));
    }

    /** A number, the given default when unset or not a number. */
    private static long readLong(String name, long defaultValue) {
        try {
            return Long.parseLong(readProperty(name));
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public static String getHostIP() {
        return readText(HOST_IP);
    }

    public static void setHostIP(String hostIP) {
        writeProperty(HOST_IP, hostIP);
    }

    public static String getPortNumber() {
        return readText(PORT_NUMBER);
    }

    public static void setPortNumber(String portNumber) {
        writeProperty(PORT_NUMBER, portNumber);
    }

    public static boolean isCustomWebPath() {
        return readFlag(IS_CUSTOM_WEB_PATH);
    }

    public static void setIsCustomerWebPath(boolean customWebPath) {
        writeProperty(IS_CUSTOM_WEB_PATH, String.valueOf(customWebPath));
    }

    public static String getCustomWebPath() {
        return readText(CUSTOM_WEB_PATH);
    }

    public static void setCustomWebPath(String customWebPath) {
        writeProperty(CUSTOM_WEB_PATH, customWebPath);
    }

    public static boolean isSecure() {
        return readFlag(IS_SECURE);
    }

    public static void setIsSecure(boolean secure) {
        writeProperty(IS_SECURE, String.valueOf(secure));
    }

    public static boolean isRestWebservice() {
        return readFlag(IS_REST_WEBSERVICE);
    }

    public static void setRestWebservice(boolean rest) {
        writeProperty(IS_REST_WEBSERVICE, String.valueOf(rest));
    }

    /**
     * SOAP address: scheme, host, port, then the custom path when it is on, else the service path.
     */
    public static String getWsdlUrl() {
        return (isSecure() ? "https" : "http") + "://" + getHostIP() + ":" + getPortNumber() + "/"
                + (isCustomWebPath() ? getCustomWebPath() : DEFAULT_WSDL_PATH);
    }

    /**
     * REST path under the base address: the custom path when it is on, else the REST path.
     */
    public static String getWSPath() {
        return isCustomWebPath() ? getCustomWebPath() : DEFAULT_REST_PATH;
    }

    public static boolean isAutoSync() {
        return readFlag(IS_AUTO_SYNC);
    }

    public static void setIsAutoSync(boolean autoSync) {
        writeProperty(IS_AUTO_SYNC, String.valueOf(autoSync));
    }

    /** The auto-sync interval in minutes. */
    public static String getAutoSync() {
        return readText(AUTO_SYNC_MINUTES);
    }

    public static void setAutoSync(String minutes) {
        writeProperty(AUTO_SYNC_MINUTES, minutes);
    }

    public static void setLastSyncronization(long timeMillis) {
        writeProperty(LAST_SYNCHRONIZATION, String.valueOf(timeMillis));
    }

    public static void setAbsVersionInterface(String version) {
        writeProperty(ABS_VERSION_INTERFACE, version);
    }

    /**
     * Starts an alarm that runs the synchronization service every given number of minutes. A
     * value that is not a positive number starts nothing.
     */
    public static void startSynchronizationAlarmManager(Context context, String minutes) {
        long interval;
        try {
            interval = Long.parseLong(minutes.trim()) * 60 * 1000;
        } catch (NumberFormatException | NullPointerException e) {
            ItemDispenseLog.d(TAG, "No synchronization alarm, interval: " + minutes);
            return;
        }
        if (interval <= 0) {
            return;
        }
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + interval,
                interval, getSyncPendingIntent(context));
    }

    public static void stopSynchronizationAlarmManager(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent pendingIntent = getSyncPendingIntent(context);
        alarmManager.cancel(pendingIntent);
        pendingIntent.cancel();
    }

    private static PendingIntent getSyncPendingIntent(Context context) {
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        Intent intent = new Intent(context.getApplicationContext(), SynchronizationService.class);
        return PendingIntent.getService(context.getApplicationContext(), SYNC_ALARM_REQUEST, intent, flags);
    }

    /**
     * Stops the synchronization service; nothing happens when it is not running.
     */
    public static void stopSynchronizationService() {
        if (instance != null) {
            instance.stopService(new Intent(instance, SynchronizationService.class));
        }
    }

    /** The stored device id; before the settings are first saved, the id of this device. */
    public static String getDeviceID() {
        String deviceId = readProperty(DEVICE_ID);
        if (deviceId == null || deviceId.isEmpty()) {
            deviceId = new DeviceUuidFactory(getContext()).getDeviceUuid().toString();
        }
        return deviceId;
    }

    public static void setDeviceID(String deviceId) {
        writeProperty(DEVICE_ID, deviceId);
    }

    /** Version stored with the web user; empty when unset (the callers then fill it in). */
    public static String getAppVersion() {
        String version = readProperty(APP_VERSION);
        return version == null ? "" : version;
    }

    public static void setAppVersion(String version) {
        writeProperty(APP_VERSION, version);
    }

    public static boolean isMultiRead() {
        return readFlag(MULTI_READ);
    }

    public static void setMultiRead(boolean multiRead) {
        writeProperty(MULTI_READ, String.valueOf(multiRead));
    }

    /**
     * The reader type code of SettingsActivity.UHFTagReaderType (TSL "0", NONE "1"); NONE when unset,
     * so that it both parses and selects a row of the device tab's spinner.
     */
    public static String getUhfReaderType() {
        String type = readProperty(UHF_READER_TYPE);
        return type == null ? READER_TYPE_NONE : type;
    }

    public static void setUHFReaderType(String type) {
        writeProperty(UHF_READER_TYPE, type);
    }

    /** The reader's Bluetooth address; empty when none is set. */
    public static String getBluetoothDeviceAddress() {
        String address = readProperty(READER_ADDRESS);
        return address == null ? "" : address;
    }

    public static void setBluetoothDeviceAddress(String address) {
        writeProperty(READER_ADDRESS, address);
    }

    /** Stored as the property ANTENNAPOWER, which the device tab and the scan screen read. */
    public static void setAntennaPower(String power) {
        writeProperty(ANTENNA_POWER, power);
    }

    public static boolean isPrinter() {
        return readFlag(PRINTER);
    }

    public static void setPrinter(boolean printer) {
        writeProperty(PRINTER, String.valueOf(printer));
    }

    /** The printer's Bluetooth address; empty when none is set. */
    public static String getPrinterDeviceAddress() {
        String address = readProperty(PRINTER_ADDRESS);
        return address == null ? "" : address;
    }

    public static void setPrinterDeviceAddress(String address) {
        writeProperty(PRINTER_ADDRESS, address);
    }

    public static boolean isDebugMode() {
        return readFlag(DEBUG_MODE);
    }

    public static void setDebugMode(boolean debugMode) {
        writeProperty(DEBUG_MODE, String.valueOf(debugMode));
    }

    public static boolean isRememberMe() {
        return readFlag(REMEMBER_ME);
    }

    public static void setRememberMe(boolean rememberMe) {
        writeProperty(REMEMBER_ME, String.valueOf(rememberMe));
    }

    public static String getWebUserName() {
        return readText(WEB_USER_NAME);
    }

    public static void setWebUserName(String userName) {
        writeProperty(WEB_USER_NAME, userName);
    }

    public static String getWebUserPassword() {
        return readText(WEB_USER_PASSWORD);
    }

    public static void setWebUserPassword(String password) {
        writeProperty(WEB_USER_PASSWORD, password);
    }

    public static void setWebUserID(long webUserId) {
        writeProperty(WEB_USER_ID, String.valueOf(webUserId));
    }

    /** Whether the web user is read-only. */
    public static void setWebUserType(boolean readOnly) {
        writeProperty(WEB_USER_READ_ONLY, String.valueOf(readOnly));
    }

    /** Size rule of the web user ("I", "B", ...); "-1" when unset. */
    public static String getSizeRule() {
        return readText(SIZE_RULE);
    }

    public static void setSizeRule(String rule) {
        writeProperty(SIZE_RULE, rule);
    }

    /** Over-issue rule of the web user ("I", "B", ...); "-1" when unset. */
    public static String getOverIssueRule() {
        return readText(OVER_ISSUE_RULE);
    }

    public static void setOverIssueRule(String rule) {
        writeProperty(OVER_ISSUE_RULE, rule);
    }

    /** Id of the web user's default distribution point; -1 when unset. */
    public static long getDefaultDistributionPoint() {
        return readLong(DEFAULT_DISTRIBUTION_POINT, -1);
    }

    public static void setDefaultDistributionPoint(long distributionPointId) {
        writeProperty(DEFAULT_DISTRIBUTION_POINT, String.valueOf(distributionPointId));
    }

    /** The versionName of the installed package, e.g. "1.0.0". */
    public static String retrieveApplicationVersion(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null || info.versionName == null ? "0" : info.versionName;
    }

    /** The versionName followed by the versionCode, e.g. "1.0.0.1" (shown on the login screen). */
    @SuppressWarnings("deprecation")
    public static String retrieveInternalApplicationVersion(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? "0" : info.versionName + "." + info.versionCode;
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            ItemDispenseLog.e(TAG, e);
            return null;
        }
    }

    public static long getCurrentDistributionPointId() {
        return currentDistributionPointId;
    }

    public static void setCurrentDistributionPointId(long distributionPointId) {
        currentDistributionPointId = distributionPointId;
    }

    public static long getCurrentWearerEmploymentId() {
        return currentWearerEmploymentId;
    }

    public static void setCurrentWearerEmploymentId(long wearerEmploymentId) {
        currentWearerEmploymentId = wearerEmploymentId;
    }

    public static WearerAssignmentDTO getCurrentWearerAssignment() {
        return currentWearerAssignment;
    }

    public static void setCurrentWearerAssignment(WearerAssignmentDTO wearerAssignment) {
        currentWearerAssignment = wearerAssignment;
    }

    /** The item last found by the garment scan, shown by GarmentDetailsActivity. */
    public static UniqueItemDTO getUniqueItemScanned() {
        return uniqueItemScanned;
    }

    public static void setUniqueItemScanned(UniqueItemDTO item) {
        uniqueItemScanned = item;
    }

    /** The assignments scanned for the current wearer; the live list, changed by the callers. */
    public static List<WearerAssignmentDTO> getListOfScannedWearerAssignments() {
        return listOfScannedWearerAssignments;
    }

    public static void clearListOfItemScanned() {
        listOfScannedWearerAssignments.clear();
    }

    /** The issue flow is the clean flow; nothing in this version starts a soiled one. */
    public static boolean isCleanFlow() {
        return true;
    }
}
