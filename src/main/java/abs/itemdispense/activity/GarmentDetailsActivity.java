/*
 * Shows the garment that the garment scan stored in the session, and where it is assigned.
 * updateUI fills the product, size and id code from ItemDispenseApp's scanned item. It then looks
 * up that item's assignment in the database and fills the shared wearer header. Because it runs on
 * each resume, the screen follows the latest scan.
 */
package abs.itemdispense.activity;

import abs.itemdispense.ItemDispenseApp;
import abs.itemdispense.ItemDispenseLog;
import abs.itemdispense.R;
import abs.itemdispense.dao.DatabaseHelper;
import abs.itemdispense.db.DistributionPointDTO;
import abs.itemdispense.db.UniqueItemDTO;
import abs.itemdispense.db.WearerAssignmentDTO;
import abs.itemdispense.db.WearerEmploymentDTO;

import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Garment scan result: the scanned garment (product, size, id code) and the wearer and location of
 * its current assignment.
 */
public class GarmentDetailsActivity extends NavigationActivity {

    private static final String TAG = GarmentDetailsActivity.class.getName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            FrameLayout frameLayout = findViewById(R.id.flContent);
            frameLayout.addView(getLayoutInflater().inflate(R.layout.activity_garment_details, frameLayout, false));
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
        UniqueItemDTO item = ItemDispenseApp.getUniqueItemScanned();
        if (item == null) {
            // Without a scanned item, the texts stay as the layout sets them.
            return;
        }
        ((TextView) findViewById(R.id.txtGarmentProduct)).setText(item.getProduct() != null ? item.getProduct().getDescription() : "");
        ((TextView) findViewById(R.id.txtGarmentSize)).setText(item.getSizeDefinition() != null ? item.getSizeDefinition().getDescription() : "");
        ((TextView) findViewById(R.id.txtIdCode)).setText(item.getPrimaryId());

        WearerAssignmentDTO assignment = DatabaseHelper.getInstance().getWearerAssignmentDbManager().getWearerAssignmentByUniqueItem(item);
        // An unassigned garment leaves both null, so the header shows an empty location and wearer
        // and hides the function row.
        WearerEmploymentDTO wearer = assignment != null ? assignment.getWearerEmployment() : null;
        DistributionPointDTO location = assignment != null ? assignment.getIssueDistributionPoint() : null;
        if (location == null && wearer != null) {
            // When the assignment has no issue location, the wearer's own distribution point is
            // shown instead.
            location = wearer.getDistributionPoint();
        }
        fillWearerHeader(location, wearer);
    }
}
