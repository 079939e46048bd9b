/*
 * Shows the wearer of the current session and takes the id codes of the garments issued to that
 * wearer. updateUI reloads the distribution point and wearer from the ids held in ItemDispenseApp
 * and fills the shared header. It then rebuilds the product rows from the wearer's saved
 * assignments plus ItemDispenseApp's scanned list. scanAction checks a code against the item
 * table, the scanned list and the existing assignments, then appends a new unsaved assignment to
 * that shared list. onResume calls updateUI, so the rows follow whatever the session holds when
 * the screen comes back.
 */
package abs.itemdispense.activity;

import abs.itemdispense.ItemDispenseApp;
import abs.itemdispense.ItemDispenseLog;
import abs.itemdispense.R;
import abs.itemdispense.activity.adapters.WearerInvetoryListAdapter;
import abs.itemdispense.dao.DatabaseHelper;
import abs.itemdispense.db.DistributionPointDTO;
import abs.itemdispense.db.UniqueItemDTO;
import abs.itemdispense.db.WearerAssignmentDTO;
import abs.itemdispense.db.WearerEmploymentDTO;
import abs.itemdispense.db.WearerInventoryDTO;
import abs.itemdispense.db.WearerInventorySummary;
import abs.itemdispense.util.CustomToast;
import abs.itemdispense.util.Utils;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The chosen wearer's inventory (allowed and issued per product) and the entry of the id codes of
 * the garments issued to the wearer. Each accepted code adds a wearer assignment to the scanned
 * list, with its rule warning: 1 the size is not the wearer's normal size for the product, 2 more
 * than the allowed quantity, 3 both, 0 none (confirmed at once).
 */
public class CurrentInventoryActivity extends NavigationActivity {

    private static final String TAG = CurrentInventoryActivity.class.getName();

    private EditText editIdCode;
    private ListView listProducts;
    /**
     * Reloaded by each updateUI; scanAction ignores every code while it is null.
     */
    private WearerEmploymentDTO wearer;
    /**
     * Set as the issue distribution point of each assignment this screen creates.
     */
    private DistributionPointDTO distributionPoint;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            FrameLayout frameLayout = findViewById(R.id.flContent);
            // The base onCreate has set the navigation layout, so flContent exists only after
            // super.onCreate; this screen's layout is inflated into it.
            frameLayout.addView(getLayoutInflater().inflate(R.layout.activity_current_inventory, frameLayout, false));

