/*
 * Shows the vessels from the vessel subscription endpoint in a swipe-menu list, where the user can
 * delete one by swiping or open its schedule by tapping. loadVessels runs each time the fragment
 * is unhidden. It parses the reply into vesselRecords through setVesselRecords, creates the
 * adapter on the first non-empty data and refreshes it after that. A swipe delete starts
 * DeleteVesselTask, which sends the delete request off the main thread, removes the record once
 * the reply confirms it and refreshes the same adapter. onResume, onHiddenChanged and both reply
 * handlers switch between showing the list and showing emptyView's message.
 */
package app.ui.vesselwatchlist;

import android.app.Activity;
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

import app.adapters.VesselWatchListAdapter;
import app.reliability.VesselScheduleFragment;
import app.navigation.FragmentNavigator;
import app.callback.ResponseCallback;
import app.device.RouteJsonHelper;
import app.endpoints.ApiEndpoints;
import app.endpoints.HttpRequest;
import app.request.ApiTask;
import app.util.AppPrefs;
import app.util.LoadingDialog;
import app.util.NetworkLogger;
import app.widget.swipemenu.SwipeMenu;
import app.widget.swipemenu.SwipeMenuCreator;
import app.widget.swipemenu.SwipeMenuItem;

import com.calrerix.BigSchedules.R;
import com.calrerix.BigSchedules.entities.BaseResponse;
import com.calrerix.BigSchedules.entities.watchlist.DeleteVesselWatchListRespone;
import com.calrerix.BigSchedules.entities.watchlist.VesselWatchListResponse;
import com.calrerix.BigSchedules.widget.watchlistwidget.watchlistlistview.PullToRefreshSwipeMenuListView;
import com.flurry.android.FlurryAgent;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import static app.endpoints.ApiClient.isNetworkConnected;

public class VesselWatchListFragment extends Fragment {

    public FragmentNavigator parentHost;
    public String tag = "jordan";
    public Activity activity;
    /**
     * Null until the first reply. Later replies and deletes clear, refill or trim this same list
     * object before notifyDataSetChanged is called.
     */
    public List<VesselWatchListResponse> vesselRecords;
    public TextView emptyView;
    /**
     * True until the fragment is first unhidden while online. That first time leaves the empty
     * message showing; later times hide it before loading.
     */
    public boolean firstHiddenShow = true;


    public PullToRefreshSwipeMenuListView listView;
    public VesselWatchListAdapter adapter;
    /**
     * DeleteVesselTask creates and dismisses this dialog, and onStop dismisses any dialog still
     * open.
     */
    public LoadingDialog loadingDialog;

