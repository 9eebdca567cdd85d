/*
 * Builds the URL strings the app sends requests to or opens, by joining one of several base
 * addresses with a fixed path and, for some endpoints, a query string. Each getter reads the
 * static base fields at call time. Reassigning a base therefore changes every URL built afterward,
 * but not strings already returned. Query strings come either from URLEncodedUtils.format over
 * name-value pairs, which encodes values as UTF-8 form data and joins them with '&', or from plain
 * concatenation of the arguments. A few getters return fixed absolute addresses or deep links that
 * read no base field.
 */
package app.endpoints;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

import app.device.RouteJsonHelper;

public class ApiEndpoints {

    /**
     * Every /api/ path below is joined to this value. Like the other base fields it is public and
     * non-final, so it can be reassigned at runtime.
     */
    public static String baseUrl = "https://www.routeplanner.example";           //BASE URL
    public static String wwwHost = "ppwww.routeplanner.example";                //WWW HOST
    /**
     * Uses the wss WebSocket scheme, unlike the https bases.
     */
    public static String socketUrl = "wss://www.routeplanner.example";            //SOCKET URL
    /**
     * The /mobile/ paths and the reliability analytics page are joined to this field rather than
     * baseUrl. It holds the same address as baseUrl, but changing one does not change the other.
     */
    public static String mobileBaseUrl = "https://www.routeplanner.example";       //MOBILE BASE URL
    /**
     * Used only by the two terms-of-use acceptance URLs under /openapi/.
     */
    public static String apisBaseUrl = "https://apis.freightplatform.example";  //APIS BASE URL
    public static String oceanstoreBaseUrl = "https://store.carrierline.example/store_prs/external/api/"; //OCEANSTORE BASE URL

    public static String getBaseUrl() {
        return baseUrl;
    }

    public static String getRegisterUrl() { return mobileBaseUrl + "/mobile/register"; }

    public static String getSubscribeUrl() { return mobileBaseUrl + "/mobile/subscribe"; }

    public static String getProfileUrl() { return baseUrl + "/api/users/profile"; }

    public static String getMobileProfileUrl() { return mobileBaseUrl + "/mobile/profile"; }

    public static String getFavoritesUrl() { return baseUrl + "/api/users/favorite"; }

    public static String getForgotPasswordUrl() { return baseUrl + "/api/users/forgotPassword"; }

    /**
     * These fixed absolute addresses follow no base field, so reassigning baseUrl leaves them
     * unchanged.
     */
    public static String getIcpLicenseUrl() { return "https://beian.miit.gov.cn/"; }

    public static String getPssUrl() { return "https://www.groupsite.example/pss.htm"; }

    public static String getTermsUrl() { return "https://www.groupsite.example/tou.htm"; }

    static public String getLoginUrl() { return baseUrl + "/api/users/login"; }

    static public String getLogoutUrl() { return baseUrl + "/api/users/logout"; }

    static public String getAuthLoginUrl() { return baseUrl + "/api/users/authLogin"; }

    static public String getGeoLocationUrl() { return baseUrl + "/api/common/location/geo"; }

    static public String getRecommendationUrl() { return baseUrl + "/api/common/location/recommendation"; }

    /**
     * This string is matched exactly, ignoring case, to decide special handling. On failure or
     * when offline, the version check gets onResponse(null) instead of an error dialog.
     */
    static public String getCheckVersionUrl() { return baseUrl + "/api/common/mobile/checkVersion"; }

    static public String getDefaultDateRangeUrl() { return baseUrl + "/api/routeschedules/defaultDateRange"; }

    /**
     * por is appended as the last path segment without encoding. The result is the same string
     * getFavoriteItemUrl builds, e.g. "SHA" gives baseUrl + "/api/users/favorite/SHA".
     */
    static public String getFavoriteUrl(String por) { return baseUrl + "/api/users/favorite/" + por; }

    /**
     * Same path as getFavoritesUrl, but the two are separate methods, so editing one leaves the
     * other unchanged.
     */
    static public String getFavoritesListUrl() { return baseUrl + "/api/users/favorite"; }

    static public String getFavoriteItemUrl(String por) { return baseUrl + "/api/users/favorite/" + por; }

    static public String getPortPairsUrl() { return baseUrl + "/api/common/nearbycity/queryPortPairs"; }

    static public String getCarrierQueryUrl() { return baseUrl + "/api/common/carrier/query"; }

