/*
 * Builds the rows of a search-result list and tracks which results the user has ticked. getView
 * first asks getLayoutFor which of four row layouts fits the route, reuses or inflates a row for
 * that layout, and fills its ResultViewHolder with dates, places, alert icons, transit time,
 * cutoff and service text. The checkedItems list is shared with the caller: the checkbox and row
 * click handlers add or remove items, enforce maxSelectable outside share mode, and report the
 * list to the listener. canSelect and applyCheckState decide, from mode and watch state, whether a
 * row can be chosen and how faded it is drawn.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calrerix.BigSchedules.R;
import com.calrerix.BigSchedules.entities.search.Leg;
import com.calrerix.BigSchedules.entities.search.LocationName;
import com.calrerix.BigSchedules.entities.search.Route;
import com.calrerix.BigSchedules.entities.search.SearchResultDisplayItem;
import com.calrerix.BigSchedules.entities.watchlist.WatchListCSRouteID;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import app.device.ItemAction;
import app.device.RouteJsonHelper;
import app.listeners.SelectionListener2;
import app.util.AppPrefs;

public class SearchResultAdapter2 extends BaseAdapter {

	public Context context;
	public List<SearchResultDisplayItem> items;
	/**
	 * Holds the selected results; clicks change it and the listener is given it directly, so the
	 * caller sees every change. It may be null for drawing, but the click handlers use it without
	 * a null check.
	 */
	public List<SearchResultDisplayItem> checkedItems;
	public SelectionListener2 listener;
	/**
	 * Chooses the selection rules: share mode ignores maxSelectable, compare mode shows a toast at
	 * the limit, and addWatchlist mode restricts rows through canSelect.
	 */
	public ItemAction mode;
	public int maxSelectable;

	public SearchResultAdapter2(Context context,
			List<SearchResultDisplayItem> items,
			List<SearchResultDisplayItem> checkedItems, ItemAction mode,
			int maxSelectable, List<WatchListCSRouteID> wishRouteIds,
			SelectionListener2 listener) {
		super();
		this.context = context;
		this.items = items;
		this.checkedItems = checkedItems;
		this.mode = mode;
		this.maxSelectable = maxSelectable;
		this.listener = listener;
		
	}
	
	// Picks the row layout depending on whether the departure/arrival locations differ from POR/FND
	public final int getLayoutFor(SearchResultDisplayItem item) {
		// One layout per case: a separate departure-time place only, a separate arrival-time place
		// only, both, or neither.
		int leftLayout = R.layout.item_search_result_left_transit_share;
		int rightLayout = R.layout.item_search_result_right_transit_share;
		int twoLayout = R.layout.item_search_result_two_transit_share;
		int noLayout = R.layout.item_search_result_no_transit_share;
		
		boolean isPorNull = false;
		boolean isPorTimeSame = false;
		boolean isFndNull = false;
		boolean isFndTimeSame = false;
		
		// Despite the name, the flag is true when the route has a named departure-time location,
		// not when it is missing.
		if (item.getRoute() != null && item.getRoute().getPor() != null && item.getRoute().getPor().getDepartureTimeLocation() != null && item.getRoute().getPor().getDepartureTimeLocation().getName() != null) {
			isPorNull = true;
		}
		
		if (isPorNull) {
			String porName = item.getRoute().getPor().getLocation().getName();
			String porEtdName = item.getRoute().getPor().getDepartureTimeLocation().getName();
			// A time location with the same name as the place itself does not count as separate,
			// so it gets no extra marker in the row.
			if (porName != null && porName.equals(porEtdName))
				isPorTimeSame = true;
		}
		
		if (item.getRoute() != null && item.getRoute().getFnd() != null && item.getRoute().getFnd().getArrivalTimeLocation() != null && item.getRoute().getFnd().getArrivalTimeLocation().getName() != null) {
			isFndNull = true;
		}
		
		if (isFndNull) {
			String fndName = item.getRoute().getFnd().getLocation().getName();
			String fndEtaName = item.getRoute().getFnd().getArrivalTimeLocation().getName();
			if (fndName != null && fndName.equals(fndEtaName))
				isFndTimeSame = true;
		}
		

		// Example: departure-time place differs, arrival-time place matches its place or is
		// absent, so the second branch picks the left layout.
		if (isPorNull && isFndNull && !isPorTimeSame && !isFndTimeSame)
			return twoLayout;
		else if (isPorNull && !isPorTimeSame)
			return leftLayout;
		else if (isFndNull && !isFndTimeSame)
			return rightLayout;
		else
			return noLayout;
	}

	@Override
	public int getCount() {
		if (items != null)
			return items.size();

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
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		ResultViewHolder holder = null;

		final SearchResultDisplayItem item = items.get(position);
		
		// The layout is worked out before recycling, because a recycled row is only usable if it
		// was inflated from the same layout.
		int layout = getLayoutFor(item);

		// The layout resource id is the tag key, so a convertView inflated for another layout has
		// no holder under this key and a new row is inflated instead.
		if (convertView == null || (convertView != null && convertView.getTag(layout) == null)) {
			holder = new ResultViewHolder();

			rowView = LayoutInflater.from(context).inflate(layout,
					null, false);

			holder.container = (RelativeLayout) rowView
					.findViewById(R.id.rl_result_item_container);
			holder.carrierName = (TextView) rowView
					.findViewById(R.id.tv_carreris_name);
			holder.fromDate = (TextView) rowView
					.findViewById(R.id.tv_fromDate);
			holder.fromWeekday = (TextView) rowView
					.findViewById(R.id.tv_from_weekday);
			holder.fromMonth = (TextView) rowView
					.findViewById(R.id.tv_fromMth);
			holder.toDate = (TextView) rowView.findViewById(R.id.tv_toDate);
			holder.toWeekday = (TextView) rowView
					.findViewById(R.id.tv_to_weekday);
			holder.toMonth = (TextView) rowView.findViewById(R.id.tv_toMth);
			holder.porName = (TextView) rowView.findViewById(R.id.tv_por);
			holder.fndName = (TextView) rowView.findViewById(R.id.tv_fnd);
			holder.cutoffTime = (TextView) rowView
					.findViewById(R.id.tv_cutoff_time);
			holder.serviceName = (TextView) rowView
					.findViewById(R.id.tv_service_name);
			holder.directIcon = (ImageView) rowView.findViewById(R.id.iv_direct);
			holder.grayCorner = (ImageView) rowView.findViewById(R.id.iv_gray_corner);
			holder.transitTime = (TextView) rowView.findViewById(R.id.tv_trans_time);
			holder.checkBox = (CheckBox) rowView.findViewById(R.id.ib_check);
			holder.vessel = (ImageView) rowView.findViewById(R.id.vessel);

			holder.porIcon = (ImageView) rowView.findViewById(R.id.iv_por);
			holder.fndIcon = (ImageView) rowView.findViewById(R.id.iv_fnd);

			holder.porEmpty = (TextView) rowView.findViewById(R.id.tv_por_empty);
			holder.fndEmpty = (TextView) rowView.findViewById(R.id.tv_fnd_empty);

			// Only these layouts have the extra time-location views; the holder fields for the
			// others stay null and are only read in matching switch cases.
			if (layout == R.layout.item_search_result_left_transit_share) {
				holder.etdValue = (TextView) rowView.findViewById(R.id.tv_etd_value);
				holder.fromPoint = (ImageView) rowView.findViewById(R.id.iv_from_point);
			} else if (layout == R.layout.item_search_result_right_transit_share) {
				holder.etaValue = (TextView) rowView.findViewById(R.id.tv_eta_value);
				holder.toPoint = (ImageView) rowView.findViewById(R.id.iv_to_point);
			} else if (layout == R.layout.item_search_result_two_transit_share) {
				holder.etdValue = (TextView) rowView.findViewById(R.id.tv_etd_value);
				holder.etaValue = (TextView) rowView.findViewById(R.id.tv_eta_value);

				holder.fromPoint = (ImageView) rowView.findViewById(R.id.iv_from_point);
				holder.toPoint = (ImageView) rowView.findViewById(R.id.iv_to_point);
			}

			// Stored under the layout key for the recycling check above; the untagged setTag later
			// stores the same holder for the click handlers.
			rowView.setTag(layout, holder);
		} else {
			holder = (ResultViewHolder) convertView.getTag(layout);
		}

		holder.item = item;

		holder.carrierName.setText(item.getCarrier().getShortName());
		// These calls assume the route always has POR and FND legs with locations; only the time
		// locations are null-checked.
		String etd = item.getRoute().getPor().getEtd();
		String eta = item.getRoute().getFnd().getEta();
		Date etdDate = null;
		Date etaDate = null;
		SimpleDateFormat inputDF = new SimpleDateFormat("dd MMM", Locale.US);
		if (etd != null) {
			etdDate = RouteJsonHelper.parseDateTime(etd);
		}
		if (eta != null)
			etaDate = RouteJsonHelper.parseDateTime(eta);

		LocationName por = item.getRoute().getPor().getLocation();
		LocationName fnd = item.getRoute().getFnd().getLocation();
		
		// Alert state for the places and for the separate time locations decides which points show
		// the alert icon instead of a plain point.
		boolean isPorAlerted = hasEvent(por);
		boolean isFndAlerted = hasEvent(fnd);
		
		boolean isPorDepAlerted = false;
		boolean isFndArrAlerted = false;

		if (item.getRoute().getPor().getDepartureTimeLocation() != null) {
			isPorDepAlerted = hasEvent(item.getRoute().getPor().getDepartureTimeLocation());
		}
		
		if (item.getRoute().getFnd().getArrivalTimeLocation() != null) {
			isFndArrAlerted = hasEvent(item.getRoute().getFnd().getArrivalTimeLocation());
		}
		
		
		switch (layout) {
		case R.layout.item_search_result_left_transit_share:
			// In this layout the POR place gets the empty point unless alerted, and the
			// departure-time marker carries the regular point, showing where the time applies.
			holder.etdValue.setText(item.getRoute().getPor().getDepartureTimeLocation().getName());
			if (isPorAlerted) {
				holder.porIcon.setImageResource(R.drawable.alert_icon);
			} else {
				holder.porIcon.setImageResource(R.drawable.result_empty_point);
			}
			
			if (isPorDepAlerted) {
				holder.fromPoint.setImageResource(R.drawable.alert_icon);
			} else {
				holder.fromPoint.setImageResource(R.drawable.result_point);
			}
			if (isFndAlerted) {
				holder.fndIcon.setImageResource(R.drawable.alert_icon);
			} else {
				holder.fndIcon.setImageResource(R.drawable.result_point);
			}
			break;
		case R.layout.item_search_result_right_transit_share:
			// Mirror of the left layout: the FND place gets the empty point and the arrival-time
			// marker gets the regular point.
			holder.etaValue.setText(item.getRoute().getFnd().getArrivalTimeLocation().getName());
			if (isPorAlerted) {
				holder.porIcon.setImageResource(R.drawable.alert_icon);
			} else {
				holder.porIcon.setImageResource(R.drawable.result_point);
			}
			if (isFndArrAlerted) {
				holder.toPoint.setImageResource(R.drawable.alert_icon);
			} else {
				holder.toPoint.setImageResource(R.drawable.result_point);
			}
			if (isFndAlerted) {
				holder.fndIcon.setImageResource(R.drawable.alert_icon);
			} else {
				holder.fndIcon.setImageResource(R.drawable.result_empty_point);
			}
			break;
		case R.layout.item_search_result_no_transit_share:
			if (isPorAlerted) {
				holder.porIcon.setImageResource(R.drawable.alert_icon);
			} else {
				holder.porIcon.setImageResource(R.drawable.result_point);
			}
			if (isFndAlerted) {
				holder.fndIcon.setImageResource(R.drawable.alert_icon);
			} else {
				holder.fndIcon.setImageResource(R.drawable.result_point);
			}
			break;
		case R.layout.item_search_result_two_transit_share:
			holder.etdValue.setText(item.getRoute().getPor().getDepartureTimeLocation().getName());
			holder.etaValue.setText(item.getRoute().getFnd().getArrivalTimeLocation().getName());
			if (isPorAlerted) {
				holder.porIcon.setImageResource(R.drawable.alert_icon);
			} else {
				holder.porIcon.setImageResource(R.drawable.result_empty_point);
			}
			if (isPorDepAlerted) {
				holder.fromPoint.setImageResource(R.drawable.alert_icon);
			} else {
				holder.fromPoint.setImageResource(R.drawable.result_point);
			}
			if (isFndArrAlerted) {
				holder.toPoint.setImageResource(R.drawable.alert_icon);
			} else {
				holder.toPoint.setImageResource(R.drawable.result_point);
			}
			if (isFndAlerted) {
				holder.fndIcon.setImageResource(R.drawable.alert_icon);
			} else {
				holder.fndIcon.setImageResource(R.drawable.result_empty_point);
			}
			break;
		default:
			break;
		}
		
		// A null name clears the previous text of a recycled row.
		if (item.getRoute().getPor().getLocation().getName() != null)
			holder.porName.setText(item.getRoute().getPor().getLocation()
					.getName());
		else
			holder.porName.setText("");
		if (item.getRoute().getFnd().getLocation().getName() != null)
			holder.fndName.setText(item.getRoute().getFnd().getLocation()
					.getName());
		else
			holder.fndName.setText("");
		

		// US locale keeps day, weekday and month text in English; the weekday's three-letter name
		// is uppercased for display.
		SimpleDateFormat dayF = new SimpleDateFormat("dd", Locale.US);
		SimpleDateFormat dowF = new SimpleDateFormat("EEE", Locale.US);
		SimpleDateFormat monF = new SimpleDateFormat("MMM", Locale.US);
		// Without a parsed date the three date views are hidden and the placeholder view is shown,
		// so a recycled row shows no stale date.
		if (etdDate != null) {
			holder.fromDate.setVisibility(View.VISIBLE);
			holder.fromWeekday.setVisibility(View.VISIBLE);
			holder.fromMonth.setVisibility(View.VISIBLE);
			holder.porEmpty.setVisibility(View.GONE);
			
			holder.fromDate.setText(dayF
					.format(etdDate));
			holder.fromWeekday.setText(dowF
					.format(etdDate).toUpperCase());
			holder.fromMonth.setText(monF
					.format(etdDate));
		} else {
			holder.fromDate.setVisibility(View.GONE);
			holder.fromWeekday.setVisibility(View.GONE);
			holder.fromMonth.setVisibility(View.GONE);
			holder.porEmpty.setVisibility(View.VISIBLE);
		}
		
		

		if (etaDate != null) {
			holder.toDate.setVisibility(View.VISIBLE);
			holder.toWeekday.setVisibility(View.VISIBLE);
			holder.toMonth.setVisibility(View.VISIBLE);
			holder.fndEmpty.setVisibility(View.GONE);
			
			holder.toDate.setText(dayF
					.format(etaDate));
			holder.toWeekday.setText(dowF
					.format(etaDate).toUpperCase());
			holder.toMonth.setText(monF
					.format(etaDate));
		} else {
			holder.toDate.setVisibility(View.GONE);
			holder.toWeekday.setVisibility(View.GONE);
			holder.toMonth.setVisibility(View.GONE);
			holder.fndEmpty.setVisibility(View.VISIBLE);
		}
		
		

		if (item.getRoute().isDirect()) {
			if (item.getRoute().isPossibleDirect())
				holder.directIcon.setImageResource(R.drawable.result_inland_icon);
			else
				holder.directIcon.setImageResource(R.drawable.result_direct_icon);
		} else {
			holder.directIcon
					.setImageResource(R.drawable.result_indirect_icon);
		}

		// Example: 0 gives the same-day text, 1 gives "1 " plus the singular unit, and 3 gives "3
		// " plus the plural unit.
		int transTime = item.getRoute().getTransitTime();
		if (transTime == 0)
			holder.transitTime.setText(context
					.getString(R.string.result_transit_sameday));
		else if (transTime == 1) {
			holder.transitTime.setText(transTime + " "
					+ context.getString(R.string.result_transit_day_unit));
		} else {
			holder.transitTime.setText(transTime + " "
					+ context.getString(R.string.result_transit_days_unit));
		}

		// A value with "T" is treated as date and time and shown with hours and minutes; otherwise
		// it is parsed as a date only. A blank or unparsable value shows " --".
		String cutoffTime = item.getRoute().getDefaultCutoff().getCutoffTime();
		if (cutoffTime != null && cutoffTime.trim().length() > 0) {
			if (cutoffTime.contains("T")) {
				Date cutoffDate = RouteJsonHelper.parseDateTime(cutoffTime);
				SimpleDateFormat correctDateFormat = new SimpleDateFormat(
						"dd MMM (EEE) HH:mm", Locale.US);
				if (cutoffDate == null) {
					holder.cutoffTime.setText(" --");
				} else {
					holder.cutoffTime.setText(correctDateFormat
							.format(cutoffDate));
				}
			} else {
				Date cutoffDate = RouteJsonHelper.parseDate(cutoffTime);
				SimpleDateFormat correctDateFormat = new SimpleDateFormat(
						"dd MMM (EEE)", Locale.US);
				if (cutoffDate == null) {
					holder.cutoffTime.setText(" --");
				} else {
					holder.cutoffTime.setText(correctDateFormat
							.format(cutoffDate));
				}
			}
		} else {
			holder.cutoffTime.setText(" --");
		}

		Route route = item.getRoute();
		String serviceName = "";
		String vesselName = "";
		// Only the first leg that RouteJsonHelper counts as a vessel leg is used; the break stops
		// the search there.
		if (route != null && item.getRoute().getLeg() != null
				&& item.getRoute().getLeg().size() > 0) {
			for (Leg leg : item.getRoute().getLeg()) {
				if (RouteJsonHelper.isVesselLeg(leg)) {
					// The service label prefers the external code, then the code, then the name,
					// and is empty if the service or all three are missing.
					serviceName = leg.getService() != null
							&& leg.getService().getExternalCode() != null ? leg
							.getService().getExternalCode() : leg.getService() != null
							&& leg.getService().getCode() != null ? leg
							.getService().getCode() : leg.getService() != null
							&& leg.getService().getName() != null ? leg
							.getService().getName() : "";
					// A vessel name of "---" is treated as no name.
					if (leg.getVessel() != null
							&& leg.getVessel().getName() != null && !leg.getVessel().getName().equals("---"))
						vesselName = leg.getVessel().getName();
					break;
				}
			}
		}
		
		// Example: service "AB1" and vessel "Star" give "AB1-Star"; with only one of them that one
		// is shown; with neither the text stays " --".
		String text = " --";
		if (serviceName.length() > 0 && vesselName.length() > 0) 
			text = serviceName + "-" + vesselName;
		else if (serviceName.length() > 0)
			text = serviceName;
		else if (vesselName.length() > 0)
			text = vesselName;
		
		holder.serviceName.setText(text);

		// The corner marker shows only when the route has a non-empty touch time; INVISIBLE keeps
		// its space in the layout.
		if (item.getRoute() != null && item.getRoute().getTouchTime() != null && item.getRoute().getTouchTime().length() > 0)
			holder.grayCorner.setVisibility(View.VISIBLE);
		else
			holder.grayCorner.setVisibility(View.INVISIBLE);
		// A ticked item stays enabled even if canSelect now rejects it, so it can still be
		// unticked.
		if (checkedItems != null) {
			if (checkedItems.contains(item)) {
				holder.checkBox.setChecked(true);
				holder.checkBox.setEnabled(true);
				rowView.setEnabled(true);
			} else {
				holder.checkBox.setChecked(false);
				if (!canSelect(item)) {
					holder.checkBox.setEnabled(false);
					rowView.setEnabled(false);
				} else {
					holder.checkBox.setEnabled(true);
					rowView.setEnabled(true);
				}
			}
		} else {
			if (!canSelect(item)) {
				holder.checkBox.setEnabled(false);
				rowView.setEnabled(false);
			} else {
				holder.checkBox.setEnabled(true);
				rowView.setEnabled(true);
			}
		}

		if (item.isWatched())
			holder.vessel.setImageResource(R.drawable.watchlist_disable);
		else 
			holder.vessel.setImageResource(R.drawable.vessel_icon);
		
		// The click handlers below read the holder from the view they receive, so one listener
		// always acts on the item currently bound to the row.
		rowView.setTag(holder);
		holder.checkBox.setTag(holder);
		holder.checkBox.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The CheckBox has already toggled itself when onClick runs, so isChecked is the
				// new state and a rejected click must switch it back.
				CheckBox ckBox = (CheckBox) v;
				ResultViewHolder resultHolder = (ResultViewHolder) ckBox
						.getTag();

				boolean canSelect = true;
				if (mode != ItemAction.share) {

					if (!checkedItems.contains(resultHolder.item)) {
						// The limit applies only to adding: unticking, or ticking an item already
						// in the list, is always allowed. Example: with maxSelectable 3 and three
						// items checked, a fourth is refused.
						if (checkedItems.size() == maxSelectable)
							canSelect = false;	
					}
				}

				if (canSelect) {
					if (ckBox.isChecked()) {
						checkedItems.add(resultHolder.item);
					} else {
						checkedItems.remove(resultHolder.item);
					}

					applyCheckState(resultHolder, ckBox.isChecked());
					if (listener != null) {
						listener.onSelectionChanged(checkedItems);
					}
					// Redrawing all visible rows makes their check state, enabled state and alpha
					// match the changed list.
					notifyDataSetChanged();
				} else {
					// Undoes the automatic toggle so the box matches checkedItems again.
					ckBox.setChecked(!ckBox.isChecked());
					if (mode == ItemAction.compare)
						RouteJsonHelper.showToast(context, context
								.getString(R.string.compare_max_count_alert));

				}
			}
		});

		rowView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ResultViewHolder holder = (ResultViewHolder) v.getTag();
				// Unlike the checkbox, a row click does not toggle anything itself, so the box is
				// flipped here only after the limit check passes.
				boolean ckChecked = holder.checkBox.isChecked();
				boolean canSelect = true;
				if (mode != ItemAction.share) {

					if (!checkedItems.contains(holder.item)) {
						if (checkedItems.size() == maxSelectable)
							canSelect = false;
					}
				}

				if (canSelect) {
					holder.checkBox.setChecked(!ckChecked);
					if (holder.checkBox.isChecked()) {
						checkedItems.add(holder.item);
					} else {
						checkedItems.remove(holder.item);
					}
					applyCheckState(holder, holder.checkBox.isChecked());
					if (listener != null) {
						listener.onSelectionChanged(checkedItems);
					}
					notifyDataSetChanged();
				} else {
					if (mode == ItemAction.compare)
						RouteJsonHelper.showToast(context, context
								.getString(R.string.compare_max_count_alert));

				}
			}
		});

		// Run on every bind so recycled rows lose the alpha of their previous item.
		applyCheckState(holder, holder.checkBox.isChecked());

		return rowView;
	}
	
	/**
	 * True only when the location is flagged as having events and its event list is non-empty; the
	 * location itself must not be null.
	 */
	public final boolean hasEvent(LocationName ln) {
		boolean result = false;
		if (ln.isHasEvent() && ln.getEvents() != null && ln.getEvents().size() > 0)
			result = true;
		
		return result;
	}

	/**
	 * Only addWatchlist mode restricts rows: an item is selectable there only if it is not watched
	 * yet, the user is paid and the route shows the subscribe icon. Every other mode allows all
	 * rows.
	 */
	public final boolean canSelect(SearchResultDisplayItem item) {
		boolean canSelect = true;

		if (mode == ItemAction.addWatchlist) {
			if (!item.isWatched()) {
				// Read from preferences each time, so a change of paid status shows on the next
				// redraw.
				boolean isPaidUser = AppPrefs.isPaidUser(context);
				boolean isShow = item.getRoute().isShowSubscribeIcon();
				if (!isPaidUser || !isShow) {
					canSelect = false;
				}
			} else {
				canSelect = false;
			}
		}

		return canSelect;
	}

	/**
	 * Selectable rows are dimmed to 0.2 while unticked and shown fully when ticked, with the
	 * checkbox always fully visible; rows that cannot be selected have both dimmed.
	 */
	public final void applyCheckState(ResultViewHolder holder, boolean isChecked) {
		if (canSelect(holder.item)) {
			if (!isChecked)
				holder.container.setAlpha(0.2f);
			else {
				holder.container.setAlpha(1.0f);
			}
			holder.checkBox.setAlpha(1.0f);
		} else {
			holder.container.setAlpha(0.2f);
			holder.checkBox.setAlpha(0.2f);
		}
	}

	/**
	 * Caches the row's views and bound item; fields of time-location views are set only for the
	 * layouts that contain them.
	 */
	public class ResultViewHolder {
		public RelativeLayout container;
		public TextView carrierName;
		public TextView fromDate;
		public TextView fromWeekday;
		public TextView fromMonth;
		public TextView toDate;
		public TextView toWeekday;
		public TextView toMonth;
		public TextView porName;
		public TextView fndName;
		public TextView porEmpty;
		public TextView fndEmpty;
		public TextView cutoffTime;
		public TextView serviceName;
		public ImageView directIcon;
		public TextView transitTime;
		public ImageView grayCorner;
		public ImageView vessel;
		public CheckBox checkBox;
		public SearchResultDisplayItem item;
		public ImageView porIcon;
		public ImageView fndIcon;

		public TextView etdValue;
		public TextView etaValue;

		public ImageView fromPoint;
		public ImageView toPoint;
	}

	
}
