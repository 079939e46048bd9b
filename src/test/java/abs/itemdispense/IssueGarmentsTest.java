/*
 * Drives the issue-garments screens with Robolectric, using the server, data and await helpers of
 * ServerTestSupport. Each step clicks or scans on one screen, then builds the next screen from the
 * intent that screen started, so the test follows the real flow. sync stands in for the login: it
 * runs the synchronization worker with no screen and waits until the user's points are stored.
 * Labels go to a file for the printer address under a temporary folder named by the
 * zebra.printer.dir property. printed() reads that whole file, so it grows with each print, and
 * the question dialog the printing thread raises is awaited and answered by its buttons.
 */
package abs.itemdispense;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import abs.itemdispense.activity.CurrentInventoryActivity;
import abs.itemdispense.activity.GarmentIssuedActivity;
import abs.itemdispense.activity.GarmentIssuedDetailsActivity;
import abs.itemdispense.activity.MainMenuOptionActivity;
import abs.itemdispense.activity.PrintViaBluetooth;
import abs.itemdispense.activity.SelectLocationActivity;
import abs.itemdispense.activity.SelectWearerActivity;
import abs.itemdispense.dao.DatabaseHelper;
import abs.itemdispense.db.WearerAssignmentDTO;
import abs.itemdispense.db.WearerInventoryDTO;
import abs.itemdispense.dialogs.QuestionYesNoCancelDialog;
import abs.itemdispense.webservice.AsyncTaskManager;
import abs.itemdispense.webservices.SynchronizeWorkerProcess;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.navigation.NavigationView;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.zebra.sdk.comm.BluetoothConnectionInsecure;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

/** Issue garments, from the main menu to the saved assignments, and the rules it rests on. */
@RunWith(RobolectricTestRunner.class)
public class IssueGarmentsTest extends ServerTestSupport {

    /**
     * The same address goes into the settings and into getPrinterFile, so printed() reads the file
     * the app prints to.
     */
    private static final String PRINTER = "00:11:22:33:44:55";

    @Rule
    public TemporaryFolder printerDir = new TemporaryFolder();

    @Before
    public void usePrinter() {
        // Set before each test so each one prints into its own empty folder.
        System.setProperty("zebra.printer.dir", printerDir.getRoot().getPath());
        ItemDispenseApp.setPrinterDeviceAddress(PRINTER);
    }

    @After
    public void dropPrinter() {
        // Cleared so later tests in the same JVM do not inherit the folder.
        System.clearProperty("zebra.printer.dir");
    }

    @Test
    public void issuesGarmentsFromTheMainMenuToSavedAssignments() throws Exception {
        // JOHN sees three points; the wait ends once all three are stored.
        sync("JOHN", 3);
        MainMenuOptionActivity menu = Robolectric.buildActivity(MainMenuOptionActivity.class).setup().get();
        menu.findViewById(R.id.btnIssueGarments).performClick();
        SelectLocationActivity locations = next(menu, SelectLocationActivity.class).get();
        clickRow(locations, R.id.listLocations, 0); // Laundry Room
        SelectWearerActivity wearers = next(locations, SelectWearerActivity.class).get();
        clickRow(wearers, R.id.listWearers, 0); // Alice Brown

        CurrentInventoryActivity inventory = next(wearers, CurrentInventoryActivity.class).get();
        // Each row reads allowed/issued. Both scans count toward Shirt, taking it from 1 to 3 even
        // though the second one carries a size warning.
        assertEquals("Shirt 3/1;Trousers 2/0;", counts(inventory));
        scan(inventory, "100002");
        scan(inventory, "E28011700000020A00000003"); // Shirt L: not her size
        assertEquals("Shirt 3/3;Trousers 2/0;", counts(inventory));
        shadowOf(inventory).clickMenuItem(R.id.action_garments_issued);

        ActivityController<GarmentIssuedActivity> issuedScreen = next(inventory, GarmentIssuedActivity.class);
        GarmentIssuedActivity issued = issuedScreen.get();
        // The print action stays hidden while row 1, the Shirt L with its warning, is unconfirmed.
        assertFalse(menuVisible(issued, R.id.action_show_issued_garment));
        clickRow(issued, R.id.listIssuedGarments, 1);
        GarmentIssuedDetailsActivity details = next(issued, GarmentIssuedDetailsActivity.class).get();
        shadowOf(details).clickMenuItem(R.id.action_confirm_issued_garment);
        assertTrue(details.isFinishing());
        // Pausing and resuming lets the list screen rebuild its menu after the details screen
        // confirmed the row.
        issuedScreen.pause().resume();
        assertTrue(menuVisible(issued, R.id.action_show_issued_garment));

        shadowOf(issued).clickMenuItem(R.id.action_show_issued_garment);
        // Answering yes to the print question saves the scanned items and returns to the wearer
        // list. Alice then has 3 assignments: the shirt she already held plus the 2 new ones,
        // which are the 2 created on the device.
        answer(awaitQuestion(issued, null), R.id.btnY);
        assertTrue(issued.isFinishing());
        SelectWearerActivity back = next(issued, SelectWearerActivity.class).get();
        assertEquals(3, db().getWearerAssignmentDbManager().getWearerAssignmentsByWearerEmployment(300).size());
        assertEquals(2, db().getWearerAssignmentDbManager().getAllWearerAssignmentCreatedOnDevice().size());

        // The drawer's Synchronize hands them to the server, whose answer replaces them
        ((NavigationView) back.findViewById(R.id.navigationView)).getMenu().performIdentifierAction(R.id.nav_synchronize, 0);
        // await polls until the server's data shows both new items as open for Alice. The local
        // created-on-device list then empties, because the synchronization answer replaces those
        // rows.
        await(() -> issuedOnServer("501") && issuedOnServer("502"));
        await(() -> db().getWearerAssignmentDbManager().getAllWearerAssignmentCreatedOnDevice().isEmpty());
    }

