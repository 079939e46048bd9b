/*
 * Robolectric tests that move through the app's screens: wearer inquiry, garment lookup by typed
 * code, TSL reader and camera, the scheduled sync service, and the navigation drawer. Most tests
 * first fill the database through syncJohn(), which runs the sync directly with no login screen,
 * and then build the screen under test. next() follows a screen's started intent by building the
 * target activity from it, so one flow can run from screen to screen. await() keeps the main
 * looper running while background calls finish. idle() runs the main looper's pending work once,
 * for steps that finish without a background call.
 */
package abs.itemdispense;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import abs.itemdispense.activity.GarmentDetailsActivity;
import abs.itemdispense.activity.LogInActivity;
import abs.itemdispense.activity.MainMenuOptionActivity;
import abs.itemdispense.activity.ScanGarmentActivity;
import abs.itemdispense.activity.SelectProductActivity;
import abs.itemdispense.activity.SelectWearerActivity;
import abs.itemdispense.activity.SettingsActivity;
import abs.itemdispense.activity.adapters.WearerInvetoryListAdapter;
import abs.itemdispense.dao.DatabaseHelper;
import abs.itemdispense.db.WearerInventorySummary;
import abs.itemdispense.dialogs.SettingsPasswordDialog;
import abs.itemdispense.webservice.AsyncTaskManager;
import abs.itemdispense.webservices.SynchronizationService;
import abs.itemdispense.webservices.SynchronizeWorkerProcess;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;

import com.dm.zbar.android.scanner.ZBarScannerActivity;
import com.google.android.material.navigation.NavigationView;
import com.uk.tsl.rfid.asciiprotocol.AsciiCommander;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** Wearer inquiry, garment scan, auto-sync and the navigation drawer. */
@RunWith(RobolectricTestRunner.class)
public class NavigationJobsTest extends ServerTestSupport {

    /**
     * Three distribution points mark a finished sync. The sync-alarm test uses the same check,
     * because the service loads the same data.
     */
    private static boolean dataLanded() {
        return DatabaseHelper.getInstance().getDistributionPointDbManager().getAllDistrPointsAlphabetically().size() == 3;
    }

