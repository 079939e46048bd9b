/*
 * Shows one scanned assignment, the one chosen on the list screen and read from ItemDispenseApp.
 * The screen displays the header, product and size, an id code, and a rule warning built from the
 * wearer's inventory of that product. Delete removes the assignment from the shared scanned list.
 * Confirm marks it rule-confirmed unless a blocking rule applies. Both actions finish, and the
 * list screen refreshes on resume. A size rule of "B" blocks rule types 1 and 3; an over-issue
 * rule of "B" blocks types 2 and 3.
 */
package abs.itemdispense.activity;

import abs.itemdispense.ItemDispenseApp;
import abs.itemdispense.ItemDispenseLog;
import abs.itemdispense.R;
import abs.itemdispense.dao.DatabaseHelper;
import abs.itemdispense.db.DistributionPointDTO;
import abs.itemdispense.db.WearerAssignmentDTO;
import abs.itemdispense.db.WearerEmploymentDTO;
import abs.itemdispense.db.WearerInventoryDTO;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.List;

public class GarmentIssuedDetailsActivity extends NavigationActivity {

    private static final String TAG = GarmentIssuedDetailsActivity.class.getName();
    private TextView txtDistributionPoint;
    private TextView txtWearerFunction;
    private TextView txtWearer;
    private TextView txtProductDescAndSize;
    private TextView txtIdCode;
    private TextView warningMessage;

    private MenuItem confirm;

