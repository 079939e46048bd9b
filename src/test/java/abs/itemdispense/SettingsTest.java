/*
 * Robolectric tests of SettingsActivity. They cover how the login menu opens it (directly in edit
 * mode, or through SettingsPasswordDialog once a sync has stored a password), how its fields show
 * and save the ItemDispenseApp settings, the connection test, the admin actions, the Bluetooth
 * device tab, and which controls view and edit mode enable. The screen is opened either from the
 * login menu through openSettings() or directly with an access-mode extra through open(mode).
 * clickMenu() clears earlier toasts before a click and then waits for a new one, so every save or
 * test result reads its own message.
 */
package abs.itemdispense;

import static abs.itemdispense.activity.SettingsActivity.ACCESS_MODE_EDIT;
import static abs.itemdispense.activity.SettingsActivity.ACCESS_MODE_VIEW;
import static abs.itemdispense.activity.SettingsActivity.PARAM_ACCESS_MODE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import abs.itemdispense.activity.LogInActivity;
import abs.itemdispense.activity.SettingsActivity;
import abs.itemdispense.dao.DatabaseHelper;
import abs.itemdispense.dialogs.QuestionYesNoDialog;
import abs.itemdispense.dialogs.SettingsPasswordDialog;
import abs.itemdispense.webservice.AsyncTaskManager;
import abs.itemdispense.webservices.SynchronizeWorkerProcess;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.*;

import com.zebra.sdk.comm.BluetoothConnectionInsecure;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.*;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.LinkedHashSet;

