/*
 * Presents a filter-and-sort screen for search results, with carriers, departure, CY cutoff and
 * arrival date ranges, a direct-only switch, a transit-time range, origin-destination pairs, and a
 * sort option with its order. onCreateView unpacks the Bundle arguments into public fields (lists
 * and enums as Gson JSON, dates as dd/MM/yyyy), then binds views and listeners and paints every
 * label. Edits come through five routes: the lazily built sort dialog, a carrier search fragment
 * pushed on the parent navigator, a WebView date picker whose JavaScript result returns through
 * DatePickerBridge, the range bar, and the port pair adapter. Each route updates the shared fields
 * and then refreshes its label and the reset icon. The activity action bar's done button calls
 * applyFilters, which hands everything to the FilterResultListener and goes back; its filter
 * button restores the defaults.
 */
package app.reliability;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.calrerix.BigSchedules.MainActivity;
import com.calrerix.BigSchedules.R;
import com.calrerix.BigSchedules.entities.carrier.CarrierItem;
import com.calrerix.BigSchedules.entities.search.MinMaxDate;
import com.calrerix.BigSchedules.widget.ListViewForScrollView;
import com.edmodo.rangebar.RangeBar;
import com.edmodo.rangebar.RangeBar.OnRangeBarChangeListener;
import com.flurry.android.FlurryAgent;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import app.adapters.SearchUtils;
import app.device.RouteJsonHelper;
import app.device.SortOption;
import app.device.SortOrder;
import app.device.TimeField;
import app.listeners.CarrierSelectListener;
import app.listeners.FilterResultListener;
import app.navigation.FragmentNavigator;
import app.listeners.PortPairListener;
import app.util.AppPrefs;

/**
 * Keeps all filter state in public fields that the click listeners, the JavaScript bridge and the
 * label methods all read and write. The screen views are bound in bindViews, while the sort
 * dialog's views are bound only when the dialog is first opened.
 */
public class FilterFragment extends Fragment{
	public TextView carrierNameView, resultTitleView, carrierTitleView, dateTitleView, portPairsTitle;
	public RelativeLayout carrierRow, departureFromRow, cutoffRow, arrivalRow, sortRow;
	public TextView departureFromView, departureToView, cutoffDateView, arrivalDateView, minTransitTimeView, maxTransitTimeView, sortValueView;
	public ImageView avoidTransCheck, sortOrderIcon;
	public Button ascendButton, descendButton;
	public ScrollView scrollView;
	public LinearLayout shadowLayout;
	public ImageButton filterButton, doneButton;
	public MainActivity mainActivity;
	public CarrierSearchFragment carrierFragment;
	/**
	 * Holds three date sections, each with fixed bounds and a chosen range. Departure pairs
	 * availableMinDate/availableMaxDate with departureFrom/departureTo, CY cutoff pairs
	 * cutoffMin/cutoffMax with cutoffFrom/cutoffTo, and arrival pairs arrivalMin/arrivalMaxDate
	 * with arrivalFrom/arrivalTo.
	 */
	public Date availableMinDate, availableMaxDate, departureFrom, departureTo, cutoffMin, cutoffMax, cutoffFrom, cutoffTo, arrivalMin, arrivalMaxDate, arrivalFrom, arrivalTo;
	/**
	 * Format of every date carried in the Bundle arguments; it has no explicit locale, but its
	 * pattern is purely numeric.
	 */
	public SimpleDateFormat displayDateFormat = new SimpleDateFormat("dd/MM/yyyy");
	/**
	 * Format exchanged with the WebView date picker, both in the init call and in the JSON it
	 * sends back.
	 */
	public SimpleDateFormat apiDateFormat = new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * Short label format: a two-digit day and an abbreviated month, kept in English by Locale.US
	 * whatever the device language.
	 */
	public SimpleDateFormat shortDateFormat = new SimpleDateFormat("dd MMM", Locale.US);
	public boolean avoidTrans;
	public RangeBar transitRangeBar;
	public ListViewForScrollView portPairList;
	public LinearLayout actionBarLayout;
	public List<CarrierItem> allCarrierList, selectedCarriers;
	/**
	 * An xEnabled flag is true when both ends of that section's range are known; only enabled
	 * sections open the picker or enter buildDateFilters. An xFiltered flag marks a range narrowed
	 * by the caller or the user. filterActive holds the last result of updateFilterChangedState.
	 */
	public boolean allCarriers, departureEnabled, cutoffEnabled, arrivalEnabled, departureFiltered, cutoffFiltered, arrivalFiltered, filterActive = false;
	public TextView sortByTitle, sortByCarrierText, sortByArrivalText, sortByTransitText, sortByDepartureText, sortByCutoffText, transitTimeTitle;
	public ImageView sortByCarrierCheck, sortByDepartureCheck, sortByArrivalCheck, sortByTransitCheck, sortByCutoffCheck;
	public RelativeLayout sortByCarrierRow, sortByDepartureRow, sortByTransitRow, sortByArrivalRow, sortByCutoffRow;
	/**
	 * selectedSortCondition is the row highlighted in the open sort dialog. appliedSortCondition
	 * takes it only when ascending or descending is pressed, and the dismiss listener pulls
	 * selected back to applied.
	 */
	public SortOption selectedSortCondition, appliedSortCondition;
	public SortOrder sortOrder;
	/**
	 * Names the date section the open picker is editing. The row click sets it before
	 * showDatePicker, and it is read both when the page initialises and when the bridge stores the
	 * answer.
	 */
	public TimeField dateFilterType;
	public FragmentNavigator parentHost;
	/**
	 * filteredDates is set to an empty list in onCreateView when no argument is given, so
	 * resetFilterDates can always clear it.
	 */
	public List<Date> filteredDates, allDates;
	/**
	 * Transit times in days. A filtered value of -1 means no narrowing was passed, and
	 * onCreateView widens it to the full min..max range.
	 */
	public int minTransitTime = -1, maxTransitTime = -1;
	public int filteredMinTransit = -1, filteredMaxTransit = -1;
	/**
	 * Origin-destination pairs: every available pair and the ones currently ticked. applyFilters
	 * refuses a ticked list that exists but is empty.
	 */
	public List<FavoriteRouteEntry> allPortPairs, filteredPortPairs;
	public SearchUtils portPairAdapter;
	public View sortDialogView;
	public AlertDialog sortDialog, datePickerDialog;
	public Context context;
	public TextView sortTitleView, avoidTransTitle, avoidTransView, departureTitleView, cutoffTitle, arrivalTitle, datePickerTitle;
	public WebView datePickerWebView;
	public Button datePickerOkButton;
	public FilterResultListener resultListener;
	
	/**
	 * Each of the five row listeners only moves the highlight inside the dialog. Nothing is
	 * applied until an order button is pressed.
	 */
	public OnClickListener sortByCarrierListener = new OnClickListener(){
		@Override
        public void onClick(View v) {
			FilterFragment.this.selectedSortCondition = SortOption.sortByCarrier;
        	FlurryAgent.logEvent("Select Carriers (Sort By)");
        	FilterFragment.this.highlightSelectedSort();
        }
	};
	public OnClickListener sortByArrivalListener = new OnClickListener(){
		@Override
        public void onClick(View v) {
			
			FilterFragment.this.selectedSortCondition = SortOption.sortByArrival;
        	FlurryAgent.logEvent("Select Arrival (Sort By)");
        	FilterFragment.this.highlightSelectedSort();
        }
	};
	public OnClickListener sortByDepartureListener = new OnClickListener(){
		@Override
        public void onClick(View v) {
			FilterFragment.this.selectedSortCondition = SortOption.sortByDeparture;
        	FlurryAgent.logEvent("Select Departure (Sort By)");
        	FilterFragment.this.highlightSelectedSort();
        }
		
	};
	
	public OnClickListener transitListener = new OnClickListener(){
		@Override
        public void onClick(View v) {
			FilterFragment.this.selectedSortCondition = SortOption.sortByTransitTime;
        	FlurryAgent.logEvent("Select Transit Time (Sort By)");
        	FilterFragment.this.highlightSelectedSort();
        }
	};
	
	public OnClickListener cutoffListener = new OnClickListener(){
		@Override
        public void onClick(View v) {
			FilterFragment.this.selectedSortCondition = SortOption.sortByCyCutoff;
        	FlurryAgent.logEvent("Select CY Cutoff (Sort By)");
        	FilterFragment.this.highlightSelectedSort();
        }
	};
	
