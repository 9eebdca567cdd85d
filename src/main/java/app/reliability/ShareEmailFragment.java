/*
 * Shows an email form for sharing a list of saved schedules, which arrive in the fragment
 * arguments as a JSON string. onAttach must run first because it stores the activity; onCreateView
 * then decodes the schedules, sorts them, lists them, fills the sender and company from
 * preferences and starts ShareLinkTask in the background. ShareLinkTask stores its result in
 * shareLink. When Send is tapped, submitShare groups the schedules by origin and destination and
 * posts them, adding the link URL only if it has arrived by then. The send, cancel, back and title
 * controls belong to the hosting activity's bar, so this fragment rewires them each time it is
 * shown.
 */
package app.reliability;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.adapters.SearchResultAdapter;
import app.navigation.FragmentNavigator;
import app.callback.ResponseCallback;
import app.device.BackStackFragment;
import app.device.RouteJsonHelper;
import app.endpoints.ApiClient;
import app.endpoints.ApiEndpoints;
import app.endpoints.HttpRequest;
import app.endpoints.PersistentCookieStore;
import app.request.ApiRequest;
import app.util.AppPrefs;
import app.util.LoadingDialog;
import app.util.NetworkLogger;
import com.loopj.android.http.RequestParams;

import com.calrerix.BigSchedules.MainActivity;
import com.calrerix.BigSchedules.R;
import com.calrerix.BigSchedules.entities.BaseResponse;
import com.calrerix.BigSchedules.entities.carrier.CarrierItem;
import com.calrerix.BigSchedules.entities.search.SearchResultDisplayItem;
import com.calrerix.BigSchedules.entities.share.Criteria;
import com.calrerix.BigSchedules.entities.share.PortPair;
import com.calrerix.BigSchedules.entities.share.ShareLink;
import com.calrerix.BigSchedules.entities.share.ShareLocalData;
import com.calrerix.BigSchedules.entities.share.ShareLocation;
import com.calrerix.BigSchedules.entities.share.ShareRoute;
import com.calrerix.BigSchedules.entities.share.ShareRouteGroup;
import com.calrerix.BigSchedules.widget.ExtendEditText;
import com.calrerix.BigSchedules.widget.ListViewForScrollView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.http.cookie.Cookie;
import org.json.JSONArray;
import org.json.JSONObject;

public class ShareEmailFragment extends Fragment {


	public	TextView titleText;
	public LinearLayout actionBar;
	public	LinearLayout shadow;

	public	TextView subjectLabel;
	public	TextView toLabel;
	public	TextView fromLabel;
	public	TextView companyLabel;

	public	ExtendEditText toEdit;
	public	ExtendEditText fromEdit;
	public	ExtendEditText companyEdit;
	public	TextView subjectText;
	public	EditText contentEdit;


	/**
	 * Set from getParentFragment in onCreateView, so it is null until the view has been created.
	 */
	public 	FragmentNavigator parentFragment;
	/**
	 * Read from the "isFromBottom" argument. When true, the share panel is shown only once the
	 * enter animation ends, and Cancel is shown instead of Back.
	 */
	public 	boolean fromBottom;
	/**
	 * Decoded from the "sharedSchedulesList" argument and sorted in place. The list, the route
	 * groups and the link request all use this sorted order, and successful sends remove these
	 * entries from preferences.
	 */
	public 	List<ShareLocalData> sharedSchedules;
	/**
	 * Holds the display item of each schedule, in the same order as sharedSchedules. It stays null
	 * if no schedules were passed in.
	 */
	public 	List<SearchResultDisplayItem> resultItems;
	public	ListViewForScrollView resultList;
	public SearchResultAdapter adapter;
	public	TextView bottomNote;
	/**
	 * Filled by ShareLinkTask.onPostExecute from the response data. It stays null while the
	 * request is running, when it fails, or when it was cancelled.
	 */
	public ShareLink shareLink;

	public MainActivity activity;