    /** Whether the server holds an open assignment of that item to Alice. */
    private boolean issuedOnServer(String itemId) {
        // Only the first user of the server data is searched, and an empty list gives false.
        for (JsonElement assignment : server.getData().getAsJsonArray("users").get(0).getAsJsonObject().getAsJsonArray("wearerAssignmentList")) {
            JsonObject fields = assignment.getAsJsonObject();
            // An assignment counts as open only when it has no SD field at all.
            if (fields.get("UD").getAsString().equals(itemId) && fields.get("WID").getAsLong() == 300 && fields.get("SD") == null) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void scannedGarmentsGetTheirRuleTypeAndUnconfirmedOnesAreMarked() throws Exception {
        sync("JOHN", 3);
        // Alice, who holds shirt 500, may now hold one shirt only
        UpdateBuilder<WearerInventoryDTO, Long> allowance = db().getWearerInventoryDbManager().updateBuilder();
        allowance.updateColumnValue(WearerInventoryDTO.COLUMN_NAME_ALLOWED_QUANTITY, 1).where()
                .eq(WearerInventoryDTO.COLUMN_NAME_PRODUCT, 100L).and().eq(WearerInventoryDTO.COLUMN_NAME_WEARER_EMPLOYMENT, 300L);
        // Exactly one inventory row, shirts (product 100) for Alice (300), now allows 1.
        assertEquals(1, allowance.update());
        chooseAlice();
        CurrentInventoryActivity inventory = Robolectric.buildActivity(CurrentInventoryActivity.class).setup().get();
        // Trousers M: none; Trousers S: size; Shirt M: over allowed; Shirt L: both; shirt 500: held already
        for (String code : new String[]{"100004", "100006", "100002", "100003", "100001"}) {
            scan(inventory, code);
        }
        // The fifth code is refused with a toast and is not added, so four assignments remain,
        // with rule types 0 to 3 in scan order.
        assertEquals(inventory.getString(R.string.msgAlreadyAssigned), ShadowToast.getTextOfLatestToast());
        StringBuilder types = new StringBuilder();
        for (WearerAssignmentDTO assignment : ItemDispenseApp.getListOfScannedWearerAssignments()) {
            types.append(assignment.getRuleType());
        }
        assertEquals("0123", types.toString());

        // Index 3 is the Shirt L with both warnings. Once it is confirmed the marks read -!!-:
        // type 0 is never marked, types 1 and 2 are still unconfirmed, and 3 is now confirmed.
        ItemDispenseApp.getListOfScannedWearerAssignments().get(3).setRuleConfirmed(true);
        ListView list = Robolectric.buildActivity(GarmentIssuedActivity.class).setup().get().findViewById(R.id.listIssuedGarments);
        StringBuilder marks = new StringBuilder();
        for (int i = 0; i < list.getCount(); i++) {
            marks.append(list.getAdapter().getView(i, null, list).findViewById(R.id.imgWarning).getVisibility() == View.VISIBLE ? '!' : '-');
        }
        assertEquals("-!!-", marks.toString());
    }

    @Test
    public void confirmAndPrintAreBlockedOrAllowedByTheRules() throws Exception {
        sync("JOHN", 3);
        chooseAlice();
        // 502 carries a size warning (type 1) and 504 an over-issue warning (type 2), and neither
        // starts confirmed.
        WearerAssignmentDTO size = scanned(502, 1);
        WearerAssignmentDTO over = scanned(504, 2);
        Class<GarmentIssuedDetailsActivity> details = GarmentIssuedDetailsActivity.class;
        int confirm = R.id.action_confirm_issued_garment;
        ItemDispenseApp.setCurrentWearerAssignment(size);
        // Under size rule "B" the size-warned garment cannot be confirmed, while the over-issued
        // one can until the over-issue rule is "B" too.
        assertFalse(visible(details, confirm, "B", "W"));
        ItemDispenseApp.setCurrentWearerAssignment(over);
        assertTrue(visible(details, confirm, "B", "W"));
        assertFalse(visible(details, confirm, "W", "B"));

        Class<GarmentIssuedActivity> issued = GarmentIssuedActivity.class;
        int print = R.id.action_show_issued_garment;
        // With both warnings unconfirmed, printing stays hidden under W/W and I/W.
        assertFalse(visible(issued, print, "W", "W"));
        assertFalse(visible(issued, print, "I", "W"));
        over.setRuleConfirmed(true);
        // With only the size warning left, the size rule "I" lets it pass, the over-issue rule "I" does not
        assertTrue(visible(issued, print, "I", "W"));
        assertFalse(visible(issued, print, "W", "I"));
        size.setRuleConfirmed(true);
        // Once both are confirmed, W/W shows the print action again.
        assertTrue(visible(issued, print, "W", "W"));
    }

    @Test
    public void theDefaultLocationComesFirstAndASingleLocationIsSkipped() throws Exception {
        sync("JOHN", 3);
        // Point 12, Ward B, is the default, so it leads the list ahead of the alphabetical order.
        // With three points no screen is started on its own.
        ItemDispenseApp.setDefaultDistributionPoint(12);
        SelectLocationActivity locations = Robolectric.buildActivity(SelectLocationActivity.class).setup().get();
        ListView list = locations.findViewById(R.id.listLocations);
        assertEquals("Ward B", list.getItemAtPosition(0).toString());
        assertEquals("Laundry Room", list.getItemAtPosition(1).toString());
        assertNull(shadowOf(locations).getNextStartedActivity());

        // MARY has a single point, so the location screen goes straight to the wearer list and
        // makes point 20 current.
        sync("MARY", 1);
        next(Robolectric.buildActivity(SelectLocationActivity.class).setup().get(), SelectWearerActivity.class);
        assertEquals(20, ItemDispenseApp.getCurrentDistributionPointId());
    }

    @Test
    public void labelsCountEachProductAndSizeAndNoPrintsAgain() throws Exception {
        sync("JOHN", 3);
        chooseAlice();
        scanned(501, 0);
        scanned(503, 0);
        scanned(500, 0);
        GarmentIssuedActivity issued = Robolectric.buildActivity(GarmentIssuedActivity.class).setup().get();
        // Items are counted per product and size name: 501 and 500 are both Shirt Medium, and 503
        // is Trousers Medium.
        assertEquals("{Shirt Medium=2, Trousers Medium=1}", issued.getCleanItemsToPrint().toString());

        shadowOf(issued).clickMenuItem(R.id.action_show_issued_garment);
        // Printing sends the label first and then asks whether it printed correctly, so the label
        // is already in the file once the question appears.
        Fragment question = awaitQuestion(issued, null);
        String label = printed();
        assertTrue(label, label.startsWith("^XA") && label.contains("^FDLaundry Room^FS") && label.contains("^FDAlice Brown^FS"));
        int shirts = label.indexOf("^FD2 Shirt Medium^FS");
        // The shirt line must come after the header and before the trousers line.
        assertTrue(label, shirts > 0 && shirts < label.indexOf("^FD1 Trousers Medium^FS"));

        answer(question, R.id.btnN);
        answer(awaitQuestion(issued, question), R.id.btnC);
        // Answering no prints the label again. Splitting with limit -1 gives one more piece than
        // the number of ^XA headers, so 3 pieces means 2 labels.
        assertEquals(2, printed().split("\\^XA", -1).length - 1);
        assertNull(question(issued));
        assertFalse(issued.isFinishing());
        // Cancel closes the question, keeps the screen open and saves nothing.
        assertTrue(db().getWearerAssignmentDbManager().getAllWearerAssignmentCreatedOnDevice().isEmpty());

        // "Main Entrance" wraps, leaving 11 rows a label: 23 items take 3 labels, each item once
        ItemDispenseApp.setCurrentDistributionPointId(10);
        // LinkedHashMap keeps Item0 to Item22 in insertion order for the labels.
        Map<String, Integer> items = new LinkedHashMap<>();
        for (int i = 0; i < 23; i++) {
            items.put("Item" + i, 1);
        }
        // Only the text added after this offset belongs to this print.
        int before = printed().length();
        new PrintViaBluetooth(issued, PRINTER).sendZplOverBluetooth(items, 0, false);
        awaitQuestion(issued, null);
        label = printed().substring(before);
        assertEquals(3, label.split("\\^XA", -1).length - 1);
        for (String item : items.keySet()) {
            // Each item must appear exactly once (2 pieces). The closing ^FS keeps "Item1" from
            // matching "Item10".
            assertEquals(item, 2, label.split("\\^FD1 " + item + "\\^FS", -1).length);
        }
    }

    private static DatabaseHelper db() {
        return DatabaseHelper.getInstance();
    }

    private static void idle() {
        // Runs the work queued on the main thread, so the effects of a click or scan show before
        // the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void sync(String user, int points) throws InterruptedException {
        ItemDispenseApp.setWebUserName(user);
        ItemDispenseApp.setWebUserPassword("secret");
        // A null context gives no dialog, the same call SynchronizationService makes.
        new SynchronizeWorkerProcess().callTestAndSyncWebService(null, new AsyncTaskManager(), user, "secret");
        await(() -> db().getDistributionPointDbManager().getAllDistrPointsAlphabetically().size() == points);
        // That sync stands for the login here, not for the background one that logs out
        ItemDispenseApp.shouldLogout = false;
    }

    private static void chooseAlice() {
        // Point 11 is the Laundry Room and 300 is Alice Brown.
        ItemDispenseApp.setCurrentDistributionPointId(11);
        ItemDispenseApp.setCurrentWearerEmploymentId(300);
    }

    /** Adds Alice's assignment of that item to the scanned list, as the inventory screen does. */
    private static WearerAssignmentDTO scanned(long itemId, int ruleType) {
        WearerAssignmentDTO assignment = new WearerAssignmentDTO();
        assignment.setWearerEmployment(db().getWearerEmploymentDbManager().queryForId(300L));
        assignment.setUniqueItem(db().getUniqueItemDbManager().queryForId(itemId));
        assignment.setIssueDistributionPoint(db().getDistributionPointDbManager().queryForId(11L));
        assignment.setRuleType(ruleType);
        // A garment with no warning (type 0) counts as already confirmed.
        assignment.setRuleConfirmed(ruleType == 0);
        ItemDispenseApp.getListOfScannedWearerAssignments().add(assignment);
        return assignment;
    }

    /** Follows the intent the screen started into the next screen. */
    private static <T extends Activity> ActivityController<T> next(Activity from, Class<T> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Fails when a different screen was started. If no screen was started, the intent is null
        // and the test fails here too.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup();
    }

    private static void clickRow(Activity screen, int listId, int position) {
        ListView list = screen.findViewById(listId);
        // No row view is passed; the click is handled through the list's listener with that
        // position and id.
        list.performItemClick(null, position, list.getItemIdAtPosition(position));
        idle();
    }

    private static void scan(Activity screen, String code) {
        EditText idCode = screen.findViewById(R.id.txtIDCode);
        idCode.setText(code);
        // Done on the code field submits the scan, as pressing enter after a scanner read would.
        idCode.onEditorAction(EditorInfo.IME_ACTION_DONE);
        idle();
    }

    /** "product allowed/issued;" of each inventory row shown. */
    private static String counts(Activity screen) {
        ListView list = screen.findViewById(R.id.listProducts);
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < list.getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            rows.append(text(row, R.id.txtProductDesc)).append(' ').append(text(row, R.id.txtAllowed)).append('/').append(text(row, R.id.txtIssued)).append(';');
        }
        return rows.toString();
    }

    private static CharSequence text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText();
    }