	/**
	 * Commits the highlighted option with ascending order. sortOrder is set before dismiss,
	 * because the dismiss listener resets the applied option to sortNone whenever the order is
	 * still none.
	 */
	public OnClickListener ascendListener = new OnClickListener(){
		@Override
        public void onClick(View v) {
        	FlurryAgent.logEvent("Select Ascending (Sort By)");
			FilterFragment.this.appliedSortCondition = FilterFragment.this.selectedSortCondition;
			FilterFragment.this.sortOrder = SortOrder.ascend;
			FilterFragment.this.sortDialog.dismiss();
	        FilterFragment.this.updateSortLabels();
	        FilterFragment.this.updateFilterButton();
        }
	};
	
	/**
	 * Same as the ascending listener, with the opposite order.
	 */
	public OnClickListener descendListener = new OnClickListener(){
		@Override
        public void onClick(View v) {
        	FlurryAgent.logEvent("Select Descending (Sort By)");
			FilterFragment.this.appliedSortCondition = FilterFragment.this.selectedSortCondition;
			FilterFragment.this.sortOrder = SortOrder.descend;
			FilterFragment.this.sortDialog.dismiss();
	        FilterFragment.this.updateSortLabels();
	        FilterFragment.this.updateFilterButton();
        }
	};
	
	/**
	 * Reloads every static title from resources; it runs whenever the fragment becomes visible
	 * again, so text follows the current app language. Value views are rewritten only for disabled
	 * date sections, so enabled sections keep their current range text.
	 */
	public void refreshLabels() {
		sortTitleView.setText(getString(R.string.filter_sort));
		updateSortLabels();
		carrierTitleView.setText(getString(R.string.filter_carriers));
		updateCarrierLabel();
		dateTitleView.setText(getString(R.string.filter_date));
		cutoffTitle.setText(getString(R.string.filter_cy_cutoff_title));
		arrivalTitle.setText(getString(R.string.filter_arrival_title));
		departureTitleView.setText(getString(R.string.filter_departure));
		if(cutoffEnabled == false)
			cutoffDateView.setText(getString(R.string.filter_not_available));
		if(arrivalEnabled == false)
			arrivalDateView.setText(getString(R.string.filter_not_available));
		if(departureEnabled == false)
			departureFromView.setText(getString(R.string.filter_not_available));

		avoidTransTitle.setText(getString(R.string.filter_transhipment));
		avoidTransView.setText(getString(R.string.filter_avoid_trans));
		portPairsTitle.setText(getString(R.string.filter_origin_destination));
		transitTimeTitle.setText(getString(R.string.filter_transit_time_days));
	}
	
	/**
	 * Dims all five rows first, so at most one row ends up highlighted. sortNone matches no case,
	 * which leaves every row dimmed. The row views exist only after the sortRow listener has built
	 * the dialog, so this method must not run before that.
	 */
	public final void highlightSelectedSort() {
		
		sortByCarrierText.setTextColor(0xFF000000);
		sortByCarrierText.setAlpha(0.5F);
		sortByCarrierCheck.setImageResource(R.drawable.radio_button);
		
		sortByArrivalText.setTextColor(0xFF000000);
		sortByArrivalText.setAlpha(0.5F);
		sortByArrivalCheck.setImageResource(R.drawable.radio_button);
		
		sortByDepartureText.setTextColor(0xFF000000);
		sortByDepartureText.setAlpha(0.5F);
		sortByDepartureCheck.setImageResource(R.drawable.radio_button);
		
		sortByTransitText.setTextColor(0xFF000000);
		sortByTransitText.setAlpha(0.5F);
		sortByTransitCheck.setImageResource(R.drawable.radio_button);
		
		sortByCutoffText.setTextColor(0xFF000000);
		sortByCutoffText.setAlpha(0.5F);
		sortByCutoffCheck.setImageResource(R.drawable.radio_button);
		
		switch(selectedSortCondition) {
		case sortByCarrier:
			sortByCarrierText.setTextColor(getResources().getColor(R.color.dialog_btn_green));
			sortByCarrierText.setAlpha(1F);
			sortByCarrierCheck.setImageResource(R.drawable.radio_button_active);
			break;
			
		case sortByArrival:
			sortByArrivalText.setTextColor(getResources().getColor(R.color.dialog_btn_green));
			sortByArrivalText.setAlpha(1F);
			sortByArrivalCheck.setImageResource(R.drawable.radio_button_active);
			break;
			
		case sortByDeparture:
			sortByDepartureText.setTextColor(getResources().getColor(R.color.dialog_btn_green));
			sortByDepartureText.setAlpha(1F);
			sortByDepartureCheck.setImageResource(R.drawable.radio_button_active);
			break;
			
		case sortByTransitTime:
			sortByTransitText.setTextColor(getResources().getColor(R.color.dialog_btn_green));
			sortByTransitText.setAlpha(1F);
			sortByTransitCheck.setImageResource(R.drawable.radio_button_active);
			break;
			
		case sortByCyCutoff:
			sortByCutoffText.setTextColor(getResources().getColor(R.color.dialog_btn_green));
			sortByCutoffText.setAlpha(1F);
			sortByCutoffCheck.setImageResource(R.drawable.radio_button_active);
			break;
		}
	}
	
	/**
	 * The loadUrl call returns nothing here. The only path back from the page in this class is
	 * DatePickerBridge.onSumResult, which also dismisses the dialog.
	 */
	OnClickListener datePickerOkListener = new OnClickListener(){
		public void onClick(View v){
			datePickerWebView.loadUrl("javascript:DatepickerModule.getDateRange()");
		}
	};
	
	public class DatePickerBridge {
		@JavascriptInterface
		public void onSumResult(String dateRange) {
			datePickerDialog.dismiss();
			
			if(dateRange != null)
			{
				try {
					JSONObject dateRangeObj = new JSONObject(dateRange);
					
					Date tempFrom = null, tempTo = null;
					String beginDate = null, endDate = null;
					// The key test runs on the raw text rather than on the parsed object; a
					// missing key leaves the matching string null.
					if(dateRange.contains("beginDate"))
					{
						beginDate = dateRangeObj.getString("beginDate");
						tempFrom = apiDateFormat.parse(beginDate);
					}
					
					if(dateRange.contains("endDate"))
					{
						endDate = dateRangeObj.getString("endDate");
						tempTo = apiDateFormat.parse(endDate);
					}
					else
					{
						tempTo = new Date();
						if(tempFrom != null)
						{
							tempTo.setTime(tempFrom.getTime());
						}
					}
					
					// A missing beginDate means the selection was cleared. The range falls back to
					// the full bounds and the section no longer counts as filtered.
					if(dateFilterType == TimeField.cycutoff)
					{
						if(beginDate == null)
						{
							cutoffFiltered = false;
							
							cutoffFrom = cutoffMin;
							cutoffTo = cutoffMax;
						}
						else
						{
							cutoffFrom = tempFrom;
							cutoffTo = tempTo;
							
							// The range counts as narrowed when its start is after the lower
							// bound, its end is before the upper bound, or it is a single day
							// within a multi-day span. Example: with bounds from the 1st to the
							// 10th, a begin of the 1st and an end of the 10th give not filtered,
							// while a begin of the 4th with no end gives filtered.
							if((beginDate != null && tempFrom.after(cutoffMin)) 
									|| (endDate != null && tempTo.before(cutoffMax))
									|| (endDate == null && cutoffMin.before(cutoffMax)))
							{
								cutoffFiltered = true;
							}
							else
							{
								cutoffFiltered = false;
							}
						}
					}
					else if(dateFilterType == TimeField.arrival)
					{
						// Same rules as the cutoff branch, applied against the arrival bounds.
						if(beginDate == null)
						{
							arrivalFiltered = false;
							arrivalFrom = arrivalMin;
							arrivalTo = arrivalMaxDate;
						}
						else
						{
							arrivalFrom = tempFrom;
							arrivalTo = tempTo;
							
							if((beginDate != null && tempFrom.after(arrivalMin)) 
									|| (endDate != null && tempTo.before(arrivalMaxDate))
									|| (endDate == null && arrivalMin.before(arrivalMaxDate)))
							{
								arrivalFiltered = true;
							}
							else
							{
								arrivalFiltered = false;
							}
						}
					}
					else if(dateFilterType == TimeField.departure)
					{
						// Same rules again, applied against the departure bounds availableMinDate
						// and availableMaxDate.
						if(beginDate == null)
						{
							departureFiltered = false;
							departureFrom = availableMinDate;
							departureTo = availableMaxDate;
						}
						else
						{
							departureFrom = tempFrom;
							departureTo = tempTo;
							
							if((beginDate != null && tempFrom.after(availableMinDate)) 
									|| (endDate != null && tempTo.before(availableMaxDate))
									|| (endDate == null && availableMinDate.before(availableMaxDate)))
							{
								departureFiltered = true;
							}
							else
							{
								departureFiltered = false;
							}
						}
					}
					// Posted because this runs on the WebView bridge thread. updateDateFilterLabel
					// reads dateFilterType to repaint only the section just edited.
					getActivity().runOnUiThread(new Runnable() {
			            public void run() 
			            {
			            	updateDateFilterLabel();
			            	updateFilterButton();
			            }
			        });
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
			
		}
	}
	
	public FilterFragment() {
		
	}
	
    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int id) {
        Animation animation = super.onCreateAnimation(transit, enter, id);
        
        if(animation == null && id != 0)
        	animation = AnimationUtils.loadAnimation(getActivity(), id);

        if (animation != null) {
        	if (!enter) {
        		animation.setAnimationListener(null);
    		}
        	else {
        		animation.setAnimationListener(new AnimationListener() {
        			@Override
  					public void onAnimationStart(Animation animation) {	}

  					@Override
  					public void onAnimationRepeat(Animation animation) { }

  					@Override
  					public void onAnimationEnd(Animation animation) {
  						FilterFragment.this.setupActionBar();
  						FilterFragment.this.actionBarLayout.setVisibility(View.GONE);
  						FilterFragment.this.shadowLayout.setVisibility(View.GONE);
  					}
        		});
        	}
        }

        return animation;
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater,ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_search_filter, container, false);
        context = this.getActivity();
        mainActivity = (MainActivity)this.getActivity();
        parentHost = (FragmentNavigator)this.getParentFragment();

