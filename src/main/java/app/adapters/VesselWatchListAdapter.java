/*
 * Renders watched-vessel responses as rows of carrier, vessel name, next-port ETA and destination.
 * getView asks getLayoutId for the row layout, reuses a recycled row only when it carries a holder
 * stored under that layout id, and otherwise inflates a fresh one before filling its four text
 * views.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calrerix.BigSchedules.R;
import com.calrerix.BigSchedules.entities.watchlist.VesselWatchListResponse;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class VesselWatchListAdapter extends BaseAdapter {

  public Context                     context;
  public List<VesselWatchListResponse> responses;

  public VesselWatchListAdapter(
          Context context, List<VesselWatchListResponse> responses) {
    this.context = context;
    this.responses = responses;
  }

  /**
   * Returns the same vessel row layout whatever the record; the id also serves as the holder's tag
   * key.
   */
  public final int getLayoutId(VesselWatchListResponse record) {
    return R.layout.item_watch_list_vessel;
  }

  @Override
  public int getCount() {
    // A null list counts as zero rows, and getItem then returns null.
    return responses != null ? responses.size() : 0;
  }

  @Override
  public Object getItem(int position) {
    return responses != null ? responses.get(position) : null;
  }

  @Override
  public long getItemId(int position) {
    // Every row reports id 0.
    return 0;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    VesselWatchListResponse record = responses.get(position);

    int layoutId = getLayoutId(record);

    VesselViewHolder viewHolder;
    // A recycled view whose holder sits under a different key, or under none, is dropped and a new
    // row is inflated.
    if (convertView == null || (convertView != null && convertView.getTag(layoutId) == null)) {
      viewHolder = new VesselViewHolder();

      LayoutInflater layoutInflater = LayoutInflater.from(context);
      convertView = layoutInflater.inflate(layoutId, null, false);
      viewHolder.vesselName = (TextView) convertView.findViewById(R.id.ws_tv_vessel_name);
      viewHolder.carrierName = (TextView) convertView.findViewById(R.id.ws_tv_carreris_name);
      viewHolder.eta = (TextView) convertView.findViewById(R.id.tv_eta_value);
      viewHolder.headingTowards = (TextView) convertView.findViewById(R.id.tv_heading_towards_value);

      // View.setTag(int, Object) needs a resource id as key, which a layout id is.
      convertView.setTag(layoutId, viewHolder);
    } else {
      viewHolder = (VesselViewHolder) convertView.getTag(layoutId);
    }

    if (record.getCarrier().getName() != null) {
      // The short carrier name is preferred, with the full name as fallback. The text is cleared
      // unless the full name is present.
      viewHolder.carrierName.setText(
              record.getCarrier().getShortName() != null ?
                      record.getCarrier().getShortName() : record.getCarrier().getName());
    } else {
      viewHolder.carrierName.setText("");
    }
    // A missing vessel name clears the text so a recycled row keeps no stale name.
    if(record.getVessel().getName()!=null){
      viewHolder.vesselName.setText(record.getVessel().getName());
    } else {
      viewHolder.vesselName.setText("");
    }

    SimpleDateFormat dateFormat;

    // Without a next port both ETA and destination show "-".
    if (record.getNextPort() != null) {
      if (record.getNextPort().getAIS_ETA_LOCAL_DISP_DT() != null) {
        Date eta = new Date(
                record.getNextPort().getAIS_ETA_LOCAL_DISP_DT());
        // Two-digit day, US English month abbreviation and 24-hour time, in the device's default
        // time zone.
        dateFormat = new SimpleDateFormat(
                "dd MMM, HH:mm", Locale.US);
        viewHolder.eta.setText(dateFormat.format(eta));
      } else {
        viewHolder.eta.setText("-");
      }
      if(record.getNextPort().getAIS_ETA_DESTINATION()!=null) {
        viewHolder.headingTowards.setText(record.getNextPort().getAIS_ETA_DESTINATION());
      } else {
        viewHolder.headingTowards.setText("-");
      }
    } else {
      viewHolder.eta.setText("-");
      viewHolder.headingTowards.setText("-");
    }

    return convertView;
  }

  /**
   * Holds the four text views of one vessel row, stored under the layout id tag.
   */
  public class VesselViewHolder {
    public TextView                carrierName;
    public TextView                vesselName;
    public TextView                headingTowards;
    public TextView                eta;
  }
}
