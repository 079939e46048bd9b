package abs.itemdispense.activity.adapters;

import abs.itemdispense.db.UniqueItemDTO;
import abs.itemdispense.db.WearerAssignmentDTO;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

/**
 * The garments scanned for the wearer: product and size, id code, and a warning mark on the rows
 * whose rule warning (size or over-issue) is not confirmed yet.
 */
public class GarmentIssuedAdapter extends TwoLineListAdapter<WearerAssignmentDTO> {

    public GarmentIssuedAdapter(Activity parentActivity, List<WearerAssignmentDTO> assignments) {
        super(parentActivity, assignments);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    protected void bindRow(WearerAssignmentDTO item, TextView title, TextView detail, ImageView warning) {
        UniqueItemDTO uniqueItem = item.getUniqueItem();
        title.setText(String.format("%s %s", uniqueItem.getProduct().getDescription(), uniqueItem.getSizeDefinition().getDescription()));
        detail.setText(uniqueItem.getPrimaryId());
        warning.setVisibility(item.isRuleConfirmed() ? View.GONE : View.VISIBLE);
    }
}