    /** Loads JOHN's data as a sync with no screen does; the user is taken as logged in again after it. */
    private void syncJohn() throws InterruptedException {
        new SynchronizeWorkerProcess().callTestAndSyncWebService(null, new AsyncTaskManager(), "JOHN", "secret");
        await(NavigationJobsTest::dataLanded);
        // If this flag stayed set, the next screen to resume would open LogInActivity and finish
        // itself, as the sync-alarm test shows.
        ItemDispenseApp.shouldLogout = false;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Follows the screen's next started activity, which must be of that class. */
    private static <T extends Activity> T next(Activity from, Class<T> cls) {
        // Taking the intent removes it from the queue, so each call follows a different start.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    private static String nextStarted(Activity from) {
        return shadowOf(from).getNextStartedActivity().getComponent().getClassName();
    }

    /** The texts of those views, each followed by ";". */
    private static String texts(Activity screen, int... ids) {
        StringBuilder texts = new StringBuilder();
        for (int id : ids) {
            texts.append(((TextView) screen.findViewById(id)).getText()).append(';');
        }
        return texts.toString();
    }

    /** Types the code and presses Enter, as on the keyboard. */
    private static void typeAndEnter(EditText field, String code) {
        field.setText(code);
        // Sends both the down and the up event of Enter, as a hardware keyboard does.
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
    }

    private static ShadowAlarmManager.ScheduledAlarm syncAlarm() {
        AlarmManager alarmManager = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        return shadowOf(alarmManager).getNextScheduledAlarm();
    }

    @Test
    public void wearerInquiryShowsAllWearersThenTheChosenWearersProducts() throws Exception {
        syncJohn();
        // Built directly with setup(); the sync above already stored the data, so no login is
        // needed.
        MainMenuOptionActivity menu = Robolectric.buildActivity(MainMenuOptionActivity.class).setup().get();
        menu.findViewById(R.id.btnWearerInquiry).performClick();
        SelectWearerActivity wearers = next(menu, SelectWearerActivity.class);
        ListView list = wearers.findViewById(R.id.listWearers);
        assertEquals(3, list.getAdapter().getCount());

        // The search field is the action view of the options menu item. setQuery(.., false)
        // changes the text without submitting it, and the list filters later, so the count is
        // awaited.
        SearchView search = (SearchView) shadowOf(wearers).getOptionsMenu().findItem(R.id.action_search).getActionView();
        search.setQuery("alice", false);
        await(() -> list.getAdapter().getCount() == 1);
        // Clicks row 0, the only wearer left after the filter.
        shadowOf(list).performItemClick(0);

        SelectProductActivity products = next(wearers, SelectProductActivity.class);
        assertEquals("Alice Brown;Laundry Room;", texts(products, R.id.txtInventoryWearer, R.id.txtInventoryLocation));
        ListAdapter rows = ((ListView) products.findViewById(R.id.listProducts)).getAdapter();
        String shown = "";
        for (int i = 0; i < rows.getCount(); i++) {
            WearerInventorySummary row = (WearerInventorySummary) rows.getItem(i);
            // Each row prints as its own text followed by allowed/issued, so "Shirt M 3/1" means 3
            // allowed and 1 issued.
            shown += row + " " + row.getAllowed() + "/" + row.getIssued() + ";";
        }
        assertEquals("Shirt M 3/1;Trousers M 2/0;", shown);

        // A row view reused from an over-issued (red) row shows a row within its allowance uncoloured
        WearerInvetoryListAdapter adapter = new WearerInvetoryListAdapter(products, products, Arrays.asList(
                new WearerInventorySummary("Shirt", "M", 1, 2), new WearerInventorySummary("Trousers", "M", 2, 0)));
        // The first summary is the over-issued one, so its txtIssued is painted red; the same row
        // view is then passed back as convertView for the second summary.
        View row = adapter.getView(0, null, null);
        TextView issued = row.findViewById(R.id.txtIssued);
        int red = products.getColor(R.color.textColorRed);
        assertEquals(red, issued.getCurrentTextColor());
        // Recycles the row view, so the issued reference taken above now shows the second summary,
        // and its colour must have been reset.
        adapter.getView(1, row, null);
        assertNotEquals(red, issued.getCurrentTextColor());
    }

    @Test
    public void typedIdCodeOpensTheAssignedGarmentsDetailsOrTellsWhyNot() throws Exception {
        syncJohn();
        ScanGarmentActivity scan = Robolectric.buildActivity(ScanGarmentActivity.class).setup().get();
        EditText code = scan.findViewById(R.id.txtIDCode);
        TextView message = scan.findViewById(R.id.msgScanningStatus);

        // 100003 was collected soiled: its only assignment is closed
        for (String[] outcome : new String[][]{{"999999", scan.getString(R.string.msgNotFound)}, {"100003", scan.getString(R.string.msgNotAssigned)}}) {
            typeAndEnter(code, outcome[0]);
            await(() -> outcome[1].equals(message.getText().toString()));
            assertNull(shadowOf(scan).getNextStartedActivity());
        }
        // 25 letters are one more than the allowed 24, so the toast names the limit. It is shown
        // at once, with no await.
        typeAndEnter(code, "ABCDEFGHIJKLMNOPQRSTUVWXY");
        assertEquals(scan.getString(R.string.msgLengthValidation) + " 24", ShadowToast.getTextOfLatestToast());

        typeAndEnter(code, "100001");
        // The lookup is asynchronous, so the test waits for the OK message before following the
        // started intent.
        await(() -> scan.getString(R.string.msgOkay).equals(message.getText().toString()));
        GarmentDetailsActivity details = next(scan, GarmentDetailsActivity.class);
        // The typed code 100001 and the EPC shown in txtIdCode belong to the same garment; the TSL
        // test below opens details from either one.
        assertEquals("Shirt;Medium;E28011700000020A00000001;Alice Brown;Laundry Room;", texts(details,
                R.id.txtGarmentProduct, R.id.txtGarmentSize, R.id.txtIdCode, R.id.txtInventoryWearer, R.id.txtInventoryLocation));
    }

    @Test
    public void garmentReadByTheTslReaderOpensItsDetails() throws Exception {
        syncJohn();
        // Multi-read, reader type "0", the reader's address and an enabled adapter are set before
        // the screen is built; the assertion below shows that the app's commander is connected to
        // that address once the screen is set up.
        ItemDispenseApp.setMultiRead(true);
        ItemDispenseApp.setUHFReaderType("0");
        ItemDispenseApp.setBluetoothDeviceAddress("00:11:22:33:44:55");
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        ScanGarmentActivity scan = Robolectric.buildActivity(ScanGarmentActivity.class).setup().get();
        AsciiCommander commander = ((ItemDispenseApp) scan.getApplication()).getCommander();
        assertEquals("00:11:22:33:44:55", commander.getConnectedAddress());

        // One barcode reply and one EPC reply are fed in as reader lines. idle() runs the work
        // they post, and each one must start the details screen.
        for (String line : new String[]{"BC: 100001", "EP: E28011700000020A00000001"}) {
            assertTrue(commander.receiveLine(line));
            idle();
            assertEquals(GarmentDetailsActivity.class.getName(), nextStarted(scan));
        }
    }

    @Test
    public void garmentScannedByTheCameraOpensItsDetails() throws Exception {
        syncJohn();
        Application app = RuntimeEnvironment.getApplication();
        // The camera feature and permission are set before the screen is built. The button then
        // starts ZBarScannerActivity for a result, and the scanned code is handed back as that
        // result.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        ScanGarmentActivity scan = Robolectric.buildActivity(ScanGarmentActivity.class).setup().get();
        scan.findViewById(R.id.btnCameraScan).performClick();

        Intent camera = shadowOf(scan).getNextStartedActivityForResult().intent;
        assertEquals(ZBarScannerActivity.class.getName(), camera.getComponent().getClassName());
        // A RESULT_OK reply carrying 100001 must open the details of that garment, just as a typed
        // code does.
        shadowOf(scan).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra(ZBarScannerActivity.SCAN_RESULT, "100001"));
        idle();
        assertEquals(GarmentDetailsActivity.class.getName(), nextStarted(scan));
    }

