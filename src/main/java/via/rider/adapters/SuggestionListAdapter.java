/*
 * A ListView adapter that shows each suggestion's text in a row with a single TextView. Rows are
 * reused through a holder stored in the view's tag.
 */
package via.rider.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import hall.georgia.R;

import java.util.List;

import via.rider.frontend.entity.ride.SuggestionItem;

public class SuggestionListAdapter extends BaseAdapter {

	private List<SuggestionItem> items;
	protected LayoutInflater inflater;
	protected Context context;

	public SuggestionListAdapter(Context context, List<SuggestionItem> items) {
		this.context = context;
		this.items = items;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public SuggestionItem getItem(int position) {
		// Returns null when no list was given; a position outside the list throws.
		return items == null ? null : items.get(position);
	}

	@Override
	public int getCount() {
		return items == null ? 0 : items.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SuggestionViewHolder holder;

		if (convertView == null) {
			// Inflated with a null root, so the layout_ attributes on the row's root element are
			// not applied.
			convertView = inflater.inflate(R.layout.suggestion_list_item, null);
			holder = new SuggestionViewHolder();
			holder.titleText = (TextView) convertView.findViewById(R.id.tvTitle);
			convertView.setTag(holder);
		} else {
			// A reused row already carries its holder in the tag, so the view lookup is done only
			// once per row.
			holder = (SuggestionViewHolder) convertView.getTag();
		}

		SuggestionItem item = getItem(position);
		holder.titleText.setText(item.getText());
		// A colour state list lets the text colour follow the row's pressed and selected states.
		holder.titleText.setTextColor(context.getResources().getColorStateList(R.color.list_item_text));
		return convertView;
	}


	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids are not kept when the list changes.
		return position;
	}

	static class SuggestionViewHolder {
		public TextView titleText;
	}

}