	public static ShareEmailFragment newInstance(Bundle args){
		ShareEmailFragment shareemailfragment = new ShareEmailFragment();
		shareemailfragment.setArguments(args);
		return shareemailfragment;
	}


	@Override
	public void onAttach(Activity activity) {

		super.onAttach(activity);
		// Casting a null activity gives null, so the fallback below supplies the shared instance
		// in that case.
		this.activity = (MainActivity) activity;

		if( this.activity == null){
			this.activity = MainActivity.getInstance();
		}
		
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public Animation onCreateAnimation(int transit, boolean enter,
			int nextAnim) {


		// If the base class supplies no animation but a resource id was given, that resource is
		// loaded so a listener can be attached to it.
		Animation anim = super.onCreateAnimation(transit, enter, nextAnim);

		if( anim == null && nextAnim != 0 ){
			anim = AnimationUtils.loadAnimation(getActivity(), nextAnim);
		}

		if( anim != null ){
			// Only enter animations get a listener, and exit animations have theirs cleared. In
			// from-bottom mode the shared bar is switched to the share controls only after the
			// slide-in finishes.
			anim.setAnimationListener(enter ? new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {

					if( isFromBottom() ){
						showSharePanel();
					}
					
				}
			} : null);
		}

		return anim;
	}


	@SuppressWarnings("unchecked")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {


		// The layout is inflated before the arguments are read, but no view is touched until
		// bindViews runs.
		View view = inflater.inflate(R.layout.fragment_search_share, container, false);
		parentFragment = (FragmentNavigator) getParentFragment();

		
		if( getArguments() != null){
			fromBottom = getArguments().getBoolean("isFromBottom");

			String data = getArguments().getString("sharedSchedulesList");

			Gson gson = new Gson();
			Type type = new TypeToken<List<ShareLocalData>>(){}.getType();
			// The Gson TypeToken keeps the element type, so each entry is built as a
			// ShareLocalData rather than a generic map.
			sharedSchedules = gson.fromJson(data, type);
			
			sortSchedules(sharedSchedules);
			
		}


		// Resizing makes room for the soft keyboard over the form while this fragment is alive.
		// onDestroy switches the window back to pan mode.
		activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		// Must come before refreshResults and bindListeners, because both use the views looked up
		// here.
		bindViews(view);

		// In from-bottom mode only the fragment's own title is set now, and the onCreateAnimation
		// listener calls showSharePanel later.
		if( isFromBottom() ){
			updateTitle();
		}else{
			showSharePanel();
		}
		
		refreshResults();
		bindListeners();
		
		// Runs on every view creation, so recreating the view sends a fresh link request.
		requestShareLink();

		return view;

	}
	

	@Override
	public void onDestroy() {
		super.onDestroy();
		activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
	}


	@Override
	public void onHiddenChanged(boolean hidden) {
		// Coming back into view re-applies the shared bar and resets the form's texts. This
		// includes the default message body, so any typed content is replaced.
		if( !hidden ){
			showSharePanel();
			refreshForm();
		}
		super.onHiddenChanged(hidden);
	}


	public final void bindListeners(){
		
		// Added after bindViews has filled the fields, so the prefill does not fire these
		// watchers. The subject is set directly there instead.
		fromEdit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
				
			}
			
