/*
 * Lists subscription results in the order given and shows the group name only on the first row of
 * each run of equal group names. For each row, getView calls getPositionForSection, which compares
 * the row's group name with the previous row's. getSections returns an empty array.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.calrerix.BigSchedules.R;
import com.calrerix.BigSchedules.entities.analytics.Subscriptions;

import java.util.List;

public class SubscriptionAdapter extends BaseAdapter implements SectionIndexer {

	public Context context;
	public List<Subscriptions.SubscriptionResult> subscriptions;

	public SubscriptionAdapter(Context context, List<Subscriptions.SubscriptionResult> subscriptions) {
		this.context = context;
		this.subscriptions = subscriptions;
	}

	@Override
	public int getCount() {
		return subscriptions.size();
	}

	@Override
	public Object getItem(int position) {
		return subscriptions.get(position);
	}

	@Override
	public long getItemId(int position) {
        return position;
	}

	/**
	 * Takes a row position, not a section index. It returns that position when the row starts a
	 * group and -1 otherwise. For groups X, X, Y the results are 0, -1, 2.
	 */
	@Override
	public int getPositionForSection(int position){
		int previous = position - 1;
		// The clamp only guards the lookup; position 0 returns below before previous is used.
		if (previous < 0) {
			previous = 0;
		}
		if (position == 0) {
			return position;
		}

		// only the first item of a group starts a section
		if (subscriptions.get(position).getGroupName().equals(subscriptions.get(previous).getGroupName())) {
			return -1;
		}

		return position;
	}

	@Override
	public int getSectionForPosition(int position){
		return position;
	}

	@Override
	public Object[] getSections(){
		return new Object[0];
	}

	@Override
	public View getView(int position, View view, ViewGroup viewGroup) {
		SubscriptionViewHolder holder;
		if (view == null) {
			// new view
			holder = new SubscriptionViewHolder();
			view = LayoutInflater.from(context).inflate(R.layout.item_analytics_main_list, null, false);
			holder.groupName = (TextView) view.findViewById(R.id.group_name_txt);
			holder.origin = (TextView) view.findViewById(R.id.origin_txt);
			holder.destination = (TextView) view.findViewById(R.id.destination_txt);
			view.setTag(holder);
		}
		else {
			holder = (SubscriptionViewHolder) view.getTag();
			// use old view
		}

		// Only the first row of a group shows its header. The text is still set on every row, so a
		// recycled view always carries the current name.
		if (position == getPositionForSection(position)) {
			holder.groupName.setVisibility(View.VISIBLE);
		} else {
			holder.groupName.setVisibility(View.GONE);
		}

		holder.groupName.setText(subscriptions.get(position).getGroupName());
		holder.origin.setText(subscriptions.get(position).getOrigin().getName());
		holder.destination.setText(subscriptions.get(position).getDestination().getName());

		return view;
	}

	public class SubscriptionViewHolder {
		public TextView groupName;
		public TextView origin;
		public TextView destination;
	}
}
