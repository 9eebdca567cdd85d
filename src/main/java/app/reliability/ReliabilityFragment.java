/*
 * Shows schedule reliability content for one route or a saved favorite inside a WebView that is
 * created in code and added to the content layout. When both paid flags are set, it builds a
 * sorted list of port pairs and loads the analytics page for the selected pair. A dropdown dialog
 * lets the user switch pairs. Otherwise it loads the top-5 carriers page, whose in-page links can
 * ask for login or report a payment. A successful payment switches the same screen into analytics
 * mode, and reportResponse, selectedPairIndex and webView carry the state between these paths.
 */
package app.reliability;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.adapters.ReportPairAdapter;
import app.callback.ErrorCallback;
import app.device.RouteJsonHelper;
import app.endpoints.ApiClient;
import app.endpoints.ApiEndpoints;
import app.endpoints.PersistentCookieStore;
import app.util.Analytics;
import app.util.AppPrefs;

import com.calrerix.BigSchedules.MainActivity;
import com.calrerix.BigSchedules.R;
import com.calrerix.BigSchedules.entities.favorite.Favorite;
import com.calrerix.BigSchedules.entities.favorite.PortPair;
import com.calrerix.BigSchedules.entities.report.ReportResponse;
import com.calrerix.BigSchedules.entities.report.ReportResult;
import com.calrerix.BigSchedules.entities.search.AnalyticsParam;
import com.calrerix.BigSchedules.entities.search.ScacClass;
import com.calrerix.BigSchedules.entities.suggestion.City;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class ReliabilityFragment extends Fragment {

    private TextView routeTitle;
    private ImageView dropdownButton;
    private ListView pairListView;
    private RelativeLayout contentLayout;
    private RelativeLayout infoLayout;
    /**
     * Parsed from the fragment arguments and used only when no favorite was passed; Gson yields
     * null for a missing key, so either may be null.
     */
    private City origin, destination;
    /**
     * Stays null in the free path; once buildReportData runs, its sorted result list is the one
     * that selectedPairIndex and the dialog adapter index into.
     */
    private ReportResponse reportResponse;
    /**
     * Replaced with a new instance on each page load; loadAnalyticsPage removes the previous one
     * from contentLayout first.
     */
    private WebView webView;
    /**
     * Built lazily on the first dropdown click and reused on later clicks.
     */
    private AlertDialog dialog;
    /**
     * Position in the sorted report results, reset to 0 on every onCreateView.
     */
    private int selectedPairIndex;
    private Favorite favorite;
    private TextView pairTitleView;
    /**
     * Stays null unless the scac_select_list argument is present; when set it is forwarded into
     * the analytics request.
     */
    private List<ScacClass> carrierList = null;
    MainActivity activity;
    private Context context;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Must be assigned before initAnalytics, which skips its work when activity is null.
        activity = (MainActivity) getActivity();
        initAnalytics();
        context = getActivity();

        // getArguments() is dereferenced directly, so the fragment must be created with an
        // arguments bundle.
        origin = new Gson().fromJson(getArguments().getString("porID"), City.class);
        destination = new Gson().fromJson(getArguments().getString("fndID"), City.class);
        favorite = new Gson().fromJson(getArguments().getString("favorite_item"), Favorite.class);

        String parameterStr = getArguments().getString("scac_select_list", null);
        if (parameterStr != null) {
            // The TypeToken keeps the generic element type, so Gson builds ScacClass objects
            // rather than maps.
            carrierList = new Gson().fromJson(parameterStr, new TypeToken<LinkedList<ScacClass>>() {
            }.getType());
        }

        selectedPairIndex = 0;
        View rootView = inflater.inflate(R.layout.fragment_search_reliability, container, false);
        // Views must be bound before applyPaidState, which uses infoLayout and contentLayout.
        bindViews(rootView);

        setupToolbar();
        setupDropdownClick();
        applyPaidState();

        return rootView;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // The activity toolbar is shared, so it is set up again when this fragment becomes
        // visible; updateRouteTitle only reloads when reportResponse exists, that is, in analytics
        // mode.
        if (!hidden) {
            setupToolbar();
            updateRouteTitle();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void applyPaidState() {
        String s1 = "SharedPreferenceHelper.isPaidUser(mContext):" + AppPrefs.isPaidUser(context);
        String s2 = "SharedPreferenceHelper.isPaidAnalyticsProduct(mContext):" + AppPrefs.isReliabilityAnalyticsProduct(context);
        // Both flags are required; for example, a paid user without the reliability product still
        // gets the top-5 carriers page.
        if (AppPrefs.isPaidUser(context) && AppPrefs.isReliabilityAnalyticsProduct(context)) {
            infoLayout.setVisibility(View.VISIBLE);
            buildReportData();
        } else {
            infoLayout.setVisibility(View.GONE);

            Analytics.logEvent(activity, "Top5 Carriers (Schedule Reliability)");
            loadRouteWebView();
        }
    }

    public void setHeaderVisible(boolean visible) {
        activity.shadowLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void initAnalytics() {
        // Runs PersistentCookieStore.syncWebViewCookies with the application context before this
        // fragment creates any WebView.
        if (activity != null) {
            PersistentCookieStore persistentCookieStore = new PersistentCookieStore(activity);
            persistentCookieStore.syncWebViewCookies(activity.getApplicationContext());
        }
    }

    private void setupDropdownClick() {
        dropdownButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // show() is called before the window content is replaced, so the inflated layout
                // takes the place of the dialog's own content.
                if (dialog == null) {
                    dialog = new AlertDialog.Builder(context).create();
                    dialog.show();
                    dialog.getWindow().setGravity(Gravity.CENTER);
                    dialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
                    LayoutInflater inflater = LayoutInflater.from(context);
                    View dv = inflater.inflate(R.layout.dialog_report_list, null);
                    pairTitleView = (TextView) dv.findViewById(R.id.tv_port_pair_title);
                    dialog.getWindow().setContentView(dv);
                    // A drawable with no bitmap leaves the window background empty, so only the
                    // inflated layout is visible.
                    dialog.getWindow().setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
                    pairListView = (ListView) dv.findViewById(R.id.lv_point_pair);
                    pairListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // The position indexes the same sorted list that the adapter was
                            // given.
                            selectedPairIndex = position;
                            loadAnalyticsPage();
                            dialog.dismiss();
                        }
                    });
                } else {
                    dialog.show();
                    // On reuse, the existing title view is reset to the default point-pair text.
                    pairTitleView.setText(R.string.reliability_point_pair);

                }

                // The adapter is rebuilt on each open so it receives the current
                // selectedPairIndex; in the free path reportResponse is null and the list is left
                // without an adapter.
                if (reportResponse != null && reportResponse.getReportResults() != null) {
                    ReportPairAdapter adapter = new ReportPairAdapter(context, selectedPairIndex, reportResponse.getReportResults());
                    pairListView.setAdapter(adapter);
                }
            }
        });
    }

    private void updateRouteTitle() {
        if (reportResponse != null) {
            // This assumes the result list is non-empty and selectedPairIndex is within range.
            ReportResult result = reportResponse.getReportResults().get(selectedPairIndex);
            routeTitle.setText(String.format(getString(R.string.reliability_por_fnd), result.getPorName(), result.getFndName()));
            loadAnalyticsPage();
        }
    }

    /**
     * Builds a JSON AnalyticsParam for the selected pair, URL-encodes it as UTF-8 and loads the
     * analytics URL. It does nothing when reportResponse or its results are null.
     */
    private void loadAnalyticsPage() {

        if (!ApiClient.isNetworkConnected(context)) {
            showDialogAndGoBack(getString(R.string.common_network_unavailable));
            return;
        }
        if (reportResponse != null && reportResponse.getReportResults() != null) {
            // Only one WebView stays in the layout; the old one is detached before the new one is
            // added.
            if (webView != null) {
                contentLayout.removeView(webView);
            }

            ReportResult result = reportResponse.getReportResults().get(selectedPairIndex);
            routeTitle.setText(String.format(getString(R.string.reliability_por_fnd), result.getPorName(), result.getFndName()));

            webView = new WebView(context);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(WebView.LayoutParams.MATCH_PARENT, WebView.LayoutParams.MATCH_PARENT);
            params.setMargins(0, 0, 0, 0);
            // Places the page below the info bar, which is visible in analytics mode.
            params.addRule(RelativeLayout.BELOW, R.id.rl_info);
            webView.setLayoutParams(params);
            webView.getSettings().setSupportZoom(true);
            webView.getSettings().setBuiltInZoomControls(true);
            webView.getSettings().setDisplayZoomControls(false);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setDomStorageEnabled(true);
            contentLayout.addView(webView);

            AnalyticsParam param = new AnalyticsParam();
            // Both codes are needed for the request; if either is missing, the user gets the error
            // dialog and is sent back.
            if (result.getPorCode() != null && result.getFndCode() != null) {
                param.setDestination(new AnalyticsParam.DestinationBean(result.getFndCode(), result.getFndName()));
                param.setOrigin(new AnalyticsParam.OriginBean(result.getPorCode(), result.getPorName()));
            } else {
                showDialogAndGoBack(getString(R.string.common_network_unavailable));
                return;
            }

            if (carrierList != null) {
                param.setCarrierList(carrierList);
            }

            String json = new Gson().toJson(param);

            // url stays null if encoding throws, and the empty check below then skips the load.
            String url = null;
            try {
                url = ApiEndpoints.getReliabilityAnalyticsUrl(URLEncoder.encode(json, "utf-8"), AppPrefs.getLanguage(context));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            if (!TextUtils.isEmpty(url)) {

                Map<String, String> dimensions = new HashMap<String, String>();
                if (param.getOrigin() != null && param.getDestination() != null) {
                    dimensions.put("Origin", param.getOrigin().getFullName());
                    dimensions.put("Destination", param.getDestination().getFullName());
                }
                Analytics.logEventWithMap(context, "Analytics details (Schedule Reliability)", dimensions);
                webView.loadUrl(url);
            }

            // Any load error stops the page, shows the header shadow again, then shows the error
            // dialog that navigates back.
            webView.setWebViewClient(new WebViewClient() {

                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    view.stopLoading();
                    setHeaderVisible(true);
                    showDialogAndGoBack(getString(R.string.common_service_unavailable));
                }
            });
            webView.setWebChromeClient(new WebChromeClient() {

                @Override
                public void onProgressChanged(WebView view, int newProgress) {
                    if (newProgress == 100) {
                        webView.getSettings().setSupportZoom(true);
                    }
                    super.onProgressChanged(view, newProgress);
                }
            });

        }
    }

    /**
     * Shows an error dialog; its callback presses back only while the fragment is still attached,
     * since getActivity() returns null after detach.
     */
    private void showDialogAndGoBack(String text) {
        RouteJsonHelper.showErrorDialog(context, text, new ErrorCallback() {
            @Override
            public void onError(String text) {
                if (getActivity() != null) {
                    getActivity().onBackPressed();
                }
            }
        });
    }

    /**
     * Creates one ReportResult per port pair, from the favorite or else from origin and
     * destination, which must then be non-null. It then sorts the results and loads the page for
     * selectedPairIndex.
     */
    private void buildReportData() {
        List<Map<String, Object>> portPairList = new ArrayList<>();
        reportResponse = new ReportResponse();
        List<ReportResult> resultList = new ArrayList<>();

        if (favorite == null) {
            Map<String, Object> portPair = new HashMap<>();
            portPair.put("porCode", origin.getCode());
            portPair.put("fndCode", destination.getCode());
            portPairList.add(portPair);
            ReportResult result = new ReportResult();
            result.setPorCode(origin.getCode());
            result.setPorName(origin.getName());
            result.setFndCode(destination.getCode());
            result.setFndName(destination.getName());
            resultList.add(result);
        } else {
            for (PortPair pair : favorite.getPortPairs()) {
                Map<String, Object> portPair = new HashMap<>();
                portPair.put("porCode", pair.getOrigin().getCode());
                portPair.put("fndCode", pair.getDestination().getCode());
                portPairList.add(portPair);
                ReportResult result = new ReportResult();
                result.setPorCode(pair.getOrigin().getCode());
                result.setPorName(pair.getOrigin().getName());
                result.setFndCode(pair.getDestination().getCode());
                result.setFndName(pair.getDestination().getName());
                resultList.add(result);

            }
        }

        // The sort uses ReportResult's own ordering, so index 0 is not necessarily the favorite's
        // first pair.
        Collections.sort(resultList);
        reportResponse.setReportResults(resultList);
        if (reportResponse != null) {
            loadAnalyticsPage();
        }
    }

    /**
     * Free path: loads the top-5 carriers page and watches its links for login and payment
     * results. It creates a new WebView and adds it to contentLayout without removing any earlier
     * one.
     */
    public void loadRouteWebView() {

        if (!ApiClient.isNetworkConnected(context)) {
            showDialogAndGoBack(getString(R.string.common_network_unavailable));
            return;
        }

        webView = new WebView(context);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(WebView.LayoutParams.MATCH_PARENT, WebView.LayoutParams.MATCH_PARENT);
        params.setMargins(0, 0, 0, 0);
        params.addRule(RelativeLayout.BELOW, R.id.rl_info);
        webView.setLayoutParams(params);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setJavaScriptEnabled(true);
        // let js store data into localstorage
        webView.getSettings().setDomStorageEnabled(true);
        contentLayout.addView(webView);

        String porId = null, fndId = null;
        // Takes the first pair whose origin and destination codes are both non-empty, but passes
        // their ids rather than their codes to the URL.
        if (favorite != null) {
            for (PortPair portPair : favorite.getPortPairs()) {
                if (!TextUtils.isEmpty(portPair.getOrigin().getCode()) && !TextUtils.isEmpty(portPair.getDestination().getCode())) {
                    porId = portPair.getOrigin().getId();
                    fndId = portPair.getDestination().getId();
                    break;
                }
            }
            // No usable pair found: fall back to the first one
            if (favorite.getPortPairs().size() > 0 && porId == null && fndId == null) {
                porId = favorite.getPortPairs().get(0).getOrigin().getId();
                fndId = favorite.getPortPairs().get(0).getDestination().getId();
            }
        } else if (origin != null && destination != null) {
            porId = origin.getId();
            fndId = destination.getId();
        }

        // If no ids were found, the added WebView stays blank behind the error dialog.
        if (porId != null && fndId != null) {
            webView.loadUrl(ApiEndpoints.getTop5CarriersUrl(porId, fndId));
            String s = ApiEndpoints.getTop5CarriersUrl(porId, fndId);
        } else {
            showDialogAndGoBack(getString(R.string.common_network_unavailable));
        }

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                view.stopLoading();
                setHeaderVisible(true);
                showDialogAndGoBack(getString(R.string.common_service_unavailable));
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The login link is consumed here and never loaded in the page.
                if (url.contains("bigschedules://?action=goToLogin")) {
                    RouteJsonHelper.showLoginRequiredDialog(activity);
                    return true;
                } else if (url.contains(ApiEndpoints.getReliabilityPaymentDeepLink())) {
                    AppPrefs.saveUserType(activity, "PAID");
                    AppPrefs.saveReliabilityAnalyticsProduct(activity, "RELIABILITY_ANALYTICS_PRODUCT");

                    Analytics.logEvent(context, "Analytics Payment (Schedule Reliability)");

                    if(webView != null) {
                        contentLayout.removeView(webView);
                        infoLayout.setVisibility(View.VISIBLE);
                        buildReportData();
                    }
                }
                if (url.contains("bigschedules://payment?status=fail")) {
                    // Go back to the first page of the history
                    int steps = -webView.copyBackForwardList().getCurrentIndex();
                    // Example: at history index 3, steps is -3 and the page returns to index 0; at
                    // index 0, steps is 0 and nothing moves.
                    webView.goBackOrForward(steps);
                }

                // Returning false lets the WebView load the URL itself, including the payment
                // links; only the login link returns true above.
                return false;
            }

        });
        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public boolean onConsoleMessage(ConsoleMessage cm) {
                cm.message();
                return super.onConsoleMessage(cm);
            }
        });
    }


    private void setupToolbar() {
        // Toolbar
        activity = (MainActivity) getActivity();
        activity.resetActionBar();
        activity.cancelEditButton.setVisibility(View.VISIBLE);
        activity.titleText.setVisibility(View.VISIBLE);
        activity.titleText.setText(getString(R.string.analytics_carrier_performance));

        activity.cancelEditButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().onBackPressed();

            }
        });
    }

    /**
     * Dropdown clicks, applyPaidState and the page loaders rely on these views, so this must run
     * before them.
     */
    private void bindViews(View v) {
        routeTitle = (TextView) v.findViewById(R.id.tv_por_fnd);
        dropdownButton = (ImageView) v.findViewById(R.id.iv_dropdown);
        contentLayout = (RelativeLayout) v.findViewById(R.id.rl_content);
        infoLayout = (RelativeLayout) v.findViewById(R.id.rl_info);
    }
}