			@Override
			public void afterTextChanged(Editable arg0) {
				// Both values are trimmed and passed into the subject template, so the subject
				// follows every edit to either field.
				String fromValue = fromEdit.getText().toString().trim();
				String companyValue = companyEdit.getText().toString().trim();
				if( fromValue != null && companyValue != null ){
					subjectText.setText(String.format(activity.getString(R.string.share_email_subject_value), fromValue, companyValue));
				}
			}
		});
		
		
		companyEdit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
				
			}
			
			@Override
			public void afterTextChanged(Editable arg0) {
				String fromValue = fromEdit.getText().toString().trim();
				String companyValue = companyEdit.getText().toString().trim();
				if( fromValue != null && companyValue != null ){
					subjectText.setText(String.format(activity.getString(R.string.share_email_subject_value), fromValue, companyValue));
				}
			}
		});
		
		

		// The send button belongs to the activity, so this replaces whatever listener another
		// screen set on it.
		activity.sendButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// The keyboard is hidden before validation so that any error dialog is not covered
				// by it.
				RouteJsonHelper.hideKeyboardFromActivity(activity);
				
				if(validateInput()) {
					submitShare();
				}
			}
		});

		activity.cancelEditButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				activity.onBackPressed();
			}
		});

	}


	public boolean isFromBottom() {
		return fromBottom;
	}


	public void refreshForm(){
				
		// Unlike the watchers, the subject here is built from the stored preferences, not from
		// what is currently in the fields.
		subjectLabel.setText(activity.getString(R.string.share_email_subject));
		toLabel.setText(activity.getString(R.string.share_email_to));
		fromLabel.setText(activity.getString(R.string.share_email_From));
		companyLabel.setText(activity.getString(R.string.share_email_company));
		
		String company = AppPrefs.getCompanyName(activity);
		String from = AppPrefs.getDisplayName(activity);
		if( company != null && from != null ){
			subjectText.setText(String.format(activity.getString(R.string.share_email_subject_value), from, company));
		}

		toEdit.setHint(activity.getString(R.string.share_email_to_hint));
		fromEdit.setHint(activity.getString(R.string.share_email_From_hint));
		companyEdit.setHint(activity.getString(R.string.share_email_company_hint));
		contentEdit.setText(activity.getString(R.string.share_email_content_text));
		
		bottomNote.setText(activity.getString(R.string.share_email_bottom_note));
		
		// A new adapter is built over resultItems, which stays null if no schedules were passed
		// in.
		adapter = new SearchResultAdapter(activity, resultItems);
		resultList.setAdapter(adapter);
		
	}
	
	public final void showSharePanel(){
		
		// The shared bar is reset first, so only the controls set visible below remain visible.
		activity.resetActionBar();

		activity.sendButton.setVisibility(View.VISIBLE);

		if( isFromBottom() ){
			activity.cancelEditButton.setVisibility(View.VISIBLE);
		}else{
			activity.backButton.setVisibility(View.VISIBLE);
		}

		activity.titleText.setVisibility(View.VISIBLE);
		activity.titleText.setText(activity.getString(R.string.share_email_share_title));
		
		// The fragment's own bar and its shadow are hidden because the activity's bar carries the
		// title and buttons.
		actionBar.setVisibility(View.GONE);
		shadow.setVisibility(View.GONE);
		
		
	}
	
	public final void updateTitle(){
		if( fromBottom ){
			titleText.setText(activity.getString(R.string.share_email_share_title));
		}
	}
	
	public final void bindViews(View view){

		titleText = (TextView) view.findViewById(R.id.tv_title);
		actionBar = (LinearLayout) view.findViewById(R.id.ly_actionbar);
		shadow = (LinearLayout) view.findViewById(R.id.ly_shadow);
		

		subjectLabel = (TextView) view.findViewById(R.id.tv_subject);
		toLabel = (TextView) view.findViewById(R.id.tv_to);
		fromLabel = (TextView) view.findViewById(R.id.tv_from);
		companyLabel = (TextView) view.findViewById(R.id.tv_company);

		toEdit = (ExtendEditText) view.findViewById(R.id.et_to);
		fromEdit = (ExtendEditText) view.findViewById(R.id.et_from);
		companyEdit = (ExtendEditText) view.findViewById(R.id.et_company);
		subjectText = (TextView) view.findViewById(R.id.et_subject);
		contentEdit = (EditText) view.findViewById(R.id.et_content);
		resultList = (ListViewForScrollView) view.findViewById(R.id.lv_shared_result);
		bottomNote = (TextView) view.findViewById(R.id.tv_bottom_note);
				
		// Each stored name is copied into its field only when it exists. The subject is filled
		// only when both names exist; otherwise the view keeps its layout value.
		bottomNote.setText(activity.getString(R.string.share_email_bottom_note));
		
		String company = AppPrefs.getCompanyName(activity);
		String from = AppPrefs.getDisplayName(activity);
		if( company != null){
			companyEdit.setText(company);
		}
		if( from != null){
			fromEdit.setText(from);
		}
		
		if( company != null && from != null ){
			subjectText.setText(String.format(activity.getString(R.string.share_email_subject_value), from, company));
		}
	}


	// send share request to server
	public final void submitShare(){

		// Reads the current field values. The receivers string goes to the server as typed,
		// semicolon-separated as validateInput accepted it.
		String company = companyEdit.getText().toString();
		String from = fromEdit.getText().toString();
		String to = toEdit.getText().toString();
		String subject = subjectText.getText().toString();
		String content = contentEdit.getText().toString();
		String language = AppPrefs.getLanguage(activity);

		RequestParams params = new RequestParams();
		params.put("accountId", AppPrefs.getAccountId());
		// Each entry is one origin-destination group with its routes, in the order built by
		// buildRouteGroups.
		params.put("routeGroups", buildRouteGroups());
		
		// The link is added only if ShareLinkTask has already finished with data; otherwise the
		// mail is sent without it.
		if( shareLink != null && shareLink.getLinkUrl() != null ){
			params.put("shareLinkUrl", shareLink.getLinkUrl());
		}
		
		params.put("receivers", to);
		params.put("subject", subject);
		params.put("additionalContent", content);
		params.put("language", language);
		
		Gson gson = new Gson();
		String json = gson.toJson(params);

		ApiRequest request = new ApiRequest(activity,
				ApiEndpoints.getShareMailUrl(), params, false, false);

		// The callback registered here reads a BaseResponse. Only the message "success" removes
		// the shared schedules from preferences and pops back to the search result screen. It
		// casts getParentFragment to BackStackFragment, so the parent must be of that type.
		request.setFailListener(new ResponseCallback() {

			public void onResponse(String response) {

				if (response != null) {
					Type type = new TypeToken<BaseResponse<String>>(){}.getType();
					BaseResponse<String> baseResponse = new Gson().fromJson(
							response, type);
					String message = baseResponse.getMessage();
					if ("success".equals(message)) {
						AppPrefs.removeSchedules(activity, sharedSchedules);
						((BackStackFragment) getParentFragment()).popBackTo("Search Result Fragment");
					}

				}

			}
		});

		request.execute();
	}
	
	public final List<Map<String, Object>> buildRouteGroups() {
		
		// mapList and routes grow together, so index i in one always matches index i in the other.
		// This lets a matched group's map be replaced in place.
		List<Map<String, Object>> mapList = new ArrayList<Map<String, Object>>();
		
		List<ShareRouteGroup> routes = new ArrayList<ShareRouteGroup>();
		List<ShareRoute> rs = null;
		
		if (sharedSchedules != null) {
			
		
		// Example: schedules X→Y, X→Z, X→Y give group 0 X→Y, then group 1 X→Z. The third matches
		// group 0, so its route is appended there and mapList[0] is rebuilt.
		for (ShareLocalData share : sharedSchedules) {
			
			int index = -1;
			boolean flag = false;
			ShareRouteGroup srg = new ShareRouteGroup();
		
			// An entry without a display item skips this block and leaves flag false, so an empty
			// group with no origin, destination or routes is added.
			if (share.getSearchResultDisplayItem() != null) {

				SearchResultDisplayItem item = share.getSearchResultDisplayItem();

				if (item.getPor() != null
						&& item.getPor().getLocation() != null
						&& item.getFnd() != null
						&& item.getFnd().getLocation() != null) {

					// The search runs from the last group back to the first and matches on both
					// origin and destination location IDs. It is skipped when either end has no
					// location, which always makes a new group.
					for (int i = routes.size() - 1; i > -1; i--) {
						ShareRouteGroup existing = routes.get(i);
						if (item.getPor().getLocation().getLocationID()
								.equals(existing.getOrigin().getLocationID())
								&& item.getFnd().getLocation().getLocationID()
										.equals(existing.getDestination().getLocationID())) {
							flag = true;
							index = i;
							srg = existing;
							break;
						}
					}

				}

				// A new group gets a fresh route list. An origin or destination with no location
				// is left as an empty ShareLocation.
				if (!flag) {
					// no group for this origin and destination yet, so fill in the new one
					rs = new ArrayList<ShareRoute>();

					ShareLocation origin = new ShareLocation();
					ShareLocation destination = new ShareLocation();

					if (item.getPor() != null
							&& item.getPor().getLocation() != null) {
						origin.setLocationID(item.getPor().getLocation()
								.getLocationID());
						origin.setName(item.getPor().getLocation().getName());
					}
					srg.setOrigin(origin);

					if (item.getFnd() != null
							&& item.getFnd().getLocation() != null) {
						destination.setLocationID(item.getFnd().getLocation()
								.getLocationID());
						destination.setName(item.getFnd().getLocation().getName());
					}
					srg.setDestination(destination);

				} else {
					// matching group found, so add the route to its routes
					rs = srg.getRoutes();
				}

				// A route with no Route data is still added to the group, but with none of its
				// fields filled.
				ShareRoute sr = new ShareRoute();
				if (item.getRoute() != null) {

					sr.setCarrier((item.getCarrier()).getShortName());
					sr.setService(RouteJsonHelper.routeServiceCode(item.getRoute()));
					sr.setEtd(formatDate(item.getRoute().getPor().getEtd()));
					sr.setEta(formatDate(item.getRoute().getFnd().getEta()));
					String transitTime = formatTransitTime(item);
					sr.setTransitTime(transitTime);
					sr.setVessel(RouteJsonHelper.routeVesselName(item.getRoute()));
				}

				
				rs.add(sr);
				srg.setRoutes(rs);

			}
			if (!flag) {
				routes.add(srg);
				Map<String, Object> map = RouteJsonHelper.shareGroupToMap(srg);
				mapList.add(map);
			} else {
				// index is set together with flag, so a matched group replaces its own slot
				// instead of being appended again.
				if (index > -1) {
					routes.set(index, srg);
					Map<String, Object> map = RouteJsonHelper.shareGroupToMap(srg);
					mapList.set(index, map);
				}
			}
		}
		}
		return mapList;
	}
	
	// request for share link before send out the mail
	public final void requestShareLink() {

		// Collects every display item, plus the union of all port pairs and carriers, removing
		// duplicates with contains, which relies on equals.
		List<SearchResultDisplayItem> searchResultItems = new ArrayList<SearchResultDisplayItem>();
		Criteria criteria = new Criteria();
		
		List<PortPair> portPairs = new ArrayList<PortPair>();
		List<CarrierItem> carriers = new ArrayList<CarrierItem>();
		
		if( sharedSchedules != null ){
			
			for( ShareLocalData data : sharedSchedules){
				
				SearchResultDisplayItem item = data.getSearchResultDisplayItem();
				searchResultItems.add(item);
				
				Criteria criteriaTemp = data.getCriteria();
				
				List<PortPair> portPairTemp = criteriaTemp.getPortPairs();
				for(PortPair pair : portPairTemp ){
					if( ! portPairs.contains(pair) ){
						portPairs.add(pair);
					}
				}
				
				// Carriers may be missing from a schedule's criteria, so they are checked for
				// null. Port pairs are iterated directly.
				if( criteriaTemp.getCarriers()  != null ){
					List<CarrierItem> carrierTemp = criteriaTemp.getCarriers();
					for(CarrierItem carrier : carrierTemp ){
						if( ! carriers.contains(carrier) ){
							carriers.add(carrier);
						}
					}
				}
			}
			
		}
		
		
		criteria.setPortPairs(portPairs);
		criteria.setCarriers(carriers);
		// The search duration number is fixed at 2 for the link request.
		criteria.setSearchDurationNo(2);
		
		JSONObject criteriaParam = RouteJsonHelper.criteriaToJson(criteria);
		JSONArray schedulesParam = RouteJsonHelper.searchItemsToJson(searchResultItems);

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("accountId", AppPrefs.getAccountId());
		params.put("sharedSchedules", schedulesParam);
		params.put("criteria", criteriaParam);
		params.put("fromMobile", "ANDROID");

		// Runs with its loading dialog shown (not silent) and not cancelable.
		new ShareLinkTask(params, false, false).execute();
	}
	
	public final String formatTransitTime(SearchResultDisplayItem item) {
		
		String transitTime = "";
		
		// Transit time 0 gives "same day", 1 gives "1 day", and any other value such as 5 gives "5
		// days".
		if ((item.getRoute()).getTransitTime() == 0) {
			transitTime = "same day";
		} else if ((item.getRoute()).getTransitTime() == 1) {
			transitTime = (item.getRoute()).getTransitTime() + " day";
		} else {
			transitTime = (item.getRoute()).getTransitTime() + " days";
		}
		
		return transitTime;
	} 
	
	public final void refreshResults(){
		
		if( sharedSchedules != null ){
			
			// The list is rebuilt from the sorted schedules, so rows appear in sortSchedules
			// order.
			resultItems = new ArrayList<SearchResultDisplayItem>();
			
			for(ShareLocalData data : sharedSchedules){
				resultItems.add(data.getSearchResultDisplayItem());
			}
			
			adapter = new SearchResultAdapter(activity, resultItems);
			resultList.setAdapter(adapter);
		}
	}
	
	
	// fetches the share link for the shared schedules
	public class ShareLinkTask extends AsyncTask<Void, Void, String> {

		public LoadingDialog progressDialog;
		public long startTime;
		public long endTime;
		public Map<String, Object> requestParams;
		public boolean silent;
		public boolean cancelable;
		
		public ShareLinkTask(Map<String, Object> requestParams,
				boolean silent, boolean cancelable) {

			this.requestParams = requestParams;
			this.silent = silent;
			this.cancelable = cancelable;
		}

		/**
		 * Runs on a worker thread and builds a request carrying device details, the account id and
		 * a bearer token. The server reply is returned as a raw string, which onPostExecute then
		 * parses.
		 */
		@Override
		public String doInBackground(Void... params) {

			FragmentActivity context = getActivity();
			// Read cookie from persistent store
			PersistentCookieStore cookieStore = new PersistentCookieStore(
					context);

			List<Cookie> cookies = cookieStore.getCookies();
			// The stored cookies are joined as name=value; pairs, skipping null entries.
			String cookieStr = "";
			if (cookies != null && cookies.size() > 0) {
				for (Cookie cookie : cookies) {
					if (cookie != null) {
						cookieStr += cookie.getName() + "=" + cookie.getValue() + ";";
					}
				}
			}
			// startTime and endTime mark the network call, and onPostExecute passes both to
			// NetworkLogger.
			startTime = System.currentTimeMillis();
			String serviceUrl = ApiEndpoints.getShareUrl();
			HttpRequest request = HttpRequest.create(serviceUrl);
			request.addParam("mobileOsType", RouteJsonHelper.osType());
			request.addParam("mobileVersionNum", RouteJsonHelper.appVersionName(context));
			request.addParam("mobileIdentifyId", RouteJsonHelper.deviceId(context));
			request.addParam("accountId", AppPrefs.getAccountId());
			request.addParam("mobileOsVersion", Build.VERSION.RELEASE);
			request.addParam("mobileModelCode", Build.MODEL);
			request.addParam("screenHeight", "" + RouteJsonHelper.screenHeight(context));
			request.addParam("screenWidth", "" + RouteJsonHelper.screenWidth(context));
			request.addParam("Authorization", "Bearer " + AppPrefs.getAccessToken(context));
			request.setParams(requestParams);
			String response = request.fetch();
			endTime = System.currentTimeMillis();
			
			return response;
		}

		@Override
		public void onPreExecute() {
			// show loading
			boolean online = ApiClient.isNetworkConnected(activity);
			// With no network, a dialog is shown, the failure is logged with code "0", and the
			// task is cancelled. AsyncTask then skips onPostExecute, so shareLink stays null.
			if (online) {

				if (!silent) {
					progressDialog = new LoadingDialog(activity, this,
							cancelable);
					progressDialog.show();
				}

			} else {

				RouteJsonHelper.showSimpleDialog(activity, activity
						.getString(R.string.common_network_unavailable));
				// log the network failure
				String message = activity.getString(
						R.string.common_network_unavailable);
				RouteJsonHelper.logHttpError(ApiEndpoints.getShareUrl(),
						"0", message, message);
				cancel(false);
			}
		}

		@Override
		public void onPostExecute(String result) {
			if (null != progressDialog) {
				progressDialog.dismiss();
			}
			
			// Empty replies and unparsable JSON both return without any message shown to the user.
			if (result == null || TextUtils.isEmpty(result)) {
				return;
			}
			BaseResponse<ShareLink> baseResponse = null;
			
			try {
				Type type = new TypeToken<BaseResponse<ShareLink>>(){}.getType();
				baseResponse = new Gson().fromJson(result, type);
			
				 
			} catch ( Exception e) {
				return;
			}
			
			// The data is stored before the message is checked, so a response that is not
			// "success" can still set the link.
			shareLink = baseResponse.getData();
			
			// A null message or "success" (in any letter case) shows nothing. A permission or
			// "unauthorized" message asks the user to log in and is logged as 401.
			if (baseResponse.getMessage() != null
					&& !baseResponse.getMessage().equalsIgnoreCase(
							"success")) {
				if (baseResponse.getMessage().equalsIgnoreCase(
						"ADM_MESSAGE_NO_PERMISSION")
						|| baseResponse.getMessage().equalsIgnoreCase("unauthorized")) {

					RouteJsonHelper.showLoginRequiredDialog(activity);
					NetworkLogger.logRequest(activity,
							ApiEndpoints.getShareUrl(), startTime, endTime, "401", "");
				} else {
					// A message with a localized text is logged as 200 and shown as is. Otherwise
					// a generic error with an empty code is logged as 400 and shown.
					String errMsg = RouteJsonHelper.localizedString(activity,baseResponse.getMessage());
					if (errMsg != null && errMsg.trim().length() > 0) {
						NetworkLogger.logRequest(activity,
								ApiEndpoints.getShareUrl(), startTime, endTime, "200", errMsg);
						
					} else {
						errMsg = String.format(activity
								.getString(R.string.common_error_with_code), "");
						NetworkLogger.logRequest(activity,
								ApiEndpoints.getShareUrl(), startTime, endTime, "400", errMsg);
					}

					RouteJsonHelper.showSimpleDialog(activity, errMsg);

				}
			}
			
		}
	}
	
	/**
	 * Checks the company, then the sender, then the receivers, and stops at the first failure with
	 * its own dialog.
	 */
	public boolean validateInput() {
		String company = companyEdit.getText().toString();
		String from = fromEdit.getText().toString();
		String to = toEdit.getText().toString();
		if (company == null || company.trim().length() == 0) {
			RouteJsonHelper.showSimpleDialog(activity, activity.getString(R.string.share_company_missing));
			return false;
		}
		if (from == null || from.trim().length() == 0) {
			RouteJsonHelper.showSimpleDialog(activity, activity.getString(R.string.share_from_missing));
			return false;
		}
		if (to == null || to.trim().length() == 0) {
			RouteJsonHelper.showSimpleDialog(activity, activity.getString(R.string.share_to_missing));
			return false;
		} else {
			String[] emails = to.split(";");
			int countEmail = 0;
			for (int i = 0; i < emails.length; i++) {
				if (emails[i].trim().length() > 0 && !RouteJsonHelper.isValidEmail(emails[i].trim())) {
					RouteJsonHelper.showSimpleDialog(activity, activity.getString(R.string.share_to_warning));
					return false;
				} else {
					countEmail++;
				}
			}
			if (countEmail > 0) {
				return true;
			} else {
				return false;
			}
		}
	}
	
	

	
	/**
	 * Sorts the list in place, so the caller's list is reordered. Each helper result is
	 * dereferenced, so they must return non-null strings.
	 */
	public final void sortSchedules(List<ShareLocalData> sharedSchedules) {
		Collections.sort(sharedSchedules,
				new Comparator<ShareLocalData>() {
			public int compare(ShareLocalData data1,
					ShareLocalData data2) {
				SearchResultDisplayItem item1 = data1
						.getSearchResultDisplayItem();
				SearchResultDisplayItem item2 = data2
						.getSearchResultDisplayItem();

				// sort keys, compared in this order
				String porLocationName1 = RouteJsonHelper.porLocationName(item1.getRoute());
				String porLocationName2 = RouteJsonHelper.porLocationName(item2.getRoute());

				String fndLocationName1 = RouteJsonHelper.fndLocationName(item1.getRoute());
				String fndLocationName2 = RouteJsonHelper.fndLocationName(item2.getRoute());

				String shortName1 = RouteJsonHelper.carrierShortName(item1);
				String shortName2 = RouteJsonHelper.carrierShortName(item2);

				String etd1 = RouteJsonHelper.porEtd(item1.getRoute());
				String etd2 = RouteJsonHelper.porEtd(item2.getRoute());

				String eta1 = RouteJsonHelper.fndEta(item1.getRoute());
				String eta2 = RouteJsonHelper.fndEta(item2.getRoute());

				String serviceCode1 = RouteJsonHelper.routeServiceCode(item1.getRoute());
				String serviceCode2 = RouteJsonHelper.routeServiceCode(item2.getRoute());

				String vesselName1 = RouteJsonHelper.routeVesselName(item1.getRoute());
				String vesselName2 = RouteJsonHelper.routeVesselName(item2.getRoute());

				// Keys are compared in this order: origin name, destination name, carrier, ETD,
				// ETA, service code, then vessel. All comparisons are lexicographic string
				// comparisons, including the dates.
				if (!porLocationName1.equals(porLocationName2)) {
					return porLocationName1.compareTo(porLocationName2);
				} else if (!fndLocationName1.equals(fndLocationName2)) {
					return fndLocationName1.compareTo(fndLocationName2);
				} else if (!shortName1.equals(shortName2)) {
					return shortName1.compareTo(shortName2);
				} else if (!etd1.equals(etd2)) {
					return etd1.compareTo(etd2);
				} else if (!eta1.equals(eta2)) {
					return eta1.compareTo(eta2);
				} else if (!serviceCode1.equals(serviceCode2)) {
					return serviceCode1.compareTo(serviceCode2);
				} else {
					return vesselName1.compareTo(vesselName2);
				}
			}

		});
	}

	/**
	 * Turns a server date into the display form, or into an empty string if the input is null or
	 * cannot be parsed.
	 */
	public final String formatDate(String etdStr) {

		Date etdTemp = new Date();

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
		SimpleDateFormat uiFormat = new SimpleDateFormat("dd MMM yyyy", Locale.US);
		String etdStrTemp = "";
		if( etdStr != null ){
			
			// Everything from the last 'T' is cut off, leaving the year-month-day part. That part
			// is then printed as a two-digit day, English short month and four-digit year.
			if( etdStr.contains("T")){
				etdStr = etdStr.substring(0, etdStr.lastIndexOf("T"));
			}
			
			try {
				etdTemp = sdf.parse(etdStr);
				etdStrTemp = uiFormat.format(etdTemp);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		return etdStrTemp;
	}

}
