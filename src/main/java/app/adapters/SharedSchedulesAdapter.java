/*
 * Binds a list of saved shared schedules to swipeable rows. Each row uses one of four layouts,
 * picked by comparing the item's departure and arrival points with its por and fnd locations.
 * getView reverses the list index, then inflates a new row or reuses an old one. bindView then
 * caches child views in a ViewHolder, fills in dates, icons, transit, cutoff and service text, and
 * wires the click, checkbox, swipe and trash handlers. Those handlers change the caller's items
 * and savedItems lists in place, report each change through ShareListCallback, and refresh with
 * notifyDataSetChanged.
 */
package app.adapters;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calrerix.BigSchedules.R;
import com.calrerix.BigSchedules.entities.search.Leg;
import com.calrerix.BigSchedules.entities.search.LocationName;
import com.calrerix.BigSchedules.entities.search.SearchResultDisplayItem;
import com.calrerix.BigSchedules.entities.share.ShareLocalData;
import com.daimajia.swipe.SwipeLayout;

import app.device.RouteJsonHelper;
import app.listeners.ShareListCallback;
import app.util.AppPrefs;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class SharedSchedulesAdapter extends FilterAdapterBase {

    public Context                 context;
    /**
     * Rows read this list from the end, so row 0 shows the last element. The trash handler removes
     * from this same reference, so the caller's list shrinks too.
     */
    public List<ShareLocalData>    items;
    /**
     * Receives the whole selection after every checkbox, row or trash change; it may be null, and
     * each call is guarded.
     */
    public ShareListCallback       listener;
    /**
     * The current selection, shared with the caller and edited in place. When null, binding leaves
     * checkbox states alone, checkbox clicks are undone and row clicks do nothing. While it holds
     * 10 entries, no further item can be added.
     */
    public List<ShareLocalData>     savedItems;

    /**
     * Stores the given list references as they are; later edits by the handlers are visible to
     * whoever passed them in.
     */
    public SharedSchedulesAdapter(Context context, List<ShareLocalData> result, List<ShareLocalData> savedItems, ShareListCallback listener) {
        this.context  = context;
        this.items    = result;
        this.savedItems = savedItems;
        this.listener = listener;
    }

    @Override
    public int getSwipeLayoutResourceId(int i) {
        // Every row uses the same swipe layout id, so the index argument is ignored.
        return R.id.swipe;
    }

    /**
     * Caches one row's child views for a single layout type. bindView stores it on the row under a
     * tag keyed by the layout id, so a recycled row reused with another layout gets its own
     * holder.
     */
    public class ViewHolder {
        public TextView                                 carrierName;
        public TextView                                 fromDate;
        public TextView                                 fromWeekday;
        public TextView                                 fromMonth;
        public TextView                                 toDate;
        public TextView                                 toWeekday;
        public TextView                                 toMonth;
        public TextView                                 porText;
        /**
         * Not every layout is assumed to have this view, so bindView checks it for null before
         * use.
         */
        public TextView                                 porEmptyText;
        public TextView                                 fndEmptyText;
        public TextView                                 fndText;
        public TextView                                 etdText;
        public TextView                                 etaText;
        public TextView                                 cutoffText;
        public TextView                                 serviceName;
        public ImageView                                directIcon;
        public ImageView                                grayCorner;
        public TextView                                 transitText;
        /**
         * Links the row to its data so click handlers can find which entry to add, remove or
         * delete from the clicked view's tag alone.
         */
        public ShareLocalData item;
        public ImageView                                porIcon;
        public ImageView                                fndIcon;
        public ImageView                                fromPoint;
        public ImageView                                toPoint;

        public CheckBox                                 checkBox;

        public SwipeLayout                              swipeLayout;
        public ImageView                                vesselIcon;
        public RelativeLayout                           container;
        public ImageView                                trashButton;
        /**
         * The listener added on the previous bind, kept so it can be detached before the next one
         * is attached.
         */
        public SwipeLayout.SwipeListener                swipeListener;
    }


    /**
     * Inflates the layout that getLayoutType picks for the row. It receives the raw row index and
     * reverses it itself, the same way bindView does.
     */
    public View newView(int position, ViewGroup parent) {
        position = items.size() -1 -position;
        SearchResultDisplayItem item = items.get(position).getSearchResultDisplayItem();
        int layoutId = getLayoutType(item);
        // With no parent given, the view comes back unattached, ready to be returned from getView.
        View view = LayoutInflater.from(context).inflate(layoutId, null, false);
        return view;
    }

    /**
     * Fills one row for raw index pos. Views are looked up again on every bind, and the first
     * switch adds the fields only some layouts have. Fields belonging to other layouts keep older
     * values and are never read for this layout.
     */
    public void bindView(final int  pos, final View view) {

        // Example: with 3 items, pos 0 binds items[2] and pos 2 binds items[0].
        int position = items.size() -1 -pos;
        ShareLocalData data = items.get(position);
        SearchResultDisplayItem item = data.getSearchResultDisplayItem();

        ViewHolder holder;

        int layoutType = getLayoutType(item);

        // A missing keyed tag means this view has not yet been bound with this layout type.
        if (view.getTag(layoutType) == null) {
            holder = new ViewHolder();

        } else {
            holder = (ViewHolder) view.getTag(layoutType);
        }

        holder.swipeLayout = null;
        holder.swipeLayout = (SwipeLayout) view.findViewById(getSwipeLayoutResourceId(pos));
        holder.container   = (RelativeLayout) view.findViewById(R.id.rl_result_item_container);

        holder.carrierName = (TextView) view.findViewById(R.id.tv_carreris_name);
        holder.fromDate = (TextView) view.findViewById(R.id.tv_fromDate);
        holder.fromWeekday = (TextView) view.findViewById(R.id.tv_from_weekday);
        holder.fromMonth = (TextView) view.findViewById(R.id.tv_fromMth);

        holder.toDate = (TextView) view.findViewById(R.id.tv_toDate);
        holder.toWeekday = (TextView) view.findViewById(R.id.tv_to_weekday);
        holder.toMonth = (TextView) view.findViewById(R.id.tv_toMth);

        holder.porText = (TextView) view.findViewById(R.id.tv_por);
        holder.fndText = (TextView) view.findViewById(R.id.tv_fnd);
        holder.cutoffText = (TextView) view.findViewById(R.id.tv_cutoff_time);
        holder.serviceName = (TextView) view.findViewById(R.id.tv_service_name);
        holder.directIcon = (ImageView) view.findViewById(R.id.iv_direct);
        holder.grayCorner = (ImageView) view.findViewById(R.id.iv_gray_corner);
        holder.transitText = (TextView) view.findViewById(R.id.tv_trans_time);

        holder.checkBox = (CheckBox) view.findViewById(R.id.ib_check);

        holder.trashButton = (ImageView) view.findViewById(R.id.trash);


        holder.carrierName.setText(item.getCarrier().getShortName());
        holder.vesselIcon = (ImageView) view.findViewById(R.id.vessel);
        holder.porIcon = (ImageView) view.findViewById(R.id.iv_por);
        holder.fndIcon = (ImageView) view.findViewById(R.id.iv_fnd);
        holder.porEmptyText = (TextView) view.findViewById(R.id.tv_por_empty);
        holder.fndEmptyText = (TextView) view.findViewById(R.id.tv_fnd_empty);

        // Only layouts with a separate departure or arrival point have these views; the no-transit
        // layout has none of them.
        switch (layoutType) {

            case R.layout.item_search_result_two_transit_share_swipe:
                holder.etdText = (TextView) view.findViewById(R.id.tv_etd_value);
                holder.etaText = (TextView) view.findViewById(R.id.tv_eta_value);
                holder.fromPoint = (ImageView) view.findViewById(R.id.iv_from_point);
                holder.toPoint = (ImageView) view.findViewById(R.id.iv_to_point);
                break;

            case R.layout.item_search_result_left_transit_share_swipe:
                holder.etdText = (TextView) view.findViewById(R.id.tv_etd_value);
                holder.fromPoint = (ImageView) view.findViewById(R.id.iv_from_point);
                break;

            case R.layout.item_search_result_right_transit_share_swipe:
                holder.etaText = (TextView) view.findViewById(R.id.tv_eta_value);
                holder.toPoint = (ImageView) view.findViewById(R.id.iv_to_point);
                break;

            default:
                break;
        }

        // Stored under the layout id key, which getView also checks to decide whether a recycled
        // view can be reused.
        view.setTag(layoutType, holder);

        String etd = item.getRoute().getPor().getEtd();
        String eta = item.getRoute().getFnd().getEta();



        // A null etd or eta gives a null date, which hides the date fields further down.
        Date departureDate = etd != null ? RouteJsonHelper.parseDateTime(etd) : null;

        Date arrivalDate = eta != null ? RouteJsonHelper.parseDateTime(eta) : null;

        SimpleDateFormat sdf=  new SimpleDateFormat("dd MMM",  Locale.US);

        LocationName por = item.getRoute().getPor().getLocation();
        LocationName fnd = item.getRoute().getFnd().getLocation();

        // hasEvents dereferences its argument, so the por and fnd locations must be non-null. The
        // departure and arrival point checks below test for null first.
        boolean porHasEvent = hasEvents(por);
        boolean fndHasEvent = hasEvents(fnd);

        boolean firstPointHasEvent =
                item.getRoute().getPor().getDepartureTimeLocation() != null && hasEvents(item.getRoute().getPor().getDepartureTimeLocation());
        boolean secondPointHasEvent =
                item.getRoute().getFnd().getArrivalTimeLocation() != null && hasEvents(item.getRoute().getFnd().getArrivalTimeLocation());


        //section for display location of por and fnd
        switch (layoutType) {
            case R.layout.item_search_result_left_transit_share_swipe:
                // getLayoutType only picks this layout when the departure point has a name that
                // differs from the por name, so this lookup always finds a departure point.
                holder.etdText.setText(item.getRoute().getPor().getDepartureTimeLocation().getName());

                //deal with Alert icon
                if (porHasEvent) {
                    holder.porIcon.setImageResource(R.drawable.alert_icon);
                } else {
                    // With a separate departure point drawn, the por end uses result_empty_point
                    // instead of result_point when it has no events.
                    holder.porIcon.setImageResource(R.drawable.result_empty_point);
                }

                if (firstPointHasEvent) {
                    holder.fromPoint.setImageResource(R.drawable.alert_icon);
                } else {
                    holder.fromPoint.setImageResource(R.drawable.result_point);
                }

                if (fndHasEvent) {
                    holder.fndIcon.setImageResource(R.drawable.alert_icon);
                } else {
                    holder.fndIcon.setImageResource(R.drawable.result_point);
                }
                break;

            // With no transit points, only the por and fnd icons are set, each to alert_icon or
            // result_point.
            case R.layout.item_search_result_no_transit_share_swipe:
                //deal with Alert icon
                if (porHasEvent) {
                    holder.porIcon.setImageResource(R.drawable.alert_icon);
                } else {
                    holder.porIcon.setImageResource(R.drawable.result_point);
                }

                if (fndHasEvent) {
                    holder.fndIcon.setImageResource(R.drawable.alert_icon);
                } else {
                    holder.fndIcon.setImageResource(R.drawable.result_point);
                }
                break;

            case R.layout.item_search_result_right_transit_share_swipe:
                // This layout is only chosen when the arrival point has a name that differs from
                // fnd, so the arrival point is present.
                holder.etaText.setText(item.getRoute().getFnd().getArrivalTimeLocation().getName());

                //deal with Alert icon
                if (porHasEvent) {
                    holder.porIcon.setImageResource(R.drawable.alert_icon);
                } else {
                    holder.porIcon.setImageResource(R.drawable.result_point);
                }

                if (secondPointHasEvent) {
                    holder.toPoint.setImageResource(R.drawable.alert_icon);
                } else {
                    holder.toPoint.setImageResource(R.drawable.result_point);
                }

                if (fndHasEvent) {
                    holder.fndIcon.setImageResource(R.drawable.alert_icon);
                } else {
                    // With a separate arrival point drawn, the fnd end uses result_empty_point
                    // when it has no events.
                    holder.fndIcon.setImageResource(R.drawable.result_empty_point);
                }
                break;

            case R.layout.item_search_result_two_transit_share_swipe:
                // This layout needs both point names present and each different from por and fnd,
                // so both lookups succeed.
                holder.etdText.setText(item.getRoute().getPor().getDepartureTimeLocation().getName());
                holder.etaText.setText(item.getRoute().getFnd().getArrivalTimeLocation().getName());

                //deal with Alert icon
                if (porHasEvent) {
                    holder.porIcon.setImageResource(R.drawable.alert_icon);
                } else {
                    holder.porIcon.setImageResource(R.drawable.result_empty_point);
                }

                if (firstPointHasEvent) {
                    holder.fromPoint.setImageResource(R.drawable.alert_icon);
                } else {
                    holder.fromPoint.setImageResource(R.drawable.result_point);
                }

                if (secondPointHasEvent) {
                    holder.toPoint.setImageResource(R.drawable.alert_icon);
                } else {
                    holder.toPoint.setImageResource(R.drawable.result_point);
                }

                if (fndHasEvent) {
                    holder.fndIcon.setImageResource(R.drawable.alert_icon);
                } else {
                    holder.fndIcon.setImageResource(R.drawable.result_empty_point);
                }
                break;

        }


        if (item.getRoute().getPor().getLocation().getName() != null) {
            holder.porText.setText(item.getRoute().getPor().getLocation().getName());
        }
        if (item.getRoute().getFnd().getLocation().getName() != null) {
            holder.fndText.setText(item.getRoute().getFnd().getLocation().getName());
        }

        // "dd" gives a two-digit day, "EEE" a short weekday that is upper-cased below (for example
        // "TUE"), and "MMM" a short month name; Locale.US keeps these English on every device.
        SimpleDateFormat sdfDate = new SimpleDateFormat("dd", Locale.US);
        SimpleDateFormat sdfDay = new SimpleDateFormat("EEE", Locale.US);
        SimpleDateFormat sdfMonth = new SimpleDateFormat("MMM", Locale.US);

        if (departureDate != null) {
            holder.fromDate.setVisibility(View.VISIBLE);
            holder.fromWeekday.setVisibility(View.VISIBLE);
            holder.fromMonth.setVisibility(View.VISIBLE);
            // When there is no date, porEmptyText takes the place of the three date fields.
            if (holder.porEmptyText != null) {
                holder.porEmptyText.setVisibility(View.GONE);
            }
            holder.fromDate.setText(sdfDate.format(departureDate));
            holder.fromWeekday.setText(sdfDay.format(departureDate).toUpperCase());
            holder.fromMonth.setText(sdfMonth.format(departureDate));
        } else {
            holder.fromDate.setVisibility(View.GONE);
            holder.fromWeekday.setVisibility(View.GONE);
            holder.fromMonth.setVisibility(View.GONE);
            if (holder.porEmptyText != null) {
                holder.porEmptyText.setVisibility(View.VISIBLE);
            }
        }

        if (arrivalDate != null) {
            holder.toDate.setVisibility(View.VISIBLE);
            holder.toWeekday.setVisibility(View.VISIBLE);
            holder.toMonth.setVisibility(View.VISIBLE);
            if (holder.fndEmptyText != null) {
                holder.fndEmptyText.setVisibility(View.GONE);
            }
            holder.toDate.setText(sdfDate.format(arrivalDate));
            holder.toWeekday.setText(sdfDay.format(arrivalDate).toUpperCase());
            holder.toMonth.setText(sdfMonth.format(arrivalDate));
        } else {
            holder.toDate.setVisibility(View.GONE);
            holder.toWeekday.setVisibility(View.GONE);
            holder.toMonth.setVisibility(View.GONE);
            if (holder.fndEmptyText != null) {
                holder.fndEmptyText.setVisibility(View.VISIBLE);
            }
        }

        // Direct routes show the inland icon when also flagged possible-direct, otherwise the
        // direct icon; non-direct routes show the indirect icon.
        if (item.getRoute().isDirect()) {
            if (item.getRoute().isPossibleDirect()) {
                holder.directIcon.setImageResource(R.drawable.result_inland_icon);
            } else {
                holder.directIcon.setImageResource(R.drawable.result_direct_icon);
            }

        } else {
            holder.directIcon.setImageResource(R.drawable.indirect_icon_40);
        }

        // Example: 0 shows the same-day string, 1 shows "1 " plus the singular unit, 5 shows "5 "
        // plus the plural unit. Any value other than 0 or 1 takes the plural branch.
        int transitDay = item.getRoute().getTransitTime();
        if (transitDay == 0) {
            holder.transitText.setText(context.getString(R.string.result_transit_sameday));
        } else if (transitDay == 1) {
            holder.transitText.setText(transitDay + " " + context.getString(R.string.result_transit_day_unit));
        } else {
            holder.transitText.setText(transitDay + " " + context.getString(R.string.result_transit_days_unit));
        }

        String cutoffTimeStr = item.getRoute().getDefaultCutoff().getCutoffTime();

        // A blank or whitespace-only cutoff is treated like a missing one and shows " --".
        if (cutoffTimeStr != null && cutoffTimeStr.trim().length() > 0) {
            // cutoff values with a time part carry a "T" separator
            if (cutoffTimeStr.contains("T")) {

                // Parsed as date and time and shown as day, short month, weekday in brackets and
                // 24-hour time; if parsing yields null, " --" is shown.
                Date resultDateCutoff = RouteJsonHelper.parseDateTime(cutoffTimeStr);
                SimpleDateFormat sdfCutOff = new SimpleDateFormat("dd MMM (EEE) HH:mm", Locale.US);
                if (resultDateCutoff == null) {
                    holder.cutoffText.setText(" --");
                } else {
                    holder.cutoffText.setText(sdfCutOff.format(resultDateCutoff));
                }
            } else {
                // Without a time part the value is parsed as a date only, and the output drops the
                // time.
                Date resultDateCutoff = RouteJsonHelper.parseDate(cutoffTimeStr);
                SimpleDateFormat sdfCutOff = new SimpleDateFormat("dd MMM (EEE)", Locale.US);
                if (resultDateCutoff == null) {
                    holder.cutoffText.setText(" --");
                } else {
                    holder.cutoffText.setText(sdfCutOff.format(resultDateCutoff));
                }
            }



        } else {
            holder.cutoffText.setText(" --");
        }





        String service = "";
        String vessel = "";

        // Only the first leg that RouteJsonHelper.isVesselLeg accepts supplies the service and
        // vessel; later legs are not read.
        if (item.getRoute() != null && item.getRoute().getLeg() != null && item.getRoute().getLeg().size() > 0) {
            for (Leg leg : item.getRoute().getLeg()) {
                if (RouteJsonHelper.isVesselLeg(leg)) {
                    // The service code is preferred; its name is used only when the code is null,
                    // and an empty string when both are missing.
                    service = leg.getService() != null && leg.getService().getCode() != null ? leg.getService().getCode() : (leg.getService() != null && leg.getService().getName() != null? leg.getService().getName() : "");
                    // A vessel name of "---" is treated the same as no vessel.
                    vessel = leg.getVessel() != null && leg.getVessel().getName() != null && !leg.getVessel().getName().equals("---") ? leg.getVessel().getName() : "";
                    break;
                }

            }
        }

        // Example: service "S1" and vessel "V1" give "S1-V1"; with only one present it is shown
        // alone, and with neither the text stays " --".
        String serviceVesel = " --";
        if (service.length() > 0 && vessel.length() > 0) {
            serviceVesel = service + "-" + vessel;
        }else if (service.length() > 0) {
            serviceVesel = service;
        }else if (vessel.length() > 0) {
            serviceVesel = vessel;
        }
        holder.serviceName.setText(serviceVesel);

        // INVISIBLE rather than GONE keeps the corner's space in the layout, so row geometry does
        // not change with touch time.
        if (item.getRoute() != null && item.getRoute().getTouchTime() != null && item.getRoute().getTouchTime().length() > 0) {
            holder.grayCorner.setVisibility(View.VISIBLE);
        } else {
            holder.grayCorner.setVisibility(View.INVISIBLE);
        }



        //------------------display the watchlist events icon---------------------/

        if (item.isWatched()) {
            holder.vesselIcon.invalidate();
            holder.vesselIcon.setImageResource(R.drawable.animation_watchlist_icons);
            // The cast relies on animation_watchlist_icons being an animation drawable; the
            // animation is started again on every bind of a watched item.
            AnimationDrawable drawable = (AnimationDrawable) holder.vesselIcon.getDrawable();
            drawable.start();

        } else {
            holder.vesselIcon.setImageResource(R.drawable.vessel_icon);

        }
        // Checked state is taken from membership in savedItems, so it comes from the shared
        // selection rather than from whatever state a recycled view held.
        if (savedItems != null) {
            if (savedItems.contains(data)) {
                holder.checkBox.setChecked(true);
            } else {
                holder.checkBox.setChecked(false);
                holder.checkBox.setEnabled(true);
            }
            view.setEnabled(true);
        }


        // The same holder goes on the checkbox, on the row's default tag and on the trash button,
        // so each handler can reach the item from the view it receives. The default tag is
        // separate from the layout-keyed tag set earlier.
        holder.item = data;
        holder.checkBox.setTag(holder);
        view.setTag(holder);
        holder.trashButton.setTag(holder);

        // A CheckBox toggles its own state before onClick runs, so setChecked(!isChecked()) in
        // this handler undoes that toggle whenever the change is refused.
        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                CheckBox check = (CheckBox) view;
                ViewHolder tagBox = (ViewHolder) check.getTag();
                if (savedItems == null) {
                    check.setChecked(!check.isChecked());
                    return;
                }
                // With 10 entries already selected, clicking an unselected row is refused with a
                // toast; a selected row can still be unchecked.
                if (!savedItems.contains(tagBox.item) && savedItems.size() == 10) {

                    check.setChecked(!check.isChecked());

                    Toast.makeText(context, context.getString(R.string.share_saved_schedule_count_limit), Toast.LENGTH_SHORT).show();
                    return;
                }
                // The state after the click decides whether the item joins or leaves the
                // selection.
                if (((CheckBox) view).isChecked()) {
                    savedItems.add(tagBox.item);
                } else {
                    savedItems.remove(tagBox.item);
                }

                if (listener != null) {
                    listener.onSelectionChanged(savedItems);
                }
                // Rebinding every row refreshes all checkbox states from savedItems.
                notifyDataSetChanged();
            }
        });

        // A row click does not toggle anything by itself, so this handler flips the checkbox and
        // then applies the same cap and add/remove rule as the checkbox handler.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Reads the default tag set above, not the layout-keyed tag.
                ViewHolder tagView = (ViewHolder) view.getTag();
                boolean isChecked = tagView.checkBox.isChecked();
                if (savedItems == null) {
                    return;
                }
                if (!savedItems.contains(tagView.item) && savedItems.size() == 10) {

                    Toast.makeText(context, context.getString(R.string.share_saved_schedule_count_limit), Toast.LENGTH_LONG).show();
                    return;

                }

                tagView.checkBox.setChecked(!isChecked);

                if (tagView.checkBox.isChecked()) {
                    savedItems.add(tagView.item);
                } else {
                    savedItems.remove(tagView.item);
                }

                if (listener != null) {
                    listener.onSelectionChanged(savedItems);
                }
                notifyDataSetChanged();
            }
        });

        // The row is disabled in onStartOpen and enabled again in onClose. This keeps row clicks from
        // toggling the selection in that window.
        if (holder.swipeListener != null) {
            // A new listener is added on each bind. Removing the previous one stops a recycled row
            // from collecting several listeners that all toggle its enabled state.
            holder.swipeLayout.removeSwipeListener(holder.swipeListener);
        }
        holder.swipeListener = new SwipeLayout.SwipeListener() {
            @Override
            public void onStartOpen(SwipeLayout swipeLayout) {
                view.setEnabled(false);

            }

            @Override
            public void onHandRelease(SwipeLayout swipeLayout, float v, float v2) {

            }

            @Override
            public void onOpen(SwipeLayout swipeLayout) {

            }

            @Override
            public void onStartClose(SwipeLayout swipeLayout) {

            }

            @Override
            public void onClose(SwipeLayout swipeLayout) {

                view.setEnabled(true);
            }

            @Override
            public void onUpdate(SwipeLayout swipeLayout, int i, int i2) {

            }
        };
        holder.swipeLayout.addSwipeListener(holder.swipeListener);


        holder.swipeLayout.computeScroll();
        // The final copy lets the trash handler reach the swipe layout found on this bind.
        final ViewHolder finalHolder = holder;

        // Removes the entry from the selection, then from items, then from stored schedules.
        // Removing it from items before notifyDataSetChanged makes getCount drop, so the row is
        // gone after the refresh.
        holder.trashButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ViewHolder tagIcon = (ViewHolder) view.getTag();
                if (savedItems.contains(tagIcon.item)) {
                    savedItems.remove(tagIcon.item);
                }

                if (items.contains(tagIcon.item)) {
                    items.remove(tagIcon.item);
                }


                // An open swipe is closed before the refresh so the view is not left showing its
                // trash action.
                if (finalHolder.swipeLayout.getOpenStatus() == SwipeLayout.Status.Open) {
                    finalHolder.swipeLayout.close();
                }
                notifyDataSetChanged();

                List<ShareLocalData> toDestroys = new ArrayList<>();
                toDestroys.add(tagIcon.item);
                // AppPrefs.removeSchedules takes a list, so the single deleted item is wrapped in
                // one.
                AppPrefs.removeSchedules(context, toDestroys);
                // Called after every delete, even when the item was not selected, so the listener
                // sees the selection as it now stands.
                if (listener != null) {
                    listener.onSelectionChanged(savedItems);
                }
            }
        });

    }

    @Override
    public int getCount() {

        // Every item gets a row; rows map to items in reverse order.
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns null for every index; the binding code reads items directly instead.
        return null;
    }

    @Override
    public long getItemId(int i) {
        // The raw row index serves as the id, so ids move when an item is deleted.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // reuse views
        int position = items.size() -1 -i;
        // The layout comes from the reversed index so it matches the item that newView and
        // bindView will pick.
        int layoutType = getLayoutType(items.get(position).getSearchResultDisplayItem());
        // A new view is inflated when none is given, or when the recycled one has no holder for
        // this layout. Only new views go through initialize; reused ones get updateConvertView.
        // bindView runs in both cases.
        if (view == null || (view != null && view.getTag(layoutType) == null)) {
            // newView and bindView get the raw index i because each reverses it itself.
            view = newView(i, viewGroup);
            presenter.initialize(view, i);
        } else {
            presenter.updateConvertView(view, i);
        }
        bindView(i, view);
        return view;

    }


    /**
     * Picks the row layout from whether the route has named departure and arrival points and
     * whether each equals the por or fnd name. A point equal to its end location is treated as
     * absent. Example: por "A", departure "B", fnd "C", arrival "C" gives the left-transit layout.
     */
    public final int getLayoutType(SearchResultDisplayItem result) {
        boolean hasDeparture = false;
        boolean found = false;
        boolean hasArrival = false;
        boolean matchedArrival = false;
        // hasDeparture needs a departure point with a non-null name; every getter on the way is
        // checked for null.
        if (result.getRoute() != null && result.getRoute().getPor() != null && result.getRoute().getPor().getDepartureTimeLocation() != null && result.getRoute().getPor().getDepartureTimeLocation().getName() != null ) {
            hasDeparture = true;
        }

        if (hasDeparture) {
            // getLocation() is called here without a null check, so a route with a named departure
            // point must also have a por location.
            String por = result.getRoute().getPor().getLocation().getName();
            String departure = result.getRoute().getPor().getDepartureTimeLocation().getName();


            if (por!= null && por.equals(departure)) {
                found = true;
            }

        }

        if (result.getRoute() != null && result.getRoute().getFnd() != null && result.getRoute().getFnd().getArrivalTimeLocation() != null && result.getRoute().getFnd().getArrivalTimeLocation().getName() != null) {
            hasArrival = true;
        }

        if (hasArrival) {
            String fnd = result.getRoute().getFnd().getLocation().getName();
            String arrival = result.getRoute().getFnd().getArrivalTimeLocation().getName();


            if (fnd!= null && fnd.equals(arrival) ) {
                matchedArrival = true;
            }

        }

        // Both points must exist and each must differ from its end; otherwise the checks below
        // fall through to one side or to no transit.
        if (hasDeparture && hasArrival && (!found && !matchedArrival)){
            return R.layout.item_search_result_two_transit_share_swipe;
        } else if (hasDeparture && !found) {
            return R.layout.item_search_result_left_transit_share_swipe;
        } else if (hasArrival && !matchedArrival) {
            return R.layout.item_search_result_right_transit_share_swipe;
        } else {
            return R.layout.item_search_result_no_transit_share_swipe;
        }

    }

    /**
     * True only when the event flag is set and the events list is non-empty; a set flag with a
     * null or empty list counts as no events. p must be non-null.
     */
    public final boolean hasEvents(LocationName p) {
        boolean ret = false;
        if (p.isHasEvent() && p.getEvents() != null && p.getEvents().size() > 0) {
            ret = true;
        }

        return ret;
    }


}