/** The settings screen, its admin tab and device tab, reached from the login menu. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends ServerTestSupport {

    /**
     * The rule creates a fresh folder for each test and deletes it afterwards; the device-tab test
     * passes its path in the zebra.printer.dir property.
     */
    @Rule
    public TemporaryFolder printerDir = new TemporaryFolder();

    private static DatabaseHelper db() {
        return DatabaseHelper.getInstance();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Loads JOHN's data, whose configuration holds the settings password "1234". */
    private void synchronizeJohn() throws InterruptedException {
        new SynchronizeWorkerProcess().callTestAndSyncWebService(null, new AsyncTaskManager(), "JOHN", "secret");
        // The wait ends when the sync has written the settings password row.
        await(() -> db().getConfigurationDbManager().getConfigurationByPropertyName("SETTINGSPASSWORDIDA") != null);
    }

    private static LogInActivity clickSettingsOnLogin() {
        LogInActivity login = Robolectric.buildActivity(LogInActivity.class).setup().get();
        shadowOf(login).clickMenuItem(R.id.action_settings);
        // Runs the main looper so that the dialog or the started intent caused by the click is in
        // place before the caller looks.
        idle();
        return login;
    }

    private static SettingsActivity open(Intent intent) {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        idle();
        return settings;
    }

    private static SettingsActivity open(int mode) {
        return open(new Intent(RuntimeEnvironment.getApplication(), SettingsActivity.class).putExtra(PARAM_ACCESS_MODE, mode));
    }

    /** As opened from the login menu with no settings password. */
    private static SettingsActivity openSettings() {
        // Before any sync there is no password, so the click starts the screen directly and the
        // intent is never null here.
        return open(shadowOf(clickSettingsOnLogin()).getNextStartedActivity());
    }

    private static void check(SettingsActivity s, int id, boolean on) {
        ((CompoundButton) s.findViewById(id)).setChecked(on);
    }

    private static boolean checked(SettingsActivity s, int id) {
        return ((CompoundButton) s.findViewById(id)).isChecked();
    }

    private static EditText edit(SettingsActivity s, int id) {
        return s.findViewById(id);
    }

    private static String clickMenu(SettingsActivity s, int id) throws InterruptedException {
        // Without this reset, a toast left from an earlier click would end the wait at once.
        ShadowToast.reset();
        shadowOf(s).clickMenuItem(id);
        await(() -> ShadowToast.getLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    /** The access mode of the settings screen that the password dialog opens, or -1 for none. */
    private static int answerPasswordDialog(boolean editMode, String password) {
        LogInActivity login = clickSettingsOnLogin();
        SettingsPasswordDialog dialog = (SettingsPasswordDialog) login.getSupportFragmentManager().findFragmentByTag("");
        TextView title = dialog.requireDialog().findViewById(android.R.id.title);
        // The dialog must show its own title line with the settings-mode text.
        assertTrue(title.isShown() && login.getString(R.string.txtSettingsMode).equals(title.getText().toString()));
        View view = dialog.requireView();
        if (editMode) {
            view.findViewById(R.id.radioEditMode).performClick();
            ((EditText) view.findViewById(R.id.passwordSettings)).setText(password);
        }
        view.findViewById(R.id.btnQYes).performClick();
        idle();
        Intent started = shadowOf(login).getNextStartedActivity();
        return started == null ? -1 : started.getIntExtra(PARAM_ACCESS_MODE, 0);
    }

    @Test
    public void settingsOpenInEditModeOrAskTheSynchronizedPassword() throws Exception {
        Intent noPassword = shadowOf(clickSettingsOnLogin()).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), noPassword.getComponent().getClassName());
        assertEquals(ACCESS_MODE_EDIT, noPassword.getIntExtra(PARAM_ACCESS_MODE, 0));

        synchronizeJohn();
        // After the sync, view mode needs no password, "1234" unlocks edit mode, and "4321" opens
        // nothing and shows the invalid-password toast.
        assertEquals(ACCESS_MODE_VIEW, answerPasswordDialog(false, ""));
        assertEquals(ACCESS_MODE_EDIT, answerPasswordDialog(true, "1234"));
        ShadowToast.reset();
        assertEquals(-1, answerPasswordDialog(true, "4321"));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.msgInvalidPassword), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tabsShowTheStoredValuesAndSaveStoresThem() throws Exception {
        // Stored before opening, so the fields must show them; host and port come from
        // ServerTestSupport.
        ItemDispenseApp.setIsAutoSync(true);
        ItemDispenseApp.setAutoSync("15");
        ItemDispenseApp.setMultiRead(true);
        ItemDispenseApp.setDebugMode(true);
        SettingsActivity s = openSettings();
        assertEquals("127.0.0.1", edit(s, R.id.editHostIP).getText().toString());
        assertEquals(String.valueOf(server.getPort()), edit(s, R.id.editPort).getText().toString());
        assertEquals("15", edit(s, R.id.editSyncInterval).getText().toString());
        assertTrue(checked(s, R.id.switchMultiReadYN) && checked(s, R.id.switchDebugMode));

        edit(s, R.id.editHostIP).setText("10.0.0.5");
        // A custom web path switched on with an empty path blocks the whole save: the host keeps
        // its old value and the screen stays open.
        check(s, R.id.switchCustomWebPath, true);
        assertEquals(s.getString(R.string.msgEmptyCustomPath), clickMenu(s, R.id.action_saveSettings));
        assertEquals("127.0.0.1", ItemDispenseApp.getHostIP());
        assertFalse(s.isFinishing());

        edit(s, R.id.editCustomPath).setText("ws/custom");
        // Once the path is filled in, every field is stored and the screen finishes.
        assertEquals(s.getString(R.string.msgAllConfigSaved), clickMenu(s, R.id.action_saveSettings));
        assertEquals("10.0.0.5", ItemDispenseApp.getHostIP());
        assertTrue(ItemDispenseApp.isCustomWebPath());
        assertEquals("ws/custom", ItemDispenseApp.getCustomWebPath());
        assertTrue(s.isFinishing());
    }

    @Test
    public void testConnectionToastsOkOverSoapAndRestAndTheErrorWithNoServer() throws Exception {
        SettingsActivity s = openSettings();
        String ok = s.getString(R.string.CODE_TEST_CONNECTION_OK);
        assertEquals(ok, clickMenu(s, R.id.action_testConnection));
        // Switching to REST and running the test is enough to store the REST choice, without a
        // save.
        check(s, R.id.switchWsType, true);
        assertEquals(ok, clickMenu(s, R.id.action_testConnection));
        assertTrue(ItemDispenseApp.isRestWebservice());

        check(s, R.id.switchWsType, false);
        // SOAP is chosen again and the server stopped, so the test must end with the connectivity
        // toast.
        server.stop();
        assertEquals(s.getString(R.string.CODE_DEVICE_CONNECTIVITY), clickMenu(s, R.id.action_testConnection));
    }

    @Test
    public void adminTabExportsAfterThePermissionSavesDebugModeAndEmptiesTheDatabase() throws Exception {
        synchronizeJohn();
        SettingsActivity s = open(ACCESS_MODE_EDIT);
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // With the permission denied, the export button asks for it; answering with a denial must
        // show the "PermissionDialog" fragment.
        app.denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        s.findViewById(R.id.btnExportDB).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(s).getLastRequestedPermission();
        s.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        idle();
        assertNotNull(s.getSupportFragmentManager().findFragmentByTag("PermissionDialog"));

        File download = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DOWNLOADS);
        download.mkdirs(); // there on every device
        // With the permission granted, the export writes exactly one file to Downloads, byte for
        // byte equal to the database file.
        app.grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        s.findViewById(R.id.btnExportDB).performClick();
        idle();
        File[] exported = download.listFiles();
        assertEquals(1, exported.length);
        assertArrayEquals(Files.readAllBytes(new File(db().getReadableDatabase().getPath()).toPath()), Files.readAllBytes(exported[0].toPath()));

        check(s, R.id.switchDebugMode, true);
        clickMenu(s, R.id.action_saveSettings);
        assertTrue(ItemDispenseApp.isDebugMode());

        // A fresh screen is opened for the empty-database step, and its confirmation dialog is
        // answered Yes.
        s = open(ACCESS_MODE_EDIT);
        s.findViewById(R.id.btnEmptyDB).performClick();
        idle();
        ((QuestionYesNoDialog) s.getSupportFragmentManager().findFragmentByTag("")).requireView().findViewById(R.id.btnY).performClick();
        idle();
        // Emptying removes synced rows of several kinds, including the settings password, and also
        // turns debug mode off again.
        assertTrue(db().getDistributionPointDbManager().getAllDistrPointsAlphabetically().isEmpty());
        assertNull(db().getUniqueItemDbManager().getUniqueItemByIdCode("100002"));
        assertNull(db().getConfigurationDbManager().getConfigurationByPropertyName("SETTINGSPASSWORDIDA"));
        assertFalse(ItemDispenseApp.isDebugMode());
    }

    @Test
    public void deviceTabListsPairedDevicesSavesTheReaderAndTestPrints() throws Exception {
        System.setProperty("zebra.printer.dir", printerDir.getRoot().getPath());
        BluetoothDevice reader = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(reader).setName("Reader");
        BluetoothDevice printer = ShadowBluetoothDevice.newInstance("66:77:88:99:AA:BB");
        shadowOf(printer).setName("Printer");
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // LinkedHashSet keeps the bonded order, so the reader and the printer appear in the
        // spinners in that order.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(new LinkedHashSet<>(Arrays.asList(reader, printer)));

        SettingsActivity s = openSettings();
        Spinner readers = s.findViewById(R.id.uhfAddressSpinner);
        Spinner printers = s.findViewById(R.id.printerIdSpinner);
        for (Spinner spinner : new Spinner[]{readers, printers}) {
            // Each spinner holds one entry before the bonded devices, so there are 3 entries and
            // the devices sit at 1 and 2.
            assertEquals(3, spinner.getAdapter().getCount());
            assertEquals("Reader", spinner.getAdapter().getItem(1).toString());
            assertEquals("Printer", spinner.getAdapter().getItem(2).toString());
        }

        check(s, R.id.switchMultiReadYN, true);
        ((Spinner) s.findViewById(R.id.uhfTypeSpinner)).setSelection(0);
        readers.setSelection(1);
        ((SeekBar) s.findViewById(R.id.seekBarMaxPower)).setProgress(0);
        check(s, R.id.switchPrintYN, true);
        printers.setSelection(2);

        s.findViewById(R.id.btnTestPrint).performClick();
        File label = BluetoothConnectionInsecure.getPrinterFile(printer.getAddress());
        // The label is written in the background, so the test waits until the printer file has
        // content before it reads it.
        await(() -> label.length() > 0);
        assertTrue(new String(Files.readAllBytes(label.toPath())).contains("^FB380,2,,^FD TEST 123456789"));

        // The save stores the reader type, the reader and printer addresses, multi-read and the
        // antenna power.
        clickMenu(s, R.id.action_saveSettings);
        assertTrue(ItemDispenseApp.isMultiRead());
        assertEquals("0", ItemDispenseApp.getUhfReaderType());
        assertEquals(reader.getAddress(), ItemDispenseApp.getBluetoothDeviceAddress());
        assertEquals("2", db().getGlobalDbManager().queryForPropertyValue("ANTENNAPOWER"));
        assertEquals(printer.getAddress(), ItemDispenseApp.getPrinterDeviceAddress());
    }

    @Test
    public void viewModeDisablesTheTabsAndHidesSaveEditModeEnablesThem() {
        BluetoothDevice reader = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(new LinkedHashSet<>(Arrays.asList(reader)));
        // A bonded reader that is also the stored one, multi-read and printing are set up so the
        // device controls are filled before they are checked.
        ItemDispenseApp.setBluetoothDeviceAddress(reader.getAddress());
        ItemDispenseApp.setMultiRead(true);
        ItemDispenseApp.setPrinter(true);
        for (int mode : new int[]{ACCESS_MODE_VIEW, ACCESS_MODE_EDIT}) {
            SettingsActivity s = open(mode);
            boolean editMode = mode == ACCESS_MODE_EDIT;
            for (int id : new int[]{R.id.editHostIP, R.id.editPort, R.id.switchWsType, R.id.switchAutoSyncYN,
                    R.id.switchDebugMode, R.id.btnExportDB, R.id.btnEmptyDB, R.id.uhfTypeSpinner, R.id.seekBarMaxPower,
                    R.id.uhfAddressSpinner, R.id.printerIdSpinner, R.id.btnTestPrint}) {
                // The entry name of each view is the failure message; every listed view must be
                // enabled only in edit mode.
                assertEquals(s.getResources().getResourceEntryName(id), editMode, s.findViewById(id).isEnabled());
            }
            // Rebuilds the options menu so that the save item's visibility matches the mode of
            // this screen.
            s.invalidateOptionsMenu();
            idle();
            assertEquals(editMode, shadowOf(s).getOptionsMenu().findItem(R.id.action_saveSettings).isVisible());
        }
    }
}
