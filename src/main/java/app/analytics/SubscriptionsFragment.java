/*
 * Fetches the subscriptions for the stored account id, groups them by group name, sorts each group
 * and shows them in a list whose rows open a CarrierPerformanceFragment. onCreateView takes the
 * hosting activity and parent fragment, syncs cookies, binds the views and toolbar, then starts
 * loadSubscriptions. The request finishes asynchronously in a callback that either fills the list
 * or switches to the empty view. Row clicks index the same flattened list that was given to the
 * adapter, so row positions and list entries stay in step. Each time the fragment becomes visible
 * again, onHiddenChanged refreshes the toolbar and reloads the data.
 */
package app.analytics;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import app.adapters.SubscriptionAdapter;
import app.endpoints.ApiClient;
import app.endpoints.ApiEndpoints;
import app.endpoints.PersistentCookieStore;
import app.request.ApiTask;
import app.util.Analytics;
import app.util.AppPrefs;

import app.navigation.FragmentNavigator;
import app.callback.ResponseCallback;

import com.calrerix.BigSchedules.MainActivity;
import com.calrerix.BigSchedules.R;
import com.calrerix.BigSchedules.entities.BaseResponse;
import com.calrerix.BigSchedules.entities.analytics.Subscriptions;
import com.calrerix.BigSchedules.entities.analytics.Subscriptions.SubscriptionResult;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class SubscriptionsFragment extends Fragment {

    public Context context;
    public FragmentNavigator host;
    public MainActivity mainActivity;
    /**
     * Flattened, grouped and sorted results from the last successful load; stays null until a
     * reply has been bound.
     */
    public List<SubscriptionResult> subscriptions;

    public ListView listView;
    public TextView emptyView;

    @Override
    @Nullable
    public View onCreateView(
        LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_analytics_main, container, false);
        context = getActivity();
        // Both casts assume a MainActivity inside a FragmentNavigator parent; the toolbar,
        // analytics and navigation code below depend on them.
        mainActivity = (MainActivity) getActivity();
        host = (FragmentNavigator) getParentFragment();
        initTracking();
        // Views must be bound before loadSubscriptions, because setEmptyState and
        // bindSubscriptions use listView and emptyView.
        bindViews(rootView);
        setupToolbar();
        loadSubscriptions();
        return rootView;
    }

    @SuppressWarnings("unchecked")
    public void loadSubscriptions() {
        // With no network the empty view is shown and no request is sent.
        if (!ApiClient.isNetworkConnected(context)) {
            setEmptyState(true);
            return;
        }

        // The list stays visible while the request runs; the callback may switch back to the empty
        // view.
        setEmptyState(false);
        String accountId = AppPrefs.getAccountId();
        ApiTask task = new ApiTask(context, ApiEndpoints.getAllSubscriptionsUrl(accountId));
        task.setListener(new ResponseCallback() {
            @Override
            public void onResponse(String response) {
                try {
                    // The anonymous TypeToken subclass keeps the full generic type, so Gson can
                    // build the nested BaseResponse of Subscriptions.
                    Type type = new TypeToken<BaseResponse<Subscriptions>>() {
                    }.getType();
                    BaseResponse<Subscriptions> responseItem =
                        new Gson().fromJson(response, type);
                    // A null parse result or an empty result list shows the empty view. A null
                    // data or result object throws instead, and the catch below gives the same
                    // outcome.
                    if (responseItem == null || responseItem.getData().getResult().size() <= 0) {
                        setEmptyState(true);
                        return;
                    }

                    // LinkedHashMap keeps groups in order of first appearance: results in groups
                    // A, B, A become A with the first and third, then B with the second.
                    Map<String, List<SubscriptionResult>> groups = new LinkedHashMap<>();

                    for (SubscriptionResult subscriptionResult : responseItem
                        .getData()
                        .getResult()) {
                        // Looks up the list for this group; a group not seen yet yields null and
                        // gets a new list below.
                        List<SubscriptionResult> list = groups
                            .containsKey(subscriptionResult.getGroupName())
                            ? groups.get(subscriptionResult.getGroupName())
                            : null;

                        if (list == null) {
                            groups.put(subscriptionResult.getGroupName(),
                                new ArrayList<SubscriptionResult>());
                            list = groups.get(subscriptionResult.getGroupName());
                        }

                        list.add(subscriptionResult);
                    }

                    // Rebuilt on every load, so a reload replaces any earlier results.
                    subscriptions = new LinkedList<>();

                    for (Map.Entry<String, List<SubscriptionResult>> listEntry : groups
                        .entrySet()) {
                        // Each group is sorted in place by SubscriptionResult's own compareTo,
                        // then appended, so the output is group blocks in first-seen order, each
                        // sorted.
                        Collections.sort(listEntry.getValue());
                        for (SubscriptionResult result : listEntry.getValue()) {
                            subscriptions.add(result);
                        }
                    }

                    bindSubscriptions(subscriptions);
                } catch (Exception e) {
                    // Any parsing or binding error is printed and shown as the empty view.
                    e.printStackTrace();
                    setEmptyState(true);
                }
            }
        });
        task.execute();
    }

    public final void bindSubscriptions(List<SubscriptionResult> subscriptions) {
        // A new adapter on every load replaces the previous one.
        BaseAdapter adapter = new SubscriptionAdapter(context, subscriptions);
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        // The click listener is rebound to the new list so clicked positions match the adapter's
        // rows.
        attachItemClick(subscriptions);
    }

    public final void attachItemClick(final List<SubscriptionResult> subscriptions) {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Carries the origin and destination codes and names of the clicked row to the
                // next fragment.
                Bundle arg = new Bundle();

                arg.putString("OriginCode", subscriptions.get(position).getOrigin().getCode());
                arg.putString("OriginName", subscriptions.get(position).getOrigin().getName());
                arg.putString("DestinationCode",
                    subscriptions.get(position).getDestination().getCode());
                arg.putString("DestinationName",
                    subscriptions.get(position).getDestination().getName());

                // Logs the origin name, destination name and group of the clicked row as an
                // analytics event.
                Map<String, String> map = new HashMap<>();
                map.put("Origin",
                    SubscriptionsFragment.this.subscriptions.get(position).getOrigin().getName());
                map.put("Destination", subscriptions.get(position).getDestination().getName());
                map.put("Group", subscriptions.get(position).getGroupName());
                Analytics.logEventWithMap(mainActivity, "Analytics details (Analytics)", map);

                Fragment fragment = new CarrierPerformanceFragment();
                fragment.setArguments(arg);
                // The host pushes the new fragment under the tag "AnalyticsFragment" with the push
                // animations.
                host.addFragment("AnalyticsFragment", fragment,
                    R.anim.push_left_in, R.anim.push_fixed_pos);
            }
        });
    }

    /**
     * Resets the action bar first, then shows the menu button and the carrier performance title.
     */
    public final void setupToolbar() {
        mainActivity.resetActionBar();
        mainActivity.menuButton.setVisibility(View.VISIBLE);
        mainActivity.titleText.setVisibility(View.VISIBLE);
        mainActivity.titleText.setText(getString(R.string.analytics_carrier_performance));
    }

    public final void bindViews(View view) {
        listView = (ListView) view.findViewById(R.id.subscriptions_list);
        emptyView = (TextView) view.findViewById(R.id.tv_empty_analytics);
    }

    public final void initTracking() {
        // Without an activity context the cookie sync is skipped.
        if (context != null) {
            new PersistentCookieStore(context).syncWebViewCookies(
                context.getApplicationContext());
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Only showing (not hiding) triggers a refresh; each reload sends a new request and
        // rebinds the list.
        if (!hidden) {
            setupToolbar();
            loadSubscriptions();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Exactly one of the list and the empty view is visible after each call.
     */
    public final void setEmptyState(boolean isEmpty) {
        if (isEmpty) {
            emptyView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        } else {
            listView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
    }
}
