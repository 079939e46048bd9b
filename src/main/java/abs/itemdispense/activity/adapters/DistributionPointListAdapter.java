/*
 * Lists distribution points in TwoLineListAdapter rows, with the description as the title and no
 * detail line. Search uses TwoLineListAdapter's filter over the points.
 */
package abs.itemdispense.activity.adapters;

import abs.itemdispense.db.DistributionPointDTO;

import android.app.Activity;
import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

/**
 * The distribution points (locations) to choose from, searched by description.
 */
public class DistributionPointListAdapter extends TwoLineListAdapter<DistributionPointDTO> {

    public DistributionPointListAdapter(Context context, Activity parentActivity, List<DistributionPointDTO> distributionPoints) {
        super(parentActivity, distributionPoints);
    }

    @Override
    public long getItemId(int position) {
        // The row id is the point's database id, not its position in the list.
        return getItem(position).getId();
    }

    @Override
    protected void bindRow(DistributionPointDTO item, TextView title, TextView detail, ImageView warning) {
        title.setText(item.getDescription());
        // Clearing the detail leaves its text length at 0, so TwoLineListAdapter hides that line.
        detail.setText(null);
    }
}