        String listString = this.getArguments().getString("carrier_list_data_source");
        if(listString != null) {
        	// Carrier lists arrive as Gson JSON of LinkedList<CarrierItem>.
        	allCarrierList = new Gson().fromJson(listString, new TypeToken<LinkedList<CarrierItem>>() {}.getType());
        }
        
        // With no selected list, every carrier counts as chosen. With a selected list, allCarriers
        // is true only when it is as long as the full list, for example 4 of 4.
        allCarriers = true;
        String selectedCarrierList = this.getArguments().getString("selected_carrier_list");
        if(selectedCarrierList != null) {
        	selectedCarriers = new Gson().fromJson(selectedCarrierList, new TypeToken<LinkedList<CarrierItem>>() {}.getType());
        	allCarriers = (selectedCarriers.size() == allCarrierList.size());
        }
        
        // One try block covers all three sections. A bad date string therefore stops parsing at
        // that point, and every later section keeps its defaults: null dates and enabled false.
        try {
        	boolean departureFromSet = false, departureToSet = false;
        	boolean cutoffFromSet = false, cutoffToSet = false;
        	boolean arrivalFromSet = false, arrivalToSet = false;
        	
			if(this.getArguments().getString("available_min_date") != null)
				availableMinDate = displayDateFormat.parse(this.getArguments().getString("available_min_date"));
			if(this.getArguments().getString("available_max_date") != null)
				availableMaxDate = displayDateFormat.parse(this.getArguments().getString("available_max_date"));
			if(this.getArguments().getString("filtered_from_date") != null)
			{
				departureFrom = displayDateFormat.parse(this.getArguments().getString("filtered_from_date"));
				departureFromSet = true;
			}
			else if(availableMinDate != null)
			{
				departureFrom = new Date();
				departureFrom.setTime(availableMinDate.getTime());
			}
			if(this.getArguments().getString("filtered_to_date") != null)
			{
				departureTo = displayDateFormat.parse(this.getArguments().getString("filtered_to_date"));
				departureToSet = true;
			}
			else if(availableMaxDate != null)
			{
				departureTo = new Date();
				departureTo.setTime(availableMaxDate.getTime());
			}
			
			// A section is enabled once both ends are known, whether from the arguments or from
			// the bounds. It starts as filtered only when the caller passed both ends explicitly.
			if(departureFrom != null && departureTo != null)
			{
				departureEnabled = true;
				departureFiltered = false;
				if(departureFromSet && departureToSet)
					departureFiltered = true;
			}
			else
				departureEnabled = false;
			
			if(this.getArguments().getString("cycutoff_min_date") != null)
				cutoffMin = displayDateFormat.parse(this.getArguments().getString("cycutoff_min_date"));
			if(this.getArguments().getString("cycutoff_max_date") != null)
				cutoffMax = displayDateFormat.parse(this.getArguments().getString("cycutoff_max_date"));
			if(this.getArguments().getString("cutoff_filtered_from_date") != null)
			{
				cutoffFrom = displayDateFormat.parse(this.getArguments().getString("cutoff_filtered_from_date"));
				cutoffFromSet = true;
			}
			else if(cutoffMin != null)
			{
				cutoffFrom = new Date();
				cutoffFrom.setTime(cutoffMin.getTime());
			}
			// These keys are read exactly as written and must match the keys the sender writes.
			if(this.getArguments().getString("cutoff_fitlered_to_date") != null)
			{
				cutoffTo = displayDateFormat.parse(this.getArguments().getString("cutoff_fitlered_to_date"));
				cutoffToSet = true;
			}
			else if(cutoffMax != null)
			{
				cutoffTo = new Date();
				cutoffTo.setTime(cutoffMax.getTime());
			}
			
			if(cutoffFrom != null && cutoffTo != null)
			{
				cutoffEnabled = true;
				cutoffFiltered = false;
				if(cutoffFromSet && cutoffToSet)
					cutoffFiltered = true;
			}
			else
				cutoffEnabled = false;
			
			if(this.getArguments().getString("arrival_min_date") != null)
				arrivalMin = displayDateFormat.parse(this.getArguments().getString("arrival_min_date"));
			if(this.getArguments().getString("arrival_max_date") != null)
				arrivalMaxDate = displayDateFormat.parse(this.getArguments().getString("arrival_max_date"));
			if(this.getArguments().getString("arrival_filtered_from_date") != null)
			{
				arrivalFrom = displayDateFormat.parse(this.getArguments().getString("arrival_filtered_from_date"));
				arrivalFromSet = true;
			}
			else if(arrivalMin != null)
			{
				arrivalFrom = new Date();
				arrivalFrom.setTime(arrivalMin.getTime());
			}
			if(this.getArguments().getString("arrival_fitlered_to_date") != null)
			{
				arrivalTo = displayDateFormat.parse(this.getArguments().getString("arrival_fitlered_to_date"));
				arrivalToSet = true;
			}
			else if(arrivalMaxDate != null)
			{
				arrivalTo = new Date();
				arrivalTo.setTime(arrivalMaxDate.getTime());
			}
			
			if(arrivalFrom != null && arrivalTo != null)
			{
				arrivalEnabled = true;
				arrivalFiltered = false;
				if(arrivalFromSet && arrivalToSet)
					arrivalFiltered = true;
			}
			else
				arrivalEnabled = false;
			
		} catch (ParseException e1) {
			e1.printStackTrace();
		}
        
        // getBoolean and getInt return false and 0 for absent keys, so a missing transit range
        // reads as min 0 and max 0.
        avoidTrans = this.getArguments().getBoolean("avoid_trans");
		filteredDates = new ArrayList<Date>();
		String listString2 = this.getArguments().getString("filtered_dates");
        if(listString2 != null)
			filteredDates = new Gson().fromJson(listString2,new TypeToken<List<Date>>() {}.getType());
        
        // Sort option and order arrive as Gson-encoded enum values; absent keys leave the fields
        // unset.
        String strAppliedSortCondition = this.getArguments().getString("sort_condition");
        if(strAppliedSortCondition != null)
        	appliedSortCondition = new Gson().fromJson(strAppliedSortCondition, SortOption.class);
        
        String strSortOrder = this.getArguments().getString("sort_order");
        if(strSortOrder != null)
        	sortOrder = new Gson().fromJson(strSortOrder, SortOrder.class);
        
        minTransitTime = this.getArguments().getInt("min_transit_time");
        maxTransitTime = this.getArguments().getInt("max_transit_time");
        filteredMinTransit = this.getArguments().getInt("filtered_min_transit_time");
        filteredMaxTransit = this.getArguments().getInt("filtered_max_transit_time");
        
        // The value -1 stands for no narrowing and becomes the full range: min 5, max 30 and
        // filtered -1, -1 give 5 to 30.
        if(filteredMinTransit == -1)
        	filteredMinTransit = minTransitTime;
        if(filteredMaxTransit == -1)
        	filteredMaxTransit = maxTransitTime;
        
