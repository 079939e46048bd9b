/*
 * Lists the wearer assignments scanned so far for the current distribution point and wearer, lets
 * the user open an unconfirmed entry for details, and prints a label summary over Bluetooth. The
 * list lives in ItemDispenseApp and is shared with the details screen, which can remove or confirm
 * entries. Every resume rereads the header records, rebuilds the adapter from that list and
 * invalidates the menu, so the print action can be hidden while warnings are still unconfirmed.
 * Answers to the "label printed correctly" question come back through the yes/no/cancel listener:
 * yes saves all scanned assignments and returns to wearer selection, no prints again.
 */
package abs.itemdispense.activity;

import abs.itemdispense.ItemDispenseApp;
import abs.itemdispense.ItemDispenseLog;
import abs.itemdispense.R;
import abs.itemdispense.activity.adapters.GarmentIssuedAdapter;
import abs.itemdispense.dao.DatabaseHelper;
import abs.itemdispense.db.DistributionPointDTO;
import abs.itemdispense.db.WearerAssignmentDTO;
import abs.itemdispense.db.WearerEmploymentDTO;
import abs.itemdispense.dialogs.QuestionYesNoCancelDialog;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.j256.ormlite.misc.TransactionManager;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

public class GarmentIssuedActivity extends NavigationActivity implements QuestionYesNoCancelDialog.QuestionYesNoCancelDialogListener{
    private static final String TAG = GarmentIssuedActivity.class.getName();
    private TextView txtDistributionPoint;
    private TextView txtWearerFunction;
    private TextView txtWearer;
    private View dividerWearer;
    private ListView listIssuedGarments;
    /**
     * Assigned in onCreateOptionsMenu; onPrepareOptionsMenu dereferences it, so it relies on the
     * menu being created first.
     */
    private MenuItem showIssuedGarment;
    /**
     * Replaced on every refresh; the click handler reads the tapped item from whichever adapter is
     * current.
     */
    private GarmentIssuedAdapter garmentIssuedAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is inflated into the flContent frame, which must already exist once
        // super.onCreate returns. Any setup exception is only logged, which can leave views null.
        try {
            super.onCreate(savedInstanceState);

            FrameLayout contentFrameLayout = findViewById(R.id.flContent);
            View view = getLayoutInflater().inflate(R.layout.activity_garment_issued, null, false);
            contentFrameLayout.addView(view);

            initComponents();
            initListeners();

        } catch (Exception e) {
            ItemDispenseLog.e(TAG, e);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshing on every resume makes removals and confirmations done in the details screen
        // show up on return.
        this.updateUI();
    }

    @Override
    public void updateUI() {
        refreshData();
    }

    private void initComponents() {
        txtDistributionPoint = findViewById(R.id.txtInventoryLocation);
        txtWearer = findViewById(R.id.txtInventoryWearer);
        dividerWearer = findViewById(R.id.dividerWearer);
        txtWearerFunction = findViewById(R.id.txtInventoryWearerFunction);
        listIssuedGarments = findViewById(R.id.listIssuedGarments);
    }

    public void refreshData() {

        // Outside the clean flow there is no current wearer, so the wearer row and its divider are
        // hidden and the location text is blanked.
        if(ItemDispenseApp.isCleanFlow()) {

            DistributionPointDTO distributionPointDTO = DatabaseHelper.getInstance().getDistributionPointDbManager().queryForId(ItemDispenseApp.getCurrentDistributionPointId());
            WearerEmploymentDTO wearerEmploymentDTO = DatabaseHelper.getInstance().getWearerEmploymentDbManager().queryForId(ItemDispenseApp.getCurrentWearerEmploymentId());

            txtDistributionPoint.setText(distributionPointDTO.getDescription());
            txtWearer.setText(wearerEmploymentDTO.getWearerName());

            // Only an exact empty string hides the function line; any other value, including null,
            // makes it visible.
            if (!"".equals(wearerEmploymentDTO.getFunction())) {
                txtWearerFunction.setVisibility(View.VISIBLE);
                txtWearerFunction.setText(wearerEmploymentDTO.getFunction());
            } else {
                txtWearerFunction.setVisibility(View.GONE);
            }

        } else{
            txtWearer.setVisibility(View.GONE);
            dividerWearer.setVisibility(View.GONE);
            txtDistributionPoint.setText("");
        }

        populateListView();
        // Forces onPrepareOptionsMenu to re-check the print action against the list just shown.
        invalidateOptionsMenu();
    }