            listProducts = findViewById(R.id.listProducts);
            editIdCode = findViewById(R.id.txtIDCode);
            // The Utils letter-or-digit filter and AllCaps shape the typed code before it reaches
            // scanAction.
            editIdCode.setFilters(new InputFilter[]{Utils.getFilterIsLetterOrDigit(), new InputFilter.AllCaps()});
            editIdCode.setOnEditorActionListener((v, actionId, event) -> onEditorActionIdCode(actionId, event));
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
        distributionPoint = DatabaseHelper.getInstance().getDistributionPointDbManager().queryForId(ItemDispenseApp.getCurrentDistributionPointId());
        wearer = DatabaseHelper.getInstance().getWearerEmploymentDbManager().queryForId(ItemDispenseApp.getCurrentWearerEmploymentId());
        fillWearerHeader(distributionPoint, wearer);
        // Counts include the shared scanned list, so an accepted scan raises the issued number
        // before anything is saved.
        List<WearerInventorySummary> summaries = buildInventorySummary(wearer, ItemDispenseApp.getListOfScannedWearerAssignments());
        listProducts.setAdapter(new WearerInvetoryListAdapter(getApplicationContext(), this, summaries));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_current_inventory_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_garments_issued) {
            startActivity(new Intent(this, GarmentIssuedActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The keyboard's done action or Enter (also what a keyboard-wedge scanner sends) ends a code.
     */
    private boolean onEditorActionIdCode(int actionId, KeyEvent event) {
        boolean enter = event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER;
        if (actionId != EditorInfo.IME_ACTION_DONE && !enter) {
            return false;
        }
        // A hardware Enter comes as a key down and a key up, and only the down event runs
        // scanAction, so one Enter adds a code once. The soft keyboard's done action comes with a
        // null event and also runs it.
        if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) {
            scanAction(editIdCode.getText().toString().trim());
        }
        return true;
    }

    /**
     * Adds the garment of that id code to the scanned list. Unknown codes, garments scanned already
     * and garments that someone holds already are refused with a toast.
     */
    private void scanAction(String code) {
        // This returns before the field is cleared, so the text stays when no wearer is loaded.
        if (code.isEmpty() || wearer == null) {
            return;
        }
        UniqueItemDTO item = DatabaseHelper.getInstance().getUniqueItemDbManager().getUniqueItemByIdCode(code);
        List<WearerAssignmentDTO> scanned = ItemDispenseApp.getListOfScannedWearerAssignments();
        // The checks run in order: unknown code, already in the scanned list, already assigned in
        // the database; only a code that passes all three is added.
        if (item == null) {
            CustomToast.showShort(this, R.string.msgNotFound);
        } else if (isScanned(scanned, item)) {
            CustomToast.showShort(this, R.string.msgAlreadyScanned);
        } else if (DatabaseHelper.getInstance().getWearerAssignmentDbManager().getWearerAssignmentByUniqueItem(item) != null) {
            CustomToast.showShort(this, R.string.msgAlreadyAssigned);
        } else {
            // The rule is worked out before the add, so the scanned list does not yet hold this
            // item; getRuleType counts it with its +1.
            int ruleType = getRuleType(item, scanned);
            WearerAssignmentDTO assignment = new WearerAssignmentDTO();
            assignment.setWearerEmployment(wearer);
            assignment.setUniqueItem(item);
            assignment.setIssueDistributionPoint(distributionPoint);
            assignment.setCleanIssueDate(Utils.getTsLong());
            assignment.setCreatedOnDevice(true);
            assignment.setRuleType(ruleType);
            // Only an assignment with no warning starts confirmed; rule types 1, 2 and 3 start
            // unconfirmed.
            assignment.setRuleConfirmed(ruleType == 0);
            scanned.add(assignment);
            Utils.playScanningSound();
            // Rebuilding the view shows the new issued count at once.
            updateUI();
        }
        // The field is cleared after each looked-up code, accepted or refused, ready for the next
        // scan.
        editIdCode.setText(null);
        editIdCode.requestFocus();
    }

    private static boolean isScanned(List<WearerAssignmentDTO> scanned, UniqueItemDTO item) {
        for (WearerAssignmentDTO assignment : scanned) {
            // Items match by id, so another object for the same garment is still caught.
            if (assignment.getUniqueItem().getId() == item.getId()) {
                return true;
            }
        }
        return false;
    }

    /**
     * 1 when the item's size is none of the wearer's sizes for its product, 2 when the item would
     * take the wearer over the allowed quantity of the product, 3 for both, else 0.
     */
    private int getRuleType(UniqueItemDTO item, List<WearerAssignmentDTO> scanned) {
        long productId = item.getProduct().getId();
        List<WearerInventoryDTO> inventory = DatabaseHelper.getInstance().getWearerInventoryDbManager().getWearerInventoryByProduct(wearer.getId(), productId);
        // The size warning can only fire when the wearer has inventory rows for the product. With
        // no rows, allowed stays 0 and any item counts as an over-issue, giving rule type 2.
        boolean otherSize = !inventory.isEmpty();
        int allowed = 0;
        for (WearerInventoryDTO entry : inventory) {
            allowed += entry.getAllowedQuantity();
            // Allowed quantities add up over all rows of the product. Any row with the item's size
            // clears the size warning. A null size on either side never matches.
            if (entry.getSizeDefinition() != null && item.getSizeDefinition() != null
                    && entry.getSizeDefinition().getId() == item.getSizeDefinition().getId()) {
                otherSize = false;
            }
        }
        List<WearerAssignmentDTO> assigned = DatabaseHelper.getInstance().getWearerAssignmentDbManager().getWearerAssignmentsByWearerEmployment(wearer.getId());
        // Example: allowed 3, two garments held, one scanned, so 2+1+1 = 4 > 3 and this is an
        // over-issue. With one held, 3 > 3 is false.
        boolean overIssue = countOfProduct(assigned, productId) + countOfProduct(scanned, productId) + 1 > allowed;
        // Example: wrong size and over the quantity gives 1 + 2 = 3.
        return (otherSize ? 1 : 0) + (overIssue ? 2 : 0);
    }

    /**
     * The wearer's inventory, one row per product: normal size, allowed quantity, and issued = the
     * garments of the product the wearer holds plus those scanned (not saved yet).
     */
    static List<WearerInventorySummary> buildInventorySummary(WearerEmploymentDTO wearer, List<WearerAssignmentDTO> scanned) {
        List<WearerInventorySummary> summaries = new ArrayList<>();
        // With no wearer or no inventory list, the screen shows no rows.
        if (wearer == null || wearer.getWearerInventoryList() == null) {
            return summaries;
        }
        List<WearerAssignmentDTO> assigned = DatabaseHelper.getInstance().getWearerAssignmentDbManager().getWearerAssignmentsByWearerEmployment(wearer.getId());
        for (WearerInventoryDTO entry : new ArrayList<>(wearer.getWearerInventoryList())) {
            long productId = entry.getProduct().getId();
            // Each inventory entry gives one row. Two entries for the same product both show the
            // full issued count of that product. A missing size shows as empty.
            summaries.add(new WearerInventorySummary(entry.getProduct().getDescription(),
                    entry.getSizeDefinition() != null ? entry.getSizeDefinition().getCode() : "",
                    entry.getAllowedQuantity(), countOfProduct(assigned, productId) + countOfProduct(scanned, productId)));
        }
        return summaries;
    }

    private static int countOfProduct(List<WearerAssignmentDTO> assignments, long productId) {
        int count = 0;
        // A null list counts as zero, and assignments without an item or product are skipped.
        for (WearerAssignmentDTO assignment : assignments != null ? assignments : Collections.<WearerAssignmentDTO>emptyList()) {
            if (assignment.getUniqueItem() != null && assignment.getUniqueItem().getProduct() != null
                    && assignment.getUniqueItem().getProduct().getId() == productId) {
                count++;
            }
        }
        return count;
    }
}