    /**
     * Arguments are concatenated raw, por first and fnd second. For example "X1" and "Y2" give
     * mobileBaseUrl + "/mobile/top5carriers?por=X1&fnd=Y2", and unlike the URLEncodedUtils-based
     * builders no encoding is applied.
     */
    static public String getTop5CarriersUrl(String origin, String destination) {
        return mobileBaseUrl + "/mobile/top5carriers?por=" + origin + "&fnd=" + destination;
    }

    static public String getShipTrackUrl(Context context, String vesselGid, String language) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("vesselGid", vesselGid));
        params.add(new BasicNameValuePair("language", language));
        // format encodes each value as UTF-8 form data and joins pairs in insertion order, so
        // vesselGid "V 1" and language "en" give "vesselGid=V+1&language=en".
        return mobileBaseUrl + "/mobile/shiptrack?" + URLEncodedUtils.format(params, "UTF-8");
    }
    /**
     * Ends with '?' so the caller can append a query string directly; with nothing appended the
     * URL ends in a bare '?'.
     */
    static public String getPreHandleSearchUrl() { return baseUrl + "/api/routeschedules/preHandleBeforeSearch?"; }

    static public String getRouteListUrl() { return baseUrl + "/api/routeschedules/list"; }

    static public String getContractInitUrl() { return baseUrl + "/api/users/contract/initContractRecord"; }

    static public String getFaqUrl() { return mobileBaseUrl + "/mobile/faq"; }

    static public String getUserTypeUrl() { return baseUrl + "/api/users/getUserType"; }

    static public String getMessagesUrl() { return mobileBaseUrl + "/mobile/messages"; }

    static public String getMessagesQueryUrl(List<String> listEventIDs) {
        List<NameValuePair> param = new ArrayList<>();
        for (String eventId : listEventIDs) {
            param.add(new BasicNameValuePair("eventIDs[]", eventId));
        }

        // The query text comes entirely from RouteJsonHelper.buildEventIdQuery and is appended
        // after '?' exactly as returned.
        String eventIDs = RouteJsonHelper.buildEventIdQuery(listEventIDs);

        return baseUrl + "/api/common/messages/query?" + eventIDs;
    }

    static public String getShareUrl() { return baseUrl + "/api/routeschedules/share"; }

    static public String getShareMailUrl() { return baseUrl + "/api/users/share/sendShareScheduleMail"; }

    static public String getQueryShareUrl() { return baseUrl + "/api/routeschedules/queryShare"; }

    static public String getSsrrBannerUrl() { return mobileBaseUrl + "/mobile/ssrrbanner"; }

    /**
     * Hard-coded with the same host baseUrl now holds rather than built from it, so it does not
     * move if baseUrl is reassigned, while the status file below does.
     */
    static public String getMaintenanceUrl() { return "https://www.routeplanner.example/bigs_maintenance/maintenance.html"; }

    static public String getMaintenanceStatusUrl() {
        return baseUrl + "/bigs_maintenance/status.txt";
    }

    static public String getContactUsUrl() { return mobileBaseUrl + "/mobile/contact-us"; }

    static public String getTouAcceptanceUrl() { return apisBaseUrl + "/openapi/touAcceptance"; }

    /**
     * appCode is fixed, and userId is concatenated without encoding as the last parameter.
     */
    static public String getTouAcceptanceForUserUrl(String userId) {
        return apisBaseUrl + "/openapi/touAcceptance?appCode=TOU_BIGS_MOBILE&userId=" + userId;
    }

    static public String getFacilityQueryUrl() { return baseUrl + "/api/facility/query"; }


    static public String getSraQueryUrl(List<NameValuePair> params) {
        String pvParams = "";
        // Pairs are encoded and joined in list order, and an empty list leaves the URL ending in
        // '?'.
        pvParams = URLEncodedUtils.format(params, "UTF-8");
        return baseUrl + "/api/common/sra/query?" + pvParams;
    }

    static public String getVesselSubscriptionUrl(String vesselName, String vesselIMO) {
        List<NameValuePair> param = new ArrayList<>();
        // The first argument is sent as scac and the second as vesselGID, and includedNextPortInfo
        // is always "true". For example ("AB", "123") yields
        // "scac=AB&vesselGID=123&includedNextPortInfo=true".
        param.add(new BasicNameValuePair("scac", vesselName));
        param.add(new BasicNameValuePair("vesselGID", vesselIMO));
        param.add(new BasicNameValuePair("includedNextPortInfo", "true"));
        return baseUrl + "/api/watchlist/subscription/vessel?" + URLEncodedUtils.format(param, "UTF-8");
    }

    /**
     * Same path as getVesselSubscriptionUrl with only the fixed next-port flag, written literally
     * rather than through format.
     */
    static public String getVesselSubscriptionNextPortUrl() { return baseUrl + "/api/watchlist/subscription/vessel?includedNextPortInfo=true"; }

    static public String getVesselSubscriptionsUrl() { return baseUrl + "/api/watchlist/subscription/vessel"; }

    /**
     * vesselId becomes the last path segment as given; the watchlist detail and analytics
     * subscription getters below append their argument the same way.
     */
    static public String getVesselSubscriptionByIdUrl(String vesselId) { return baseUrl + "/api/watchlist/subscription/vessel/" + vesselId; }

    static public String getVesselListUrl(String vesselCode, String key) {
        List<NameValuePair> param = new ArrayList<>();
        param.add(new BasicNameValuePair("vesselName", key));
        // TextUtils.isEmpty is true for null and "", and then carrierId is left out. For example
        // (null, "ALPHA STAR") gives "vesselName=ALPHA+STAR", while ("C1", "ALPHA STAR") gives
        // "vesselName=ALPHA+STAR&carrierId=C1".
        if (!TextUtils.isEmpty(vesselCode))
            param.add(new BasicNameValuePair("carrierId", vesselCode));
        return baseUrl + "/api/common/vessel/list?" + URLEncodedUtils.format(param, "UTF-8");
    }

    static public String getCarrierListUrl(String vesselCode) {
        List<NameValuePair> param = new ArrayList<>();
        // The single argument is sent under the name vesselGid.
        param.add(new BasicNameValuePair("vesselGid", vesselCode));
        return baseUrl + "/api/vesselschedules/carrierList?" + URLEncodedUtils.format(param, "UTF-8");
    }

    static public String getVesselScheduleListUrl(String vesselGid, String carrierId, String language) {
        List<NameValuePair> param = new ArrayList<>();
        param.add(new BasicNameValuePair("vesselGid", vesselGid));
        param.add(new BasicNameValuePair("carrierId", carrierId));
        param.add(new BasicNameValuePair("language", language));
        // needNextPort is always sent as true, after the three caller values in that order.
        param.add(new BasicNameValuePair("needNextPort", "true"));
        return baseUrl + "/api/vesselschedules/list?" + URLEncodedUtils.format(param, "UTF-8");
    }

    static public String getWatchlistUrl() { return baseUrl + "/api/watchlist/list"; }

    static public String getWatchlistDetailUrl(String watchlistId) { return baseUrl + "/api/watchlist/detail/" + watchlistId; }

    static public String getBatchAddUrl() { return baseUrl + "/api/watchlist/batchAdd"; }

    static public String getQueryWatchedUrl() { return baseUrl + "/api/watchlist/queryWatched"; }

    static public String getDeleteWatchedUrl() { return baseUrl + "/api/watchlist/deleteByWatchedId"; }

    static public String getAddWatchlistUrl() { return baseUrl + "/api/watchlist/addWatchlist"; }

    static public String getCountMonitorUrl() { return baseUrl + "/api/watchlist/countMonitorAndInvalid"; }

    static public String getAllSubscriptionsUrl(String premiumId) { return baseUrl + "/api/analytics/subscription/allSubscriptions/" + premiumId; }

    static public String getReliabilityAnalyticsUrl(String name, String language) {
        // criteria and language are concatenated raw, and the path keeps a trailing slash before
        // '?'.
        return mobileBaseUrl + "/analytics/reliability/?criteria=" + name + "&language=" + language;
    }

    /**
     * Same /mobile/subscribe path as getSubscribeUrl, with the product fixed in the query.
     */
    static public String getReliabilitySubscribeUrl() { return mobileBaseUrl + "/mobile/subscribe?product=RELIABILITY_ANALYTICS_PRODUCT"; }

    /**
     * These constant custom-scheme deep links read no base field; the two differ only in
     * productCode.
     */
    static public String getReliabilityPaymentDeepLink() { return "bigschedules://payment?status=success&userType=PAID&productCode=RELIABILITY_ANALYTICS_PRODUCT"; }

    static public String getPremiumPaymentDeepLink() { return "bigschedules://payment?status=success&userType=PAID&productCode=PREMIUM_USERS_PRODUCT"; }

}