        // Port pair lists arrive as Gson JSON of List<FavoriteRouteEntry>.
        String strAllPortPairs = this.getArguments().getString("all_port_pairs");
        if(strAllPortPairs != null)
        	allPortPairs = new Gson().fromJson(strAllPortPairs, new TypeToken<List<FavoriteRouteEntry>>() {}.getType());
        
        String strFilteredPortPairs = this.getArguments().getString("filtered_port_pairs");
        if(strFilteredPortPairs != null)
        	filteredPortPairs = new Gson().fromJson(strFilteredPortPairs, new TypeToken<List<FavoriteRouteEntry>>() {}.getType());
        
        // Order matters: views are bound before listeners are attached and labels painted.
        // updateFilteredDatesLabel runs after updateDepartureDates and rewrites departureFromView,
        // so the short range form is what ends up shown there.
        bindViews(rootView);
        bindListeners();
        setupResultHeader();
        updateDepartureDates();
        updateCarrierLabel();
        updateCutoffLabel();
        updateArrivalLabel();
        updateFilteredDatesLabel();
        updateSortLabels();
        updateAvoidTransIcon();
        updatePortPairList();
        
        return rootView;
    }
    
	@Override
	public void onHiddenChanged(boolean hidden) {
        if(hidden == false) 
        {
    		setupActionBar();
    		refreshLabels();
        }
	}

	/**
	 * Returns one MinMaxDate for each section that is both enabled and filtered, keyed
	 * filtered_dates_cycutoff, filtered_dates_arrival or filtered_dates_departure. An untouched
	 * screen yields an empty map, not null.
	 */
	public final Map<String, MinMaxDate> buildDateFilters() {
		Map<String, MinMaxDate> dateFilters = new HashMap<String, MinMaxDate>();
		if (cutoffEnabled && cutoffFiltered) {
			MinMaxDate dateRange = new MinMaxDate();
			dateRange.setMinDate(cutoffFrom);
			dateRange.setMaxDate(cutoffTo);
			dateFilters.put("filtered_dates_cycutoff", dateRange);
		}
		if(arrivalEnabled && arrivalFiltered) {
			MinMaxDate dateRange = new MinMaxDate();
			dateRange.setMinDate(arrivalFrom);
			dateRange.setMaxDate(arrivalTo);
			dateFilters.put("filtered_dates_arrival", dateRange);
		}
		if(departureEnabled && departureFiltered) {
			MinMaxDate dateRange = new MinMaxDate();
			dateRange.setMinDate(departureFrom);
			dateRange.setMaxDate(departureTo);
			dateFilters.put("filtered_dates_departure", dateRange);
		}
		return dateFilters;
	}
	
	/**
	 * Runs when the done button is pressed. A ticked pair list that exists but is empty blocks
	 * applying with a message, while a null list passes. Without a result listener nothing is sent
	 * and the screen stays open.
	 */
	public void applyFilters() {
		if(filteredPortPairs != null && filteredPortPairs.size() == 0) {
			RouteJsonHelper.showSimpleDialog(context, getString(R.string.favorite_detail_at_least_one_point_pair));
			return;
		}
		scrollView.scrollTo(0, 0);
        Thread.currentThread().getName();
		if (resultListener != null) {

			// The carrier list sent is a new LinkedList holding either the full list or the
			// selected one, depending on allCarriers.
			List<CarrierItem> carriers = new LinkedList<CarrierItem>();
			carriers.addAll(allCarriers?allCarrierList:selectedCarriers);
			// Refreshes filterActive before it is passed as the first argument below.
			updateFilterChangedState();
            resultListener.onFilterApplied(filterActive, 
                carriers, 
                buildDateFilters(),
				avoidTrans, 
				appliedSortCondition, 
				sortOrder, 
				filteredMinTransit, 
				filteredMaxTransit, 
				filteredPortPairs
				);
            // Going back closes the filter screen once the listener has the results.
            getActivity().onBackPressed();
        }
		
	}

	/**
	 * Takes over the activity's shared action bar: cancel goes back without applying, done
	 * applies, and the filter icon resets every setting. The click listeners are replaced on each
	 * call, so the buttons act for whichever screen called this last.
	 */
	public final void setupActionBar() {
		mainActivity.resetActionBar();
		mainActivity.cancelEditButton.setVisibility(View.VISIBLE);
		mainActivity.cancelEditButton.setOnClickListener( new OnClickListener() {
			@Override
			public void onClick(View v) {
				Activity activity = getActivity();
				// getActivity() returns null once the fragment is detached, so a late tap does
				// nothing.
				if (activity != null) {
					activity.onBackPressed();
				}
			}
		});
		
		mainActivity.titleText.setVisibility(View.VISIBLE);
		mainActivity.titleText.setText(getString(R.string.filter_result_title));
		
		mainActivity.actionFilterButton.setVisibility(View.VISIBLE);
		updateFilterButton();
		mainActivity.doneButton.setVisibility(View.VISIBLE);
		mainActivity.doneButton.setOnClickListener( new OnClickListener() {
			@Override
            public void onClick(View v) {
            	FlurryAgent.logEvent("Apply (Filter)");
                applyFilters();
            }
        });
		
		// Reset restores the defaults in place. Dates are rewound with setTime on the existing
		// objects, flags are cleared, direct-only is switched off, and sort goes back to sortNone
		// with order none.
		mainActivity.actionFilterButton.setOnClickListener( new OnClickListener() {
			@Override
            public void onClick(View v) {
            	FlurryAgent.logEvent("Reset (Filter)");
                allCarriers = true;
                // The selection becomes an empty list with allCarriers true, so applyFilters sends
                // the full list.
                selectedCarriers = new LinkedList<CarrierItem>();
                if(departureEnabled) {
                	departureFrom.setTime(availableMinDate.getTime());
                	departureTo.setTime(availableMaxDate.getTime());
                }
                if(cutoffEnabled) {
                	cutoffFrom.setTime(cutoffMin.getTime());
                	cutoffTo.setTime(cutoffMax.getTime());
                }
                if(arrivalEnabled) {
                	arrivalFrom.setTime(arrivalMin.getTime());
                	arrivalTo.setTime(arrivalMaxDate.getTime());
                }
                
                departureFiltered = false;
                cutoffFiltered = false;
                arrivalFiltered = false;
                avoidTrans = false;
                appliedSortCondition = SortOption.sortNone;
                sortOrder = SortOrder.none;
                updateDepartureDates();
                updateCarrierLabel();
                resetFilterDates();
                updateAvoidTransIcon();
                
                
                // The sort rows exist only after the dialog's first opening, so the highlight is
                // repainted only when the dialog has been built.
                if(sortDialog != null) {
                    highlightSelectedSort();
                }
                updateSortLabels();
                //Reset transit time range bar
				filteredMinTransit = minTransitTime;
				filteredMaxTransit = maxTransitTime;
                // The thumbs span the whole bar: with min 5 and max 30 the indices are 0 and 25.
                transitRangeBar.setThumbIndices(0, maxTransitTime - minTransitTime);

				// Rebuilds the pair list only when both lists were passed. The full list is copied
				// into a new list, so the two stay separate objects that the adapter can tell
				// apart.
				if(allPortPairs != null && filteredPortPairs != null) {
					filteredPortPairs = new ArrayList<FavoriteRouteEntry>();
					filteredPortPairs.addAll(allPortPairs);
					updatePortPairList();
				}
                updateFilterButton();
            }
        });
	}
	
