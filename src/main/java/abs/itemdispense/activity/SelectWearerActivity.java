/*
 * Shows a searchable list of wearer employments and, on a tap, records the chosen wearer in
 * ItemDispenseApp and opens the next screen. The isCalledForWearerInquiry intent extra switches
 * between two modes. Inquiry mode lists all employments, hides the location label and leads to
 * SelectProductActivity. The normal mode uses the distribution point employment query and leads to
 * CurrentInventoryActivity. refreshData reloads the label and list on each resume and whenever the
 * search view opens or closes. Back closes an open search first, and with a single distribution
 * point it returns to MainMenuOptionActivity, because the location screen was skipped.
 */
package abs.itemdispense.activity;

import abs.itemdispense.ItemDispenseApp;
import abs.itemdispense.ItemDispenseLog;
import abs.itemdispense.R;
import abs.itemdispense.activity.adapters.WearerListAdapter;
import abs.itemdispense.dao.DatabaseHelper;
import abs.itemdispense.db.DistributionPointDTO;
import abs.itemdispense.db.WearerEmploymentDTO;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;

import java.util.List;

public class SelectWearerActivity extends NavigationActivity {

    private static final String TAG = SelectWearerActivity.class.getName();

    private ListView listView;
    private WearerListAdapter listAdapter;
    /**
     * Stays false unless the starting intent carries the extra.
     */
    private boolean isCalledForWearerInquiry = false;
    private SearchView searchView;
    private TextView textViewDistributionPoint;
    private List<DistributionPointDTO> distributionPointList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            FrameLayout frameLayout = findViewById(R.id.flContent);
            LayoutInflater inflater = getLayoutInflater();
            frameLayout.addView(inflater.inflate(R.layout.activity_select_wearer, null, false));

            if (getIntent().hasExtra("isCalledForWearerInquiry")) {
                // The extra is read as a Serializable and cast to Boolean.
                isCalledForWearerInquiry = (Boolean) getIntent().getSerializableExtra("isCalledForWearerInquiry");
            }

            // initComponents must run before refreshData, which writes to
            // textViewDistributionPoint.
            initComponents();
            initListeners();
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
        refreshData();
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.activity_selectwearer_menu, menu);
        MenuItem myActionMenuItem = menu.findItem(R.id.action_search);
        searchView = (SearchView) myActionMenuItem.getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                if (!searchView.isIconified()) {
                    searchView.setIconified(true);
                }
                myActionMenuItem.collapseActionView();
                return false;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                listAdapter.getFilter().filter(query);
                return false;
            }
        });

        // Opening and closing the search both rebuild the full list with a new adapter, dropping
        // any filter applied to the previous one.
        searchView.setOnSearchClickListener( view -> refreshData());
        searchView.setOnCloseListener(()-> onCloseListenerForSearchView());



        return super.onCreateOptionsMenu(menu);
    }

    private boolean onCloseListenerForSearchView() {
        refreshData();
        // Returning false lets the SearchView carry out its usual close handling.
        return false;
    }

    private void initComponents() {
        textViewDistributionPoint = findViewById(R.id.txtInventoryLocation);
        if (this.isCalledForWearerInquiry) {
            textViewDistributionPoint.setVisibility(View.GONE);
        }
        TextView textViewWearer = findViewById(R.id.txtInventoryWearer);
        View wearerDivider = findViewById(R.id.dividerWearer);
        // The wearer label and its divider are hidden in both modes.
        textViewWearer.setVisibility(View.GONE);
        wearerDivider.setVisibility(View.GONE);
        listView = findViewById(R.id.listWearers);
    }

    private void refreshData() {
        // The current point comes from ItemDispenseApp, set by SelectLocationActivity or by an
        // earlier inquiry-mode tap.
        DistributionPointDTO currentDistributionPoint = DatabaseHelper.getInstance().getDistributionPointDbManager().queryForId(ItemDispenseApp.getCurrentDistributionPointId());
        // Kept in a field so that onBackPressed can tell whether only one point exists.
        this.distributionPointList = DatabaseHelper.getInstance().getDistributionPointDbManager().getAllDistrPointsAlphabetically();

        // If no point matches the current id, the label keeps its earlier text.
        if (currentDistributionPoint != null) {
            textViewDistributionPoint.setText(currentDistributionPoint.getDescription());
        }
        List<WearerEmploymentDTO> wearers;
        if (isCalledForWearerInquiry) {
            wearers = DatabaseHelper.getInstance().getWearerEmploymentDbManager().getAllEmployments();
        } else {
            wearers = DatabaseHelper.getInstance().getWearerEmploymentDbManager().getAllEmploymentsForDistributionPoint();
        }

        // A new adapter is built on every refresh. The click listener and the search filter read
        // listAdapter when they fire, so they always work on the latest one.
        listAdapter = new WearerListAdapter(this, wearers, isCalledForWearerInquiry);
        listView = findViewById(R.id.listWearers);
        listView.setAdapter(listAdapter);

        // The inquiry-mode hiding from initComponents is applied again after each reload.
        collapsDistributionPointView();
    }

    private void collapsDistributionPointView() {
        if (isCalledForWearerInquiry) {
            textViewDistributionPoint.setVisibility(View.GONE);
        }
    }

    private void initListeners() {
        listView.setOnItemClickListener((adapterView, listView, position, id) -> onItemClickForListView(position));
    }

    private void onItemClickForListView(int position) {
        Intent intent;
        if (isCalledForWearerInquiry) {
            // In inquiry mode the wearer may belong to any point, so the current point is switched
            // to the wearer's own point before going on.
            ItemDispenseApp.setCurrentDistributionPointId(listAdapter.getItem(position).getDistributionPoint().getId());
        }
        ItemDispenseApp.setCurrentWearerEmploymentId(listAdapter.getItemId(position));
        // Scanned items are cleared so that the next screen starts empty for the newly chosen
        // wearer.
        ItemDispenseApp.clearListOfItemScanned();

        if (isCalledForWearerInquiry) {
            intent = new Intent(this, SelectProductActivity.class);
        } else {
            intent = new Intent(this, CurrentInventoryActivity.class);
        }
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        if(!searchView.isIconified()) {
            searchView.setIconified(true);
            return;
        }

        // With a single location the location screen was skipped, so return to the main menu
        if (this.distributionPointList != null && this.distributionPointList.size() == 1) {
            Intent intent = new Intent(this, MainMenuOptionActivity.class);
            // FLAG_ACTIVITY_CLEAR_TOP reuses an existing main menu instance in the task and
            // finishes the activities above it, so this screen is not left on the stack.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        } else {
            super.onBackPressed();
        }
    }

}