    @Test
    public void syncAlarmRunsTheServiceWhichSynchronizesAndLogsTheScreensOut() throws Exception {
        // The service syncs with the stored credentials, so they are set before it runs.
        ItemDispenseApp.setWebUserName("JOHN");
        ItemDispenseApp.setWebUserPassword("secret");
        ActivityController<MainMenuOptionActivity> menu = Robolectric.buildActivity(MainMenuOptionActivity.class).setup();

        ItemDispenseApp.startSynchronizationAlarmManager(RuntimeEnvironment.getApplication(), "5");
        ShadowAlarmManager.ScheduledAlarm alarm = syncAlarm();
        // The interval "5" is read as minutes: 5 × 60 × 1000 = 300000 ms.
        assertEquals(5 * 60 * 1000L, alarm.interval);
        // The alarm's PendingIntent holds the intent that starts SynchronizationService; the test
        // starts the service with it by hand.
        Intent service = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(SynchronizationService.class.getName(), service.getComponent().getClassName());

        Robolectric.buildService(SynchronizationService.class, service).create().startCommand(0, 1);
        // The service's sync both stores the data and sets shouldLogout; the test waits for both.
        await(() -> dataLanded() && ItemDispenseApp.shouldLogout);

        // The flag is acted on at resume: the menu opens LogInActivity, finishes itself and clears
        // the flag.
        menu.pause().resume();
        assertEquals(LogInActivity.class.getName(), nextStarted(menu.get()));
        assertTrue(menu.get().isFinishing());
        assertFalse(ItemDispenseApp.shouldLogout);
    }

    @Test
    public void drawerOpensTheMenuSynchronizesOpensTheSettingsAndLogsOut() throws Exception {
        ItemDispenseApp.setWebUserName("JOHN");
        ItemDispenseApp.setWebUserPassword("secret");
        ItemDispenseApp.setIsAutoSync(true);
        ItemDispenseApp.setAutoSync("5");
        SelectWearerActivity screen = Robolectric.buildActivity(SelectWearerActivity.class,
                new Intent().putExtra("isCalledForWearerInquiry", true)).setup().get();
        NavigationView drawer = screen.findViewById(R.id.navigationView);
        ListView list = screen.findViewById(R.id.listWearers);
        // No sync has run yet, so the wearer list starts empty.
        assertEquals(0, list.getAdapter().getCount());

        // With no settings password stored yet, the drawer opens SettingsActivity straight away
        // and marks it as called from navigation.
        drawer.getMenu().performIdentifierAction(R.id.nav_settings, 0);
        SettingsActivity settings = next(screen, SettingsActivity.class);
        assertTrue(settings.getIntent().getBooleanExtra(SettingsPasswordDialog.PARAM_CALLED_FROM_NAVIGATION, false));
        // Saving with auto-sync on and interval "5" schedules the alarm at 300000 ms.
        shadowOf(settings).clickMenuItem(R.id.action_saveSettings);
        assertEquals(5 * 60 * 1000L, syncAlarm().interval);

        drawer.getMenu().performIdentifierAction(R.id.nav_synchronize, 0);
        // The drawer's sync refills the list that is already open, with no new screen, so the
        // count is awaited.
        await(() -> list.getAdapter().getCount() == 3);

        // The synced data now holds a settings password, so the same item shows
        // SettingsPasswordDialog instead of starting a screen.
        drawer.getMenu().performIdentifierAction(R.id.nav_settings, 0);
        idle();
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertTrue(screen.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof SettingsPasswordDialog));

        drawer.getMenu().performIdentifierAction(R.id.nav_main_menu, 0);
        assertEquals(MainMenuOptionActivity.class.getName(), nextStarted(screen));
        // Logout opens LogInActivity and finishes the current screen.
        drawer.getMenu().performIdentifierAction(R.id.nav_logout, 0);
        assertEquals(LogInActivity.class.getName(), nextStarted(screen));
        assertTrue(screen.isFinishing());
    }
}
