/*
 * Shows a side-by-side comparison of the schedules passed in as a JSON argument, drawn by a
 * bundled HTML page inside a WebView. When the page reports full progress, the fragment shows a
 * loading dialog and sends the table rows and localized labels to the page through a javascript:
 * URL. It then asks the server for one reliability value per route, strictly one at a time: each
 * response or error callback writes into row compareIndex, advances the index and calls
 * loadNextReliability again. When the index reaches the list size, the dialog is dismissed. The
 * rows are built once in compareItems and reused if the page is rebuilt.
 */
package app.reliability;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

import app.device.RouteJsonHelper;
import app.endpoints.ApiEndpoints;
import app.request.ApiTask;
import app.callback.ErrorCallback;
import app.callback.ResponseCallback;
import app.util.AppPrefs;
import app.util.LoadingDialog;

import com.calrerix.BigSchedules.MainActivity;
import com.calrerix.BigSchedules.R;
import com.calrerix.BigSchedules.entities.BaseResponse;
import com.calrerix.BigSchedules.entities.search.CompareDispalyItem;
import com.calrerix.BigSchedules.entities.search.CompareLanguage;
import com.calrerix.BigSchedules.entities.search.CompareScheduleData;
import com.calrerix.BigSchedules.entities.search.Leg;
import com.calrerix.BigSchedules.entities.search.OceanFirstLeg;
import com.calrerix.BigSchedules.entities.search.ReliabilityResponse;
import com.calrerix.BigSchedules.entities.search.Route;
import com.calrerix.BigSchedules.entities.search.SearchResultDisplayItem;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class CompareScheduleFragment extends Fragment {
    /**
     * Set in onAttach; the getInstance fallback applies only when the passed activity is null,
     * since any other non-MainActivity would fail the cast instead.
     */
    public MainActivity activity;
    /**
     * Decoded from the "selected_schedule_list" argument; its order fixes the row index used for
     * every setReliability call.
     */
    public List<SearchResultDisplayItem> searchResults;
    public WebView webView;
    /**
     * Set on the first full-progress event of a first build, so later 100% reports do not resend
     * the data or restart the reliability chain.
     */
    public boolean pageLoaded = false;
    /**
     * Index of the route whose reliability is being fetched, and the row number sent to the page;
     * it only grows, and it is never reset here.
     */
    public int compareIndex = 0;
    /**
     * Null until the first sendCompareData, then kept so a rebuild reuses the same rows.
     */
    public List<CompareDispalyItem> compareItems;
    public LoadingDialog loadingIndicator;

    public static CompareScheduleFragment newInstance(Bundle args) {
        CompareScheduleFragment fragment = new CompareScheduleFragment();
        // With null args no arguments are set, so onCreateView neither decodes results nor loads
        // the page.
        if (args != null) {
            fragment.setArguments(args);
        }
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The activity is stored before onCreateView runs, which uses it for the dialog, the title
        // and string lookups.
        this.activity = (MainActivity) activity;
        if (this.activity == null) {
            this.activity = MainActivity.getInstance();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RouteJsonHelper.applyDefaultLocale(activity);
        loadingIndicator = new LoadingDialog(activity,false);
        setActionBarTitle();
        View view = inflater.inflate(R.layout.fragment_schedule_compare, container, false);
        webView = (WebView) view.findViewById(R.id.wv_compare_list);
        // Without arguments searchResults stays null; loadNextReliability checks for that and does
        // nothing.
        if (getArguments() != null) {
            Bundle args = getArguments();
            final String searchResultStr = args.getString("selected_schedule_list");
            // The TypeToken carries the generic element type, which Gson needs to build
            // SearchResultDisplayItem objects rather than plain maps.
            searchResults = new Gson().fromJson(searchResultStr, new TypeToken<List<SearchResultDisplayItem>>() {}.getType());
            initWebView(false);
        }
        return view;

    }

    /**
     * With rebuild false, data is pushed only on the first full-progress event; with rebuild true,
     * every such event resends the rows and resumes the chain at the current compareIndex, which
     * only dismisses the dialog once all routes are done.
     */
    public void initWebView(boolean rebuild) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && RouteJsonHelper.isDebuggable(getActivity())) {
            //enable WebView debugging on Chrome chrome://inspect/#devices
            WebView.setWebContentsDebuggingEnabled(true);
        }

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setSupportZoom(false);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(false);
        String url = "file:///android_asset/www/view/CompareSchedule.html";
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return true;
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // onProgressChanged can report 100 more than once for one load, hence the
                // pageLoaded guard below.
                if (newProgress == 100) {
                    // On the first build the compare data is sent only once
                    if (!rebuild) {
                        if (isPageLoaded(CompareScheduleFragment.this)) {
                            return;
                        }
                        setPageLoaded(CompareScheduleFragment.this, true);
                    }
                    // The dialog is shown through runOnUiThread because this progress callback is
                    // not assumed to run on the UI thread.
                    getHostActivity(CompareScheduleFragment.this).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            getLoadingIndicator(CompareScheduleFragment.this).show();
                        }
                    });
                    // The rows are sent before the chain starts, so initPage is queued ahead of
                    // every setReliability call that addresses those rows.
                    triggerSendCompareData(CompareScheduleFragment.this);
                    triggerLoadNextReliability(CompareScheduleFragment.this);
                }
                super.onProgressChanged(view, newProgress);
            }
        });
    }

    /**
     * Returns the default cutoff time as given, or "" when it is null or only whitespace; for
     * example "  " gives "".
     */
    public final String getCutoffTime2(SearchResultDisplayItem item){
        String cutoffTH = "";
        String cutoffStr = item.getRoute().getDefaultCutoff().getCutoffTime();
        if(cutoffStr != null && cutoffStr.trim().length()>0){
            cutoffTH = cutoffStr;
        }
        return cutoffTH;
    }

    /**
     * Two passes: first the earliest VESSEL leg with a non-zero IMO number, otherwise the earliest
     * BARGE or FEEDER leg with one, otherwise null. For legs [FEEDER imo 9, VESSEL imo 0, VESSEL
     * imo 5] the result is the VESSEL with imo 5, because the first pass wins even though the
     * FEEDER comes earlier.
     */
    public final Leg findPrimaryLeg(Route route) {
        if (route.getLeg() == null) {
            return null;
        }
        for (int i = 0; i < (route.getLeg().size()); i++) {
            Leg leg = route.getLeg().get(i);
            if (leg.getTransportMode().equals("VESSEL")) {
                if (leg.getImoNumber() != 0) {
                    return leg;
                }
            }
        }

        // Reached only when no vessel leg has a non-zero IMO number.
        for (int i = 0; i < (route.getLeg().size()); i++) {
            Leg leg = route.getLeg().get(i);
            if (leg.getImoNumber() != 0) {
                if (leg.getTransportMode().equals("BARGE") || leg.getTransportMode().equals("FEEDER")) {
                    return leg;
                }
            }
        }

        return null;
    }

    /**
     * Applies the same two-pass choice as findPrimaryLeg but copies out the vessel name and the
     * names of the leg's end points. The empty-string defaults mean the page gets "" rather than
     * null when no leg qualifies or the leg list is null.
     */
    public final OceanFirstLeg findOceanFirstLeg(SearchResultDisplayItem displayItem) {
        OceanFirstLeg result = new OceanFirstLeg();
        result.setPod("");
        result.setPol("");
        result.setVesselName("");

        if (displayItem.getRoute().getLeg() != null) {
            boolean found = false;

            // VESSEL -> imo != 0 -> the first element
            for (int j = 0; j < displayItem.getRoute().getLeg().size(); j++) {
                Leg leg = displayItem.getRoute().getLeg().get(j);
                if (leg.getTransportMode().equals("VESSEL")) {
                    if (leg.getImoNumber() != 0) {
                        result.setVesselName(leg.getVessel().getName());
                        result.setPol(leg.getFromPoint().getLocation().getName());
                        result.setPod(leg.getToPoint().getLocation().getName());
                        found = true;
                        break;
                    }
                }
            }
            // BARGE OR FEEDER -> imo != 0 -> the first element
            if (!found) {

                for (int j = 0; j < displayItem.getRoute().getLeg().size(); j++) {
                    Leg leg = displayItem.getRoute().getLeg().get(j);
                    if (leg.getImoNumber() != 0) {
                        if (leg.getTransportMode().equals("BARGE") || leg.getTransportMode().equals("FEEDER")) {
                            result.setVesselName(leg.getVessel().getName());
                            result.setPol(leg.getFromPoint().getLocation().getName());
                            result.setPod(leg.getToPoint().getLocation().getName());
                            break;
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * Returns null when the route has no leg that findPrimaryLeg accepts; loadNextReliability then
     * sends no request for that route and goes on with the next one.
     */
    public final List<NameValuePair> buildReliabilityParams(SearchResultDisplayItem searchResultDisplayItem, Route route, String type) {
        // Every parameter describes the primary leg, so the reliability is looked up for the main
        // sea leg rather than for the whole door-to-door route.
        Leg leg = findPrimaryLeg(route);
        if (leg != null) {
            List<NameValuePair> nameValuePairs = new ArrayList<>();

            String polID = leg.getFromPoint().getLocation().getLocationID();
            String podID = leg.getToPoint().getLocation().getLocationID();
            String polName = leg.getFromPoint().getLocation().getName();
            String podName = leg.getToPoint().getLocation().getName();

            String porName = searchResultDisplayItem.getPor().getLocation().getName();
            String findName = searchResultDisplayItem.getFnd().getLocation().getName();
            String porUnlocode = searchResultDisplayItem.getPor().getLocation().getUnlocode();
            String findUnlocode = searchResultDisplayItem.getFnd().getLocation().getUnlocode();

            // Exactly one origin parameter is added. The POR UN/LOCODE is used only when the POR
            // name equals the leg's from name and the code is non-empty; otherwise polID, else
            // polName. Example: POR and leg start both named "Port A", with a POR code present,
            // gives polUnlocode.
            NameValuePair polNameValuePair;
            if (porName.equals(polName) && !TextUtils.isEmpty(porUnlocode)) {
                polNameValuePair = new BasicNameValuePair("polUnlocode", porUnlocode);
            } else if (!TextUtils.isEmpty(polID)) {
                polNameValuePair = new BasicNameValuePair("polID", polID);
            } else {
                polNameValuePair = new BasicNameValuePair("polName", polName);
            }
            nameValuePairs.add(polNameValuePair);

            // Mirrors the origin choice, using the final destination and the leg's to point.
            NameValuePair podNameValuePair;
            if (findName.equals(podName) && !TextUtils.isEmpty(findUnlocode)) {
                podNameValuePair = new BasicNameValuePair("podUnlocode", findUnlocode);
            } else if (!TextUtils.isEmpty(podID)) {
                podNameValuePair = new BasicNameValuePair("podID", podID);
            } else {
                podNameValuePair = new BasicNameValuePair("podName", podName);
            }
            nameValuePairs.add(podNameValuePair);

            // The service code is preferred, then the service name; with no service both are
            // skipped and "" is sent.
            String serviceCode = "";
            if(leg.getService() != null && leg.getService().getCode() != null) {
                serviceCode = leg.getService().getCode();
            } else if(leg.getService() != null && leg.getService().getName() != null) {
                serviceCode = leg.getService().getName();
            }

            nameValuePairs.add(new BasicNameValuePair("carrierID", String.valueOf(searchResultDisplayItem.getCarrier().getCarrierID())));
            nameValuePairs.add(new BasicNameValuePair("carrierSCAC", searchResultDisplayItem.getCarrier().getScac()));
            nameValuePairs.add(new BasicNameValuePair("serviceCode", serviceCode));
            // The caller supplies the type; loadNextReliability always passes "AA".
            nameValuePairs.add(new BasicNameValuePair("type", type));

            return nameValuePairs;
        }

        return null;
    }

    public final void sendCompareData() {
        // Called from the WebView callback, which can fire after the fragment is detached; the
        // guard avoids reading resources through a detached fragment.
        if (!isAdded()) {
            return;
        }

        CompareScheduleData compareData = new CompareScheduleData();
        // Rows are built only once; later calls reuse them and only rebuild the labels.
        if (compareItems == null) {
            compareItems = new ArrayList<>();
            for (int i = 0; i < searchResults.size(); i++) {
                SearchResultDisplayItem displayItem = searchResults.get(i);
                String json = new Gson().toJson(displayItem);
                CompareDispalyItem item = new CompareDispalyItem();
                item.setOrigin(displayItem.getRoute().getPor().getLocation().getName());
                item.setDestination(displayItem.getRoute().getFnd().getLocation().getName());
                item.setCarrier(displayItem.getCarrier().getShortName());
                item.setCyCutoff(getCutoffTime2(displayItem));
                item.setService(RouteJsonHelper.routeServiceCode(displayItem.getRoute()));
                item.setEtd(displayItem.getRoute().getPor().getEtd());
                if (displayItem.getRoute().getPor().getDepartureTimeLocation() != null) {
                    item.setEtdAt(displayItem.getRoute().getPor().getDepartureTimeLocation().getName());
                } else {
                    item.setEtdAt("");
                }
                item.setEta(displayItem.getRoute().getFnd().getEta());
                json = new Gson().toJson(displayItem.getRoute().getFnd().getArrivalTimeLocation());
                if (displayItem.getRoute().getFnd().getArrivalTimeLocation() != null) {
                    item.setEtaAt(displayItem.getRoute().getFnd().getArrivalTimeLocation().getName());
                } else {
                    item.setEtaAt("");
                }
                item.setTransitTime(displayItem.getRoute().getTransitTime());

                // The three branches cover every case: direct and possibly-direct gives "Direct*",
                // direct only gives "Direct", and not direct gives "Transshipment".
                if (displayItem.getRoute().isDirect() && displayItem.getRoute().isPossibleDirect()) {
                    item.setDirect("Direct*");
                } else if (displayItem.getRoute().isDirect() && !displayItem.getRoute().isPossibleDirect()) {
                    item.setDirect("Direct");
                } else if (!displayItem.getRoute().isDirect()) {
                    item.setDirect("Transshipment");
                }

                // The vessel and first-ocean columns come from the selected leg and are blank when
                // no leg qualifies.
                OceanFirstLeg oceanFirstLeg = findOceanFirstLeg(displayItem);

                item.setVessel(oceanFirstLeg.getVesselName());
                item.setFirstOceanPOD(oceanFirstLeg.getPod());
                item.setFirstOceanPOL(oceanFirstLeg.getPol());

                compareItems.add(item);
            }
        }

        compareData.setData(compareItems);
        // Labels are read from string resources on each call, so the page shows text in the app's
        // current language.
        CompareLanguage compareLanguage = new CompareLanguage();
        compareLanguage.setOrigin(activity.getString(R.string.compare_origin));
        compareLanguage.setDestination(activity.getString(R.string.compare_destination));
        compareLanguage.setCarrier(activity.getString(R.string.compare_carrier));
        compareLanguage.setCyCutoff(activity.getString(R.string.compare_cycutoff));
        compareLanguage.setService(activity.getString(R.string.compare_service));
        compareLanguage.setVessel(activity.getString(R.string.compare_vessel));
        compareLanguage.setEtd(activity.getString(R.string.compare_etd));
        compareLanguage.setEta(activity.getString(R.string.compare_eta));
        compareLanguage.setTransitTime(activity.getString(R.string.compare_transittime));
        compareLanguage.setDirect(activity.getString(R.string.compare_direct));
        compareLanguage.setArrivalAccuracy(activity.getString(R.string.compare_arrival_accuracy));

        compareLanguage.setFirstOceanPOL(activity.getString(R.string.compare_first_ocean_pol));
        compareLanguage.setFirstOceanPOD(activity.getString(R.string.compare_first_ocean_pod));
        compareLanguage.setScheduleRouteTitle(activity.getString(R.string.compare_schedule_route_title));
        compareLanguage.setFirstOceanLegTitle(activity.getString(R.string.compare_ocean_first_leg_title));
        compareLanguage.setCompareTips(activity.getString(R.string.compare_tips));
        compareData.setLanguage(compareLanguage);

        String json = new Gson().toJson(compareData);
        // The header offset plus the header view height is converted with pxToDp and passed to the
        // page as its second, quoted argument.
        int height = RouteJsonHelper.pxToDp(activity, activity.headerOffset + activity.actionBarView.getHeight());
        String lang = AppPrefs.getLanguage(activity);

        // The JSON is inserted as a quoted JS string and the height as a quoted number; for a
        // height of 80 the URL ends with ,'80').
        String url = String.format("javascript:CompareScheduleModule.initPage(%s,'%d')", toJsStringLiteral(json), height);
        webView.loadUrl(url);
    }

    /**
     * Routes with no usable leg are skipped synchronously by recursion, so a run of such routes is
     * passed over in one call. Routes with parameters end this call and resume from the request's
     * callback.
     */
    public final void loadNextReliability() {
        if (searchResults != null) {
            if (compareIndex < searchResults.size()) {
                SearchResultDisplayItem searchResultDisplayItem = searchResults.get(compareIndex);
                Route selectedRoute = searchResultDisplayItem.getRoute();

                List<NameValuePair> nameValuePairs = buildReliabilityParams(searchResultDisplayItem, selectedRoute, "AA");
                if (nameValuePairs != null) {
                    requestReliability(nameValuePairs);
                } else {
                    // No leg qualifies: the row keeps no value and the chain moves on.
                    compareIndex += 1;
                    loadNextReliability();
                }
            } else {
                // The chain's final step may run on a network callback thread, so the dialog is
                // dismissed through the UI thread.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        getLoadingIndicator(CompareScheduleFragment.this).dismiss();
                    }
                });
            }
        }
    }

    public final void requestReliability(List<NameValuePair> nameValuePairs) {
        // One request per route; the listener and error callback below are the only places that
        // move the chain forward.
        ApiTask task = new ApiTask(activity, ApiEndpoints.getSraQueryUrl(nameValuePairs), null, true, false);
        task.setListener(new ResponseCallback() {
            @Override
            public void onResponse(String result) {
                // "" comes after the failure dialog, whose error callback has already moved on.
                if (!TextUtils.isEmpty(result)) {
                    Type typeResult = new TypeToken<BaseResponse<ReliabilityResponse>>() {
                    }.getType();
                    BaseResponse<ReliabilityResponse> baseRs = new Gson().fromJson(result, typeResult);
                    ReliabilityResponse sraResult = baseRs.getData();
                    // "-" marks a response with no data or no reliability value, matching what the
                    // error path sends.
                    String sra = sraResult != null && sraResult.getReliability() != null ? sraResult.getReliability() : "-";

                    // The row is written before the index is incremented, so it refers to this
                    // route. With compareIndex 2 the page gets setReliability('2',...) and the
                    // next request is for route 3.
                    String url = String.format("javascript:CompareScheduleModule.setReliability('%d',%s)", compareIndex, toJsStringLiteral(sra));
                    webView.loadUrl(url);
                    compareIndex += 1;
                    triggerLoadNextReliability(CompareScheduleFragment.this);
                }
            }
        });
        task.setErrorCallback(new ErrorCallback() {
            @Override
            public void onError(String errorInfo) {
                // A failed request still fills its row with "-" and advances, so one error does
                // not stall the remaining routes.
                String url = String.format("javascript:CompareScheduleModule.setReliability('%d','%s')", compareIndex, "-");
                webView.loadUrl(url);
                compareIndex += 1;
                triggerLoadNextReliability(CompareScheduleFragment.this);
            }
        });
        task.execute();
    }

    public final void setActionBarTitle() {
        // The action bar is reset first so the compare title replaces whatever the previous screen
        // showed.
        activity.resetActionBar();
        activity.titleText.setVisibility(View.VISIBLE);
        activity.titleText.setText(activity.getString(R.string.compare_title));
    }

    /**
     * These static accessors let the anonymous callbacks reach the fragment's fields and methods
     * through an explicit instance.
     */
    public static MainActivity getHostActivity(CompareScheduleFragment fragment) {
        return fragment.activity;
    }

    public static LoadingDialog getLoadingIndicator(CompareScheduleFragment fragment) {
        return fragment.loadingIndicator;
    }

    public static void triggerSendCompareData(CompareScheduleFragment fragment) {
        fragment.sendCompareData();
    }

    public static void triggerLoadNextReliability(CompareScheduleFragment fragment) {
        fragment.loadNextReliability();
    }

    public static boolean isPageLoaded(CompareScheduleFragment fragment) {
        return fragment.pageLoaded;
    }

    public static boolean setPageLoaded(CompareScheduleFragment fragment, boolean flag) {
        // Returns the value just assigned, not the previous one.
        return fragment.pageLoaded = flag;
    }

    public static int getCompareIndex(CompareScheduleFragment fragment) {
        return fragment.compareIndex;
    }

    public static int incrementCompareIndex(CompareScheduleFragment fragment) {
        // Post-increment returns the old value: with the index at 3 it returns 3 and leaves the
        // field at 4.
        return fragment.compareIndex++;
    }

    public static WebView getWebView(CompareScheduleFragment fragment) {
        return fragment.webView;
    }

    private static String toJsStringLiteral(String value) {
        // Gson quotes the value and escapes quotes, backslashes and HTML characters;
        // '%' is escaped as well because javascript: URLs are percent-decoded.
        return new Gson().toJson(value).replace("%", "\\u0025");
    }
}
