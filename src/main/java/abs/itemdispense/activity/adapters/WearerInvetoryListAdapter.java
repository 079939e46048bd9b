/*
 * Backs a list of wearer inventory rows, one row per WearerInventorySummary with product, size,
 * allowed and issued counts, and narrows the rows with a text search. The adapter keeps two lists:
 * the full list given to the constructor, and temporarylist, which every count, item and view
 * lookup reads. The Filter from getFilter builds a new list from the full one on a background
 * thread. It then swaps that list into temporarylist and refreshes the rows on the UI thread.
 */
package abs.itemdispense.activity.adapters;

import abs.itemdispense.R;
import abs.itemdispense.db.WearerInventorySummary;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class WearerInvetoryListAdapter extends BaseAdapter implements Filterable {
	Context context;
	List<WearerInventorySummary> wearerInventorySummaryies;
	List<WearerInventorySummary> temporarylist; //used for search
	LayoutInflater inflater;
	Resources res;
	ViewHolder holder;

	public WearerInvetoryListAdapter(Context context, Activity parentActivity, List<WearerInventorySummary> wearerInventorySummaryies) {
		this.context = context;
		this.wearerInventorySummaryies = wearerInventorySummaryies;
		// Starts as the same list object as the full list, so every row shows until a search runs.
		this.temporarylist = wearerInventorySummaryies;
		this.inflater=(LayoutInflater)parentActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.res = context.getResources();
	}

	@Override
	public int getCount() {
		return temporarylist != null ? temporarylist.size() : 0;
	}

	@Override
	public WearerInventorySummary getItem(int position) {
		// A position at or past the end gives null instead of an exception, but a negative
		// position still reaches get and throws.
		return temporarylist.size() > position ? temporarylist.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View vi = convertView;

		if (vi == null) {
			vi = inflater.inflate(R.layout.list_products_detail, null);

			// holder is a field shared by all calls, and each call sets it here or from the tag
			// before using it, so it always matches vi.
			holder = new ViewHolder();
			holder.txtProductDesc = vi.findViewById(R.id.txtProductDesc);
			holder.txtSizeDesc = vi.findViewById(R.id.txtSizeDesc);
			holder.txtAllowed = vi.findViewById(R.id.txtAllowed);
			holder.txtIssued = vi.findViewById(R.id.txtIssued);

			vi.setTag(holder);
		} else {
			holder = (ViewHolder) vi.getTag();
		}

		final WearerInventorySummary wis = temporarylist.get(position);

		// A null element leaves the row with the layout's text or the text a recycled row last
		// showed.
		if (wis == null) return vi;

		if (holder != null) {
			holder.txtProductDesc.setText(wis.getProductDescription());
			holder.txtSizeDesc.setText(wis.getSizeCode());
			holder.txtAllowed.setText(String.valueOf(wis.getAllowed()));
			holder.txtIssued.setText(String.valueOf(wis.getIssued()));

			// The issued count turns red only when it is strictly greater than allowed, e.g. 3
			// issued of 2 allowed; 2 of 2 keeps the row's default color, also in a reused view.
			if (wis.getIssued() > wis.getAllowed()) {
				holder.txtIssued.setTextColor(context.getResources().getColor(R.color.textColorRed));
			} else {
				holder.txtIssued.setTextColor(holder.txtAllowed.getTextColors());
			}
		}

		return vi;
	}

	@Override
	public Filter getFilter() {
		return new Filter(){
			//INVOKED IN A UI THREAD
			@Override
			protected void publishResults(CharSequence constraint, FilterResults results) {

				// The result is either the full list itself, for an empty search, or a new
				// filtered list.
				temporarylist = (List<WearerInventorySummary>) results.values;
				notifyDataSetChanged();
			}
			//INVOKED IN BACKGROUND THREAD
			@Override
			protected FilterResults performFiltering(CharSequence filter) {
				FilterResults filterResults = new FilterResults();
				List<WearerInventorySummary> filteredList = new ArrayList<WearerInventorySummary>();
				//IF SEARCH IS NULL OR EMPTY
				if (filter == null || filter.length() == 0) {
					filterResults.values = wearerInventorySummaryies;
					filterResults.count = wearerInventorySummaryies.size();
				} else {
					// Sub-Iterate original list and filter it
					for (int i = 0; i < wearerInventorySummaryies.size(); ++i) {
						WearerInventorySummary wis = wearerInventorySummaryies.get(i);

						// Matches on the lower-cased toString of each summary, so what can be
						// found depends on that method; for example, the filter "JACK" keeps an
						// entry whose text contains "jacket". A null entry becomes "null" here and
						// is kept for a filter such as "nul".
						if (String.valueOf(wis).toLowerCase().contains(filter.toString().toLowerCase())) {
							filteredList.add(wis);
						}
					}
					filterResults.values = filteredList;
					filterResults.count = filteredList.size();
				}
				return filterResults;
			}
		};
	}

	static class ViewHolder {
		TextView txtProductDesc;
		TextView txtSizeDesc;
		TextView txtAllowed;
		TextView txtIssued;
	}
}
