/*
 * Renders watch-list schedule records as rows showing departure and arrival dates and places,
 * carrier, transit time, cutoff, service and vessel, and status. getLayoutId chooses one of four
 * row layouts from whether the route's first and last points carry a departure or arrival location
 * of a different name; getView reuses a recycled row only if it holds a holder tagged under that
 * layout, fills the texts, and calls applyStatusStyle, which greys out rows whose status is
 * COMPLETED or INVALID. Dates are parsed through RouteJsonHelper and formatted with US English
 * names.
 */
package app.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calrerix.BigSchedules.R;
import com.calrerix.BigSchedules.entities.search.Leg;
import com.calrerix.BigSchedules.entities.search.Route;
import com.calrerix.BigSchedules.entities.watchlist.WatchListRecord;

import app.device.RouteJsonHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class WatchListAdapter extends BaseAdapter {

  public Context                     context;
  public List<WatchListRecord> records;

  public WatchListAdapter(
          Context context, List<WatchListRecord> records, String token) {
    this.context = context;
    this.records = records;
  }

  // Picks the row layout depending on whether the POR / FND differ from the departure / arrival locations
  public final int getLayoutId(WatchListRecord record) {
    // Each flag starts false, so a record with no route, POR or FND falls through to the
    // no-transit layout.
    boolean porNotNull = false, porEqualsDepartureTimeLocation = false;
    boolean fndNotNull = false, fndEqualsArrivalTimeLocation = false;

    // porNotNull is set only when route, POR, its departure time location and that location's name
    // are all non-null.
    if (record.getRoute() != null && record.getRoute().getPor() != null && record.getRoute().getPor().getDepartureTimeLocation() != null
            && record.getRoute().getPor().getDepartureTimeLocation().getName() != null) {
      porNotNull = true;
    }
    if (porNotNull) {
      String porName = record.getRoute().getPor().getLocation().getName();
      String porDepartTimeName = record.getRoute().getPor().getDepartureTimeLocation().getName();

      // A null POR location name counts as different, so a row with only a departure location name
      // gets a transit layout.
      porEqualsDepartureTimeLocation = (porName != null && porName.equals(porDepartTimeName));
    }

    if (record.getRoute() != null && record.getRoute().getFnd() != null && record.getRoute().getFnd().getArrivalTimeLocation() != null
            && record.getRoute().getFnd().getArrivalTimeLocation().getName() != null) {
      fndNotNull = true;
    }
    if (fndNotNull) {
      String fndName = record.getRoute().getFnd().getLocation().getName();
      String fndArrivalTime = record.getRoute().getFnd().getArrivalTimeLocation().getName();

      fndEqualsArrivalTimeLocation = (fndName != null && fndName.equals(fndArrivalTime));
    }

    // Both points differing selects two_transit; otherwise the POR is tested before the FND.
    // Example: POR differs and FND names match gives porNotNull true, porEquals false, fndNotNull
    // true, fndEquals true, so the first test fails and left_transit is returned.
    if (porNotNull && fndNotNull && !porEqualsDepartureTimeLocation
            && !fndEqualsArrivalTimeLocation) {
      return R.layout.item_watch_list_two_transit;
    }

    if (porNotNull && !porEqualsDepartureTimeLocation) {
      return R.layout.item_watch_list_left_transit;
    }
    if (fndNotNull && !fndEqualsArrivalTimeLocation) {
      return R.layout.item_watch_list_right_transit;
    }

    // Reached when neither point has a differing departure or arrival location.
    return R.layout.item_watch_list_no_transit;
  }

  @Override
  public int getCount() {
    // A null list counts as zero rows, and getItem then returns null.
    return records != null ? records.size() : 0;
  }

  @Override
  public Object getItem(int position) {
    return records != null ? records.get(position) : null;
  }

  @Override
  public long getItemId(int position) {
    // Every row reports id 0.
    return 0;
  }

  /**
   * Colours the row for its status: COMPLETED and INVALID count as inactive and get grey #7f7f7f
   * text with disabled drawables, while any other status gets black text and normal drawables. The
   * switch touches only the transit views the given layout holds, since holders from other layouts
   * leave those fields null; the common part below styles the views every layout has. status must
   * not be null, as equals is called on it.
   */
  public final void applyStatusStyle(String status, int layoutId, WatchListViewHolder viewHolder) {
    switch (layoutId) {
      case R.layout.item_watch_list_left_transit:
        if (status.equals("COMPLETED") || status.equals("INVALID")) {
          viewHolder.etdIcon.setImageResource(R.drawable.result_empty_point_disable);
          viewHolder.etdValue.setTextColor(Color.parseColor("#7f7f7f"));
          viewHolder.porName.setTextColor(Color.parseColor("#7f7f7f"));
        } else {
          // On transit layouts the POR or FND name stays grey even for active rows; only the
          // no-transit layout sets both names black.
          viewHolder.porName.setTextColor(Color.parseColor("#7f7f7f"));
          viewHolder.etdIcon.setImageResource(R.drawable.result_empty_point);
          viewHolder.etdValue.setTextColor(Color.BLACK);
        }
        break;

      case R.layout.item_watch_list_right_transit:
        if (status.equals("COMPLETED") || status.equals("INVALID")) {
          viewHolder.fndName.setTextColor(Color.parseColor("#7f7f7f"));
          viewHolder.etaIcon.setImageResource(R.drawable.result_empty_point_disable);
          viewHolder.etaValue.setTextColor(Color.parseColor("#7f7f7f"));
        } else {
          viewHolder.fndName.setTextColor(Color.parseColor("#7f7f7f"));
          viewHolder.etaIcon.setImageResource(R.drawable.result_empty_point);
          viewHolder.etaValue.setTextColor(Color.BLACK);
        }
        break;

      case R.layout.item_watch_list_two_transit:
        if (status.equals("COMPLETED") || status.equals("INVALID")) {
          viewHolder.fndName.setTextColor(Color.parseColor("#7f7f7f"));
          viewHolder.porName.setTextColor(Color.parseColor("#7f7f7f"));
          viewHolder.etaIcon.setImageResource(R.drawable.result_empty_point_disable);
          viewHolder.etdIcon.setImageResource(R.drawable.result_empty_point_disable);
          viewHolder.etdValue.setTextColor(Color.parseColor("#7f7f7f"));
          viewHolder.etaValue.setTextColor(Color.parseColor("#7f7f7f"));
        } else {
          viewHolder.fndName.setTextColor(Color.parseColor("#7f7f7f"));
          viewHolder.porName.setTextColor(Color.parseColor("#7f7f7f"));
          viewHolder.etdIcon.setImageResource(R.drawable.result_empty_point);
          viewHolder.etaIcon.setImageResource(R.drawable.result_empty_point);
          viewHolder.etdValue.setTextColor(Color.BLACK);
          viewHolder.etaValue.setTextColor(Color.BLACK);
        }
        break;

      case R.layout.item_watch_list_no_transit:
        if (status.equals("COMPLETED") || status.equals("INVALID")) {
          viewHolder.fndName.setTextColor(Color.parseColor("#7f7f7f"));
          viewHolder.porName.setTextColor(Color.parseColor("#7f7f7f"));
        } else {
          viewHolder.fndName.setTextColor(Color.BLACK);
          viewHolder.porName.setTextColor(Color.BLACK);
        }
        break;
    }

    // Inactive rows also get a grey background in place of #DE47A4.
    if (status.equals("COMPLETED") || status.equals("INVALID")) {
      viewHolder.porIcon.setImageResource(R.drawable.result_point_disable);
      viewHolder.fndIcon.setImageResource(R.drawable.result_point_disable);
      viewHolder.fromDate.setTextColor(Color.parseColor("#7f7f7f"));
      viewHolder.fromMonth.setTextColor(Color.parseColor("#7f7f7f"));
      viewHolder.toDate.setTextColor(Color.parseColor("#7f7f7f"));
      viewHolder.toMonth.setTextColor(Color.parseColor("#7f7f7f"));
      viewHolder.background.setBackgroundColor(Color.parseColor("#7f7f7f"));
    } else {
      viewHolder.porIcon.setImageResource(R.drawable.result_point);
      viewHolder.fndIcon.setImageResource(R.drawable.result_point);
      viewHolder.fromDate.setTextColor(Color.BLACK);
      viewHolder.fromMonth.setTextColor(Color.BLACK);
      viewHolder.toDate.setTextColor(Color.BLACK);
      viewHolder.toMonth.setTextColor(Color.BLACK);
      viewHolder.background.setBackgroundColor(Color.parseColor("#DE47A4"));
    }
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    WatchListRecord           record     = records.get(position);
    int                       layoutId   = getLayoutId(record);

    WatchListViewHolder viewHolder;
    // A recycled view is reused only when it holds a holder under this row's layout id; one built
    // for another layout is replaced by a fresh inflation, so holder fields always match the views
    // of the current layout.
    if (convertView == null || (convertView != null && convertView.getTag(layoutId) == null)) {
      viewHolder = new WatchListViewHolder();

      LayoutInflater layoutInflater = LayoutInflater.from(context);
      convertView = layoutInflater.inflate(layoutId, null, false);
      // These views are looked up for every layout, so each of the four layouts is expected to
      // contain them.
      viewHolder.carrierName = (TextView) convertView.findViewById(R.id.ws_tv_carreris_name);
      viewHolder.fromDate = (TextView) convertView.findViewById(R.id.ws_tv_fromDate);
      viewHolder.fromWeekday = (TextView) convertView.findViewById(R.id.ws_tv_from_weekday);
      viewHolder.fromMonth = (TextView) convertView.findViewById(R.id.ws_tv_fromMth);
      viewHolder.toDate = (TextView) convertView.findViewById(R.id.ws_tv_toDate);
      viewHolder.toWeekday = (TextView) convertView.findViewById(R.id.ws_tv_to_weekday);
      viewHolder.toMonth = (TextView) convertView.findViewById(R.id.ws_tv_toMth);
      viewHolder.porName = (TextView) convertView.findViewById(R.id.ws_tv_por);
      viewHolder.fndName = (TextView) convertView.findViewById(R.id.ws_tv_fnd);
      viewHolder.cutoffTime = (TextView) convertView.findViewById(R.id.ws_tv_cutoff_time);
      viewHolder.serviceName = (TextView) convertView.findViewById(R.id.ws_tv_service_name);
      viewHolder.directIcon = (ImageView) convertView.findViewById(R.id.ws_iv_direct);
      ImageView grayCorner = (ImageView) convertView.findViewById(R.id.ws_iv_gray_corner);
      viewHolder.transitTime = (TextView) convertView.findViewById(R.id.ws_tv_trans_time);
      viewHolder.vesselIcon = (ImageView) convertView.findViewById(R.id.wsVessel);
      viewHolder.porIcon = (ImageView) convertView.findViewById(R.id.wsImageView178);
      viewHolder.fndIcon = (ImageView) convertView.findViewById(R.id.wsImageView179);
      viewHolder.background = (RelativeLayout) convertView.findViewById(R.id.wsRelativeLayout14);
      viewHolder.clockIcon = (ImageView) convertView.findViewById(R.id.wsClock);

      // Transit views exist only in some layouts, so they are looked up per layout; the no-transit
      // layout leaves etdValue, etaValue, etdIcon and etaIcon null.
      switch (layoutId) {
        case R.layout.item_watch_list_two_transit:
          viewHolder.etdValue = (TextView) convertView.findViewById(R.id.ws_tv_etd_value);
          viewHolder.etaValue = (TextView) convertView.findViewById(R.id.ws_tv_eta_value);
          viewHolder.etdValue.setText(record.getRoute().getPor().getDepartureTimeLocation().getName());
          viewHolder.etaValue.setText(record.getRoute().getFnd().getArrivalTimeLocation().getName());
          viewHolder.etdIcon = (ImageView) convertView.findViewById(R.id.wsImageView171);
          viewHolder.etaIcon = (ImageView) convertView.findViewById(R.id.wsImageView172);
          break;
        case R.layout.item_watch_list_right_transit:
          viewHolder.etaValue = (TextView) convertView.findViewById(R.id.ws_tv_eta_value);
          viewHolder.etaIcon = (ImageView) convertView.findViewById(R.id.wsImageView172);
          break;
        case R.layout.item_watch_list_left_transit:
          viewHolder.etdValue = (TextView) convertView.findViewById(R.id.ws_tv_etd_value);
          viewHolder.etdIcon = (ImageView) convertView.findViewById(R.id.wsImageView171);
          break;
      }
      // Stored under the layout id, the key the reuse test above checks.
      convertView.setTag(layoutId, viewHolder);
    } else {
      viewHolder = (WatchListViewHolder) convertView.getTag(layoutId);
    }

    // Only MONITORING rows show the cutoff time and clock; the cutoff text is still filled below
    // for hidden views. The status must not be null here.
    if (records.get(position).getStatus().equals("MONITORING")) {
      viewHolder.cutoffTime.setVisibility(View.VISIBLE);
      viewHolder.clockIcon.setVisibility(View.VISIBLE);
    } else {
      viewHolder.cutoffTime.setVisibility(View.GONE);
      viewHolder.clockIcon.setVisibility(View.GONE);
    }

    // Unread alerts pick the alert icon and otherwise the watch-list icon; each is animated for
    // MONITORING rows and a static disabled image for the rest.
    if (records.get(position).getUnreadAlertNum() > 0) {
      if (!records.get(position).getStatus().equals("MONITORING")) {
        viewHolder.vesselIcon.setImageResource(R.drawable.alert_ico_grey);
      } else {
        viewHolder.vesselIcon.invalidate();
        viewHolder.vesselIcon.setImageResource(R.drawable.animation_alert_item);

        AnimationDrawable startAnimation;
        // The cast requires animation_alert_item to be an animation drawable; start() runs it on
        // every bind.
        startAnimation = (AnimationDrawable) viewHolder.vesselIcon.getDrawable();
        startAnimation.start();
      }
    } else {
      if (!records.get(position).getStatus().equals("MONITORING")) {
        viewHolder.vesselIcon.setImageResource(R.drawable.watchlist_disable);
      } else {
        viewHolder.vesselIcon.invalidate();
        viewHolder.vesselIcon.setImageResource(R.drawable.animation_watchlist_icons);

        AnimationDrawable startAnimation;
        startAnimation = (AnimationDrawable) viewHolder.vesselIcon.getDrawable();
        startAnimation.start();
      }

    }

    // Runs on every bind, including reused rows, since the lookups above only run on inflation.
    // getLayoutId guarantees the names read here are non-null for the layout chosen: both for
    // two_transit, the FND's for right_transit, the POR's for left_transit.
    switch (layoutId) {
      case R.layout.item_watch_list_two_transit:
        viewHolder.etdValue.setText(record.getRoute().getPor().getDepartureTimeLocation().getName());
        viewHolder.etaValue.setText(record.getRoute().getFnd().getArrivalTimeLocation().getName());
        viewHolder.etdIcon = (ImageView) convertView.findViewById(R.id.wsImageView171);
        viewHolder.etaIcon = (ImageView) convertView.findViewById(R.id.wsImageView172);
        break;
      case R.layout.item_watch_list_right_transit:
        viewHolder.etaValue.setText(record.getRoute().getFnd().getArrivalTimeLocation().getName());
        viewHolder.etaIcon = (ImageView) convertView.findViewById(R.id.wsImageView172);
        break;
      case R.layout.item_watch_list_left_transit:
        viewHolder.etdValue.setText(record.getRoute().getPor().getDepartureTimeLocation().getName());
        viewHolder.etdIcon = (ImageView) convertView.findViewById(R.id.wsImageView171);
        break;
    }

    // Day as two digits, weekday and month as three-letter US English abbreviations; the weekday
    // is upper-cased below, e.g. MON.
    SimpleDateFormat dateFormat    = new SimpleDateFormat("dd", Locale.US);
    SimpleDateFormat weekdayFormat = new SimpleDateFormat("EEE", Locale.US);
    SimpleDateFormat monthFormat   = new SimpleDateFormat("MMM", Locale.US);

    // Applied before the texts are set; it only changes colours, images and background, not text.
    applyStatusStyle(records.get(position).getStatus(), layoutId, viewHolder);

    // The short name is shown as is, with no fallback to the full name.
    viewHolder.carrierName.setText(record.getCarrier().getShortName());
    // A missing route, POR or FND yields null ETD, ETA and names, which clear the matching texts
    // below.
    boolean hasPor = record.getRoute() != null && record.getRoute().getPor() != null;
    boolean hasFnd = record.getRoute() != null && record.getRoute().getFnd() != null;
    String etd   = hasPor ? record.getRoute().getPor().getEtd() : null;
    String eta   = hasFnd ? record.getRoute().getFnd().getEta() : null;
    String porLocationName = hasPor ? record.getRoute().getPor().getLocation().getName() : null;
    String fndLocationName = hasFnd ? record.getRoute().getFnd().getLocation().getName() : null;
    // A null result clears the day, weekday and month texts for that side.
    Date originEtd = RouteJsonHelper.parseDateTime(etd);
    Date originEta = RouteJsonHelper.parseDateTime(eta);

    if (originEtd != null) {
      viewHolder.fromDate.setText(dateFormat.format(originEtd));
      viewHolder.fromWeekday.setText(weekdayFormat.format(originEtd).toUpperCase());
      viewHolder.fromMonth.setText(monthFormat.format(originEtd));
    } else {
      viewHolder.fromDate.setText("");
      viewHolder.fromWeekday.setText("");
      viewHolder.fromMonth.setText("");
    }
    if (porLocationName != null) {
      viewHolder.porName.setText(porLocationName);
    } else {
      viewHolder.porName.setText("");
    }

    if (originEta != null) {
      viewHolder.toDate.setText(dateFormat.format(originEta));
      viewHolder.toWeekday.setText(weekdayFormat.format(originEta).toUpperCase());
      viewHolder.toMonth.setText(monthFormat.format(originEta));
    } else {
      viewHolder.toDate.setText("");
      viewHolder.toWeekday.setText("");
      viewHolder.toMonth.setText("");
    }
    if (fndLocationName != null) {
      viewHolder.fndName.setText(fndLocationName);
    } else {
      viewHolder.fndName.setText("");
    }

    // A direct route that is also possibly direct gets the inland icon, a direct-only route the
    // direct icon, any other route the indirect icon, each in a disabled form for COMPLETED or
    // INVALID.
    if (record.getRoute().isDirect()) {
      if (record.getRoute().isPossibleDirect()) {
        if (record.getStatus().equals("COMPLETED") || record.getStatus().equals("INVALID")) {
          viewHolder.directIcon.setImageResource(R.drawable.result_inland_ico_disable);
        } else {
          viewHolder.directIcon.setImageResource(R.drawable.result_inland_icon);
        }
      } else {
        if (record.getStatus().equals("COMPLETED") || record.getStatus().equals("INVALID")) {
          viewHolder.directIcon.setImageResource(R.drawable.result_direct_ico_disable_new);
        } else {
          viewHolder.directIcon.setImageResource(R.drawable.result_direct_icon);
        }
      }
    } else {
      if (record.getStatus().equals("COMPLETED") || record.getStatus().equals("INVALID")) {
        viewHolder.directIcon.setImageResource(R.drawable.result_indirect_ico_disable);
      } else {
        viewHolder.directIcon.setImageResource(R.drawable.result_indirect_icon);
      }
    }

    // 0 shows the same-day string, 1 shows "1 " plus the singular unit, and any other value the
    // plural unit, e.g. 5 gives "5 " plus the plural unit.
    int transit = record.getRoute().getTransitTime();
    if (transit == 0) {
      viewHolder.transitTime.setText(context.getString(R.string.result_transit_sameday));
    } else if (transit == 1) {
      viewHolder.transitTime
          .setText(transit + " " + context.getString(R.string.result_transit_day_unit));
    } else {
      viewHolder.transitTime
          .setText(transit + " " + context.getString(R.string.result_transit_days_unit));
    }

    // Blank cutoffs show " --". A value containing "T" is parsed as date and time and shown as "dd
    // MMM (EEE) HH:mm"; otherwise it is parsed as a date only and shown as "dd MMM (EEE)". A parse
    // that yields null also shows " --".
    String cutOff = record.getRoute().getDefaultCutoff().getCutoffTime();

    if (cutOff == null || cutOff.trim().length() <= 0) {
      viewHolder.cutoffTime.setText(" --");
    } else {
      if (cutOff.contains("T")) {
        Date cutoffTime = RouteJsonHelper.parseDateTime(cutOff);

        dateFormat = new SimpleDateFormat("dd MMM (EEE) HH:mm", Locale.US);

        if (cutoffTime == null) {
          viewHolder.cutoffTime.setText(" --");
        } else {
          viewHolder.cutoffTime.setText(dateFormat.format(cutoffTime));
        }
      } else {
        Date cutoffTime = RouteJsonHelper.parseDate(cutOff);

        dateFormat = new SimpleDateFormat("dd MMM (EEE)", Locale.US);

        if (cutoffTime == null) {
          viewHolder.cutoffTime.setText(" --");
        } else {
          viewHolder.cutoffTime.setText(dateFormat.format(cutoffTime));
        }
      }
    }

    // Both start empty, so a route without a usable leg ends up showing " --".
    String                serviceCode = "", vesselName = "";
    Route route        = record.getRoute();
    List<Leg>             legs;

    if (route != null && record.getRoute().getLeg() != null && record.getRoute().getLeg().size() > 0) {
      legs = record.getRoute().getLeg();

      // Only the first vessel leg is shown
      for (Leg leg : legs) {
        // The loop stops at the first vessel leg even when it supplies neither a service nor a
        // vessel name; later legs are not consulted.
        if (RouteJsonHelper.isVesselLeg(leg)) {
          // The service code is preferred, with the service name as fallback.
          if (leg.getService() != null && leg.getService().getCode() != null) {
            serviceCode = leg.getService().getCode();
          } else if (leg.getService() != null && leg.getService().getName() != null) {
            serviceCode = leg.getService().getName();
          }
          if (leg.getVessel() != null && leg.getVessel().getName() != null) {
            // A vessel name of "---" is treated as absent.
            if (!leg.getVessel().getName().equals("---")) {
              vesselName = leg.getVessel().getName();
            }
          }

          break;
        }
      }
    }

    // Example: code "ABC" and vessel "XYZ" give "ABC-XYZ"; with only one of them that one is shown
    // alone.
    if (serviceCode.length() > 0 && vesselName.length() > 0) {
      viewHolder.serviceName.setText(serviceCode + "-" + vesselName);
    } else if (serviceCode.length() > 0) {
      viewHolder.serviceName.setText(serviceCode);
    } else if (vesselName.length() > 0) {
      viewHolder.serviceName.setText(vesselName);
    } else {
      viewHolder.serviceName.setText(" --");
    }

    // These statuses replace any service text set above.
    if (records.get(position).getStatus().equals("INVALID")) {
      viewHolder.serviceName.setText("Schedule no longer valid");
    }
    if (records.get(position).getStatus().equals("COMPLETED")) {
      viewHolder.serviceName.setText("Schedule completed");
    }

    return convertView;
  }

  /**
   * Views of one watch-list row, stored under the layout id tag; the ETD and ETA value and icon
   * fields stay null for layouts without them.
   */
  public class WatchListViewHolder {
    public TextView carrierName;
    public TextView fromDate;
    public TextView fromWeekday;
    public TextView fromMonth;
    public TextView toDate;
    public TextView toWeekday;
    public TextView toMonth;
    public TextView etdValue;
    public TextView porName;
    public TextView etaValue;
    public TextView fndName;
    public TextView cutoffTime;
    public TextView serviceName;
    public ImageView directIcon;
    public TextView transitTime;
    public ImageView vesselIcon;
    public ImageView etdIcon;
    public ImageView etaIcon;
    public ImageView porIcon;
    public ImageView fndIcon;
    public RelativeLayout background;
    public ImageView clockIcon;
  }
}
