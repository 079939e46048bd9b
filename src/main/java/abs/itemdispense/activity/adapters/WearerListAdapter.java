package abs.itemdispense.activity.adapters;

import abs.itemdispense.db.DistributionPointDTO;
import abs.itemdispense.db.WearerEmploymentDTO;

import android.app.Activity;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

/**
 * The wearer employments to choose from, searched by wearer name. Each row shows the function; in
 * a wearer inquiry, which spans all locations, also the wearer's location.
 */
public class WearerListAdapter extends TwoLineListAdapter<WearerEmploymentDTO> {

    private final boolean inquiry;

    public WearerListAdapter(Activity parentActivity, List<WearerEmploymentDTO> wearers, boolean inquiry) {
        super(parentActivity, wearers);
        this.inquiry = inquiry;
    }

    @Override
    public long getItemId(int position) {
        return getItem(position).getId();
    }

    @Override
    protected void bindRow(WearerEmploymentDTO item, TextView title, TextView detail, ImageView warning) {
        title.setText(item.getWearerName());
        StringBuilder text = new StringBuilder(item.getFunction() != null ? item.getFunction() : "");
        DistributionPointDTO location = item.getDistributionPoint();
        if (inquiry && location != null && location.getDescription() != null) {
            text.append(text.length() > 0 ? " - " : "").append(location.getDescription());
        }
        detail.setText(text);
    }
}
