/*
 * Shows the products of the wearer chosen in the app, inside the content frame of
 * NavigationActivity, with a search field in the options menu. onCreate only inflates the layout.
 * onResume calls updateUI, which reads the current distribution point and wearer by the ids kept
 * on ItemDispenseApp and builds a new list adapter. The list therefore reflects the database each
 * time the screen comes back, and the search field filters whichever adapter updateUI set last.
 */
package abs.itemdispense.activity;

import abs.itemdispense.ItemDispenseApp;
import abs.itemdispense.ItemDispenseLog;
import abs.itemdispense.R;
import abs.itemdispense.activity.adapters.WearerInvetoryListAdapter;
import abs.itemdispense.dao.DatabaseHelper;
import abs.itemdispense.db.DistributionPointDTO;
import abs.itemdispense.db.WearerEmploymentDTO;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.FrameLayout;
import android.widget.ListView;

import androidx.appcompat.widget.SearchView;

import java.util.Collections;

/**
 * Wearer inquiry: the products of the chosen wearer (allowed and issued), with search.
 */
public class SelectProductActivity extends NavigationActivity {

    private static final String TAG = SelectProductActivity.class.getName();

    private ListView listProducts;
    private WearerInvetoryListAdapter listAdapter;
    private SearchView searchView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            FrameLayout frameLayout = findViewById(R.id.flContent);
            // The layout is inflated with attachToRoot false and then added by hand, so the screen
            // sits inside the navigation frame; listProducts can only be found after this step.
            frameLayout.addView(getLayoutInflater().inflate(R.layout.activity_select_product, frameLayout, false));
            listProducts = findViewById(R.id.listProducts);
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
        // queryForId returns null instead of throwing when no id is set or the query fails, so
        // distributionPoint and wearer may be null here.
        DistributionPointDTO distributionPoint = DatabaseHelper.getInstance().getDistributionPointDbManager().queryForId(ItemDispenseApp.getCurrentDistributionPointId());
        WearerEmploymentDTO wearer = DatabaseHelper.getInstance().getWearerEmploymentDbManager().queryForId(ItemDispenseApp.getCurrentWearerEmploymentId());
        fillWearerHeader(distributionPoint, wearer);
        listAdapter = new WearerInvetoryListAdapter(getApplicationContext(), this,
                CurrentInventoryActivity.buildInventorySummary(wearer, Collections.emptyList()));
        listProducts.setAdapter(listAdapter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_select_product_menu, menu);
        MenuItem searchItem = menu.findItem(R.id.action_search);
        searchView = (SearchView) searchItem.getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                searchItem.collapseActionView();
                // Returning false leaves the submit to the SearchView's default handling once the
                // field is collapsed.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                // Each change of text refilters. Filter.filter works off the main thread and swaps
                // the shown rows in when it publishes its results.
                listAdapter.getFilter().filter(query);
                return false;
            }
        });
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open search field.
        if (searchView != null && !searchView.isIconified()) {
            searchView.setIconified(true);
            return;
        }
        super.onBackPressed();
    }
}
