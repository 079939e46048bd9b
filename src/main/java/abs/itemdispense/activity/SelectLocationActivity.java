/*
 * Lets the user pick a distribution point from a searchable list, then opens SelectWearerActivity
 * with that point stored as current in ItemDispenseApp. onCreate inflates the layout into the
 * inherited content frame and wires the item click listener once. Each onResume rebuilds the list
 * from the database through updateUI and refreshData. When the database holds exactly one point,
 * the list is skipped and the next screen opens directly. The search view created in
 * onCreateOptionsMenu filters the current adapter as text changes, and back closes it before
 * leaving the screen.
 */
package abs.itemdispense.activity;

import abs.itemdispense.ItemDispenseApp;
import abs.itemdispense.ItemDispenseLog;
import abs.itemdispense.R;
import abs.itemdispense.activity.adapters.DistributionPointListAdapter;
import abs.itemdispense.dao.DatabaseHelper;
import abs.itemdispense.db.DistributionPointDTO;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.FrameLayout;
import android.widget.ListView;

import androidx.appcompat.widget.SearchView;

import java.util.List;

public class SelectLocationActivity extends NavigationActivity {

    private static final String TAG = SelectLocationActivity.class.getName();

    private ListView listView;
    private DistributionPointListAdapter listAdapter;
    private SearchView searchView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Setup is wrapped so that an exception during inflation or wiring is logged through
        // ItemDispenseLog rather than thrown.
        try {
            super.onCreate(savedInstanceState);
            FrameLayout frameLayout = findViewById(R.id.flContent);
            LayoutInflater inflater = getLayoutInflater();
            // Inflating with a null root and false attaches nothing by itself; addView then places
            // this screen inside the flContent frame supplied by the parent layout.
            frameLayout.addView(inflater.inflate(R.layout.activity_select_location, null, false));

            initComponents();
            // initListeners needs listView from initComponents, so this order matters.
            initListeners();
        } catch (Exception e) {
            ItemDispenseLog.e(TAG, e);
        }

    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.activity_select_location, menu);

        MenuItem myActionMenuItem = menu.findItem(R.id.action_search);
        searchView = (SearchView) myActionMenuItem.getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // On submit the search view is iconified and its menu item collapsed; returning
                // false leaves the SearchView's default submit handling in place.
                if (!searchView.isIconified()) {
                    searchView.setIconified(true);
                }
                myActionMenuItem.collapseActionView();
                return false;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                // The filter is applied to whichever adapter refreshData installed last, narrowing
                // the list on each keystroke.
                listAdapter.getFilter().filter(query);
                return false;
            }
        });

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume lets points changed elsewhere appear when the user returns to
        // this screen.
        updateUI();
    }

    @Override
    public void updateUI() {
        refreshData();
    }

    private void initComponents() {
        listView = findViewById(R.id.listLocations);
    }

    private void refreshData() {
        List<DistributionPointDTO> distributionPointList = DatabaseHelper.getInstance().getDistributionPointDbManager().getAllDistrPointsAlphabetically();
        // Example: with a single point of id 7, the current id becomes 7 and SelectWearerActivity
        // opens without the list being shown; no adapter is built in this case.
        if (distributionPointList.size() == 1) {
            // Only one location available: skip the selection and go straight on
            ItemDispenseApp.setCurrentDistributionPointId(distributionPointList.get(0).getId());
            onItemClickListView(distributionPointList.get(0).getId());
        } else {
            DistributionPointDTO defaultDistributionPoint = DatabaseHelper.getInstance().getDistributionPointDbManager().queryForId(ItemDispenseApp.getDefaultDistributionPoint());
            if (defaultDistributionPoint != null) {
                // Move the default location to the top of the list
                int dpIndx = distributionPointList.indexOf(defaultDistributionPoint);
                if (dpIndx != -1) {
                    distributionPointList.remove(dpIndx);
                }
                distributionPointList.add(0, defaultDistributionPoint);
            }
            listAdapter = new DistributionPointListAdapter(this.getApplicationContext(), this, distributionPointList);
            listView = findViewById(R.id.listLocations);
            listView.setAdapter(listAdapter);
        }

    }

    private void initListeners() {
        // The adapter's item id for the tapped row is the distribution point id passed on.
        // listAdapter is read at click time, so the latest adapter is used.
        listView.setOnItemClickListener((parent, view, position, id) -> onItemClickListView(listAdapter.getItemId(position)));
    }

    private void onItemClickListView(long distributionPointId) {
        Intent intent = new Intent(this, SelectWearerActivity.class);
        // The id is stored before the next activity starts, so that screen can read it.
        ItemDispenseApp.setCurrentDistributionPointId(distributionPointId);
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        // A first back press only closes an open search view; the next one leaves the screen.
        if(!searchView.isIconified()) {
            searchView.setIconified(true);
            return;
        }
        super.onBackPressed();
    }

}
