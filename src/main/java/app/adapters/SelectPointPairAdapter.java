/*
 * Shows port pairs as rows with a checkbox icon and lets the user toggle each one. selectedIndices
 * is the shared list of chosen row indices. getView reads it to pick the selected or deselected
 * icon. A row click adds or removes its index, reports the whole list to the SelectionListener and
 * redraws. Without a listener, clicks change nothing.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.calrerix.BigSchedules.R;
import com.calrerix.BigSchedules.entities.favorite.PortPair;

import java.util.List;

import app.listeners.SelectionListener;

public class SelectPointPairAdapter extends BaseAdapter {

	public Context context;
	public List<PortPair> pairs;
	public SelectionListener listener;
	/**
	 * Held by reference, so the caller's list is the one that clicks edit. It must not be null,
	 * since getView calls contains on it.
	 */
	public List<Integer> selectedIndices;

	public class EditablePortPairHolder {
		public TextView originText;
		public TextView destinationText;
		public ImageButton checkbox;
		/**
		 * Set on every bind so the click handler knows which row was tapped, including in recycled
		 * views.
		 */
		public Integer position;
	}

	public SelectPointPairAdapter(Context context, List<PortPair> pairs,
			List<Integer> selectedIndices, SelectionListener listener) {
		this.context = context;
		this.pairs = pairs;
		this.listener = listener;
		this.selectedIndices = selectedIndices;
	}

	@Override
	public int getCount() {
		if (pairs != null)
			return pairs.size();
		return 0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View rowView, ViewGroup parent) {

		LayoutInflater inflater = LayoutInflater.from(context);
		EditablePortPairHolder holder;
		View view;
		// Only a null rowView is inflated; a recycled view returns its holder from the tag.
		if (rowView == null) {

			holder = new EditablePortPairHolder();
			view = inflater.inflate(R.layout.item_favorite_detail_edit, null, false);
			holder.originText = (TextView) view.findViewById(R.id.tv_por);
			holder.destinationText = (TextView) view.findViewById(R.id.tv_fnd);
			ImageView directionIcon = (ImageView) view
					.findViewById(R.id.iv_direct);
			holder.checkbox = (ImageButton) view
					.findViewById(R.id.iv_checkbox);
			view.setTag(holder);

		} else {

			view = rowView;
			holder = (EditablePortPairHolder) view.getTag();

		}

		PortPair pair = pairs.get(position);
		holder.originText.setText(pair.getOrigin().getName());
		holder.destinationText.setText(pair.getDestination().getName());
		
		// For example, with selectedIndices [0, 2], rows 0 and 2 show the selected icon and row 1
		// the deselected one.
		if (selectedIndices.contains(position))
			holder.checkbox.setImageResource(R.drawable.item_selected_icon);
		else
			holder.checkbox.setImageResource(R.drawable.item_deselected_icon);
		
		holder.position = position;

		view.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// The selection changes only when a listener is present.
				if (listener != null) {
					
					EditablePortPairHolder holder = (EditablePortPairHolder) v.getTag();
					Integer position = holder.position;
					
					// toggles the row; Integer makes remove() drop the value, not the index
					if (selectedIndices.contains(position))
						selectedIndices.remove(position);
					else
						selectedIndices.add(position);
					
					// The listener gets the same list object this adapter keeps editing.
					// notifyDataSetChanged then redraws every row with the new icons.
					listener.onSelectionChanged(selectedIndices);
					notifyDataSetChanged();
					
				}
				
			}
		});

		return view;
	}
}
