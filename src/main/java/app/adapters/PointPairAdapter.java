/*
 * Lists the origin and destination names of each PortPair, with a delete control on every row.
 * Tapping delete logs an event and hands the row index to the PointPairRemoveListener. The adapter
 * itself does not change its list, so the listener's owner decides what is removed and how the
 * list is refreshed.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calrerix.BigSchedules.R;
import com.calrerix.BigSchedules.entities.favorite.PortPair;
import com.flurry.android.FlurryAgent;

import java.util.List;

import app.listeners.PointPairRemoveListener;

public class PointPairAdapter extends BaseAdapter {

	public Context context;
	public List<PortPair> pairs;
	public PointPairRemoveListener listener;

	public class PortPairHolder {
		public TextView originText;
		public TextView destinationText;
		public RelativeLayout deleteButton;
	}

	public PointPairAdapter(Context context, List<PortPair> pairs,
			PointPairRemoveListener listener) {
		this.context = context;
		this.pairs = pairs;
		this.listener = listener;
	}

	@Override
	public int getCount() {
		// A null list shows no rows instead of failing.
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
		PortPairHolder holder;
		View view;
		// Only a null rowView is inflated; a recycled view returns its holder from the tag.
		if (rowView == null) {

			holder = new PortPairHolder();
			view = inflater.inflate(R.layout.item_favorite_detail, null, false);
			holder.originText = (TextView) view.findViewById(R.id.tv_por);
			holder.destinationText = (TextView) view.findViewById(R.id.tv_fnd);
			ImageView directionIcon = (ImageView) view
					.findViewById(R.id.iv_direct);
			holder.deleteButton = (RelativeLayout) view
					.findViewById(R.id.rl_delete);
			view.setTag(holder);

		} else {

			view = rowView;
			holder = (PortPairHolder) view.getTag();

		}

		// Origin and destination must be non-null, since their names are read without checks.
		PortPair pair = pairs.get(position);
		holder.originText.setText(pair.getOrigin().getName());
		holder.destinationText.setText(pair.getDestination().getName());
		// The index is stored on the button and set again on each bind, so a recycled row reports
		// its current position, not the one it was first built for.
		holder.deleteButton.setTag(position);
		holder.deleteButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The tag holds an Integer, which is turned back into an int through its string
				// form.
				int position = Integer.parseInt(v.getTag().toString());
				FlurryAgent.logEvent("Remove Point Pairs");
				// With no listener, the tap is only logged.
				if (listener != null)
					listener.onRemove(position);
			}
		});

		return view;
	}
}
