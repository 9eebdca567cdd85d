/*
 * Builds a six-row menu list in which row 0 is a bar view and rows 1 to 5 are the search, watch
 * list, news, analytics and settings entries. The selectedPosition field decides which row gets
 * the selected icon and background. A click logs an event, asks the hosting MainActivity to show
 * that section, moves selectedPosition to the clicked row and calls notifyDataSetChanged, so every
 * row is rebuilt with the new highlight.
 */
package app.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calrerix.BigSchedules.MainActivity;
import com.calrerix.BigSchedules.R;
import com.flurry.android.FlurryAgent;

import app.device.RouteJsonHelper;
import app.util.Analytics;
import app.util.AppPrefs;

public class BottomMenuAdapter extends BaseAdapter {

	public Context context;
	/**
	 * Defaults to 1, so the search row is highlighted when the one-argument constructor is used. A
	 * value outside 1 to 5 leaves every row unselected.
	 */
	public int selectedPosition = 1;

	/**
	 * Holds the per-row view references plus the row index. It is stored as the view tag so the
	 * click listener can recover which entry was tapped.
	 */
	public class MenuHolder {
		public LinearLayout rowLayout;
		public ImageView icon;
		public TextView label;
		public int position;
	}

	public BottomMenuAdapter(Context context) {
		this.context = context;
	}

	public BottomMenuAdapter(Context context, int selectedPosition) {
		this.context = context;
		this.selectedPosition = selectedPosition;
	}

	@Override
	public int getCount() {
		// The count is fixed: one bar row plus the five menu entries handled by the switch in
		// getView.
		return 6;
	}

	@Override
	public Object getItem(int position) {
		// Rows carry no data object; everything shown is chosen from the position in getView.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View rowView, ViewGroup parent) {

		// A fresh view is inflated on every call and rowView is never reused, so each row's
		// holder, text, background and listener are set from scratch.
		LayoutInflater inflater = LayoutInflater.from(context);
		MenuHolder holder;
		View view;

		// Both calls run before any getString below, so any locale change they make applies to the
		// labels loaded for this row.
		AppPrefs.getLanguage(context);
		RouteJsonHelper.applyDefaultLocale(context);

		// the first row is the menu bar
		if (position == 0) {
			view = inflater
					.inflate(R.layout.item_main_menu_bar, null, false);
			// The bar row gets no holder, tag or click listener.
			return view;
		}

		holder = new MenuHolder();
		view = inflater.inflate(R.layout.item_main_menu_content, null, false);
		holder.rowLayout = (LinearLayout) view.findViewById(R.id.ly_main_menu_item);
		holder.icon = (ImageView) view.findViewById(R.id.iv_main_menu);
		holder.label = (TextView) view.findViewById(R.id.tv_main_menu_text);

		view.setTag(holder);

		// Each case sets the label and picks the selected or plain icon by comparing
		// selectedPosition with this row. For example, with selectedPosition 2 only the watch list
		// row shows its selected icon.
		switch (position) {
		case 1: // search
			holder.label.setText(context.getString(R.string.main_search));
			if (selectedPosition == position)
				holder.icon.setImageResource(R.drawable.sidemenu_search_selected);
			else
				holder.icon.setImageResource(R.drawable.sidemenu_search);
			break;
		case 2: // watch list
			holder.label.setText(context.getString(R.string.main_watchlist));
			if (selectedPosition == position)
				holder.icon.setImageResource(R.drawable.sidemenu_watchlist_selected);
			else
				holder.icon.setImageResource(R.drawable.sidemenu_watchlist);
			break;
		case 3: // news
			holder.label.setText(context.getString(R.string.main_news));
			if (selectedPosition == position)
				holder.icon.setImageResource(R.drawable.sidemenu_news_selected);
			else
				holder.icon.setImageResource(R.drawable.sidemenu_news);
			break;
        case 4: // analytics
            holder.label.setText(context.getString(R.string.analytics_title));
            if (selectedPosition == position)
                holder.icon.setImageResource(R.drawable.sidemenu_mcp_selected);
            else
                holder.icon.setImageResource(R.drawable.sidemenu_mcp);
            break;
		case 5: // settings
			holder.label.setText(context.getString(R.string.main_settings));
			if (selectedPosition == position)
				holder.icon.setImageResource(R.drawable.sidemenu_settings_selected);
			else
				holder.icon.setImageResource(R.drawable.sidemenu_settings);
			break;
		// Only reached for positions above 5, which getCount never produces. The label and icon
		// would stay as inflated.
		default:
			break;
		}

		// Stored so the click handler reads the row index from the tag instead of capturing the
		// position parameter.
		holder.position = position;

		// The selected row takes the selected background color, and every other row is reset to
		// white.
		if (selectedPosition == position)
			holder.rowLayout.setBackgroundColor(context.getResources().getColor(
					R.color.main_menu_selected_bg));
		else
			holder.rowLayout.setBackgroundColor(Color.WHITE);

		view.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				MenuHolder holder = (MenuHolder) v.getTag();
				// Search, news and settings log through FlurryAgent directly, while watch list and
				// analytics go through Analytics.logEvent with the context.
				switch (holder.position) {
				case 1: // search
                    FlurryAgent.logEvent("Search (Bottom menu)");
					break;
				case 2: // watch list
                    Analytics.logEvent(BottomMenuAdapter.this.context, "Watch List (Bottom menu)");
					break;
				case 3: // news
                    FlurryAgent.logEvent("News (Bottom menu)");
					break;
				case 4:
                    Analytics.logEvent(BottomMenuAdapter.this.context, "Analytics (Bottom menu)");
					break;
                case 5: // settings
                    FlurryAgent.logEvent("Settings (Bottom menu)");
                    break;
                default:
                    break;
				}
				((MainActivity) BottomMenuAdapter.this.context).showSection(
						holder.position, false);
				// The context must be a MainActivity or the cast above throws. After showSection
				// receives the row index with false, the new selection is stored and
				// notifyDataSetChanged redraws all rows, so the old highlight is cleared.
				selectedPosition = holder.position;
				notifyDataSetChanged();
			}
		});

		return view;
	}
}
