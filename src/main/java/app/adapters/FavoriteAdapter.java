/*
 * Shows saved Favorite entries, each row with a name, port-pair count, week duration, carrier
 * names and a color swatch. getView recycles rows through a holder tag and may write a default
 * duration back into the shared favorites list. insertFavorite and removeFavorite change that same
 * list and refresh the view; insertion also saves the order through AppPrefs.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calrerix.BigSchedules.R;
import com.calrerix.BigSchedules.entities.favorite.Favorite;

import java.util.List;

import app.device.RouteJsonHelper;
import app.util.AppPrefs;

public class FavoriteAdapter extends BaseAdapter {

	public Context context;
	/**
	 * The caller's list is held directly, not copied. Inserts, removals and duration defaults made
	 * here are therefore seen by its owner.
	 */
	public List<Favorite> favorites;

	public class FavoriteHolder {
		public ImageView colorView;
		public TextView nameText;
		public TextView portPairsText;
		public TextView carriersText;
		public TextView weeksText;
	}

	public FavoriteAdapter(Context context, List<Favorite> favorites) {
		this.context = context;
		this.favorites = favorites;
	}

	@Override
	public int getCount() {
		return favorites.size();
	}

	@Override
	public Favorite getItem(int position) {
		return favorites.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift when rows are inserted or removed.
		return position;
	}

	@Override
	public View getView(int position, View rowView, ViewGroup parent) {

		LayoutInflater inflater = LayoutInflater.from(context);
		FavoriteHolder holder;
		View view;
		// Only a null rowView gets a newly inflated layout; a recycled view brings its holder back
		// from the tag.
		if (rowView == null) {
			holder = new FavoriteHolder();
			view = inflater.inflate(R.layout.item_search_fav_list, null, false);
			holder.colorView = (ImageView) view.findViewById(R.id.iv_color);
			holder.nameText = (TextView) view.findViewById(R.id.tv_fav_name);
			holder.portPairsText = (TextView) view
					.findViewById(R.id.tv_port_pairs);
			holder.carriersText = (TextView) view
					.findViewById(R.id.tv_carriers);
			holder.weeksText = (TextView) view
					.findViewById(R.id.tv_weeks);
			view.setTag(holder);
		} else {
			view = rowView;
			holder = (FavoriteHolder) view.getTag();
		}

		Favorite item = favorites.get(position);

		// A null entry returns the view without setting any of its fields.
		if (item == null)
			return view;

		holder.nameText.setText(item.getTemplateName());

		// When the port-pair list is null, the text view is left as it was.
		if (item.getPortPairs() != null) {
			String portPairsText = "";
			// For example, one pair uses the singular string formatted with 1, and three pairs use
			// the plural string formatted with 3. An empty list yields an empty string.
			if (item.getPortPairs().size() == 1)
				portPairsText = String.format(
						context.getString(R.string.favorite_numof_port_pair),
						item.getPortPairs().size());
			else if (item.getPortPairs().size() > 1)
				portPairsText = String.format(
						context.getString(R.string.favorite_numof_port_pairs),
						item.getPortPairs().size());
			holder.portPairsText.setText(portPairsText);
		}

		// a missing duration falls back to two weeks
		if (item.getDuration() < 1) {
			item.setDuration(2);
			// The same object is set back at its position, so the adjusted duration stays in the
			// shared list.
			favorites.set(position, item);
		}

		// The duration both picks the plural form and fills in the number. A duration of 2 gives
		// the plural form showing 2.
		String weekText = context.getResources().getQuantityString(
				R.plurals.favorite_week, item.getDuration(), item.getDuration());
		holder.weeksText.setText(weekText);
		// With no carriers the text is cleared, so a recycled row does not keep the previous carriers.
		if (item.getCarriers() != null && item.getCarriers().size() > 0) {
			String carrierNames = RouteJsonHelper.carrierNamesText(false, item.getCarriers());
			String carrierText = carrierNames;
			holder.carriersText.setText(carrierText);
		} else {
			holder.carriersText.setText("");
		}

		// color resource id for this favorite
		int color = RouteJsonHelper.assignFavoriteColor(context, item, position);

		holder.colorView.setBackgroundColor(context.getResources().getColor(
				color));

		return view;
	}

	/**
	 * Adds the favorite at the given index, refreshes the view, then saves the list order via
	 * AppPrefs. The position must lie within 0 to size, or add throws IndexOutOfBoundsException.
	 */
	public void insertFavorite(Favorite favorite, int position) {
		favorites.add(position, favorite);
		notifyDataSetChanged();
		AppPrefs.saveFavoritePositions(context, favorites);

	}

	/**
	 * Removes by index and refreshes the view. A position outside the list throws
	 * IndexOutOfBoundsException.
	 */
	public void removeFavorite(int position) {

		favorites.remove(position);
		notifyDataSetChanged();

	}

}