	/**
	 * Shows the fragment's own title and buttons. When an entering animation ends, this bar is
	 * hidden again in favour of the activity bar.
	 */
	public final void setupResultHeader() {
		resultTitleView.setVisibility(View.VISIBLE);
		resultTitleView.setText(getString(R.string.filter_result_title));
		
		filterButton.setVisibility(View.VISIBLE);
		updateFilterButton();
		doneButton.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Refreshes filterActive, then picks the reset icon from hasActiveFilters. The two checks
	 * differ on dates: hasActiveFilters counts any filtered flag, while filterActive ignores a
	 * range equal to its full bounds. The icon can therefore be enabled while filterActive is
	 * false.
	 */
	public final void updateFilterButton() {
		updateFilterChangedState();
		if(hasActiveFilters() == true) {
			mainActivity.actionFilterButton.setImageResource(R.drawable.actionbar_filter_reset);
		}
		else {
			mainActivity.actionFilterButton.setImageResource(R.drawable.actionbar_filter_reset_disable);
		}
			
	}

	/**
	 * Finds the screen views and sets the parts that depend on parsed state: the transit bar's
	 * ticks and thumbs, the transit numbers, and the initial colour of the three date views. It
	 * must run after the argument parsing in onCreateView.
	 */
	public final void bindViews(View rootView){
		carrierRow = (RelativeLayout)rootView.findViewById(R.id.rl_carrier);
		carrierNameView = (TextView)rootView.findViewById(R.id.tv_carrier_name);
		
		departureFromRow = (RelativeLayout)rootView.findViewById(R.id.rl_departure_from);
		departureFromView = (TextView)rootView.findViewById(R.id.tv_departure_from_dt);
		RelativeLayout departureToRow = (RelativeLayout)rootView.findViewById(R.id.rl_departure_to);
		departureToView = (TextView)rootView.findViewById(R.id.tv_departure_to_dt);
		
		avoidTransCheck = (ImageView)rootView.findViewById(R.id.iv_avoid_trans);
		scrollView = (ScrollView) rootView.findViewById(R.id.scrollView_filter);
		dateTitleView = (TextView) rootView.findViewById(R.id.tv_date_title);
		departureTitleView = (TextView) rootView.findViewById(R.id.tv_departure_from);
		avoidTransTitle = (TextView) rootView.findViewById(R.id.tv_avoid_trans_title);
		avoidTransView = (TextView) rootView.findViewById(R.id.tv_avoid_trans);
		carrierTitleView = (TextView) rootView.findViewById(R.id.tv_carrier_title);
		sortTitleView = (TextView) rootView.findViewById(R.id.tv_sort_title);
		sortRow = (RelativeLayout) rootView.findViewById(R.id.rl_sort);
		sortValueView = (TextView) rootView.findViewById(R.id.tv_sort);
		sortOrderIcon = (ImageView) rootView.findViewById(R.id.iv_sort_order);
		portPairsTitle = (TextView) rootView.findViewById(R.id.tv_point_pairs_title);
		portPairList = (ListViewForScrollView)rootView.findViewById(R.id.lv_port_pair);
		transitTimeTitle = (TextView) rootView.findViewById(R.id.tv_transit_time_title);
		transitRangeBar = (RangeBar) rootView.findViewById(R.id.rangeBar_transit_time);
		RelativeLayout transitRangeRow = (RelativeLayout) rootView.findViewById(R.id.rl_transit_time_range);
		minTransitTimeView = (TextView) rootView.findViewById(R.id.tv_min_transit_time);
		maxTransitTimeView = (TextView) rootView.findViewById(R.id.tv_max_transit_time);
		// There is one tick per day in the range, both ends included: min 5 and max 30 give 26
		// ticks, with indices 0 to 25. With both arguments absent, getInt yields 0 and there is
		// one tick, which the bar refuses: then the range row is hidden.
		if(maxTransitTime > minTransitTime) {
			transitRangeBar.setTickCount(maxTransitTime - minTransitTime + 1);
			// Thumb indices are days minus the minimum: filtered 10 to 20 with min 5 give indices
			// 5 and 15.
			transitRangeBar.setThumbIndices(filteredMinTransit - minTransitTime, filteredMaxTransit - minTransitTime);
		} else {
			transitRangeRow.setVisibility(View.GONE);
		}
		
		// The two numbers are written even when the bar's row is hidden.
		minTransitTimeView.setText(filteredMinTransit + "");
		maxTransitTimeView.setText(filteredMaxTransit + "");
		
		cutoffRow = (RelativeLayout) rootView.findViewById(R.id.rl_cutoff);
		arrivalRow = (RelativeLayout) rootView.findViewById(R.id.rl_arrival);
		cutoffTitle = (TextView) rootView.findViewById(R.id.tv_cutoff_title);
		arrivalTitle = (TextView) rootView.findViewById(R.id.tv_arrival_title);
		cutoffDateView = (TextView) rootView.findViewById(R.id.tv_cutoff_dt);
		arrivalDateView = (TextView) rootView.findViewById(R.id.tv_arrival_dt);
		
		resultTitleView = (TextView) rootView.findViewById(R.id.tv_title);
        ImageButton cancelEditButton = (ImageButton)rootView.findViewById(R.id.iv_cancel_edit);
        filterButton = (ImageButton)rootView.findViewById(R.id.iv_filter);
        doneButton =(ImageButton) rootView.findViewById(R.id.iv_done);
        actionBarLayout = (LinearLayout)rootView.findViewById(R.id.ly_actionbar);
        shadowLayout = (LinearLayout)rootView.findViewById(R.id.ly_shadow);
        // Colours the date views as filtered or initial, according to the flags computed from the
        // arguments.
        setFilterTextState(cutoffFiltered, cutoffDateView);
        setFilterTextState(departureFiltered, departureFromView);
        setFilterTextState(arrivalFiltered, arrivalDateView);
	}
	
	/**
	 * Attaches click handlers to the rows and the range bar. Each handler changes fields and then
	 * refreshes the affected label and the reset icon.
	 */
	public final void bindListeners(){
		
		transitRangeBar.setOnRangeBarChangeListener(new OnRangeBarChangeListener(){

			@Override
			public void onIndexChangeListener(RangeBar rangeBar, int leftTickIndex,
					int rightTickIndex) {
				// Indices convert back to days by adding the minimum: min 5 and left index 3 give
				// 8 days.
				FilterFragment.this.filteredMinTransit = minTransitTime + leftTickIndex;
				FilterFragment.this.filteredMaxTransit = minTransitTime + rightTickIndex;
				FilterFragment.this.minTransitTimeView.setText(FilterFragment.this.filteredMinTransit + "");
				FilterFragment.this.maxTransitTimeView.setText(FilterFragment.this.filteredMaxTransit + "");
				FilterFragment.this.updateFilterButton();
			}
		});
		
		sortRow.setOnClickListener(new OnClickListener(){
			@Override
            public void onClick(View view){
				FlurryAgent.logEvent("Select Sort By (Filter)");
				// The dialog is built on the first tap and reused afterwards. Its row views are
				// bound only here, which is why other methods check sortDialog before touching
				// them.
				if(FilterFragment.this.sortDialog == null) {
					FilterFragment.this.sortDialog = new AlertDialog.Builder(FilterFragment.this.context).create();
					// The dialog is shown before its window content is replaced, so the custom
					// layout takes the place of the content AlertDialog installs on its first
					// show.
					FilterFragment.this.sortDialog.show();
					FilterFragment.this.sortDialog.getWindow().setGravity(android.view.Gravity.CENTER);
			        FilterFragment.this.sortDialog.getWindow().setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					LayoutInflater inflater = LayoutInflater.from(FilterFragment.this.context);
					FilterFragment.this.sortDialogView = (View) inflater.inflate(R.layout.dialog_search_filter_sort, null);
					FilterFragment.this.sortDialog.getWindow().setContentView(FilterFragment.this.sortDialogView);
					// A BitmapDrawable with no bitmap draws nothing, so only the layout's own
					// drawing shows.
					FilterFragment.this.sortDialog.getWindow().setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap)null));
					
					FilterFragment.this.sortByTitle = (TextView)FilterFragment.this.sortDialogView.findViewById(R.id.tv_sort_by);
					
					FilterFragment.this.sortByCarrierRow = (RelativeLayout)FilterFragment.this.sortDialogView.findViewById(R.id.rl_sort_by_carrier);
					FilterFragment.this.sortByCarrierCheck = (ImageView)FilterFragment.this.sortDialogView.findViewById(R.id.iv_sort_by_carrier);
					FilterFragment.this.sortByCarrierText = (TextView)FilterFragment.this.sortDialogView.findViewById(R.id.tv_sort_by_carrier);
					
					FilterFragment.this.sortByArrivalRow = (RelativeLayout)FilterFragment.this.sortDialogView.findViewById(R.id.rl_sort_by_arrival);
					FilterFragment.this.sortByArrivalCheck = (ImageView)FilterFragment.this.sortDialogView.findViewById(R.id.iv_sort_by_arrival);
					FilterFragment.this.sortByArrivalText = (TextView)FilterFragment.this.sortDialogView.findViewById(R.id.tv_sort_by_arrival);
					
					FilterFragment.this.sortByDepartureRow = (RelativeLayout)FilterFragment.this.sortDialogView.findViewById(R.id.rl_sort_by_departure);
					FilterFragment.this.sortByDepartureCheck = (ImageView)FilterFragment.this.sortDialogView.findViewById(R.id.iv_sort_by_departure);
					FilterFragment.this.sortByDepartureText = (TextView)FilterFragment.this.sortDialogView.findViewById(R.id.tv_sort_by_departure);
					
					FilterFragment.this.sortByTransitRow = (RelativeLayout)FilterFragment.this.sortDialogView.findViewById(R.id.rl_sort_by_transit_time);
					FilterFragment.this.sortByTransitCheck = (ImageView)FilterFragment.this.sortDialogView.findViewById(R.id.iv_sort_by_transit_time);
					FilterFragment.this.sortByTransitText = (TextView)FilterFragment.this.sortDialogView.findViewById(R.id.tv_sort_by_transit_time);
					
					FilterFragment.this.sortByCutoffRow = (RelativeLayout)FilterFragment.this.sortDialogView.findViewById(R.id.rl_sort_by_cy_cutoff);
					FilterFragment.this.sortByCutoffCheck = (ImageView)FilterFragment.this.sortDialogView.findViewById(R.id.iv_sort_by_cy_cutoff);
					FilterFragment.this.sortByCutoffText = (TextView)FilterFragment.this.sortDialogView.findViewById(R.id.tv_sort_by_cy_cutoff);
					
					FilterFragment.this.ascendButton = (Button)FilterFragment.this.sortDialogView.findViewById(R.id.btn_ascend);
					FilterFragment.this.descendButton = (Button)FilterFragment.this.sortDialogView.findViewById(R.id.btn_descend);
					
					FilterFragment.this.sortByCarrierRow.setOnClickListener(FilterFragment.this.sortByCarrierListener);
					FilterFragment.this.sortByArrivalRow.setOnClickListener(FilterFragment.this.sortByArrivalListener);
					FilterFragment.this.sortByDepartureRow.setOnClickListener(FilterFragment.this.sortByDepartureListener);
					FilterFragment.this.sortByTransitRow.setOnClickListener(FilterFragment.this.transitListener);
					FilterFragment.this.sortByCutoffRow.setOnClickListener(FilterFragment.this.cutoffListener);
					
					FilterFragment.this.ascendButton.setOnClickListener(FilterFragment.this.ascendListener);
					FilterFragment.this.descendButton.setOnClickListener(FilterFragment.this.descendListener);
					// Closing without choosing an order undoes the tentative option. With order
					// still none, the applied option returns to sortNone, and the highlight is
					// then synced to whatever is applied.
					FilterFragment.this.sortDialog.setOnDismissListener(new OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							if(FilterFragment.this.sortOrder == SortOrder.none) {
								FilterFragment.this.appliedSortCondition = SortOption.sortNone;
							}
							FilterFragment.this.selectedSortCondition = FilterFragment.this.appliedSortCondition;
						}
					});
				}
				else {
					// On later openings the texts are reloaded from resources, so they follow the
					// current language.
					FilterFragment.this.sortDialog.show();
					FilterFragment.this.sortByTitle.setText(FilterFragment.this.getString(R.string.result_sort_by));
					FilterFragment.this.sortByCarrierText.setText(FilterFragment.this.getString(R.string.result_sort_by_carriers));
					FilterFragment.this.sortByArrivalText.setText(FilterFragment.this.getString(R.string.result_sort_by_arrival));
					FilterFragment.this.sortByDepartureText.setText(FilterFragment.this.getString(R.string.result_sort_by_departure));
					FilterFragment.this.sortByTransitText.setText(FilterFragment.this.getString(R.string.result_sort_by_transit_time));
					FilterFragment.this.sortByCutoffText.setText(FilterFragment.this.getString(R.string.result_sort_by_cy_cutoff));
					FilterFragment.this.ascendButton.setText(FilterFragment.this.getString(R.string.result_sort_ascend));
					FilterFragment.this.descendButton.setText(FilterFragment.this.getString(R.string.result_sort_descend));
				}
				