    private static boolean menuVisible(Activity screen, int id) {
        // Invalidating and then idling makes the screen prepare its options menu again, so
        // visibility reflects the current rules.
        screen.invalidateOptionsMenu();
        idle();
        return shadowOf(screen).getOptionsMenu().findItem(id).isVisible();
    }

    /** Whether the menu item shows on a new screen, with those size and over-issue rules. */
    private static boolean visible(Class<? extends Activity> screen, int item, String sizeRule, String overIssueRule) {
        ItemDispenseApp.setSizeRule(sizeRule);
        ItemDispenseApp.setOverIssueRule(overIssueRule);
        return menuVisible(Robolectric.buildActivity(screen).setup().get(), item);
    }

    private static Fragment question(FragmentActivity screen) {
        // The question dialog is looked up by the tag the screens show it with.
        return screen.getSupportFragmentManager().findFragmentByTag("");
    }

    /** Waits until the printing thread has asked "printed correctly?" anew. */
    private static Fragment awaitQuestion(FragmentActivity screen, Fragment old) throws InterruptedException {
        // Requiring a different fragment waits for the question asked after a reprint, not the one
        // just answered.
        await(() -> question(screen) instanceof QuestionYesNoCancelDialog && question(screen) != old);
        return question(screen);
    }

    private static void answer(Fragment question, int button) {
        question.getView().findViewById(button).performClick();
        idle();
    }

    private static String printed() throws Exception {
        // Reads everything printed to this address since the test began, as UTF-8.
        return new String(Files.readAllBytes(BluetoothConnectionInsecure.getPrinterFile(PRINTER).toPath()), "UTF-8");
    }
}
