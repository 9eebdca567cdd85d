/*
 * Shows the user's schedule watch list in a swipe-menu list. It loads the list from the server,
 * deletes an entry when its row is swiped and opens a detail screen when a row is tapped.
 * loadWatchList parses the response, filters it through setRecords and gives a single shared
 * records list to the adapter; later loads and deletions change that same list and then call
 * notifyDataSetChanged. Deletion runs in DeleteWatchListTask, which checks connectivity, sends the
 * request off the main thread and removes the record when the reply reports success. A row tap
 * fetches that record's detail and pushes WatchListDetailFragment through the grandparent
 * navigator.
 */
package app.ui.vesselwatchlist;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.navigation.FragmentNavigator;
import app.callback.ResponseCallback;
import app.adapters.WatchListAdapter;
import app.device.RouteJsonHelper;
import app.endpoints.ApiClient;
import app.endpoints.ApiEndpoints;
import app.endpoints.HttpRequest;
import app.endpoints.PersistentCookieStore;
import app.request.ApiRequestTask;
import app.request.ApiTask;
import app.util.Analytics;
import app.util.AppPrefs;
import app.util.LoadingDialog;
import app.util.NetworkLogger;
import app.widget.swipemenu.SwipeMenu;
import app.widget.swipemenu.SwipeMenuCreator;
import app.widget.swipemenu.SwipeMenuItem;

import com.calrerix.BigSchedules.R;
import com.calrerix.BigSchedules.entities.BaseResponse;
import com.calrerix.BigSchedules.entities.watchlist.DeleteWatchListResponse;
import com.calrerix.BigSchedules.entities.watchlist.WatchListItemDetail;
import com.calrerix.BigSchedules.entities.watchlist.WatchListRecord;
import com.calrerix.BigSchedules.entities.watchlist.WatchListResponse;
import com.calrerix.BigSchedules.widget.watchlistwidget.watchlistlistview.PullToRefreshSwipeMenuListView;
import com.flurry.android.FlurryAgent;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.cookie.Cookie;

public class WatchListScheduleFragment extends Fragment {
    public Activity activity;

    public String accountId;
    /**
     * This list is shared with the adapter once the adapter exists. It is replaced only on the
     * first load and changed in place afterwards.
     */
    public List<WatchListRecord> records;
    public WatchListItemDetail selectedItemDetail;

    public PullToRefreshSwipeMenuListView listView;
    public TextView emptyView;
    public WatchListAdapter adapter;
    public LoadingDialog loader;

    public FragmentNavigator parentFragment;

    public String placeholderName = "sampleuser";