				// With nothing applied yet, carrier is preselected and tentatively applied. If the
				// dialog then closes without an order, the dismiss listener turns it back to
				// sortNone.
				if(FilterFragment.this.appliedSortCondition == SortOption.sortNone) {
					FilterFragment.this.appliedSortCondition = SortOption.sortByCarrier;
					FilterFragment.this.selectedSortCondition = SortOption.sortByCarrier;
					FlurryAgent.logEvent("Select Carriers (Sort By)");
				}
				else if(FilterFragment.this.selectedSortCondition == null) {
					FilterFragment.this.selectedSortCondition = FilterFragment.this.appliedSortCondition;
				}
				FilterFragment.this.highlightSelectedSort();
			}
		});
		
		// Opens a carrier search fragment on the parent navigator, passing the current choice as
		// JSON. Its listener writes the new choice back here and refreshes the label and the reset
		// icon.
		carrierRow.setOnClickListener(new OnClickListener(){
			@Override
            public void onClick(View view){
				FilterFragment.this.carrierFragment = new CarrierSearchFragment();

				Bundle args = new Bundle();
				args.putBoolean("is_all_carrier", FilterFragment.this.allCarriers);
				args.putString("selected_carrier_list", new Gson().toJson(FilterFragment.this.selectedCarriers));
				args.putString("carrier_list_data_source", new Gson().toJson(FilterFragment.this.allCarrierList));
				args.putBoolean("show_carrier_route_count", true);
				
				FilterFragment.this.carrierFragment.setArguments(args);
				FilterFragment.this.carrierFragment.setListener(new CarrierSelectListener(){

					@Override
					public void onCarriersSelected(boolean isAllCarrier,
							LinkedList<CarrierItem> selectedCarrierList,
							LinkedList<CarrierItem> carrierList) {
						FilterFragment.this.allCarriers = isAllCarrier;
						FilterFragment.this.selectedCarriers = selectedCarrierList;
						FilterFragment.this.updateCarrierLabel();
						FilterFragment.this.updateFilterButton();
					}
				});
				FlurryAgent.logEvent("Select Carrier (Filter)");
				FilterFragment.this.parentHost.addFragment("Search Carrier Fragment", 
						FilterFragment.this.carrierFragment, R.anim.push_left_in, R.anim.push_left_out);
            }
        });
		
		// A disabled section only shows a message. dateFilterType is set before showDatePicker
		// because both the page initialisation and the bridge read it to know which section they
		// work on.
		departureFromRow.setOnClickListener(new OnClickListener(){
			@Override
            public void onClick(View view){
				if(FilterFragment.this.departureEnabled == false) {
					String msg = FilterFragment.this.getString(R.string.filter_not_available_message);
					RouteJsonHelper.showSimpleDialog(FilterFragment.this.mainActivity, msg);
				}
				else {
					FlurryAgent.logEvent("Select Departure Date (Filter)");
					FilterFragment.this.dateFilterType = TimeField.departure;
					FilterFragment.this.showDatePicker(R.string.filter_departure_title);
				}
            }
        });
		
		// Same pattern for the CY cutoff section.
		cutoffRow.setOnClickListener(new OnClickListener(){
			@Override
            public void onClick(View view){
				FlurryAgent.logEvent("Select CY Cutoff (Filter)");
				if(FilterFragment.this.cutoffEnabled == false) {
					String msg = FilterFragment.this.getString(R.string.filter_not_available_message);
					RouteJsonHelper.showSimpleDialog(FilterFragment.this.mainActivity, msg);
				}
				else {
					FilterFragment.this.dateFilterType = TimeField.cycutoff;
					FilterFragment.this.showDatePicker(R.string.filter_cy_cutoff_title);
				}
            }
        });
		
		// Same pattern for the arrival section.
		arrivalRow.setOnClickListener(new OnClickListener(){
			@Override
            public void onClick(View view){
				FlurryAgent.logEvent("Select Arrival Date (Filter)");
				if(FilterFragment.this.arrivalEnabled == false) {
					String msg = FilterFragment.this.getString(R.string.filter_not_available_message);
					RouteJsonHelper.showSimpleDialog(FilterFragment.this.mainActivity, msg);
				}
				else {
					FilterFragment.this.dateFilterType = TimeField.arrival;
					FilterFragment.this.showDatePicker(R.string.filter_arrival_title);
				}
            }
        });
		
		// Toggles direct-only and repaints its switch and the reset icon.
		avoidTransCheck.setOnClickListener(new OnClickListener(){
			@Override
            public void onClick(View view){
				FlurryAgent.logEvent("Show Direct Only");
				FilterFragment.this.avoidTrans = !FilterFragment.this.avoidTrans;
				FilterFragment.this.updateAvoidTransIcon();
				FilterFragment.this.updateFilterButton();
            }
        });
		
	}
	
	public final void updateAvoidTransIcon() {
		if(avoidTrans == true) {
			avoidTransCheck.setImageResource(R.drawable.filter_switch_active);
		}
		else {
			avoidTransCheck.setImageResource(R.drawable.filter_switch);
		}
	}
	
	/**
	 * Builds the text with RouteJsonHelper. When the text contains the English phrase All
	 * Carriers, that phrase is swapped for the localized string.
	 */
	public final void updateCarrierLabel() {
		String carrierText = RouteJsonHelper.carrierNamesWithCountText(allCarriers, selectedCarriers, allCarrierList);
		if(carrierText.contains("All Carriers")) {
			carrierText = carrierText.replace("All Carriers", getString(R.string.filter_all_carriers));
		}
		carrierNameView.setText(carrierText);
	}

	/**
	 * Writes both ends in dd/MM/yyyy, and does nothing until both are known.
	 */
	public final void updateDepartureDates() {
		if(departureFrom == null || departureTo == null)
			return;
		departureFromView.setText(displayDateFormat.format(departureFrom));
		departureToView.setText(displayDateFormat.format(departureTo));
	}
	
	/**
	 * Repaints only the section named by dateFilterType, after the picker has answered.
	 */
	public final void updateDateFilterLabel() {
		if(dateFilterType == TimeField.cycutoff) {
			setFilterTextState(cutoffFiltered, cutoffDateView);
			cutoffDateView.setText(formatDateRange(cutoffFrom, cutoffTo));
		}
		else if(dateFilterType == TimeField.arrival) {
			setFilterTextState(arrivalFiltered, arrivalDateView);
			arrivalDateView.setText(formatDateRange(arrivalFrom, arrivalTo));
		}
		else if (dateFilterType == TimeField.departure){
			setFilterTextState(departureFiltered, departureFromView);
			departureFromView.setText(formatDateRange(departureFrom, departureTo));
		}
	}
	
	/**
	 * Returns the start and end joined by space, dash, space when the start is earlier, and the
	 * start alone when both are the same instant. It returns an empty string when either date is
	 * null or the start is after the end. Dates parsed from yyyy-MM-dd are all at midnight, so the
	 * same day counts as equal.
	 */
	public final String formatDateRange(Date startDate, Date endDate) 
	{
		if(startDate == null || endDate == null) {
			return "";
		}

		String strStartDate = shortDateFormat.format(startDate);
		String strEndDate = shortDateFormat.format(endDate);
		
		String routeDate = "";
		if(startDate.before(endDate)) {
			routeDate = strStartDate + " - " + strEndDate;
        }
		else if(startDate.compareTo(endDate) == 0) {
			routeDate = strStartDate;
		}
		return routeDate;
	}
	
	/**
	 * Unlike formatDateRange, this prints the start alone whenever the start is not before the
	 * end, including when the end comes first. A disabled section shows the not-available text.
	 */
	public final void updateArrivalLabel() {
		setFilterTextState(arrivalFiltered, arrivalDateView);
		if(arrivalEnabled) {
			String stringFrom = shortDateFormat.format(arrivalFrom);
			String stringTo = shortDateFormat.format(arrivalTo);
			String fromToDate = "";
			if(arrivalFrom.before(arrivalTo)) {
				fromToDate = stringFrom + " - " + stringTo;
	        }
			else {
				fromToDate = stringFrom;
			}
			arrivalDateView.setText(fromToDate);
		}
		else{
			arrivalDateView.setText(getString(R.string.filter_not_available));
		}
	}
	
	/**
	 * Same rules as updateArrivalLabel, applied to the cutoff section.
	 */
	public final void updateCutoffLabel() {
		setFilterTextState(cutoffFiltered, cutoffDateView);
		if(cutoffEnabled) {
			String stringFrom = shortDateFormat.format(cutoffFrom);
			String stringTo = shortDateFormat.format(cutoffTo);
			String fromToDate = "";
			if(cutoffFrom.before(cutoffTo)) {
				fromToDate = stringFrom + " - " + stringTo;
	        }
			else {
				fromToDate = stringFrom;
			}
			cutoffDateView.setText(fromToDate);
		}
		else{
			cutoffDateView.setText(getString(R.string.filter_not_available));
		}
	}
	
	/**
	 * Builds a new adapter over all pairs and the ticked ones each time it runs. Each selection
	 * change replaces filteredPortPairs with a fresh copy of the adapter's list. With no pairs,
	 * the title and the list are hidden.
	 */
	public final void updatePortPairList() {
		if(allPortPairs != null && allPortPairs.size() > 0) {
			portPairAdapter = new SearchUtils(context, allPortPairs, filteredPortPairs);
			portPairAdapter.setListener(new PortPairListener(){
				@Override
				public void onSelectionChanged(List<FavoriteRouteEntry> filteredPortList) {
					FilterFragment.this.filteredPortPairs = new ArrayList<FavoriteRouteEntry>();
					FilterFragment.this.filteredPortPairs.addAll(filteredPortList);
			        FilterFragment.this.updateFilterButton();
				}
			});
			portPairList.setAdapter(portPairAdapter);
		}
		else {
			portPairsTitle.setVisibility(View.GONE);
			portPairList.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Maps the applied option to its label and the order to the arrow icon; order none hides the
	 * icon.
	 */
	public final void updateSortLabels(){
		String sortOptionName = "";
		switch(appliedSortCondition) {
		case sortNone:
			sortOptionName = context.getString(R.string.result_sort_none);
			break;
		case sortByCarrier:
			sortOptionName = context.getString(R.string.result_sort_by_carriers);
			break;
		case sortByArrival:
			sortOptionName = context.getString(R.string.result_sort_by_arrival);
			break;
		case sortByDeparture:
			sortOptionName = context.getString(R.string.result_sort_by_departure);
			break;
		case sortByTransitTime:
			sortOptionName = context.getString(R.string.result_sort_by_transit_time);
			break;
		case sortByCyCutoff:
			sortOptionName = context.getString(R.string.result_sort_by_cy_cutoff);
			break;
		}
		sortValueView.setText(sortOptionName);
		
		switch(sortOrder)
		{
		case none:
			sortOrderIcon.setVisibility(View.GONE);
			break;
		case ascend:
			sortOrderIcon.setVisibility(View.VISIBLE);
			sortOrderIcon.setImageResource(R.drawable.sort_ascend);
			break;
		case descend:
			sortOrderIcon.setVisibility(View.VISIBLE);
			sortOrderIcon.setImageResource(R.drawable.sort_descend);
			break;
		}
	}
	
	/**
	 * Returns whether anything differs from the defaults and stores it in filterActive, the flag
	 * sent with onFilterApplied.
	 */
	public final boolean updateFilterChangedState() {
		// Needs both a partial-selection flag and a size difference, so an explicit list that
		// holds every carrier does not count.
		boolean isCarrierFiltered = (!allCarriers && selectedCarriers.size() != allCarrierList.size());

		// a date filter that equals its full available range does not count as changed
		boolean isCutoffChanged = cutoffFiltered;
		// Example: with bounds from the 1st to the 10th, a picked range of those same two days
		// leaves isCutoffChanged false.
		if(cutoffFiltered && cutoffFrom.compareTo(cutoffMin) == 0 && cutoffTo.compareTo(cutoffMax) == 0)
			isCutoffChanged = false;
		boolean isArrivalChanged = arrivalFiltered;
		if(arrivalFiltered && arrivalFrom.compareTo(arrivalMin) == 0 && arrivalTo.compareTo(arrivalMaxDate) == 0)
			isArrivalChanged = false;
		boolean isDepartureChanged = departureFiltered;
		if(departureFiltered && departureFrom.compareTo(availableMinDate) == 0 && departureTo.compareTo(availableMaxDate) == 0)
			isDepartureChanged = false;

		boolean isSortConditionSet = (appliedSortCondition != SortOption.sortNone);
		boolean isSortOrderSet = (sortOrder != SortOrder.none);
		boolean isTransitTimeChanged = (filteredMinTransit != minTransitTime || filteredMaxTransit != maxTransitTime);
		// Port pairs are compared by count only.
		boolean isIncludePortPairs = (allPortPairs != null && filteredPortPairs != null && allPortPairs.size() != filteredPortPairs.size());

		boolean shouldEnable = isCarrierFiltered
				|| isCutoffChanged
				|| isArrivalChanged
				|| isDepartureChanged
				|| avoidTrans
				|| isSortConditionSet
				|| isSortOrderSet
				|| isTransitTimeChanged
				|| isIncludePortPairs;
		
		this.filterActive = shouldEnable;
		return shouldEnable;
	}
	
	/**
	 * Decides the reset icon. It uses the same checks as updateFilterChangedState, except that a
	 * date section counts as soon as its filtered flag is set, even when its range equals the full
	 * bounds.
	 */
	public final boolean hasActiveFilters() {
		
		boolean isCarrierFiltered = (!allCarriers && selectedCarriers.size() != allCarrierList.size());
		boolean appliedSortConditionNone = (appliedSortCondition == SortOption.sortNone);
		boolean SortOrderNone = (sortOrder == SortOrder.none);
		boolean isTransitTimeChanged = (filteredMinTransit != minTransitTime || filteredMaxTransit != maxTransitTime);
		boolean isIncludePortPairs = (allPortPairs != null && filteredPortPairs != null && allPortPairs.size() != filteredPortPairs.size());
		
		return isCarrierFiltered 
				|| cutoffFiltered 
				|| arrivalFiltered 
				|| departureFiltered 
				|| avoidTrans 
				|| !appliedSortConditionNone 
				|| !SortOrderNone 
				|| isTransitTimeChanged 
				|| isIncludePortPairs;
	}
	
	/**
	 * A filtered value gets the updated colour at full opacity; otherwise the initial colour at
	 * half opacity.
	 */
	public final void setFilterTextState(boolean isFiltered, TextView filterText) {
		if(isFiltered == true) {
			filterText.setTextColor(mainActivity.getResources().getColor(R.color.filter_updated_text_color));
			filterText.setAlpha(1f);
		}
		else {
			filterText.setTextColor(mainActivity.getResources().getColor(R.color.filter_init_text_color));
			filterText.setAlpha(0.5f);
		}
	}
	
	/**
	 * Prepares the picker page: JavaScript on, long press swallowed, the bridge registered as
	 * control, and the local asset page loaded. Once the page is fully loaded, an init call passes
	 * the section's bounds, chosen range and language.
	 */
	public void setupDatePickerWebView() {
	
		datePickerWebView.getSettings().setJavaScriptEnabled(true);
		
		// disable long press function 
		datePickerWebView.setOnLongClickListener(new View.OnLongClickListener() {
			// Returning true consumes the long press, so no selection or context menu starts.
			public boolean onLongClick(View v) {
				return true;
			}
		});

		datePickerWebView.setLongClickable(false);
		datePickerWebView.setHapticFeedbackEnabled(false);
		
		datePickerWebView.addJavascriptInterface(new DatePickerBridge(), "control");
		
		datePickerWebView.loadUrl("file:///android_asset/www/view/Datepicker.html");

		datePickerWebView.setWebChromeClient(new WebChromeClient() {
		       public void onProgressChanged(WebView view, int progress) {
		         	// The init call waits for progress 100, so it runs only after the page has
		         	// finished loading.
		         	if (progress == 100) //100 is load finished
		         	{
		         		String language = AppPrefs.getLanguage(mainActivity);
		         		// The en-US language setting is passed to the page as en-GB.
		         		if(language.equals("en-US"))
		         		{
		         			language = "en-GB";
		         		}
		         		
		         		String minDate = null;
		         		String maxDate = null;
		         		String fromDate = null;
		         		String toDate = null;
		         		// Dates go to the page in yyyy-MM-dd, the same format the bridge parses
		         		// back.
		         		if(dateFilterType == TimeField.cycutoff)
		         		{
		         			minDate  = apiDateFormat.format(cutoffMin);
			         		maxDate  = apiDateFormat.format(cutoffMax);
			         		fromDate = apiDateFormat.format(cutoffFrom);
			         		toDate   = apiDateFormat.format(cutoffTo);
		         		}
		         		else if(dateFilterType == TimeField.arrival)
		         		{
		         			minDate  = apiDateFormat.format(arrivalMin);
			         		maxDate  = apiDateFormat.format(arrivalMaxDate);
			         		fromDate = apiDateFormat.format(arrivalFrom);
			         		toDate   = apiDateFormat.format(arrivalTo);
		         		}
		         		else if(dateFilterType == TimeField.departure)
		         		{
		         			minDate  = apiDateFormat.format(availableMinDate);
			         		maxDate  = apiDateFormat.format(availableMaxDate);
			         		fromDate = apiDateFormat.format(departureFrom);
			         		toDate   = apiDateFormat.format(departureTo);
		         		}
		         		
		         		if(minDate != null && maxDate != null) {
		     		    	String js = "";
		         		    if(fromDate  == null && toDate == null)
		         		    {	
		         		    	js = String.format("javascript:DatepickerModule.initDatePicker('%s','%s','%s')", minDate, maxDate, language);
		         		    }	
		         			else if(!fromDate.equals(toDate))
		         			{
		         				js = String.format("javascript:DatepickerModule.initDatePicker('%s','%s','%s','%s','%s')", minDate, maxDate, language, fromDate, toDate);
		         			}
		         			else
		         			{
		         				js = String.format("javascript:DatepickerModule.initDatePicker('%s','%s','%s','%s')", minDate, maxDate, language, fromDate);
		         			}
		         		
		     				datePickerWebView.loadUrl(js);
		         		}
		         	}
		         	super.onProgressChanged(view, progress);
		        }
		});
	}
	
	/**
	 * Builds a new dialog and WebView on every call and stores them in the fields used by the OK
	 * listener and the bridge. It uses the same show-then-setContentView order as the sort dialog.
	 */
	public void showDatePicker(int resourceId) {
		datePickerDialog = new AlertDialog.Builder(context).create();
		datePickerDialog.show();
		
		datePickerDialog.getWindow().setGravity(android.view.Gravity.CENTER);
        datePickerDialog.getWindow().setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        LayoutInflater inflater= LayoutInflater.from(context);
        View view=inflater.inflate(R.layout.dialog_datepicker,null);
        
        datePickerWebView = (WebView)view.findViewById(R.id.wv_datepicker);
        datePickerTitle = (TextView)view.findViewById(R.id.tv_title);
        datePickerTitle.setText(mainActivity.getString(resourceId));
        datePickerOkButton = (Button)view.findViewById(R.id.btn_dp_ok);
        datePickerOkButton.setOnClickListener(datePickerOkListener);
        // The WebView is set up before its view goes into the dialog window. The page loads
        // asynchronously, and the init call runs when loading finishes.
        setupDatePickerWebView();
        datePickerDialog.getWindow().setContentView(view);
        datePickerDialog.getWindow().setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap)null));
	}
	
	/**
	 * Clears the individual dates and repaints the three date labels and the reset icon;
	 * filteredDates must not be null.
	 */
	public void resetFilterDates() {
		this.filteredDates.clear();
		updateCutoffLabel();
	    updateArrivalLabel();
	    updateDepartureLabel();
		updateFilterButton();
	}
	
	/**
	 * Shows individual dates only when filteredDates is a non-empty proper subset of allDates, as
	 * short dates joined by a comma and a space. Otherwise the departure view shows its range. The
	 * same condition sets the text colour.
	 */
	public void updateFilteredDatesLabel() {

	    boolean filterFromToDisabled = (filteredDates != null && allDates != null && filteredDates.size() < allDates.size() && filteredDates.size() > 0);
	    setFilterTextState(filterFromToDisabled,departureFromView);
		if(filterFromToDisabled) {
			List<String> strDates = new ArrayList<String>();
			for(Date date:filteredDates) {
				strDates.add(shortDateFormat.format(date));
			}
			String dateRange = TextUtils.join(", ", strDates);
			departureFromView.setText(dateRange);
		}
		else {
			updateDepartureLabel();
		}
	}
	
	/**
	 * Same rules as updateArrivalLabel, applied to the departure section, writing into
	 * departureFromView.
	 */
	public final void updateDepartureLabel() {
		setFilterTextState(departureFiltered, departureFromView);
		if(departureEnabled) {
			String stringFrom = shortDateFormat.format(departureFrom);
			String stringTo = shortDateFormat.format(departureTo);
			String fromToDate = "";
			if(departureFrom.before(departureTo)) {
				fromToDate = stringFrom + " - " + stringTo;
	        }
			else {
				fromToDate = stringFrom;
			}
			departureFromView.setText(fromToDate);
		}
		else{
			departureFromView.setText(getString(R.string.filter_not_available));
		}
	}
	
	/**
	 * Must be called before done is pressed, because applyFilters sends nothing without a
	 * listener.
	 */
	public void setResultListener(FilterResultListener listener) {
		resultListener = listener;
	}
}
