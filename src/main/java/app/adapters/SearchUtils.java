/*
 * Shows route pairs as rows with a checkbox, keeping from the constructor's list only non-null
 * pairs with at least one stop. Selection lives in the selectedPairs list the caller passes in.
 * Each checkbox click adds or removes the row's pair, passes the list to the listener if one is
 * set, and redraws every row. findSelected decides whether a pair is selected by comparing origin
 * and destination location IDs, not object identity, because the clicked pair is a fresh object
 * decoded from JSON.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import app.reliability.FavoriteRouteEntry;
import app.listeners.PortPairListener;

import com.calrerix.BigSchedules.R;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class SearchUtils extends BaseAdapter {

	public PortPairListener listener;
	public Context context;
	public List<FavoriteRouteEntry> pairs;
	public List<FavoriteRouteEntry> selectedPairs;

	public SearchUtils(Context context, List<FavoriteRouteEntry> pairs, List<FavoriteRouteEntry> selectedPairs) {
		this.context = context;
		this.pairs = new ArrayList<>();
		// Pairs with zero or negative stops are dropped, so row positions index this filtered
		// copy, not the caller's list.
		if (null != pairs && pairs.size() > 0) {
			for (FavoriteRouteEntry pair : pairs){
				if (null != pair && pair.getStops() > 0) {
					this.pairs.add(pair);
				}
			}
		}
		// Held by reference, so toggles made in rows also change the caller's list.
		this.selectedPairs =selectedPairs;
	}

	public void setListener(PortPairListener listener) {
		this.listener = listener;
	}

	@Override
	public int getCount() {
		return pairs != null ? this.pairs.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Rows are read from pairs directly, so neither getItem nor getItemId identifies an item.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View view, ViewGroup viewGroup) {
		PortPairViewHolder holder;
		if (view == null) {
			// new view
			holder = new PortPairViewHolder();
			view = LayoutInflater.from(context).inflate(R.layout.item_filter_port_pair, null, false);
			holder.label = (TextView) view.findViewById(R.id.tv_port_pair);
			holder.checkbox = (ImageButton) view.findViewById(R.id.iv_checkbox);
			view.setTag(holder);
		}
		else {
			holder = (PortPairViewHolder) view.getTag();
			// use old view
		}

		final FavoriteRouteEntry pair = pairs.get(position);
		holder.label.setText(
				pair.getOrigin().getLocation().getName() + context.getString(R.string.filter_port_pair_to) +
				pair.getDestination().getLocation().getName() +
				" (" + pair.getStops() + ")");

		// The checked image is recomputed from selectedPairs on every bind, so a recycled view
		// never shows the previous row's state.
		if (this.findSelected(pair) != null) {
			holder.checkbox.setImageResource(R.drawable.checkbox_active);
		}
		else {
			holder.checkbox.setImageResource(R.drawable.checkbox);
		}

		// the pair travels as JSON in the tag and is matched by location IDs on click
		holder.checkbox.setTag(new Gson().toJson(pair));
		holder.checkbox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				String pairString = view.getTag().toString();
				FavoriteRouteEntry pair = new Gson().fromJson(pairString, FavoriteRouteEntry.class);

				// The stored entry is removed rather than the decoded copy, because the copy is a
				// different object from any list element.
				FavoriteRouteEntry matched = findSelected(pair);
				if (matched != null) {
					selectedPairs.remove(matched);
				}
				else {
					selectedPairs.add(pair);
				}

				if (listener != null) {
					listener.onSelectionChanged(selectedPairs);
				}

				// Rebinding all rows refreshes every checkbox image from the updated selection.
				notifyDataSetChanged();
			}
		});

		return view;
	}

	public class PortPairViewHolder {
		public TextView label;
		public ImageButton checkbox;
	}

	/**
	 * Scans every selected entry and returns the last one whose origin and destination IDs both
	 * equal the target's. It returns null when the list is null, empty or has no match. Stop
	 * counts are ignored, so a stored A→B with 2 stops matches a target A→B with 3 stops, while
	 * B→A never matches.
	 */
	public final FavoriteRouteEntry findSelected(FavoriteRouteEntry target) {
		FavoriteRouteEntry targetPair = null;
		if (selectedPairs != null && selectedPairs.size() > 0) {
			for (FavoriteRouteEntry pair : selectedPairs) {
				if (pair.getOrigin().getLocation().getLocationID().equals(target.getOrigin().getLocation().getLocationID()) &&
						pair.getDestination().getLocation().getLocationID().equals(target.getDestination().getLocation().getLocationID())) {
					targetPair = pair;
				}
			}
		}
		return targetPair;
	}
}