    private void populateListView() {

        List<WearerAssignmentDTO> listOfScannedWearerAssignments = ItemDispenseApp.getListOfScannedWearerAssignments();
        garmentIssuedAdapter = new GarmentIssuedAdapter(this, listOfScannedWearerAssignments);
        listIssuedGarments.setAdapter(garmentIssuedAdapter);
    }



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_garment_issued_menu, menu);
        showIssuedGarment = menu.findItem(R.id.action_show_issued_garment);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Hides print in any of three cases. Neither rule is "I" and any item is unconfirmed. The
        // over-issue rule is "I" and an unconfirmed item has rule type 1 or 3. The size rule is
        // "I" and an unconfirmed item has rule type 2 or 3. Example: size rule "I", over-issue
        // rule "B", one unconfirmed item of type 1: no clause matches, so print stays visible.
        if ( (isMarkIconEnabled(3) && !ItemDispenseApp.getSizeRule().equals("I") && !ItemDispenseApp.getOverIssueRule().equals("I")) || (isMarkIconEnabled(1) && ItemDispenseApp.getOverIssueRule().equals("I")) || (isMarkIconEnabled(2) && ItemDispenseApp.getSizeRule().equals("I"))) {
            showIssuedGarment.setVisible(false);
        }

        // The base result is ignored; returning true always displays the menu.
        super.onPrepareOptionsMenu(menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_show_issued_garment) {
            printLabels();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void printLabels(){
        // The printer is addressed by the device address stored in app settings, and it receives
        // the description-to-count map built by getCleanItemsToPrint.
        PrintViaBluetooth printLabelHelper = new PrintViaBluetooth(this, ItemDispenseApp.getPrinterDeviceAddress());
        printLabelHelper.sendZplOverBluetooth(getCleanItemsToPrint(),0,false);
    }

    private void initListeners() {
        //add on click listener
        listIssuedGarments.setOnItemClickListener((parent, view, position, id) -> onClickListIssuedGarments(position));
    }

    private void onClickListIssuedGarments(int position){
        // Confirmed entries ignore taps. For unconfirmed ones, the assignment is stored in app
        // state before the details screen starts, because that screen reads it from there.
        if (!garmentIssuedAdapter.getItem(position).isRuleConfirmed()) {

            Intent intentGarmentIssuedDetails = new Intent(this, GarmentIssuedDetailsActivity.class);
            ItemDispenseApp.setCurrentWearerAssignment(garmentIssuedAdapter.getItem(position));
            startActivity(intentGarmentIssuedDetails);
        }
    }

    /**
     * Returns true as soon as any scanned assignment matches the category, and false for a null or
     * empty list or an unknown code. Code 3 means any unconfirmed item. Code 1 means unconfirmed
     * with rule type 1 or 3. Code 2 means unconfirmed with rule type 2 or 3. Type 3 therefore
     * counts for both 1 and 2.
     */
    private boolean isMarkIconEnabled(int markIcon){

        List<WearerAssignmentDTO> listOfScannedWearerAssignments = ItemDispenseApp.getListOfScannedWearerAssignments();

        if (listOfScannedWearerAssignments != null && !listOfScannedWearerAssignments.isEmpty()) {

            for (WearerAssignmentDTO wearerAssignmentDTO : listOfScannedWearerAssignments) {
                switch (markIcon) {
                    case 2:
                        //Unconfirmed over-issue warning
                        if (!wearerAssignmentDTO.isRuleConfirmed() && (wearerAssignmentDTO.getRuleType() == 2 || wearerAssignmentDTO.getRuleType() == 3)) {
                            return true;
                        }
                        break;
                    case 1:
                        //Unconfirmed size rule warning
                        if (!wearerAssignmentDTO.isRuleConfirmed() && (wearerAssignmentDTO.getRuleType() == 1 || wearerAssignmentDTO.getRuleType() == 3)) {
                            return true;
                        }
                        break;
                    case 3:
                        //Un-confirmed items
                        if (!wearerAssignmentDTO.isRuleConfirmed()) {
                            return true;
                        }
                        break;
                    default:
                        break;
                }
            }


        }

        return false;
    }

    private void saveWearerAssignments() {

        try {
            // The batch insert and the clearing of the scanned list run in one transaction. If the
            // insert throws, the list is kept, the screen stays open and the error is only logged.
            // CLEAR_TOP returns to an existing wearer-selection screen, and finish removes this
            // one.
            TransactionManager.callInTransaction(DatabaseHelper.getInstance().getConnectionSource(), new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    DatabaseHelper.getInstance().getWearerAssignmentDbManager().createListOfRecordsInBatch(ItemDispenseApp.getListOfScannedWearerAssignments());

                    ItemDispenseApp.clearListOfItemScanned();

                    Intent intentSelectWearer = new Intent(GarmentIssuedActivity.this, SelectWearerActivity.class);
                    intentSelectWearer.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intentSelectWearer);
                    finish();

                    return null;
                }
            });

        } catch (Exception e) {

            ItemDispenseLog.e(TAG, e);
        }
    }

    public Map<String, Integer> getCleanItemsToPrint() {

       List<WearerAssignmentDTO> listOfScannedWearerAssignments = ItemDispenseApp.getListOfScannedWearerAssignments();

       List<String> listOfDescriptions = new ArrayList<>();

       // Each item becomes "product description + space + size description". Items with equal text
       // are counted together.
       for(WearerAssignmentDTO wearerAssignmentDTO: listOfScannedWearerAssignments){
           listOfDescriptions.add(wearerAssignmentDTO.getUniqueItem().getProduct().getDescription() + " " +  wearerAssignmentDTO.getUniqueItem().getSizeDefinition().getDescription());
       }

        // The LinkedHashMap keeps first-seen order. Example: Shirt M, Trousers L, Shirt M gives
        // {"Shirt M"=2, "Trousers L"=1}. An empty list gives an empty map.
        Map<String, Integer> counterMap = new LinkedHashMap<>();

        for (String key : listOfDescriptions) {
            Integer counter = counterMap.get(key);
            counterMap.put(key,counter != null ? counter+1 : 1);
        }

        return counterMap;
    }

    public void askIfLabelWasPrintedCorrectly(){

        FragmentManager fm = getSupportFragmentManager();

        // This activity is the dialog's listener, so the answer is routed to actionYesQYNC,
        // actionNoQYNC or actionCancelQYNC below.
        QuestionYesNoCancelDialog qyncDF = new QuestionYesNoCancelDialog();

        String msgLabelPrintedCorrectly = getString(R.string.msgLabelPrintedCorrectly);

        Bundle arguments =  new Bundle();

        arguments.putString(QuestionYesNoCancelDialog.PARAM_TITLE, getString(R.string.titleWarning));
        arguments.putString(QuestionYesNoCancelDialog.PARAM_MESSAGE, msgLabelPrintedCorrectly);

        qyncDF.setArguments(arguments);

        qyncDF.show(fm, "");
    }

    @Override
    public void actionYesQYNC() {
        // A correctly printed label commits the scanned assignments and leaves the screen.
        saveWearerAssignments();
    }

    @Override
    public void actionNoQYNC() {
        // A bad label triggers a full reprint of the same summary.
        printLabels();
    }

    /**
     * Cancel leaves the scanned list unsaved and the screen unchanged.
     */
    @Override
    public void actionCancelQYNC() {

    }

}