    /**
     * True until the first resume that has network; on that resume the empty view stays visible
     * until a load result changes it.
     */
    public boolean firstResume = true;
    /**
     * These counters are copied from the most recent successfully parsed load response.
     */
    public int countTotal;
    public int monitoringCount;
    public int completedCount;
    public int invalidCount;
    public int unreadCount;
    public WatchListResponse response;


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = getActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_watch_list_schedule, container, false);
        // Goes up two levels: the direct parent is the tab host, and that host's parent is the
        // navigator used to push the detail screen.
        parentFragment = (FragmentNavigator) getParentFragment().getParentFragment();
        accountId = AppPrefs.getAccountId();

        initListView(view);
        setupItemClick();
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        if (!hidden) {
            // Without network the empty message is shown before the load is attempted; with
            // network the message is hidden until the result arrives.
            if(!ApiClient.isNetworkConnected(activity)){
                emptyView.setText(activity.getString(R.string.watchlist_empty));
                emptyView.setVisibility(View.VISIBLE);
            }else{
                emptyView.setVisibility(View.GONE);
            }

            // The list is fetched again each time this tab becomes visible, so changes made
            // elsewhere appear when the user returns.
            loadWatchList();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if(!ApiClient.isNetworkConnected(activity)) {
            emptyView.setText(activity.getString(R.string.watchlist_empty));
            emptyView.setVisibility(View.VISIBLE);

        }else {
            if (firstResume) {
                emptyView.setVisibility(View.VISIBLE);
                firstResume = false;
            } else {
                emptyView.setVisibility(View.GONE);
            }
        }

        // A list that has loaded but is empty overrides the branches above. A null list means no
        // load has finished yet, so nothing is forced in that case.
        if((records != null) && (records.size() == 0)) {
            emptyView.setText(activity.getString(R.string.watchlist_empty));
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onStop() {
        if (loader != null) {
            loader.dismiss();
        }
        super.onStop();
    }

    public final void initListView(View view) {

        listView = (PullToRefreshSwipeMenuListView) view.findViewById(R.id.watchlistView);
        // Both pull gestures are turned off, so the list is refreshed only through loadWatchList.
        listView.setPullRefreshEnable(false);
        listView.setPullLoadEnable(false);



        emptyView = (TextView) view.findViewById(R.id.tv_empty_watchlist);
        emptyView.setText(activity.getString(R.string.watchlist_empty));

        // Builds the one swipe action every row gets: a red delete button 100 dp wide with a bin
        // icon. It becomes menu index 0.
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {

                // create "delete" item
                SwipeMenuItem deleteItem = new SwipeMenuItem(activity);
                // set item background
                deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9,
                        0x3F, 0x25)));
                // set item width
                deleteItem.setWidth(dpToPixels(100));
                // set a icon
                deleteItem.setIcon(R.drawable.bin_white);
                // add to menu
                menu.addMenuItem(deleteItem);
            }
        };

        // set creator
        listView.setMenuCreator(creator);

        // step 2. listener item click event
        listView.setOnMenuItemClickListener(new PullToRefreshSwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(int position, SwipeMenu menu, int index) {

                // Index 0 is the only menu item the creator adds, so it is the delete action.
                switch (index) {

                    case 0:
                        // delete
                        Map<String, Object> params = new HashMap<String, Object>();
                        params.put("accountId", accountId);
                        params.put("id", records.get(position).get_id());
                        params.put("fromMobile", "ANDROID");

                        FlurryAgent.logEvent("Delete Schedule (Watch List)");
                        // The record object itself is handed to the task, so after success it can
                        // be removed from the list by equality rather than by position.
                        new DeleteWatchListTask(params, records.get(position)).execute();

                        break;
                }
            }
        });
    }

    /**
     * Load watch list data from server
     * */
    public final void loadWatchList() {
        // Fetches the whole list with no extra parameters; the reply is handled in the callback
        // below.
        ApiTask task = new ApiTask(this.activity,
                ApiEndpoints.getWatchlistUrl(),
                null,
                false,
                false);

        task.setListener(new ResponseCallback() {
            @Override
            public void onResponse(String responseText) {
                try {
                    Type type = new TypeToken<BaseResponse<WatchListResponse>>(){}.getType();
                    BaseResponse<WatchListResponse> result = new Gson().fromJson(responseText, type);

                    response = result.getData();
                    if (response != null) {
                        // setRecords drops the NA entries and refills the shared list, so an
                        // existing adapter only needs notifyDataSetChanged.
                        setRecords(response.getRecords());
                        countTotal = response.getCountTotal();
                        monitoringCount = response.getMonitoringCount();
                        completedCount = response.getCompletedCount();
                        invalidCount = response.getInvalidCount();
                        unreadCount = response.getUnreadCount();

                        // The adapter is created on the first successful load and bound to the
                        // records list; later loads reuse it.
                        if (adapter == null) {
                            adapter = new WatchListAdapter(activity, records, accountId);
                            listView.setAdapter(adapter);
                        } else {
                            adapter.notifyDataSetChanged();
                        }

                        if (records.size() == 0){
                            emptyView.setText(activity.getString(R.string.watchlist_empty));
                            emptyView.setVisibility(View.VISIBLE);
                            listView.setVisibility(View.GONE);

                        } else {
                            listView.setVisibility(View.VISIBLE);
                            if (emptyView.getVisibility() == View.VISIBLE) {
                                emptyView.setVisibility(View.GONE);
                            }
                        }
                    }
                } catch (Exception ex) {
                   // Any parse or view failure is swallowed, which leaves the previous list and
                   // empty state as they were.
                   return;
                }
            }
        });
        task.execute();
    }

    /**
     * Deletes one watch list record in three steps. onPreExecute checks connectivity,
     * doInBackground sends the request with device, auth and cookie fields plus the caller's
     * params, and onPostExecute updates the list from the server's reply.
     */
    public class DeleteWatchListTask extends AsyncTask<Void, Void, String> {
        public Map<String, Object> params;
        public WatchListRecord record;

        /**
         * Wall-clock times taken just before and just after the request; NetworkLogger receives
         * them to record how long it took.
         */
        public long startTime;
        public long endTime;

        public DeleteWatchListTask(Map<String, Object> params, WatchListRecord record) {
            this.params = params;
            this.record = record;
        }

        @Override
        public void onPreExecute() {
            if(ApiClient.isNetworkConnected(activity)){
                // The loader is stored in the fragment's field so that onStop can dismiss it if
                // the screen goes away during the request.
                loader = new LoadingDialog(activity, this, false);
                loader.show();
            }else{
                RouteJsonHelper.showSimpleDialog(
                        activity,  activity.getString(R.string.common_network_unavailable));
                activity.getString(R.string.common_network_unavailable);

                // Cancelling before the background step makes AsyncTask deliver to onCancelled
                // instead of onPostExecute, so no request is sent and the list stays as it is.
                this.cancel(false);
            }
        }

        @Override
        public String doInBackground(Void... args) {
            // Send delete request here
            String cookieStr = "";
            PersistentCookieStore cookieStore = new PersistentCookieStore(activity);
            List<Cookie> mCookies = cookieStore.getCookies();

            // Joins the stored cookies into one string, each written as name=value followed by a
            // semicolon. For example, cookies a=1 and b=2 give a=1;b=2; and no cookies give an
            // empty string. Null entries are skipped.
            if (mCookies != null && mCookies.size() > 0) {
                for (Cookie cookie : mCookies) {
                    if (cookie != null) {
                        String cname = cookie.getName();
                        String cvalue = cookie.getValue();
                        cookieStr = cookieStr + cname + "=" + cvalue
                                + ";";
                    }
                }
            }

            startTime = System.currentTimeMillis();
            HttpRequest request = HttpRequest.create(ApiEndpoints.getDeleteWatchedUrl());
            request.addParam("mobileOsType", RouteJsonHelper.osType());
            request.addParam("mobileVersionNum", RouteJsonHelper.appVersionName(activity));
            request.addParam("mobileIdentifyId", RouteJsonHelper.deviceId(activity));
            request.addParam("accountId", AppPrefs.getAccountId());
            request.addParam("mobileOsVersion", Build.VERSION.RELEASE);
            request.addParam("mobileModelCode", Build.MODEL);
            request.addParam("screenHeight", RouteJsonHelper.screenHeight(activity) + "");
            request.addParam("screenWidth", RouteJsonHelper.screenWidth(activity) + "");
            request.addParam("Authorization", "Bearer " + AppPrefs.getAccessToken(activity));
            request.addParam("Cookie", cookieStr);

            // The caller's params are added last, after the shared device and auth fields.
            request.addParams(params);

            String result = request.send();
            endTime = System.currentTimeMillis();
            return result;
        }

        @Override
        public void onPostExecute(String resultStr) {
            if(loader != null){
                loader.dismiss();
            }
            // A null or empty reply skips parsing and any dialog; only the final
            // notifyDataSetChanged runs.
            if (resultStr != null && !TextUtils.isEmpty(resultStr)) {
                // Parse the delete response
                BaseResponse<DeleteWatchListResponse> result = null;

                try {
                    Type type = new TypeToken<BaseResponse<DeleteWatchListResponse>>(){}.getType();
                    result = new Gson().fromJson(resultStr, type);
                } catch (Exception e) {
                    RouteJsonHelper.showSimpleDialog(activity,
                                                        "Failed to delete.");
                    // Refreshes the list before the early return, so the adapter still redraws
                    // when the reply can't be parsed.
                    adapter.notifyDataSetChanged();
                    return;
                }
                // Only the exact message "success" counts as a deletion; any other message shows
                // the failure dialog.
                if ("success".equals(result.getMessage())) {
                    NetworkLogger.logRequest(activity, ApiEndpoints.getDeleteWatchedUrl(), startTime, endTime, "200", "");

                    // Removes the record from the shared list by equality, so the adapter picks up
                    // the change on the notify below.
                    records.remove(record);

                    if (records.size() == 0){
                        emptyView.setText(activity.getString(R.string.watchlist_empty));
                        emptyView.setVisibility(View.VISIBLE);
                        listView.setVisibility(View.GONE);
                    }
                }

                else {
                    RouteJsonHelper.showSimpleDialog(activity,
                                                        "Failed to delete.");
                    // The status argument stays "200" here; the failure is recorded only in the
                    // message argument.
                    NetworkLogger.logRequest(activity, ApiEndpoints.getDeleteWatchedUrl(), startTime, endTime, "200", "Failed to delete watch list");
                }
            }
            // Runs after a success, a server-side failure or an empty reply alike, so the list
            // view stays in step with records.
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Converts density-independent pixels using the current display density and truncates the
     * result. For example, 100 dp at density 2.0 gives 200 px, and at 1.5 gives 150 px.
     */
    public final int dpToPixels(int dp) {
        Resources r = getResources();
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,dp,r.getDisplayMetrics());
        return (int) px;
    }

    public void setRecords(List<WatchListRecord> list) {
        List<WatchListRecord> newList = new ArrayList<>();
        // list must be non-null. Every record whose status is exactly "NA" is dropped; for
        // example, statuses A, NA, B keep the first and third records.
        for (int i = 0; i < list.size(); i++) {
            if(!"NA".equals(list.get(i).getStatus())) {
                newList.add(list.get(i));
            }
        }

        // The first call adopts the filtered list as records. Later calls clear and refill that
        // same instance, so an adapter already holding it stays valid.
        if (records == null) {
            records = new ArrayList<>();
            records = newList;
        } else {
            records.clear();
            records.addAll(newList);
        }
    }

    public final void setupItemClick() {
        // A tap on the first record row arrives as position 1 and opens records.get(0).
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // List positions are offset by one from the records list.
                onRecordClicked(records.get(position - 1));
            }
        });
    }

    public final void onRecordClicked(WatchListRecord record) {
        openRecordDetail(record);
    }

    public void openRecordDetail(final WatchListRecord record) {
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        // Requests the detail for the record's id with an empty parameter list.
        ApiRequestTask task = new ApiRequestTask(this.activity, ApiEndpoints.getWatchlistDetailUrl(record.get_id()), params);

        task.setListener(new ResponseCallback() {
            @Override
            public void onResponse(String responseText) {

                Type type =new TypeToken<BaseResponse<WatchListItemDetail>>(){}.getType();
                BaseResponse<WatchListItemDetail> jsonResult;
                // Malformed JSON or a missing data object ends the callback silently: no screen is
                // pushed and nothing is shown.
                try {
                    jsonResult = new Gson().fromJson(responseText, type);
                } catch (JsonParseException e) {
                    return;
                }
                if (jsonResult == null || jsonResult.getData() == null) {
                    return;
                }

                selectedItemDetail = jsonResult.getData();
                if (selectedItemDetail != null) {
                    // set the route from the record
                    selectedItemDetail.setRoute(record.getRoute());

                    // The detail goes to the next screen as a JSON string, including the route
                    // copied from the list record, with the record's status under its own key. The
                    // navigator then pushes it with a left-slide animation.
                    Fragment fragment = new WatchListDetailFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("watch_list_item_Route_Data", new Gson().toJson(selectedItemDetail));
                    bundle.putString("status", record.getStatus());
                    fragment.setArguments(bundle);

                    Map<String, String> params = new HashMap<String, String>();
                    // The analytics fields come from the detail's route schedule and the record's
                    // route: origin name, destination name, carrier short name, the ETD from
                    // getPor and the ETA from getFnd.
                    params.put("Origin", selectedItemDetail.getRouteSchedule().getOrigin().getName());
                    params.put("Destination", selectedItemDetail.getRouteSchedule().getDestination().getName());
                    params.put("Carrier", selectedItemDetail.getRouteSchedule().getCarrier().getShortName());
                    params.put("FromDate", record.getRoute().getPor().getEtd());
                    params.put("ToDate", record.getRoute().getFnd().getEta());
                    Analytics.logEventWithMap(activity,"Watch List details (Watch List)", params);

                    // Push the fragment
                    parentFragment.addFragment("Watchlist Detail Fragment", fragment, R.anim.push_left_in, R.anim.push_left_out);
                }
            }
        });

        task.execute();
    }
}
