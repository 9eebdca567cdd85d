/*
 * Static helpers for an app that lists shipping routes. They turn route search results, vessel
 * legs, ports, locations, carriers and share criteria into org.json objects or plain maps, parse
 * and format date strings, and build display text from route and carrier fields. They also show
 * the app's standard dialogs and toasts. routeToJson drives the deepest chain: it calls porToJson,
 * legsToJson and legToJson, fndRouteToJson and cutoffToJson, and several of these share
 * locationToJson. checkAppVersion ties a network request to compareVersions and to the
 * terms-of-use and upgrade screens, and checkUserType signs the user out through
 * showLoginRequiredDialog. Shared state lives in AppPrefs and in the
 * BSApplication.favoriteDialogOpen flag that showChoiceDialog sets and clears.
 */
package app.device;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.Toast;

import app.callback.ErrorCallback;
import app.callback.ResponseCallback;
import app.util.AppPrefs;
import com.loopj.android.http.RequestParams;

import app.endpoints.ApiEndpoints;
import app.request.ApiRequest;

import com.calrerix.BigSchedules.BSApplication;
import com.calrerix.BigSchedules.LoginActivity;
import com.calrerix.BigSchedules.R;
import com.calrerix.BigSchedules.TOUFirstStartActivity;
import com.calrerix.BigSchedules.entities.BaseResponse;
import com.calrerix.BigSchedules.entities.carrier.CarrierItem;
import com.calrerix.BigSchedules.entities.favorite.Favorite;
import com.calrerix.BigSchedules.entities.login.UserTypeResponse;
import com.calrerix.BigSchedules.entities.others.CheckVersion;
import com.calrerix.BigSchedules.entities.search.CutoffTime;
import com.calrerix.BigSchedules.entities.search.Facility;
import com.calrerix.BigSchedules.entities.search.Identification;
import com.calrerix.BigSchedules.entities.search.Language;
import com.calrerix.BigSchedules.entities.search.Leg;
import com.calrerix.BigSchedules.entities.search.Location;
import com.calrerix.BigSchedules.entities.search.LocationName;
import com.calrerix.BigSchedules.entities.search.PORT;
import com.calrerix.BigSchedules.entities.search.Route;
import com.calrerix.BigSchedules.entities.search.RouteFnd;
import com.calrerix.BigSchedules.entities.search.RoutePor;
import com.calrerix.BigSchedules.entities.search.SearchResultDisplayItem;
import com.calrerix.BigSchedules.entities.share.Criteria;
import com.calrerix.BigSchedules.entities.share.PortPair;
import com.calrerix.BigSchedules.entities.share.ShareRoute;
import com.calrerix.BigSchedules.entities.share.ShareRouteGroup;
import com.calrerix.BigSchedules.entities.suggestion.City;
import com.flurry.android.FlurryAgent;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RouteJsonHelper {
    /**
     * Builds a flat object with fullName, name, code and id. A null city gives an empty object
     * rather than null, so portPairsToJson can always nest the result.
     */
    public static JSONObject cityToJson(City city) {

        JSONObject json = new JSONObject();

        if (city != null) {
            try {
                json.put("fullName", city.getFullName());
                json.put("name", city.getName());
                json.put("code", city.getCode());
                json.put("id", city.getId());

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return json;

    }

    /**
     * Wraps one search result as {route, carrier}. The route part comes from routeToJson, which
     * reads the route through the item, and the carrier part comes from carrierToJson.
     */
    public static JSONObject routeCarrierToJson(SearchResultDisplayItem route, CarrierItem carrier) {
        JSONObject json = new JSONObject();

        try {

            json.put("route", routeToJson(route));
            json.put("carrier", carrierToJson(carrier));


        } catch (JSONException e) {

        }

        return json;
    }

    /**
     * Produces one {route, carrier} object per item, in list order, using each item's own carrier.
     * searchItemsToJson is the fuller form, which also includes the por, fnd, identification and
     * language sections.
     */
    public static JSONArray searchResultsToJson(List<SearchResultDisplayItem> items) {

        JSONArray jSONArray = new JSONArray();

        for (SearchResultDisplayItem result : items) {
            jSONArray.put(routeCarrierToJson(result, result.getCarrier()));
        }

        return jSONArray;
    }

    public static void showToast(Context context, String message) {
        Toast toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
        // Halving the toast's default vertical offset places it closer to the bottom edge than a
        // plain bottom-gravity toast.
        toast.setGravity(Gravity.BOTTOM, 0, toast.getYOffset() / 2);
        toast.show();
    }

    /**
     * Returns null for a null date. Otherwise it returns the date as yyyy-MM-dd with the fixed
     * suffix T23:59:59.999Z, so the string stands for the last millisecond of that calendar day.
     */
    public static String formatEndDate(Date endDate) {

        String resultDate = null;

        if (endDate != null) {

            // The day is taken in the device's default time zone, because no zone is set on this
            // formatter.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

            resultDate = sdf.format(endDate);

            resultDate += "T23:59:59.999Z";
        }

        return resultDate;
    }


    /**
     * Returns a random UUID in its 36-character hyphenated text form, with a new value on each
     * call.
     */
    public static String randomUuid() {

        String randomUuid = UUID.randomUUID().toString();

        return randomUuid;

    }

    /**
     * Returns "" when the item has no carrier or the carrier has no short name. The item itself
     * must not be null.
     */
    public static String carrierShortName(SearchResultDisplayItem searchResultDisplayItem) {

        String carrierShortName = "";

        if (searchResultDisplayItem.getCarrier() != null && searchResultDisplayItem.getCarrier().getShortName() != null) {
            carrierShortName = searchResultDisplayItem.getCarrier().getShortName();
        }

        return carrierShortName;
    }

    /**
     * With isAllCarriers the fixed label is returned and the list is ignored. Otherwise the short
     * names are joined with ", ", e.g. carriers A, B, C give "A, B, C". A null or empty list gives
     * "".
     */
    public static String carrierNamesText(boolean isAllCarriers, List<CarrierItem> carriers) {

        String carrierNamesText = "";

        if (isAllCarriers) {
            carrierNamesText = "All Carriers";
        } else {
            if (carriers != null && carriers.size() > 0) {
                StringBuffer stringBuffer = new StringBuffer();
                // The loop stops before the last carrier so that no trailing separator is added;
                // the last name is appended on its own below.
                for (int i = 0; i < carriers.size() - 1; i++) {
                    stringBuffer.append(carriers.get(i).getShortName());

                    stringBuffer.append(", ");
                }

                stringBuffer.append(carriers.get(carriers.size() - 1).getShortName());

                carrierNamesText = stringBuffer.toString();
            }

        }


        return carrierNamesText;

    }

    /**
     * Like carrierNamesText, but each name carries its route count in parentheses, e.g. "A (3), B
     * (5)". For all carriers the label shows the sum over allCarriers, e.g. counts 3 and 5 give
     * "All Carriers (8)".
     */
    public static String carrierNamesWithCountText(boolean isAllCarriers, List<CarrierItem> carriers, List<CarrierItem> allCarriers) {

        String carrierNamesText = "";

        if (isAllCarriers) {


            int totalCount = 0;

            if (allCarriers != null && allCarriers.size() > 0) {

                for (CarrierItem singleCarrier : allCarriers) {

                    // Null entries are skipped, so they add nothing to the total. A null or empty
                    // allCarriers list gives "All Carriers (0)".
                    if (singleCarrier != null) {

                        int singleCarrierCount = singleCarrier.getRouteCount();

                        totalCount = totalCount + singleCarrierCount;

                    }

                }

            }


            carrierNamesText = "All Carriers";

            carrierNamesText += String.format(" (%d)", totalCount);

        } else {
            if (carriers != null && carriers.size() > 0) {
                StringBuffer stringBuffer = new StringBuffer();
                for (int i = 0; i < carriers.size() - 1; i++) {

                    CarrierItem singleCarrierItem = carriers.get(i);

                    stringBuffer.append(singleCarrierItem.getShortName());

                    stringBuffer.append(String.format(" (%d)", singleCarrierItem.getRouteCount()));

                    stringBuffer.append(", ");
                }

                // The last carrier is written outside the loop, without a separator, just as in
                // carrierNamesText.
                stringBuffer.append(carriers.get(carriers.size() - 1).getShortName());

                stringBuffer.append(String.format(" (%d)", (carriers.get(carriers.size() - 1).getRouteCount())));

                carrierNamesText = stringBuffer.toString();
            }

        }


        return carrierNamesText;

    }

    /**
     * Walks route → fnd → location → name and returns "" if any link is null, so callers can put
     * the result straight into a view.
     */
    public static String fndLocationName(Route route) {

        String fndLocationName = "";

        if (route != null && route.getFnd() != null && route.getFnd().getLocation() != null && route.getFnd().getLocation().getName() != null) {

            fndLocationName = route.getFnd().getLocation().getName();


        }


        return fndLocationName;
    }

    /**
     * The context is cast to Activity to reach its window manager, so passing an application or
     * service context throws ClassCastException.
     */
    public static DisplayMetrics displayMetrics(Context globalContext) {
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) globalContext).getWindowManager().getDefaultDisplay().getMetrics(dm);

        return dm;
    }

    /**
     * Returns the final destination's ETA string as given, or "" when the route, its fnd or the
     * ETA is null. No date parsing is done.
     */
    public static String fndEta(Route route) {

        String fndEta = "";

        if (route != null && route.getFnd() != null && route.getFnd().getEta() != null) {

            fndEta = route.getFnd().getEta();
        }


        return fndEta;

    }

    /**
     * Returns the place-of-receipt ETD string as given, or "" when the route, its por or the ETD
     * is null.
     */
    public static String porEtd(Route route) {

        String porEtd = "";

        if (route != null && route.getPor() != null && route.getPor().getEtd() != null) {

            porEtd = route.getPor().getEtd();

        }


        return porEtd;

    }

    /**
     * Returns a color resource id for a favorite's list marker and keeps the choice stable through
     * AppPrefs. For example, index 2 with nothing stored gives red and saves 1; later calls read 1
     * and give red again whatever the index. Index 0 saves 4, which the second switch maps to blue
     * through its default branch.
     */
    public static int assignFavoriteColor(Context context, Favorite singleFavorite, int index) {

        int colorResover = AppPrefs.getFavoriteColor(context, singleFavorite.getId());
        int color = R.color.fav_list_left_color_yellow;

        if (colorResover == -1) {
            // no stored color yet: pick one by list position and store it

            switch (index) {
                case 0:
                    color = R.color.fav_list_left_color_blue;
                    colorResover = 4;
                    break;
                case 1:
                    color = R.color.fav_list_left_color_purple;
                    colorResover = 2;
                    break;
                case 2:
                    color = R.color.fav_list_left_color_red;
                    colorResover = 1;
                    break;
                case 3:
                    color = R.color.fav_list_left_color_yellow;
                    colorResover = 3;
                    break;
                case 4:
                    color = R.color.fav_list_left_color_green;
                    colorResover = 0;
                    break;
                // For index 5 and above no color index is assigned, so colorResover stays -1 and
                // -1 is saved. Such a favorite gets blue now and is picked by position again on
                // the next call.
                default:
                    color = R.color.fav_list_left_color_blue;
                    break;
            }
            AppPrefs.saveFavoriteColor(context, singleFavorite.getId(), colorResover);

        } else {
            // map the stored color index to a color resource
            switch (colorResover) {
                case 0:
                    color = R.color.fav_list_left_color_green;
                    break;
                case 1:
                    color = R.color.fav_list_left_color_red;
                    break;
                case 2:
                    color = R.color.fav_list_left_color_purple;
                    break;
                case 3:
                    color = R.color.fav_list_left_color_yellow;
                    break;
                default:
                    color = R.color.fav_list_left_color_blue;
                    break;
            }
        }

        return color;

    }

    /**
     * Reorders the server's favorites by the order saved on the device and then saves the result
     * as the new order. For example, server [A, B, C] with saved [C, A] gives [C, A, B]: C goes to
     * slot 0, then A goes to slot 1, and B keeps its server place after them.
     */
    public static List<Favorite> mergeFavorites(Context context, List<Favorite> networkFavorites) {

        List<Favorite> favoritePositions = AppPrefs.getFavoritePositions(context);
        List<Favorite> tempFavorites = new ArrayList<>();

        // The result starts in server order, and the loop below moves the known favorites to the
        // front.
        tempFavorites.addAll(networkFavorites);

        if (networkFavorites != null && networkFavorites.size() > 0 && favoritePositions != null && favoritePositions.size() > 0) {

            // The favorites found in the stored list are moved to the front in stored order, and
            // the rest (new ones, whatever the list lengths) follow in server order.
            int placed = 0;
            for (int j = 0; j < favoritePositions.size(); j++) {
                Favorite posFav = favoritePositions.get(j);

                for (int i = 0; i < networkFavorites.size(); i++) {
                    Favorite netFav = networkFavorites.get(i);

                    // Favorites are matched by id, so the saved copies only need the right ids.
                    // The server object is the one placed in the result.
                    if (netFav.getId().equals(posFav.getId())) {
                        // The object is taken out first so that inserting it at position placed
                        // does not duplicate it. The break then moves on to the next saved
                        // favorite.
                        tempFavorites.remove(netFav);
                        tempFavorites.add(placed, netFav);
                        placed++;
                        break;
                    }
                }

            }

        }

        // The merged list is always written back, so the next merge starts from this order,
        // including favorites that are new on the server.
        AppPrefs.saveFavoritePositions(context, tempFavorites);

        return tempFavorites;

    }

    /**
     * Looks only at the first leg that isVesselLeg accepts. Its service gives externalCode, else
     * code, else name. The break means later legs are never consulted, even when this leg has no
     * service, in which case the result is "".
     */
    public static String routeServiceCode(Route route) {

        String serviceCode = "";

        if (route != null && route.getLeg() != null && route.getLeg().size() > 0) {


            for (Leg singleLeg : route.getLeg()) {

                if (RouteJsonHelper.isVesselLeg(singleLeg)) {

                    if (singleLeg.getService() != null && singleLeg.getService().getExternalCode() != null) {
                        serviceCode = singleLeg.getService().getExternalCode();
                    } else if (singleLeg.getService() != null && singleLeg.getService().getCode() != null) {
                        serviceCode = singleLeg.getService().getCode();
                    } else if (singleLeg.getService() != null && singleLeg.getService().getName() != null) {
                        serviceCode = singleLeg.getService().getName();
                    }

                    break;

                }

            }

        }

        return serviceCode;
    }

    /**
     * Takes the vessel name from the first vessel leg. It stays "" when that name is null or the
     * placeholder "---". The route and its leg list must not be null, since neither is checked
     * here.
     */
    static public String routeVesselName(Route route) {

        String vesselName = "";

        for (Leg singleLeg : route.getLeg()) {

            if (RouteJsonHelper.isVesselLeg(singleLeg)) {

                if (singleLeg.getVessel() != null && singleLeg.getVessel().getName() != null && !(singleLeg.getVessel().getName()).equals("---")) {
                    vesselName = singleLeg.getVessel().getName();
                }

                break;

            }

        }


        return vesselName;

    }


    /**
     * Reads the platform's Settings.Secure.ANDROID_ID value for this device.
     */
    public static String deviceId(Context context) {

        String deviceId;

        deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

        return deviceId;

    }


    /**
     * The same literal is sent as mobileOsType by checkAppVersion.
     */
    static public String osType() {
        return "ANDROID";
    }

    /**
     * Same null-safe walk as fndLocationName, but through the route's por instead of its fnd.
     */
    public static String porLocationName(Route route) {

        String porLocationName = "";

        if (route != null && route.getPor() != null && route.getPor().getLocation() != null && route.getPor().getLocation().getName() != null) {
            porLocationName = route.getPor().getLocation().getName();
        }

        return porLocationName;

    }

    /**
     * Repeats the key for each id, e.g. ["a", "b"] gives "eventIDs=a&eventIDs=b". Both a null and
     * an empty list give "". The ids are appended as given, with no encoding.
     */
    public static String buildEventIdQuery(List<String> eventIds) {

        StringBuilder stringBuilder = new StringBuilder();


        if (eventIds == null) {
            return "";
        }

        for (int i = 0; i < eventIds.size(); i++) {

            String singleEventId = eventIds.get(i);

            // A separator is added only before the second and later pairs, so the result never
            // starts or ends with "&".
            if (i > 0) {
                stringBuilder.append("&");
            }

            stringBuilder.append("eventIDs");
            stringBuilder.append("=");
            stringBuilder.append(singleEventId);

        }

        return stringBuilder.toString();
    }

    /**
     * Reads the current display size through displayMetrics, so the same Activity-context
     * requirement applies here and in screenWidth.
     */
    public static int screenHeight(Context globalContext) {
        DisplayMetrics dm = displayMetrics(globalContext);

        return dm.heightPixels;

    }

    public static int screenWidth(Context globalContext) {
        DisplayMetrics dm = displayMetrics(globalContext);

        return dm.widthPixels;

    }

    /**
     * Looks up a string resource by its name. Returns "" when no string has that name, so callers
     * fall back to their generic message.
     */
    public static String localizedString(Context context, String keyName) {

        String localizedString;

        String packageName = context.getPackageName();

        int id = context.getResources().getIdentifier(keyName, "string", packageName);
        // getIdentifier returns 0 when no resource has this name.
        if (id == 0) {
            localizedString = "";
        } else {
            localizedString = context.getString(id);
        }
        return localizedString;
    }

    /**
     * Asks the server for the user's type and signs the user out when it differs from the stored
     * type. The request runs asynchronously, so this method returns before any dialog can appear.
     */
    public static void checkUserType(final Context context) {

        String url = ApiEndpoints.getUserTypeUrl();
        ApiRequest newRequest = new ApiRequest(context, url, null, false, true);

        newRequest.setFailListener(new ResponseCallback() {
            @Override
            public void onResponse(String data) {
                // The cheap substring test skips JSON parsing for responses that cannot carry a
                // success message.
                if (data != null && data.contains("success")) {

                    Type listType = new TypeToken<BaseResponse<UserTypeResponse>>() {
                    }.getType();
                    BaseResponse<UserTypeResponse> result = new Gson().fromJson(data, listType);
                    if (result == null) {
                        return;
                    }

                    if (result.getMessage().equalsIgnoreCase("success")) {
                        String currentType = AppPrefs.getUserType(context);
                        String newType = result.getData().getUserType();
                        // The types are compared ignoring case. A null type from the server leaves
                        // the user signed in; otherwise any difference shows the login-required
                        // dialog, whose OK clears the session.
                        if (newType != null && !currentType.equalsIgnoreCase(newType)) {
                            showLoginRequiredDialog(context);
                        }
                    }

                }

            }
        });

        newRequest.execute();
    }

    /**
     * True for a debuggable build. WebView remote debugging is turned on only then.
     */
    public static boolean isDebuggable(Context context) {
        return (context.getApplicationInfo().flags & android.content.pm.ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /**
     * Returns the manifest versionName of this package, or the default_version string resource if
     * the package lookup fails. checkAppVersion sends this value and compares it.
     */
    static public String appVersionName(Context context) {

        String versionName;

        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);

            versionName = packageInfo.versionName;

        } catch (android.content.pm.PackageManager.NameNotFoundException e) {

            e.printStackTrace();

            versionName = context.getString(R.string.default_version);
        }

        return versionName;
    }

    static public void openTouScreen(Context context, String touVersion, String touUrl) {
        launchTouActivity(context, touVersion, touUrl);

    }

    /**
     * Accepts ISO-like text with a T separator and a Z suffix by turning both into spaces, so it
     * fits the space-separated pattern below. Returns null for null, blank or unparseable input.
     */
    public static Date parseDateTime(String dateString) {
        if (dateString != null && dateString.trim().length() > 0) {

            dateString = dateString.replace('T', ' ');
            dateString = dateString.replace('Z', ' ');


            // The formatter uses the device's default time zone, even though the input may end in
            // Z.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:sss");

            try {
                return format.parse(dateString);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    /**
     * Sends one analytics event named HTTPError through FlurryAgent, with the four strings as its
     * parameters. Null values are passed on as they are.
     */
    public static void logHttpError(String url, String errorCode, String systemMsg, String clientErrorMsg) {
        Map<String, String> eventParams = new HashMap<>();
        eventParams.put("Url", url);
        eventParams.put("ErrorCode", errorCode);
        eventParams.put("SystemErrorMsg", systemMsg);
        eventParams.put("ClientErrorMsg", clientErrorMsg);

        FlurryAgent.logEvent("HTTPError", eventParams);
    }

    /**
     * Parses strict millisecond UTC timestamps of the form yyyy-MM-ddTHH:mm:ss.SSSZ, with T and Z
     * as literals. Returns null for null, blank or unparseable input.
     */
    public static Date parseUtcDate(String dateString) {

        if (dateString != null && dateString.trim().length() > 0) {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
            // Setting UTC here makes the literal Z mean UTC; without it the time would be read in
            // the device's zone.
            format.setTimeZone(TimeZone.getTimeZone("UTC"));

            try {
                return format.parse(dateString);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    /**
     * Moves the date forward by whole weeks minus one day: the default of "2" weeks gives 13 days.
     * A weeks string that is not a number throws NumberFormatException.
     */
    public static Date offsetDateByWeeks(Date date, String weeks) {

        if (weeks == null) {
            weeks = "2";
        }

        int offset = -1 + 7 * Integer.parseInt(weeks);

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.DATE, offset);

        return calendar.getTime();
    }

    /**
     * Chooses the parser by looking for a T: text containing one goes to parseDateTime, anything
     * else to parseDate. Blank or null input gives null.
     */
    public static Date parseAnyDate(String dateString) {
        if (dateString != null && dateString.trim().length() > 0) {
            if (dateString.contains("T")) {
                return parseDateTime(dateString);
            } else {
                return parseDate(dateString);
            }
        }
        return null;
    }

    /**
     * Checks the app version and the terms of use with the server, then acts on the result. The
     * callback gets "agreement" when the terms screen opens. It gets the raw response when nothing
     * needs doing or the data is null. It gets "" when the user picks "later" in the
     * optional-upgrade dialog. It is never called while the forced-upgrade dialog is shown.
     */
    public static void checkAppVersion(final Context context, boolean hideLoader, final ResponseCallback callback) {

        RequestParams params = new RequestParams();
        final String versionName = appVersionName(context);
        params.put("mobileOsType", "ANDROID");
        params.put("mobileVersionNum", versionName);

        String url = ((ApiEndpoints) null).getCheckVersionUrl();
        ApiRequest newRequest = new ApiRequest(context, url, params, hideLoader, false);

        newRequest.setFailListener(new ResponseCallback() {
            @Override
            public void onResponse(String data) {
                if (data != null) {

                    Type listType = new TypeToken<BaseResponse<CheckVersion>>() {
                    }.getType();
                    BaseResponse<CheckVersion> result = new Gson().fromJson(data, listType);
                    if (result == null) {
                        return;
                    }

                    // The terms-of-use check comes first and returns early, so a user with
                    // outdated terms never reaches the upgrade prompt in this pass. Both versions
                    // must be numeric strings, or Integer.valueOf throws.
                    String localTouVersion = AppPrefs.getTouVersion(context);
                    int serialouVersion = Integer.valueOf(result.getData().getTouVersion());
                    int localIntTouVersion = Integer.valueOf(localTouVersion);
                    if (serialouVersion > localIntTouVersion) {

                        openTouScreen(context, result.getData().getTouVersion(), result.getData().getTouUrl());

                        if (callback != null) {
                            callback.onResponse("agreement");
                        }

                        return;
                    }

                    // compare the app version with the version expected by the server
                    int comps = compareVersions(versionName, result.getData().getExpectedVer());

                    if (comps < 0) { // need to alert version upgrading, comps < 0 means server version greater than app version
                        String version = result.getData().getExpectedVer();
                        String msg = String.format(context.getString(R.string.app_version_alert), version);
                        final String callbackURL = result.getData().getCallbackURL();
                        String laterButton = context.getString(R.string.common_later);
                        String upgradeButton = context.getString(R.string.common_upgrade);
                        // isMatched picks the optional prompt, where the later button continues
                        // the flow. Otherwise the non-cancelable upgrade dialog gives no way to
                        // continue.
                        if (result.getData().isMatched()) {
                            // The later label goes in the positive slot and the upgrade label in
                            // the negative slot. So the first callback continues the flow and the
                            // second opens the store link.
                            showChoiceDialog(context, msg, laterButton, upgradeButton, new ResponseCallback() {
                                @Override
                                public void onResponse(String data) {
                                    if (callback != null) {
                                        callback.onResponse(data);
                                    }
                                }
                            }, new ResponseCallback() {
                                @Override
                                public void onResponse(String data) {
                                    // An empty callbackURL makes the upgrade button do nothing but
                                    // close the dialog.
                                    if (!TextUtils.isEmpty(callbackURL)) {
                                        Intent intent = new Intent(Intent.ACTION_VIEW);
                                        intent.setData(Uri.parse(callbackURL));
                                        context.startActivity(intent);
                                    }
                                }
                            });
                        } else {
                            showUpgradeDialog(context, upgradeButton, msg, new ResponseCallback() {
                                @Override
                                public void onResponse(String data) {
                                    if (!TextUtils.isEmpty(callbackURL)) {
                                        Intent intent = new Intent(Intent.ACTION_VIEW);
                                        intent.setData(Uri.parse(callbackURL));
                                        context.startActivity(intent);
                                    }
                                }
                            });
                        }

                        // Returning here keeps the callback from also firing with the raw data
                        // while a dialog is on screen.
                        return;
                    }
                }
                if (callback != null) {
                    callback.onResponse(data);
                }
            }
        });

        newRequest.execute();

    }

    /**
     * Parses a plain yyyy-MM-dd date in the device's time zone and returns null for null, blank or
     * unparseable input.
     */
    public static Date parseDate(String dateString) {

        if (dateString != null && dateString.trim().length() > 0) {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            try {
                return format.parse(dateString);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    /**
     * Matches the carrier's SCAC exactly, case included, against a fixed two-entry list. An item
     * with no carrier or no SCAC is never preferred.
     */
    static public boolean isPreferredCarrier(SearchResultDisplayItem item) {

        List<String> carriers = new ArrayList<String>();
        carriers.add("OOLU");
        carriers.add("COSU");

        boolean isPreferred = false;

        if (item.getCarrier() != null && item.getCarrier().getScac() != null) {
            isPreferred = carriers.contains(item.getCarrier().getScac());
        }

        return isPreferred;
    }

    /**
     * Hides the soft keyboard for the given view's window, and only when the input method manager
     * reports itself active.
     */
    public static void hideKeyboard(Context context, View editText) {

        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }

    }

    /**
     * Makes a blocking HTTP request and returns true only for status 200, so redirects, other 2xx
     * codes and every exception give false. On Android's main thread the network call throws, and
     * that exception is caught here, so the result is false.
     */
    public static boolean isUrlReachable(String url) {
        HttpURLConnection urlConnection = null;
        try {

            URL urlRequest = new URL(url);
            urlConnection = (HttpURLConnection) urlRequest.openConnection();
            int code = urlConnection.getResponseCode();
            System.out.println("test url>>>>>>>>>>>>>>>> " + code + " <<<<<<<<<<<<<<<<<<");

            // we are getting success response code
            if (code == HttpURLConnection.HTTP_OK) {
                return true;
            }

        } catch (MalformedURLException e1) {

            e1.printStackTrace();
        } catch (IOException e) {

            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The connection is released on every path, including the early return true.
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }

        return false;
    }

    /**
     * Uses the focused view of the Activity. With no focused view, getCurrentFocus returns null;
     * the resulting NullPointerException is caught and logged, and the keyboard state is left
     * alone.
     */
    public static void hideKeyboardFromActivity(Context context) {
        try {
            InputMethodManager inputManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(((Activity) context).getCurrentFocus().getApplicationWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (NullPointerException e) {

            e.printStackTrace();
        }
    }

    /**
     * Returns 1, 0 or -1 for dot-separated numeric versions. For example, 1.10 against 1.9 gives 1
     * because 10 > 9, 1.2 against 1.2.0 gives 0, and 1.2 against 1.2.1 gives -1. Any part that is
     * not a number throws NumberFormatException.
     */
    static public int compareVersions(String str1, String str2) {

        if (str1.equals(str2)) {
            return 0;
        }
        String[] vals1 = str1.split("\\.");
        String[] vals2 = str2.split("\\.");
        // Only the ordinals that both strings have are compared in the loop; the extra ones are
        // handled after it.
        int length = Math.min(vals1.length, vals2.length);
        int i = 0;
        int diff = 0;
        // compare the common ordinals numerically until the first different one
        for (; i < length; i++) {
            diff = Integer.parseInt(vals1[i]) - Integer.parseInt(vals2[i]);
            if (diff != 0) {
                break;
            }
        }
        if (diff == 0) {
            // the longer version is greater only if one of its extra ordinals is not zero
            for (int j = i; j < vals1.length; j++) {
                if (Integer.parseInt(vals1[j]) > 0) {
                    return 1;
                }
            }
            for (; i < vals2.length; i++) {
                if (Integer.parseInt(vals2[i]) > 0) {
                    return -1;
                }
            }
            return 0;
        }
        return diff > 0 ? 1 : -1;
    }

    public static boolean isPreSearchUrl(String url) {
        // A substring test, so the URL matches with or without query parameters after this path.
        return url != null && url.contains(ApiEndpoints.baseUrl + "/api/routeschedules/preHandleBeforeSearch");
    }

    /**
     * Always appends with "?", so url is expected to have no query yet. The language comes from
     * AppPrefs, e.g. a base path becomes path?lang=zh-CN.
     */
    public static String appendLangParam(Context context, String url) {

        StringBuffer stringBuffer = new StringBuffer(url);
        String lang = AppPrefs.getLanguage(context);

        stringBuffer.append("?lang=").append(lang);

        url = stringBuffer.toString();

        return url;

    }


    /**
     * Two empty strings are not considered equal: the result is true only when both are non-empty
     * and match exactly.
     */
    public static boolean equalsNonEmpty(String str1, String str2) {

        if (TextUtils.isEmpty(str1) || TextUtils.isEmpty(str2)) {
            return false;
        }

        return str1.equals(str2);
    }

    /**
     * Builds the same fields as carrierToJson for each carrier, except that "name" here holds the
     * short name. A null or empty list gives an empty array. An item that fails partway is still
     * appended with the keys written so far.
     */
    static public JSONArray carriersToJson(List<CarrierItem> carriers) {
        JSONArray jarray = new JSONArray();
        if (carriers != null && carriers.size() > 0) {

            for (CarrierItem item : carriers) {
                JSONObject json = new JSONObject();
                try {
                    json.put("_id", item.get_id());
                    json.put("carrierID", item.getCarrierID());
                    json.put("name", item.getShortName());
                    json.put("scac", item.getScac());
                    json.put("enabled", item.isEnabled());
                    json.put("ssmEnabled", item.isSsmEnabled());
                    json.put("url", item.getUrl());
                    json.put("shortName", item.getShortName());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                jarray.put(json);
            }
        }
        return jarray;
    }

    /**
     * Same substring test as isPreSearchUrl, here for the SRA query endpoint.
     */
    public static boolean isSraQueryUrl(String method) {
        return method != null && method.contains(ApiEndpoints.baseUrl + "/api/common/sra/query");
    }

    /**
     * Unlike carriersToJson, "name" holds the full name. The carrier must not be null, since only
     * JSONException is caught.
     */
    static public JSONObject carrierToJson(CarrierItem carrier) {
        JSONObject json = new JSONObject();
        try {
            json.put("_id", carrier.get_id());
            json.put("carrierID", carrier.getCarrierID());
            json.put("name", carrier.getName());
            json.put("scac", carrier.getScac());
            json.put("enabled", carrier.isEnabled());
            json.put("ssmEnabled", carrier.isSsmEnabled());
            json.put("url", carrier.getUrl());
            json.put("shortName", carrier.getShortName());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Returns true for any leg whose mode is VESSEL in any case. BARGE and FEEDER are matched
     * case-sensitively, and such legs count only when the vessel has a real name (not null or
     * "---") and a GID other than the excluded literal. All other modes return false. For example,
     * "barge" in lower case is false, and "BARGE" with a vessel named "---" is false.
     */
    static public boolean isVesselLeg(Leg singleLeg) {

        final List<String> vesselModes = new ArrayList<String>() {
            {
                add("VESSEL");
                add("BARGE");
                add("FEEDER");
            }
        };

        // The VESSEL test returns before any vessel-name check, so a VESSEL leg counts even when
        // its vessel is "---".
        if (singleLeg.getTransportMode().equalsIgnoreCase(vesselModes.get(0))) {
            return true;
        } else if (!vesselModes.contains(singleLeg.getTransportMode())) {
            return false;
        } else if (singleLeg.getVessel() == null || singleLeg.getVessel().getName() == null || (singleLeg.getVessel().getName()).equals("---")) {
            return false;
        } else if (singleLeg.getVessel().getVesselGID() != null && (singleLeg.getVessel().getVesselGID()).equals("V-99999999")) {
            return false;
        }

        return true;

    }

    /**
     * Null carrier or port-pair lists become empty arrays, so both keys are always present. The
     * method returns null only if a put throws.
     */
    static public JSONObject criteriaToJson(Criteria c) {
        try {
            JSONObject j = new JSONObject();
            JSONArray ja = new JSONArray();
            JSONArray ja1 = new JSONArray();

            List<CarrierItem> carriers = c.getCarriers();
            List<PortPair> portPairs = c.getPortPairs();

            if (carriers != null) {
                ja = carriersToJson(carriers);
            }

            if (portPairs != null) {
                ja1 = portPairsToJson(portPairs);
            }

            j.put("carriers", ja);
            j.put("portPairs", ja1);
            j.put("searchDurationNo", c.getSearchDurationNo());

            return j;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static int pxToDp(Context context, float px) {
        // divides by the screen density, rounded to the nearest int
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (px / scale + 0.5f);
    }

    /**
     * Puts cutoffTime only when it is set, so a CutoffTime without one becomes an empty object.
     */
    static public JSONObject cutoffToJson(CutoffTime c) {
        JSONObject json = new JSONObject();
        if (c.getCutoffTime() != null) {
            try {
                json.put("cutoffTime", c.getCutoffTime());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return json;
    }

    /**
     * The OK button signs the user out on the device. It clears the logged-in flag, the access and
     * refresh tokens and the auth code, removes all WebView cookies, opens LoginActivity and
     * finishes the current Activity, so the context must be an Activity. The dialog can still be
     * dismissed with back, which leaves the session untouched.
     */
    public static void showLoginRequiredDialog(final Context context) {

        String msg = context.getString(R.string.login_required);
        AlertDialog.Builder builder = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT);
        builder.setMessage(msg)
                .setPositiveButton(context.getString(R.string.common_ok), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AppPrefs.saveUserLoggedIn(context, false);
                        AppPrefs.saveAccessToken(context, "");
                        AppPrefs.saveRefreshToken(context, "");
                        AppPrefs.saveAuthCode(context, "");

                        // The cookie sync manager is created before CookieManager is used; cookies
                        // are then allowed and all of them removed.
                        CookieSyncManager.createInstance(context).sync();
                        CookieManager cookieManager = CookieManager.getInstance();
                        cookieManager.setAcceptCookie(true);
                        cookieManager.removeAllCookie();

                        Intent intent = new Intent(context, LoginActivity.class);
                        context.startActivity(intent);

                        ((Activity) context).finish();
                    }
                });

        builder.create().show();

    }

    /**
     * Formats the date with the pattern and parses it back, which drops every field the pattern
     * does not hold. For example, with "yyyy-MM-dd" any time of day becomes midnight in the
     * default zone. Returns null for a null date, an empty pattern or a failed parse.
     */
    public static Date formatDate(Date date, String format) {

        if (date != null && !TextUtils.isEmpty(format)) {
            Date resultDate = null;
            SimpleDateFormat sdf = new SimpleDateFormat(format);
            try {
                String dateStr = sdf.format(date);
                resultDate = sdf.parse(dateStr);
                return resultDate;
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Passing null makes applyLocale read the saved language from AppPrefs.
     */
    public static void applyDefaultLocale(Context context) {
        applyLocale(context, null);
    }

    /**
     * Builds plain maps instead of JSON. The origin, destination and routes keys are always
     * present; the first two hold empty maps when absent and routes is empty when there are none.
     * Each route keeps its six fields under the same names.
     */
    public static Map<String, Object> shareGroupToMap(ShareRouteGroup shareRouteGroup) {

        Map<String, Object> group = new HashMap<>();

        Map<String, Object> origin = new HashMap<>();
        Map<String, Object> destination = new HashMap<>();

        List<Map<String, Object>> routes = new ArrayList<>();

        if (shareRouteGroup.getOrigin() != null) {
            origin.put("locationID", shareRouteGroup.getOrigin().getLocationID());
            origin.put("name", shareRouteGroup.getOrigin().getName());
        }

        if (shareRouteGroup.getDestination() != null) {
            destination.put("locationID", shareRouteGroup.getDestination().getLocationID());
            destination.put("name", shareRouteGroup.getDestination().getName());
        }

        if (shareRouteGroup.getRoutes() != null) {

            for (ShareRoute routeItem : shareRouteGroup.getRoutes()) {

                Map<String, Object> routeObject = new HashMap<>();

                routeObject.put("carrier", routeItem.getCarrier());
                routeObject.put("service", routeItem.getService());
                routeObject.put("etd", routeItem.getEtd());
                routeObject.put("eta", routeItem.getEta());
                routeObject.put("transitTime", routeItem.getTransitTime());
                routeObject.put("vessel", routeItem.getVessel());

                routes.add(routeObject);
            }


        }

        group.put("origin", origin);
        group.put("destination", destination);
        group.put("routes", routes);

        return group;
    }

    /**
     * zh-CN and zh-TW, in any case, select simplified and traditional Chinese; every other value
     * gives English. The change goes into the context's Resources configuration, so strings loaded
     * afterwards through these resources use the new locale.
     */
    public static void applyLocale(Context context, String lang) {

        if (lang == null) {
            lang = AppPrefs.getLanguage(context);
        }

        Resources res = context.getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration config = res.getConfiguration();
        Locale newLocale = Locale.ENGLISH;
        if (lang.equalsIgnoreCase("zh-CN")) {
            newLocale = Locale.SIMPLIFIED_CHINESE;
        } else if (lang.equalsIgnoreCase("zh-TW")) {
            newLocale = Locale.TRADITIONAL_CHINESE;
        }

        config.locale = newLocale;
        res.updateConfiguration(config, dm);

    }

    /**
     * Copies the four identification fields as they are; the identification must not be null.
     */
    static public JSONObject identificationToJson(Identification identification) {
        JSONObject json = new JSONObject();
        try {
            json.put("creationDateTime", identification.getCreationDateTime());
            json.put("completionDateTime", identification.getCompletionDateTime());
            json.put("dataSourceType", identification.getDataSourceType());
            json.put("requestRefNo", identification.getRequestRefNo());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * The TOU URL is saved to AppPrefs before launch, and the same values travel as extras, with
     * isShared set to false for this start path.
     */
    public static void launchTouActivity(Context context, String touVersion, String touUrl) {
        AppPrefs.saveTouUrl(context, touUrl);
        Intent intent = new Intent(context, TOUFirstStartActivity.class);
        Bundle bundle = new Bundle();
        bundle.putBoolean("isShared", false);
        bundle.putString("touVer", touVersion);
        bundle.putString("touUrl", touUrl);
        intent.putExtras(bundle);

        context.startActivity(intent);
    }

    /**
     * Copies the label strings one to one under their JSON keys; the language must not be null.
     */
    static public JSONObject languageToJson(Language language) {
        JSONObject json = new JSONObject();
        try {
            json.put("days", language.getDays());
            json.put("CYCutoff", language.getCYCutoff());
            json.put("date", language.getDate());
            json.put("service", language.getService());
            json.put("ETD", language.getETD());
            json.put("ETA", language.getETA());
            json.put("details", language.getDetails());
            json.put("showMap", language.getShowMap());
            json.put("touchTimeTitle", language.getTouchTimeTitle());
            json.put("sameDay", language.getSameDay());
            json.put("etdPorTitle", language.getEtdPorTitle());
            json.put("etaFndTitle", language.getEtaFndTitle());
            json.put("originFacility", language.getOriginFacility());
            json.put("destFacility", language.getDestFacility());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    public static void showSimpleDialog(Context context, String msg) {

        showMessageDialog(context, msg, null);

    }

    /**
     * Converts each leg with legToJson and keeps their order. The list must not be null.
     */
    static public JSONArray legsToJson(List<Leg> legs) {

        JSONArray jLegs = new JSONArray();

        for (Leg singleLeg : legs) {

            jLegs.put(legToJson(singleLeg));

        }

        return jLegs;

    }

    /**
     * The callback, when given, receives "" after the dialog is dismissed by OK. Dismissing the
     * dialog any other way skips it.
     */
    public static void showMessageDialog(final Context context, String msg, final ResponseCallback callback) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT);
        builder.setMessage(msg)
                .setPositiveButton(context.getString(R.string.common_ok), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        dialog.dismiss();
                        if (callback != null) {
                            callback.onResponse("");
                        }
                    }
                });

        builder.create().show();

    }

    /**
     * Always writes the service, vessel, fromPoint and toPoint keys. Each holds an empty object
     * when its source is missing, so readers need not test for absent keys. Only fromPoint carries
     * defaultCutoff.
     */
    static public JSONObject legToJson(Leg leg) {
        JSONObject json = new JSONObject();
        JSONObject service = new JSONObject();
        JSONObject vessel = new JSONObject();
        JSONObject fromPoint = new JSONObject();
        JSONObject toPoint = new JSONObject();

        try {
            if (leg.getService() != null) {
                service.put("code", leg.getService().getCode());
                service.put("name", leg.getService().getName());
                service.put("serviceID", leg.getService().getServiceID());
            }

            if (leg.getVessel() != null) {
                vessel.put("name", leg.getVessel().getName());
                vessel.put("vesselGID", leg.getVessel().getVesselGID());
            }

            if (leg.getFromPoint() != null) {

                // locationToJson needs a non-null location; a null one throws
                // NullPointerException, which the JSONException catch does not handle.
                fromPoint.put("location", locationToJson(leg.getFromPoint().getLocation()));
                fromPoint.put("etd", leg.getFromPoint().getEtd());

                // voyageStop is always present in the point, empty when the source has no voyage
                // stop.
                JSONObject voyageStop = new JSONObject();

                if (leg.getFromPoint().getVoyageStop() != null) {

                    voyageStop.put("voyageStopId", leg.getFromPoint().getVoyageStop().getVoyageStopId());
                    voyageStop.put("skip", leg.getFromPoint().getVoyageStop().isSkip());

                }
                fromPoint.put("voyageStop", voyageStop);

                fromPoint.put("defaultCutoff", leg.getFromPoint().getDefaultCutoff());

            }

            if (leg.getToPoint() != null) {

                toPoint.put("location", locationToJson(leg.getToPoint().getLocation()));
                toPoint.put("eta", leg.getToPoint().getEta());

                JSONObject voyageStop = new JSONObject();

                if (leg.getToPoint().getVoyageStop() != null) {

                    voyageStop.put("voyageStopId", leg.getToPoint().getVoyageStop().getVoyageStopId());
                    voyageStop.put("skip", leg.getToPoint().getVoyageStop().isSkip());

                }

                toPoint.put("voyageStop", voyageStop);

            }

            json.put("service", service);
            json.put("vessel", vessel);
            json.put("transportMode", leg.getTransportMode());
            json.put("fromPoint", fromPoint);
            json.put("_id", leg.get_id());
            json.put("externalVoyageNumber", leg.getExternalVoyageNumber());
            json.put("imoNumber", leg.getImoNumber());
            json.put("toPoint", toPoint);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;

    }

    /**
     * The positive button is labeled cancel and only closes the dialog. The confirming action sits
     * on the negative button with okButtonLabel, and its callback receives "".
     */
    public static void showConfirmDialog(Context context, String msg, final String okButtonLabel, final ResponseCallback callback) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT);
        builder.setMessage(msg)
                .setPositiveButton(context.getString(R.string.common_cancel), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        dialog.dismiss();
                    }
                })
                .setNegativeButton(okButtonLabel, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (callback != null) {
                            callback.onResponse("");
                        }
                    }
                });

        builder.create().show();

    }

    /**
     * The facility sub-object is always present, empty when the location has no facility. The
     * location itself must not be null.
     */
    static public JSONObject locationToJson(LocationName location) {

        JSONObject json = new JSONObject();
        JSONObject Facility = new JSONObject();

        Facility f = location.getFacility();

        try {
            if (f != null) {
                Facility.put("code", f.getCode());
                Facility.put("name", f.getName());
                Facility.put("id", f.getId());
            }
            json.put("facility", Facility);
            json.put("locationID", location.getLocationID());
            json.put("csCityId", location.getCsCityId());
            json.put("name", location.getName());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;

    }

    /**
     * Shows a non-cancelable dialog only if BSApplication.favoriteDialogOpen is false, and then
     * sets the flag. Each button clears it again, so a second call made while one dialog is open
     * is dropped without showing anything or running callbacks.
     */
    public static void showChoiceDialog(Context context, String msg, final String positiveLabel, final String negativeLabel, final ResponseCallback positiveCallback, final ResponseCallback negativeCallback) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT);
        builder.setCancelable(false);
        builder.setMessage(msg);
        // A null label leaves that button out. With both labels null nothing clears the flag,
        // because the dialog cannot be cancelled.
        if (positiveLabel != null) {
            builder.setPositiveButton(positiveLabel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    BSApplication.favoriteDialogOpen = false;
                    if (positiveCallback != null) {
                        positiveCallback.onResponse("");
                    }
                }
            });
        }

        if (negativeLabel != null) {
            builder.setNegativeButton(negativeLabel, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    BSApplication.favoriteDialogOpen = false;
                    dialog.dismiss();
                    if (negativeCallback != null) {
                        negativeCallback.onResponse("");
                    }
                }
            });
        }

        // show the dialog only if no other one is currently open
        if (!BSApplication.favoriteDialogOpen) {
            builder.create().show();
            BSApplication.favoriteDialogOpen = true;
        }

    }

    /**
     * Wraps each pair as {origin, destination} using cityToJson, so a missing city becomes an
     * empty object. A null or empty list gives an empty array.
     */
    static public JSONArray portPairsToJson(List<PortPair> portPairs) {

        JSONArray jarray = new JSONArray();

        if (portPairs != null && portPairs.size() > 0) {

            PortPair pair;
            JSONObject origin, dest, json;
            for (int i = 0; i < portPairs.size(); i++) {
                pair = portPairs.get(i);
                origin = RouteJsonHelper.cityToJson(pair.getOrigin());
                dest = RouteJsonHelper.cityToJson(pair.getDestination());
                json = new JSONObject();
                try {
                    json.put("origin", origin);
                    json.put("destination", dest);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                jarray.put(json);


            }

        }

        return jarray;

    }

    /**
     * Non-cancelable, with the upgrade label as both title and only button. The user can close it
     * only by pressing upgrade, which calls the callback with "".
     */
    public static void showUpgradeDialog(Context context, String upgradeButton, String msg, final ResponseCallback callback) {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT);
        builder.setTitle(upgradeButton).setMessage(msg).setCancelable(false)
                .setPositiveButton(context.getString(R.string.common_upgrade), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                        if (callback != null) {
                            callback.onResponse("");
                        }
                    }
                });

        builder.create().show();
    }

    /**
     * Fills a location sub-object only when the port has one; otherwise the result is an empty
     * object. Any exception, not only JSONException, is logged and leaves the fields written so
     * far.
     */
    static public JSONObject portToJson(PORT port) {
        JSONObject json = new JSONObject();
        try {
            if (port.getLocation() != null) {
                Location loc = port.getLocation();
                JSONObject l = new JSONObject();

                l.put("csCityID", loc.getCsCityID());
                l.put("csID", loc.getCsID());
                l.put("timezone", loc.getTimezone());
                l.put("geo", new JSONArray(loc.getGeo()));
                l.put("source", loc.getSource());
                l.put("_id", loc.get_id());
                l.put("name", loc.getName());
                l.put("refreshDateTime", loc.getRefreshDateTime());
                l.put("locationID", loc.getLocationID());
                l.put("fullName", loc.getFullName());
                l.put("type", loc.getType());
                l.put("unlocode", loc.getUnlocode());

                json.put("location", l);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return json;
    }

    /**
     * The OK handler calls callback.onError with the message, so callback must not be null.
     */
    public static void showErrorDialog(Context context, final String msg, final ErrorCallback callback) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT);
        builder.setMessage(msg).setCancelable(false)
                .setPositiveButton(context.getString(R.string.common_ok), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                        callback.onError(msg);
                    }
                });

        builder.create().show();
    }

    /**
     * Builds the final-destination part of a route from locationToJson. For the two listed
     * carriers whose route has no csRouteID (null or "0"), it replaces the ids with those from the
     * item's fnd PORT. For example, a PORT with csID 100 and csCityID 200 gives locationID 100 and
     * csID 200, while any other type gets csID 100 and keeps its locationID.
     */
    static public JSONObject fndRouteToJson(SearchResultDisplayItem item) {
        JSONObject json = new JSONObject();

        JSONObject location = new JSONObject();
        Route route = item.getRoute();
        RouteFnd fnd = route.getFnd();
        final List<String> carriers = new ArrayList<String>();
        carriers.add("OOLU");
        carriers.add("COSU");

        try {
            if (fnd.getLocation() != null) {
                location = locationToJson(fnd.getLocation());

                if (carriers.indexOf(item.getCarrier().getScac()) >= 0) {

                    if (route.getCsRouteID() == null || "0".equals(route.getCsRouteID())) {

                        // This reads item.getFnd(), not the route's fnd, so the item must also
                        // carry fnd port data when this branch runs.
                        long locationID = item.getFnd().getLocation().getCsID();
                        String unlocode = item.getFnd().getLocation().getUnlocode();
                        if ("PORT".equals(item.getFnd().getLocation().getType())) {
                            location.put("locationID", locationID);
                            locationID = item.getFnd().getLocation().getCsCityID();
                        }
                        location.put("csID", locationID);
                        location.put("unlocode", unlocode);
                    }

                }

                // location is written only when the fnd has one. porToJson, by contrast, always
                // writes its location key.
                json.put("location", location);
            }
            if (fnd.getArrivalTimeLocation() != null) {
                json.put("arrivalTimeLocation", locationToJson(fnd.getArrivalTimeLocation()));
            }
            json.put("eta", fnd.getEta());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;

    }

    /**
     * Accepts a local part of word characters, dots and hyphens. After the at sign come one to
     * four dot-terminated labels of word characters or hyphens, then a final label of 2 to 6
     * letters. A null email throws NullPointerException.
     */
    static public boolean isValidEmail(String email) {
        Pattern pattern;
        Matcher matcher;

        String EMAIL_PATTERN = "^[\\w\\.-]+@([\\w-]+\\.){1,4}[A-Za-z]{2,6}$";


        pattern = Pattern.compile(EMAIL_PATTERN, Pattern.CASE_INSENSITIVE);
        matcher = pattern.matcher(email);
        return matcher.matches();
    }

    /**
     * Assembles the full route object, delegating por, legs, fnd and defaultCutoff to their
     * builders and including each only when present. Any exception stops filling and returns the
     * keys written so far.
     */
    public static JSONObject routeToJson(SearchResultDisplayItem item) {
        Route route = item.getRoute();
        JSONObject json = new JSONObject();

        try {

            if (route.getPor() != null) {
                json.put("por", porToJson(item));
            }
            json.put("direct", route.isDirect());
            json.put("isPossibleDirect", route.isPossibleDirect());
            if (route.getLeg() != null) {
                json.put("leg", legsToJson(route.getLeg()));
            }
            json.put("transitTime", route.getTransitTime());
            json.put("_id", route.get_id());
            if (route.getFnd() != null) {
                json.put("fnd", fndRouteToJson(item));
            }

            if (route.getDefaultCutoff() != null) {
                json.put("defaultCutoff", cutoffToJson(route.getDefaultCutoff()));
            }

            json.put("touchTime", route.getTouchTime());
            json.put("csRouteID", route.getCsRouteID());
            json.put("csPointPairID", route.getCsPointPairID());
            json.put("carrierScac", route.getCarrierScac());
            json.put("CSRouteID", route.getCSRouteID());

            json.put("importHaulage", route.getImportHaulage());
            json.put("exportHaulage", route.getExportHaulage());
        } catch (Exception e) {
            e.printStackTrace();

        }
        return json;
    }

    /**
     * The mirror of fndRouteToJson for the place of receipt. It uses the same carrier and
     * csRouteID test and the same PORT id swap, read from item.getPor(). location and
     * departureTimeLocation are always written, as empty objects when missing.
     */
    public static JSONObject porToJson(SearchResultDisplayItem item) {
        Route route = item.getRoute();
        RoutePor por = route.getPor();
        JSONObject json = new JSONObject();
        JSONObject location = new JSONObject();
        final List<String> carriers = new ArrayList<String>();
        carriers.add("OOLU");
        carriers.add("COSU");

        try {

            if (por.getLocation() != null) {
                location = locationToJson(por.getLocation());
                if (carriers.indexOf(item.getCarrier().getScac()) >= 0) {

                    if (route.getCsRouteID() == null || "0".equals(route.getCsRouteID())) {

                        long locationID = item.getPor().getLocation().getCsID();
                        String unlocode = item.getPor().getLocation().getUnlocode();
                        if ("PORT".equals(item.getPor().getLocation().getType())) {
                            location.put("locationID", locationID);
                            locationID = item.getPor().getLocation().getCsCityID();
                        }
                        location.put("csID", locationID);
                        location.put("unlocode", unlocode);
                    }

                }
            }

            JSONObject departureTimeLocation = new JSONObject();
            if (por.getDepartureTimeLocation() != null) {
                departureTimeLocation = locationToJson(por.getDepartureTimeLocation());
            }
            json.put("location", location);
            json.put("etd", por.getEtd());
            json.put("defaultCutoff", por.getDefaultCutoff());
            json.put("departureTimeLocation", departureTimeLocation);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Includes each section only when the item has it, with por and fnd taken from the item's own
     * port data rather than the route. _id is always written.
     */
    static public JSONObject searchItemToJson(SearchResultDisplayItem item) {
        JSONObject json = new JSONObject();
        try {
            if (item.getCarrier() != null) json.put("carrier", carrierToJson(item.getCarrier()));
            if (item.getPor() != null) json.put("por", portToJson(item.getPor()));
            if (item.getFnd() != null) json.put("fnd", portToJson(item.getFnd()));
            if (item.getRoute() != null) json.put("route", routeToJson(item));
            if (item.getIdentification() != null)
                json.put("identification", identificationToJson(item.getIdentification()));
            if (item.getLanguage() != null)
                json.put("language", languageToJson(item.getLanguage()));
            json.put("_id", item.get_id());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * One full searchItemToJson object per item, in list order. The list must not be null.
     */
    static public JSONArray searchItemsToJson(List<SearchResultDisplayItem> items) {
        JSONArray jarray = new JSONArray();

        for (SearchResultDisplayItem result : items) {
            jarray.put(searchItemToJson(result));
        }

        return jarray;
    }


}