    public final void setupListListeners() {
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                // Create "delete" item
                SwipeMenuItem deleteItem = new SwipeMenuItem(activity);
                deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F, 0x25)));
                // Converted from 100 dp so the delete button has the same physical width at every
                // screen density.
                deleteItem.setWidth(dpToPx(100));
                deleteItem.setIcon(R.drawable.bin_white);
                menu.addMenuItem(deleteItem);

            }
        };
        // set creator
        listView.setMenuCreator(creator);

        // listen to menu item click events
        listView.setOnMenuItemClickListener(new PullToRefreshSwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(int position, SwipeMenu menu, int index) {
                switch (index) {
                    // Index 0 is the only item create adds, the delete button.
                    case 0:
                        FlurryAgent.logEvent("Delete Vessel (Watch List)");
                        // Here position is used directly as the record index. The record object is
                        // passed to the task so that it can later be removed with
                        // List.remove(Object).
                        new DeleteVesselTask(vesselRecords.get(position)).execute();
                        break;
                }
            }
        });

        // listen to the click events of items
        listView.setOnItemClickListener(
                new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                        // A tap while no records are loaded only shows the generic error dialog.
                        if (vesselRecords != null && vesselRecords.size() != 0) {
                            // In this handler the row position is one ahead of the record index,
                            // so a tap reported at position 1 opens vesselRecords.get(0).
                            VesselWatchListResponse vesselWatchListResponse = vesselRecords.get(position - 1);
                            Bundle inputBundles = new Bundle();
                            inputBundles.putString("carrierId", String.valueOf(vesselWatchListResponse.getCarrier().getCarrierID()));
                            inputBundles.putString("vesselGid", vesselWatchListResponse.getVessel().getVesselGID());
                            String carrierShortName;
                            // carrierShortName falls back to the full carrier name when the short
                            // name is null. carrierName always gets the full name.
                            if (vesselWatchListResponse.getCarrier().getShortName() != null) {
                                carrierShortName = vesselWatchListResponse.getCarrier().getShortName();
                            } else {
                                carrierShortName = vesselWatchListResponse.getCarrier().getName();
                            }
                            inputBundles.putString("carrierName", vesselWatchListResponse.getCarrier().getName());
                            inputBundles.putString("carrierShortName", carrierShortName);
                            inputBundles.putString("vesselName", vesselWatchListResponse.getVessel().getName());
                            inputBundles.putString("scac", vesselWatchListResponse.getCarrier().getScac());
                            inputBundles.putBoolean("isFromBottom", false);
                            inputBundles.putBoolean("isFromVesselWatchList", true);
                            Fragment vesselFragment = new VesselScheduleFragment();
                            vesselFragment.setArguments(inputBundles);
                            FlurryAgent.logEvent("View Vessel Detail (Watch List)");
                            // Pushed onto the grandparent host found in onCreateView, using
                            // slide-left animations.
                            parentHost.addFragment("Vessel Track Detail Fragment", vesselFragment, R.anim.push_left_in, R.anim.push_left_out);
                        } else {
                            RouteJsonHelper.showSimpleDialog(activity, activity.getString(R.string.common_error));
                        }
                    }
                });
    }

    /**
     * Multiplies by the display density and truncates toward zero, so 100 dp at density 2.0 gives
     * 200 px and 3 dp at density 1.5 gives 4 px.
     */
    public final int dpToPx(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // After super.onAttach, getActivity returns the same activity. It is kept in a field
        // because the listeners, tasks and dialogs all read it from there.
        this.activity = getActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = this.getArguments();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_watch_list_vessel, container, false);
        // The fragment must be nested two levels inside a fragment that implements
        // FragmentNavigator. Without a parent this throws NullPointerException, and with a host of
        // another type it throws ClassCastException.
        Fragment fragment = (Fragment) this.getParentFragment();
        parentHost = (FragmentNavigator) fragment.getParentFragment();
        // bindViews must run before setupListListeners, because the listeners are attached to the
        // listView it looks up.
        bindViews(view);
        setupListListeners();
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        if (!hidden) {
            // When offline the empty message is forced on, but loadVessels below is still called.
            if (!isNetworkConnected(activity)) {
                emptyView.setText(activity.getString(R.string.watchlist_empty));
                emptyView.setVisibility(View.VISIBLE);
            } else {
                if (firstHiddenShow) {
                    emptyView.setVisibility(View.VISIBLE);
                    firstHiddenShow = false;
                } else {
                    emptyView.setVisibility(View.GONE);
                }
            }
            // Reloads the list every time the fragment becomes visible, whatever the network
            // state.
            loadVessels();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sets emptyView from the network state alone; the check below may show it again.
        if (!isNetworkConnected(activity)) {
            emptyView.setText(activity.getString(R.string.watchlist_empty));
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
        // The empty branch covers two cases: no reply yet (null) and a non-empty list. Only a list
        // that has loaded but is empty brings the empty message back.
        if (vesselRecords == null || vesselRecords.size() != 0){

        }else {
            emptyView.setText(activity.getString(R.string.watchlist_empty));
            emptyView.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public void onStop() {
        if (loadingDialog != null){
            loadingDialog.dismiss();
        }
        super.onStop();
    }

    public final void loadVessels() {
        ApiTask vesselTask = new ApiTask(activity, ApiEndpoints.getVesselSubscriptionNextPortUrl(), null, false, false);
        vesselTask.setListener(new ResponseCallback() {
            @Override
            public void onResponse(String data) {
                try {
                    Type type = new TypeToken<BaseResponse<ArrayList<VesselWatchListResponse>>>() {
                    }.getType();
                    BaseResponse<ArrayList<VesselWatchListResponse>> baseResponse = new Gson().fromJson(data, type);
                    setVesselRecords(baseResponse.getData());
                    // vesselRecords stays null only if no list has ever arrived. In that case
                    // nothing on screen changes.
                    if (vesselRecords == null) {
                        return;
                    }
                    if(vesselRecords.size()==0){
                        emptyView.setText(activity.getString(R.string.watchlist_empty));
                        emptyView.setVisibility(View.VISIBLE);
                        listView.setVisibility(View.GONE);
                    }else {
                        // The adapter is built once, around vesselRecords. Later replies refill
                        // that same list, so notifying the adapter is enough.
                        if (adapter == null) {
                            adapter = new VesselWatchListAdapter(activity,vesselRecords);
                            listView.setAdapter(adapter);
                        } else {
                            adapter.notifyDataSetChanged();
                        }
                        listView.setVisibility(View.VISIBLE);
                        if(emptyView.getVisibility()==View.VISIBLE){
                            emptyView.setVisibility(View.GONE);
                        }
                    }
                } catch (Exception e) {
                    // "" comes after ApiTask's own error dialog, so only other replies get one here.
                    if (!TextUtils.isEmpty(data)) {
                        RouteJsonHelper.showSimpleDialog(activity, activity.getString(R.string.common_error));
                    }
                }
            }
        });

        vesselTask.execute();
    }

    /**
     * On the first call the given list, which may be null, becomes vesselRecords itself. After
     * that, contents are copied into the existing list, so the object handed to the adapter never
     * changes.
     */
    public void setVesselRecords(List<VesselWatchListResponse> vesselSchedules) {
        if (vesselRecords == null) {
            vesselRecords = new ArrayList<>();
            vesselRecords = vesselSchedules;
        } else {
            if (vesselSchedules != null) {
                // If a later call passes null, the previous records stay as they were.
                vesselRecords.clear();
                vesselRecords.addAll(vesselSchedules);
            }
        }
    }


    /**
     * Deletes one watch-list record on the server. On success it removes that record from
     * vesselRecords and refreshes the adapter on the main thread.
     */
    public class DeleteVesselTask extends AsyncTask<Void, Void, String> {
        public VesselWatchListResponse vessel;
        public long startTime;
        public long endTime;

        public DeleteVesselTask(VesselWatchListResponse vessel) {
            this.vessel = vessel;
        }

        @Override
        public String doInBackground(Void... params) {
            // The start and end times bracket only the request. They are passed to NetworkLogger
            // with the outcome.
            startTime = System.currentTimeMillis();
            // The URL is built from the record's id. Device details, the account id and the bearer
            // token are added as request parameters.
            HttpRequest request = HttpRequest.create(ApiEndpoints.getVesselSubscriptionByIdUrl(vessel.get_id()));
            request.addParam("mobileOsType", RouteJsonHelper.osType());
            request.addParam("mobileVersionNum", RouteJsonHelper.appVersionName(activity));
            request.addParam("mobileIdentifyId", RouteJsonHelper.deviceId(activity));
            request.addParam("accountId", AppPrefs.getAccountId());

            request.addParam("mobileOsVersion", Build.VERSION.RELEASE);
            request.addParam("mobileModelCode", Build.MODEL);
            request.addParam("screenHeight", "" + RouteJsonHelper.screenHeight(activity));
            request.addParam("screenWidth", "" + RouteJsonHelper.screenWidth(activity));
            request.addParam("Authorization", "Bearer " + AppPrefs.getAccessToken(activity));


            // onPostExecute treats a null or empty result as no reply.
            String result = request.send();
            endTime = System.currentTimeMillis();
            return result;
        }

        @Override
        public void onPostExecute(String data) {
            // The loading dialog is dismissed first on every path through this method.
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
            // With no reply, no message is shown and execution goes straight to the adapter
            // refresh at the end.
            if (data == null || TextUtils.isEmpty(data)) {
            } else {
                DeleteVesselWatchListRespone deleteVesselWatchListRespone = null;
                try {
                    Type type = new TypeToken<BaseResponse<DeleteVesselWatchListRespone>>() {
                    }.getType();
                    BaseResponse<DeleteVesselWatchListRespone> baseResponse = new Gson().fromJson(data, type);
                    deleteVesselWatchListRespone = baseResponse.getData();
                } catch (Exception e) {
                    // A reply that does not parse shows a failure message, is logged and returns
                    // before the adapter refresh.
                    RouteJsonHelper.showSimpleDialog(activity, "Failed to delete.");
                    NetworkLogger.logRequest(activity, ApiEndpoints.getVesselSubscriptionByIdUrl(vessel.get_id()), startTime, endTime, "200", "Failed to delete watch list");
                    return;
                }
                // A delete counts as done only when the parsed data object and its id are both
                // non-null.
                if (deleteVesselWatchListRespone != null && deleteVesselWatchListRespone.get_id() != null) {
                    NetworkLogger.logRequest(activity, ApiEndpoints.getVesselSubscriptionByIdUrl(vessel.get_id()), startTime, endTime, "200", "");
                    vesselRecords.remove(vessel);
                    // Once the last record is removed, the list is hidden and the empty message is
                    // shown.
                    if (vesselRecords.size() == 0) {
                        emptyView.setText(activity.getString(R.string.watchlist_empty));
                        emptyView.setVisibility(View.VISIBLE);
                        listView.setVisibility(View.GONE);
                    }
                } else {
                    // A reply that parsed but has no id is reported and logged as a failure, with
                    // the same "200" status text used for success.
                    RouteJsonHelper.showSimpleDialog(activity, "Failed to delete.");
                    NetworkLogger.logRequest(activity, ApiEndpoints.getVesselSubscriptionByIdUrl(vessel.get_id()), startTime, endTime, "200", "Failed to delete watch list");
                }
            }
            // Runs after a success, after a reply without an id and after an empty reply. The
            // parse-failure path has already returned before this line.
            adapter.notifyDataSetChanged();
        }

        @Override
        public void onPreExecute() {
            // onPreExecute runs on the main thread before doInBackground, so the dialog appears
            // before the request starts.
            if (isNetworkConnected(activity)) {
                loadingDialog = new LoadingDialog(activity, this, false);
                loadingDialog.show();
            } else {
                RouteJsonHelper.showSimpleDialog(activity, activity.getString(R.string.common_network_unavailable));
                activity.getString(R.string.common_network_unavailable);
                // cancel(false) marks the task cancelled. AsyncTask then calls onCancelled instead
                // of onPostExecute.
                this.cancel(false);
            }
        }
    }

    public final void bindViews(View view) {
        listView = (PullToRefreshSwipeMenuListView) view.findViewById(R.id.vvwatchlistView);
        // Pull-to-refresh and load-more are both turned off, so the list changes only through
        // loadVessels and deletes.
        listView.setPullRefreshEnable(false);
        listView.setPullLoadEnable(false);
        emptyView = (TextView)view.findViewById(R.id.tv_empty_watchlist);
        // Reads the activity field, so onAttach must already have run.
        emptyView.setText(activity.getString(R.string.watchlist_empty));
    }
}
