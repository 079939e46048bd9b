package abs.itemdispense.activity.adapters;

import abs.itemdispense.R;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter with search (as WearerInvetoryListAdapter): shownItems holds the rows shown, items
 * the full list that every filter pass starts from; a row matches when its toString() contains the
 * search text, ignoring case. Each row (layout list_item_two_lines) has a title, a detail line and
 * a warning mark, filled in by bindRow.
 */
public abstract class TwoLineListAdapter<T> extends BaseAdapter implements Filterable {

    private final LayoutInflater inflater;
    private final List<T> items;
    private List<T> shownItems;

    protected TwoLineListAdapter(Activity parentActivity, List<T> items) {
        this.inflater = parentActivity.getLayoutInflater();
        this.items = items != null ? items : new ArrayList<>();
        this.shownItems = this.items;
    }

    /** Fills one row; the warning mark starts hidden. */
    protected abstract void bindRow(T item, TextView title, TextView detail, ImageView warning);

    @Override
    public int getCount() {
        return shownItems.size();
    }

    @Override
    public T getItem(int position) {
        return position < shownItems.size() ? shownItems.get(position) : null;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView : inflater.inflate(R.layout.list_item_two_lines, parent, false);
        TextView detail = row.findViewById(R.id.txtRowDetail);
        ImageView warning = row.findViewById(R.id.imgWarning);
        warning.setVisibility(View.GONE);
        bindRow(shownItems.get(position), row.findViewById(R.id.txtRowTitle), detail, warning);
        detail.setVisibility(detail.getText().length() == 0 ? View.GONE : View.VISIBLE);
        return row;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence filter) {
                List<T> filtered = new ArrayList<>();
                String text = filter == null ? "" : filter.toString().toLowerCase();
                for (T item : items) {
                    if (String.valueOf(item).toLowerCase().contains(text)) {
                        filtered.add(item);
                    }
                }
                FilterResults results = new FilterResults();
                results.values = text.isEmpty() ? items : filtered;
                results.count = text.isEmpty() ? items.size() : filtered.size();
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                shownItems = (List<T>) results.values;
                notifyDataSetChanged();
            }
        };
    }
}
