/*
 * Binds route search results to rows of an AdapterView. Each item carries a route with a start
 * point (POR), an end point (FND), optional transit points, dates, a cutoff, and service and
 * vessel data. getView first asks chooseLayout which of four row layouts fits the item's transit
 * points. It then reuses or builds a ViewHolder stored in the row's tag under that layout id.
 * Finally it fills the holder's views, using hasEvents to swap in alert icons. The item list is
 * read again on every getCount, getItem and getView call.
 */
package app.adapters;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calrerix.BigSchedules.R;
import com.calrerix.BigSchedules.entities.search.Leg;
import com.calrerix.BigSchedules.entities.search.LocationName;
import com.calrerix.BigSchedules.entities.search.SearchResultDisplayItem;
import com.calrerix.BigSchedules.entities.watchlist.WatchListCSRouteID;

import app.device.RouteJsonHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class SearchResultAdapter extends BaseAdapter {

	/**
	 * Used to inflate rows and to read string resources; items is the list the rows are built
	 * from.
	 */
	public Context context;
	public List<SearchResultDisplayItem> items;

	public SearchResultAdapter(Context c, List<SearchResultDisplayItem> items) {
		this.context = c;
		this.items = items;
	}

	public SearchResultAdapter(Context c,
			List<SearchResultDisplayItem> displayItems,
			List<WatchListCSRouteID> list) {
		context = c;
		items = displayItems;
	}

	/**
	 * Returns one of four row layout ids. A transit point counts only if it has a name and differs
	 * from the port at the same end. For example, POR location A with departure transit B, plus
	 * FND location C with arrival transit C, gives the left-transit layout, because the right
	 * transit equals its port. Two distinct transits give two_transit, and neither gives
	 * no_transit.
	 */
	public final int chooseLayout(SearchResultDisplayItem item) {
		// layout select logic
		boolean porHasDepartureTransit = item.getRoute() != null
				&& item.getRoute().getPor() != null
				&& item.getRoute().getPor().getDepartureTimeLocation() != null
				&& item.getRoute().getPor().getDepartureTimeLocation().getName() != null;

		boolean currentLeftTransitIsOriLocName = false;
		boolean currentRightTransitIsDesLocName = false;
		if (porHasDepartureTransit) {
			// When a named departure transit exists, the POR location is read without a null
			// check, so such a route must also carry a location.
			String leftPort = item.getRoute().getPor().getLocation().getName();
			String leftTransit = item.getRoute().getPor()
					.getDepartureTimeLocation().getName();
			currentLeftTransitIsOriLocName = leftPort != null
					&& leftPort.equals(leftTransit);
		}

		boolean fndHasArrivalTransit = item.getRoute() != null
				&& item.getRoute().getFnd() != null
				&& item.getRoute().getFnd().getArrivalTimeLocation() != null
				&& item.getRoute().getFnd().getArrivalTimeLocation().getName() != null;
		if (fndHasArrivalTransit) {
			String rightPort = item.getRoute().getFnd().getLocation().getName();
			String rightTransit = item.getRoute().getFnd()
					.getArrivalTimeLocation().getName();
			currentRightTransitIsDesLocName = rightPort != null
					&& rightPort.equals(rightTransit);
		}
		// select layout by logic
		int selectedLayout;
		// The two-transit case must be tested first, or the left-transit branch would take every
		// item that has both transits.
		if (porHasDepartureTransit && fndHasArrivalTransit
				&& !currentLeftTransitIsOriLocName
				&& !currentRightTransitIsDesLocName) {
			selectedLayout = R.layout.item_search_result_two_transit;
		} else if (porHasDepartureTransit && !currentLeftTransitIsOriLocName) {
			selectedLayout = R.layout.item_search_result_left_transit;
		} else if (fndHasArrivalTransit && !currentRightTransitIsDesLocName) {
			selectedLayout = R.layout.item_search_result_right_transit;
		} else {
			selectedLayout = R.layout.item_search_result_no_transit;
		}
		return selectedLayout;
	}

	// check has event or not
	public final boolean hasEvents(LocationName loc) {
		// True only when the flag is set and the event list is non-empty; loc itself must not be
		// null.
		return loc.isHasEvent() && loc.getEvents() != null
				&& loc.getEvents().size() > 0;
	}

	@Override
	public int getCount() {
		// A null list is shown as an empty list instead of failing.
		return items != null ? items.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return position > -1 && position < items.size() ? items.get(position)
				: null;
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View converView, ViewGroup parent) {
		final SearchResultDisplayItem item = items.get(position);

		// The layout is chosen before recycling because the holder is looked up under the layout
		// id as its tag key.
		int selectedLayout = chooseLayout(item);
		ViewHolder holder = null;

		// A recycled view is reused only if a holder is tagged under the same layout id, meaning
		// it was inflated from that layout. Otherwise a fresh row is inflated, so a view of
		// another layout never gets the wrong holder.
		if (converView == null
				|| (converView != null && converView.getTag(selectedLayout) == null)) {
			holder = new ViewHolder();
			converView = LayoutInflater.from(context).inflate(selectedLayout,
					null, false);

			// These lookups run for all four layouts and the code below uses them unconditionally,
			// so each layout must contain these ids.
			holder.carrierName = (TextView) converView
					.findViewById(R.id.tv_carreris_name);

			holder.fromDate = (TextView) converView
					.findViewById(R.id.tv_fromDate);
			holder.fromWeekday = (TextView) converView
					.findViewById(R.id.tv_from_weekday);
			holder.fromMonth = (TextView) converView
					.findViewById(R.id.tv_fromMth);

			holder.toDate = (TextView) converView.findViewById(R.id.tv_toDate);
			holder.toWeekday = (TextView) converView
					.findViewById(R.id.tv_to_weekday);
			holder.toMonth = (TextView) converView.findViewById(R.id.tv_toMth);

			holder.porName = (TextView) converView.findViewById(R.id.tv_por);
			holder.fndName = (TextView) converView.findViewById(R.id.tv_fnd);
			holder.cutoffTime = (TextView) converView
					.findViewById(R.id.tv_cutoff_time);
			holder.serviceName = (TextView) converView
					.findViewById(R.id.tv_service_name);

			holder.directIcon = (ImageView) converView
					.findViewById(R.id.iv_direct);
			holder.grayCorner = (ImageView) converView
					.findViewById(R.id.iv_gray_corner);
			holder.transitTime = (TextView) converView
					.findViewById(R.id.tv_trans_time);
			holder.vesselIcon = (ImageView) converView
					.findViewById(R.id.vessel);

			holder.porIcon = (ImageView) converView.findViewById(R.id.iv_por);
			holder.fndIcon = (ImageView) converView.findViewById(R.id.iv_fnd);

			holder.porEmpty = (TextView) converView
					.findViewById(R.id.tv_por_empty);
			holder.fndEmpty = (TextView) converView
					.findViewById(R.id.tv_fnd_empty);

			// The etd, eta and point fields exist only in the transit layouts. They stay null for
			// no_transit, and the switch below touches only the fields its own layout bound.
			if (selectedLayout == R.layout.item_search_result_left_transit) {

				holder.etd = (TextView) converView
						.findViewById(R.id.tv_etd_value);
				holder.fromPoint = (ImageView) converView
						.findViewById(R.id.iv_from_point);
			} else if (selectedLayout == R.layout.item_search_result_right_transit) {

				holder.eta = (TextView) converView
						.findViewById(R.id.tv_eta_value);
				holder.toPoint = (ImageView) converView
						.findViewById(R.id.iv_to_point);
			} else if (selectedLayout == R.layout.item_search_result_two_transit) {

				holder.etd = (TextView) converView
						.findViewById(R.id.tv_etd_value);
				holder.eta = (TextView) converView
						.findViewById(R.id.tv_eta_value);
				holder.fromPoint = (ImageView) converView
						.findViewById(R.id.iv_from_point);
				holder.toPoint = (ImageView) converView
						.findViewById(R.id.iv_to_point);
			}

			// Keyed by the layout resource id, which View.setTag(int, Object) accepts because it
			// is an application resource id.
			converView.setTag(selectedLayout, holder);

		} else {

			holder = (ViewHolder) converView.getTag(selectedLayout);

		}

		holder.carrierName.setText(item.getCarrier().getShortName());

		Date etdDate = null;
		// getPor and getFnd are read without null checks from here on, so every displayed route
		// needs both ends and both locations.
		String etd = item.getRoute().getPor().getEtd();

		Date etaDate = null;
		String eta = item.getRoute().getFnd().getEta();

		// A date left null here later hides the day, weekday and month views and shows the empty
		// placeholder instead.
		if (etd != null) {
			etdDate = RouteJsonHelper.parseDateTime(etd);
		}

		if (eta != null) {
			etaDate = RouteJsonHelper.parseDateTime(eta);
		}

		SimpleDateFormat sdf = new SimpleDateFormat("dd MMM", Locale.US);

		LocationName porLoc = item.getRoute().getPor().getLocation();
		LocationName fndLoc = item.getRoute().getFnd().getLocation();

		boolean isPorEvent = hasEvents(porLoc);
		boolean isFndEvent = hasEvents(fndLoc);

		// Transit event flags stay false when the transit location is absent, so hasEvents is
		// never called with null.
		boolean isLeftTranitEvent = false;
		if (item.getRoute().getPor().getDepartureTimeLocation() != null) {
			isLeftTranitEvent = hasEvents(item.getRoute().getPor()
					.getDepartureTimeLocation());
		}

		boolean isRightTranitEvent = false;
		if (item.getRoute().getFnd().getArrivalTimeLocation() != null) {
			isRightTranitEvent = hasEvents(item.getRoute().getFnd()
					.getArrivalTimeLocation());
		}

		// Each case sets icons only for the points its layout draws, and an alert icon replaces
		// the normal point whenever that location has events. In the left layout the POR gets the
		// empty point while the transit and FND get the filled one. The right layout mirrors this,
		// and the two-transit layout gives both ends the empty point.
		switch (selectedLayout) {
		case R.layout.item_search_result_left_transit:
			// set transit name
			holder.etd.setText(item.getRoute().getPor()
					.getDepartureTimeLocation().getName());

			// set port icon
			if (isPorEvent) {
				holder.porIcon.setImageResource(R.drawable.alert_icon);
			} else {
				holder.porIcon.setImageResource(R.drawable.result_empty_point);
			}

			// set transit icon
			if (isLeftTranitEvent) {
				holder.fromPoint.setImageResource(R.drawable.alert_icon);
			} else {
				holder.fromPoint.setImageResource(R.drawable.result_point);
			}

			// set fnd icon
			if (isFndEvent) {
				holder.fndIcon.setImageResource(R.drawable.alert_icon);
			} else {
				holder.fndIcon.setImageResource(R.drawable.result_point);
			}

			break;
		case R.layout.item_search_result_right_transit:
			// set transit name
			holder.eta.setText(item.getRoute().getFnd()
					.getArrivalTimeLocation().getName());

			// set port icon
			if (isPorEvent) {
				holder.porIcon.setImageResource(R.drawable.alert_icon);
			} else {
				holder.porIcon.setImageResource(R.drawable.result_point);
			}
			// set transit icon
			if (isRightTranitEvent) {
				holder.toPoint.setImageResource(R.drawable.alert_icon);
			} else {
				holder.toPoint.setImageResource(R.drawable.result_point);
			}

			// set fnd icon
			if (isFndEvent) {
				holder.fndIcon.setImageResource(R.drawable.alert_icon);
			} else {
				holder.fndIcon.setImageResource(R.drawable.result_empty_point);
			}
			break;
		case R.layout.item_search_result_two_transit:
			// set transit name
			holder.etd.setText(item.getRoute().getPor()
					.getDepartureTimeLocation().getName());
			holder.eta.setText(item.getRoute().getFnd()
					.getArrivalTimeLocation().getName());

			// set port icon
			if (isPorEvent) {
				holder.porIcon.setImageResource(R.drawable.alert_icon);
			} else {
				holder.porIcon.setImageResource(R.drawable.result_empty_point);
			}
			// set transit icon
			if (isLeftTranitEvent) {
				holder.fromPoint.setImageResource(R.drawable.alert_icon);
			} else {
				holder.fromPoint.setImageResource(R.drawable.result_point);
			}
			if (isRightTranitEvent) {
				holder.toPoint.setImageResource(R.drawable.alert_icon);
			} else {
				holder.toPoint.setImageResource(R.drawable.result_point);
			}

			// set fnd icon
			if (isFndEvent) {
				holder.fndIcon.setImageResource(R.drawable.alert_icon);
			} else {
				holder.fndIcon.setImageResource(R.drawable.result_empty_point);
			}
			break;
		case R.layout.item_search_result_no_transit:
			// set port icon
			if (isPorEvent) {
				holder.porIcon.setImageResource(R.drawable.alert_icon);
			} else {
				holder.porIcon.setImageResource(R.drawable.result_point);
			}
			// set fnd icon
			if (isFndEvent) {
				holder.fndIcon.setImageResource(R.drawable.alert_icon);
			} else {
				holder.fndIcon.setImageResource(R.drawable.result_point);
			}
			break;
		}

		// A missing name is set to an empty string rather than skipped, so a recycled row never
		// keeps the previous item's name.
		if (item.getRoute().getPor().getLocation().getName() != null) {
			holder.porName.setText(item.getRoute().getPor().getLocation()
					.getName());
		} else {
			holder.porName.setText("");
		}

		if (item.getRoute().getFnd().getLocation().getName() != null) {
			holder.fndName.setText(item.getRoute().getFnd().getLocation()
					.getName());
		} else {
			holder.fndName.setText("");
		}

		// Each date is split into three parts: day of month, an upper-cased weekday abbreviation
		// (a Monday shows MON) and a month abbreviation. Locale.US keeps these in English whatever
		// the device language.
		sdf = new SimpleDateFormat("dd", Locale.US);
		SimpleDateFormat wkf = new SimpleDateFormat("EEE", Locale.US);
		SimpleDateFormat monf = new SimpleDateFormat("MMM", Locale.US);

		// Visibility is set in both branches because the row may be recycled from an item whose
		// date state differed.
		if (etdDate != null) {
			holder.fromDate.setVisibility(View.VISIBLE);
			holder.fromWeekday.setVisibility(View.VISIBLE);
			holder.fromMonth.setVisibility(View.VISIBLE);

			holder.porEmpty.setVisibility(View.GONE);

			holder.fromDate.setText(sdf.format(etdDate));
			holder.fromWeekday.setText(wkf.format(etdDate).toUpperCase());
			holder.fromMonth.setText(monf.format(etdDate));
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

			holder.toDate.setText(sdf.format((etaDate)));
			holder.toWeekday.setText(wkf.format((etaDate)).toUpperCase());
			holder.toMonth.setText(monf.format((etaDate)));
		} else {
			holder.toDate.setVisibility(View.GONE);
			holder.toWeekday.setVisibility(View.GONE);
			holder.toMonth.setVisibility(View.GONE);

			holder.fndEmpty.setVisibility(View.VISIBLE);
		}

		// Direct routes also flagged as possibly direct get the inland icon, other direct routes
		// get the direct icon, and all others get the indirect icon.
		if (item.getRoute().isDirect()) {
			if (item.getRoute().isPossibleDirect()) {
				holder.directIcon.setImageResource(R.drawable.result_inland_icon);
			} else {
				holder.directIcon.setImageResource(R.drawable.result_direct_icon);
			}
		} else {
			holder.directIcon
					.setImageResource(R.drawable.result_indirect_icon);
		}

		int transitTime = item.getRoute().getTransitTime();
		// A value of 0 shows the same-day string and 1 shows "1 " plus the singular unit. Any
		// other value, negative included, uses the plural unit, so 12 shows "12 " plus that
		// string.
		if (transitTime == 0) {
			holder.transitTime.setText(context
					.getString(R.string.result_transit_sameday));
		} else if (transitTime == 1) {
			holder.transitTime.setText(transitTime
					+ " "
					+ context
							.getString(R.string.result_transit_day_unit));
		} else {
			holder.transitTime.setText(transitTime
					+ " "
					+ context
							.getString(R.string.result_transit_days_unit));
		}

		// set cutoffTime
		String cutoffTime = item.getRoute().getDefaultCutoff().getCutoffTime();
		// A null, empty or whitespace-only cutoff shows " --".
		if (cutoffTime == null || cutoffTime.trim().length() <= 0) {
			holder.cutoffTime.setText(" --");
		} else {
			// A "T" marks a combined date and time, which is shown with hours and minutes; without
			// it the value is parsed as a date only. If either parse returns null, the row also
			// falls back to " --".
			if (cutoffTime.contains("T")) {
				Date datetime = RouteJsonHelper.parseDateTime(cutoffTime);
				sdf = new SimpleDateFormat("dd MMM (EEE) HH:mm", Locale.US);
				if (datetime == null) {
					holder.cutoffTime.setText(" --");
				} else {
					holder.cutoffTime.setText(sdf.format(datetime));
				}
			} else {
				Date date = RouteJsonHelper.parseDate(cutoffTime);
				sdf = new SimpleDateFormat("dd MMM (EEE)", Locale.US);
				if (date == null) {
					holder.cutoffTime.setText(" --");
				} else {
					holder.cutoffTime.setText(sdf.format(date));
				}
			}
		}

		// set service name
		String serviceName = "";
		String vesselName = "";
		if (item.getRoute() != null && item.getRoute().getLeg() != null
				&& item.getRoute().getLeg().size() > 0) {
			// Only the first leg that RouteJsonHelper.isVesselLeg accepts is used, and the loop
			// breaks after it. The service label prefers the external code, then the code, then
			// the name, and a vessel name of "---" counts as absent.
			for (Leg lg : item.getRoute().getLeg()) {
				if (RouteJsonHelper.isVesselLeg(lg)) {
					if (lg.getService() != null
							&& lg.getService().getExternalCode() != null) {
						serviceName = lg.getService().getExternalCode();
					} else if (lg.getService() != null
							&& lg.getService().getCode() != null) {
						serviceName = lg.getService().getCode();
					} else if (lg.getService() != null
							&& lg.getService().getName() != null) {
						serviceName = lg.getService().getName();
					}

					if (lg.getVessel() != null
							&& lg.getVessel().getName() != null
							&& !lg.getVessel().getName().equals("---")) {
						vesselName = lg.getVessel().getName();
					} else
						vesselName = "";
					break;
				}
			}
		}
		// Joins both as "service-vessel", so service S1 with vessel V gives "S1-V". Either one
		// alone is shown by itself, and neither leaves " --".
		String info = " --";
		if (serviceName.length() > 0 && vesselName.length() > 0) {
			info = serviceName + "-" + vesselName;
		} else if (serviceName.length() > 0) {
			info = serviceName;

		} else if (vesselName.length() > 0) {
			info = vesselName;
		}
		holder.serviceName.setText(info);

		// show corner when the route has a touch time
		if (item.getRoute() != null && item.getRoute().getTouchTime() != null
				&& item.getRoute().getTouchTime().length() > 0) {
			// INVISIBLE rather than GONE keeps the corner's space, so the row's layout does not
			// shift between items.
			holder.grayCorner.setVisibility(View.VISIBLE);
		} else {
			holder.grayCorner.setVisibility(View.INVISIBLE);
		}

		// set animation watchlist icon
		if (item.isWatched()) {
			// The watched resource must be an animation-list drawable, since getDrawable is cast
			// to AnimationDrawable and started. Unwatched rows set the static icon, which also
			// replaces an animation left behind by a recycled row.
			holder.vesselIcon.invalidate();
			holder.vesselIcon
					.setImageResource(R.drawable.animation_watchlist_icons);
			AnimationDrawable animationDrawable =
					(AnimationDrawable) holder.vesselIcon.getDrawable();

			animationDrawable.start();
		} else {
			holder.vesselIcon.setImageResource(R.drawable.vessel_icon);
		}

		return converView;
	}

	/**
	 * Caches the child views of one inflated row so that reuse skips findViewById; one holder is
	 * stored per row view under its layout id.
	 */
	public class ViewHolder {
		public TextView carrierName;

		public TextView fromDate;
		public TextView fromWeekday;
		public TextView fromMonth;

		public TextView toDate;
		public TextView toWeekday;
		public TextView toMonth;

		/**
		 * Despite their names, etd and eta show the departure and arrival transit location names,
		 * not times.
		 */
		public TextView etd;
		public TextView porName;
		public TextView eta;
		public TextView fndName;
		public TextView cutoffTime;
		public TextView serviceName;

		/**
		 * directIcon shows the direct, possibly direct or indirect route icon, and grayCorner
		 * marks routes that have a touch time.
		 */
		public ImageView directIcon;
		public ImageView grayCorner;
		public TextView transitTime;
		public ImageView vesselIcon;

		public ImageView porIcon;

		public ImageView fndIcon;

		public ImageView fromPoint;
		public ImageView toPoint;

		/**
		 * Placeholders shown instead of the date views when the matching date is missing.
		 */
		public TextView porEmpty;
		public TextView fndEmpty;

	}

}