    /**
     * Re-fetched from app state on each refresh; delete and confirm act on this shared list, not a
     * local copy.
     */
    private List<WearerAssignmentDTO> listOfScannedWearerAssignments;
    private WearerAssignmentDTO currentWearerAssignment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);

            FrameLayout contentFrameLayout = findViewById(R.id.flContent);
            View view = getLayoutInflater().inflate(R.layout.activity_garment_issued_details, null, false);
            contentFrameLayout.addView(view);

            initComponents();


        } catch (Exception e) {
            ItemDispenseLog.e(TAG, e);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        this.updateUI();
    }

    @Override
    public void updateUI() {
        refreshData();
    }

    private void initComponents() {
        txtDistributionPoint = findViewById(R.id.txtInventoryLocation);
        txtWearer = findViewById(R.id.txtInventoryWearer);
        txtWearerFunction = findViewById(R.id.txtInventoryWearerFunction);
        txtProductDescAndSize = findViewById(R.id.txtProductDescAndSize);
        txtIdCode = findViewById(R.id.txtIdCode);
        warningMessage = findViewById(R.id.txtMessage);
    }

    private void refreshData() {

        DistributionPointDTO distributionPointDTO = DatabaseHelper.getInstance().getDistributionPointDbManager().queryForId(ItemDispenseApp.getCurrentDistributionPointId());
        WearerEmploymentDTO wearerEmploymentDTO = DatabaseHelper.getInstance().getWearerEmploymentDbManager().queryForId(ItemDispenseApp.getCurrentWearerEmploymentId());

        // Set by the list screen's click handler just before this activity starts.
        currentWearerAssignment = ItemDispenseApp.getCurrentWearerAssignment();

        txtDistributionPoint.setText(distributionPointDTO.getDescription());
        txtWearer.setText(wearerEmploymentDTO.getWearerName());

        if (!"".equals(wearerEmploymentDTO.getFunction())) {
            txtWearerFunction.setVisibility(View.VISIBLE);
            txtWearerFunction.setText(wearerEmploymentDTO.getFunction());
        }else {
            txtWearerFunction.setVisibility(View.GONE);
        }


        txtProductDescAndSize.setText(String.format("%s %s", currentWearerAssignment.getUniqueItem().getProduct().getDescription(), currentWearerAssignment.getUniqueItem().getSizeDefinition().getDescription()));

        //Fill in id code
        txtIdCode.setText(currentWearerAssignment.getUniqueItem().getPrimaryId());
        // The secondary id replaces the primary only when the secondary is non-empty and the
        // primary is longer than 10 characters. Example: a 12-character primary with secondary
        // "A123" shows "A123"; a 10-character primary shows the primary.
        if((currentWearerAssignment.getUniqueItem().getSecondaryId() != null) && (!currentWearerAssignment.getUniqueItem().getSecondaryId().isEmpty()) && currentWearerAssignment.getUniqueItem().getPrimaryId().length() > 10){
            txtIdCode.setText(currentWearerAssignment.getUniqueItem().getSecondaryId());
        }else{
            txtIdCode.setText(currentWearerAssignment.getUniqueItem().getPrimaryId());
        }

        listOfScannedWearerAssignments = ItemDispenseApp.getListOfScannedWearerAssignments();
        // Looks up the wearer's inventory of this product using the assignment's own employment
        // id. The first row's size is shown as the wearer's normal size.
        List<WearerInventoryDTO> wearerInventoryDTOList = DatabaseHelper.getInstance().getWearerInventoryDbManager().getWearerInventoryByProduct(currentWearerAssignment.getWearerEmployment().getId(), currentWearerAssignment.getUniqueItem().getProduct().getId());
        displayWarningMessage(wearerInventoryDTOList);

        invalidateOptionsMenu();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_garment_issued_details_menu, menu);
        confirm = menu.findItem(R.id.action_confirm_issued_garment);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        // Uses the same block checks as the confirm handler, so a blocked item offers only delete.
        if (isSizeRuleBlocked() || isOverIssueBlocked()) {
            confirm.setVisible(false);
        }

        super.onPrepareOptionsMenu(menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_delete) {

            // Removal matches by equals; a null or empty list removes nothing, but the screen
            // still closes.
            if (!( listOfScannedWearerAssignments == null || listOfScannedWearerAssignments.isEmpty() )) {

                listOfScannedWearerAssignments.remove(currentWearerAssignment);
            }
            finish();
            return true;
        }

        if (id == R.id.action_confirm_issued_garment) {

            // The block check is repeated here, so a blocked item is never confirmed even if the
            // action is triggered.
            if ( !isSizeRuleBlocked() && !isOverIssueBlocked() ) {

                if (!( listOfScannedWearerAssignments == null || listOfScannedWearerAssignments.isEmpty() )) {

                    for(int i = 0; i < listOfScannedWearerAssignments.size(); i++){
                        // The flag is set on currentWearerAssignment itself once an equal element
                        // is found. If none matches, nothing is confirmed and the screen just
                        // closes.
                        if (listOfScannedWearerAssignments.get(i).equals(currentWearerAssignment)){
                            currentWearerAssignment.setRuleConfirmed(true);
                            break;
                        }
                    }
                }
            }
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private boolean isSizeRuleBlocked(){
        // Blocking needs the global size rule set to "B" and this item flagged with rule type 1 or
        // 3.
        return (ItemDispenseApp.getSizeRule().equals("B") && (currentWearerAssignment.getRuleType() == 3 || currentWearerAssignment.getRuleType() == 1));
    }

    private boolean isOverIssueBlocked(){
        // Blocking needs the global over-issue rule set to "B" and this item flagged with rule
        // type 2 or 3.
        return (ItemDispenseApp.getOverIssueRule().equals("B") && (currentWearerAssignment.getRuleType() == 3 || currentWearerAssignment.getRuleType() == 2));

    }

    private void displayWarningMessage(List<WearerInventoryDTO> wearerInventoryDTOList){
        // With no inventory rows the warning text is left as it was, since the size to display
        // comes from the first row.
        if (!(wearerInventoryDTOList == null || wearerInventoryDTOList.isEmpty())) {

            if (currentWearerAssignment.getRuleType() == 3) {
                //item warning is overIssue + sizeRule

                warningMessage.setText(String.format("%s %s %n%s", getResources().getString(R.string.wearerNormalSize), wearerInventoryDTOList.get(0).getSizeDefinition().getDescription(), getResources().getString(R.string.maxInventory)));

            } else if (currentWearerAssignment.getRuleType() == 1) {
                //item warning is at sizeRule

                warningMessage.setText(String.format("%s %s", getResources().getString(R.string.wearerNormalSize), wearerInventoryDTOList.get(0).getSizeDefinition().getDescription()));

            } else if (currentWearerAssignment.getRuleType() == 2) {
                //item warning is at overIsueRule

                warningMessage.setText(getResources().getString(R.string.maxInventory));

            } else {

                // Rule types other than 1, 2 and 3 carry no warning, so the text is cleared.
                warningMessage.setText("");
            }

        }
    }

}
