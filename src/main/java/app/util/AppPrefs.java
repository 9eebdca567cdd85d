/*
 * Stores and reads the app's persisted settings through Hawk's static key-value store: login
 * flags, tokens, user and product flags, favorites, shared schedules, a device id and terms-of-use
 * data. Simple values go straight in under a fixed string key, while lists and search criteria are
 * turned into JSON with Gson on save and parsed back on read. Most save methods return Hawk's put
 * result, and each getter supplies a default for a missing key. Saved schedules carry a timestamp
 * that every schedule write refreshes and that getSchedules checks before reading, so the add,
 * remove and clear calls share one expiry clock.
 */
package app.util;

import android.content.Context;
import android.text.TextUtils;

import app.endpoints.ApiEndpoints;
import com.calrerix.BigSchedules.entities.login.Favorite;
import com.calrerix.BigSchedules.entities.share.ShareLocalData;
import com.calrerix.BigSchedules.entities.vessel.VesselSearch;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.orhanobut.hawk.Hawk;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public class AppPrefs {

    /**
     * True only when the stored value matches the key name ignoring case, as savePurchasedProducts
     * writes it; the empty default or the empty value left by clearProductFlags gives false.
     */
    public static boolean isPremiumProductActive(Context context) {

        String userType = Hawk.get("PREMIUM_USERS_PRODUCT", "");
        if (userType != "" && userType.equalsIgnoreCase("PREMIUM_USERS_PRODUCT")) {
            return true;
        }
        return false;
    }

    public static boolean isPaidUser(Context context) {

        // Any casing of "PAID" passes, e.g. "paid"; the empty default fails.
        String userType = Hawk.get("pref_save_user_type", "");
        return userType != null && userType.equalsIgnoreCase("PAID");
    }

    /**
     * Reads the same key with the same test as isPremiumProductActive, so the two give the same
     * answer.
     */
    public static boolean isPremiumUser(Context context) {

        String userType = Hawk.get("PREMIUM_USERS_PRODUCT", "");
        if (userType != "" && userType.equalsIgnoreCase("PREMIUM_USERS_PRODUCT")) {
            return true;
        }
        return false;
    }


    /**
     * Same test as the premium check, applied to the reliability analytics key.
     */
    public static boolean isReliabilityAnalyticsProduct(Context context) {
        String userType = Hawk.get("RELIABILITY_ANALYTICS_PRODUCT", "");
        if (userType != "" && userType.equalsIgnoreCase("RELIABILITY_ANALYTICS_PRODUCT")) {
            return true;
        }
        return false;
    }

    public static boolean saveUserLoggedIn(Context context, Boolean isLoggedIn) {
        return Hawk.put("pref_is_user_login", isLoggedIn);
    }

    public static boolean isUserLoggedIn(Context context) {
        return Hawk.get("pref_is_user_login", false);
    }

    public static boolean saveCompanyName(Context context, String companyName) {
        return Hawk.put("pref_company_name", companyName);
    }

    public static String getCompanyName(Context context) {
        return Hawk.get("pref_company_name", "");
    }

    public static boolean saveDisplayName(Context context, String displayName) {
        return Hawk.put("pref_display_name", displayName);
    }

    public static String getDisplayName(Context context) {
        return Hawk.get("pref_display_name", "");
    }

    public static boolean saveRefreshToken(Context context, String token) {
        return Hawk.put("refresh_token", token);
    }

    public static String getRefreshToken(Context context) {
        return Hawk.get("refresh_token", "");
    }

    public static boolean saveAccessToken(Context context, String token) {
        return Hawk.put("access_token", token);
    }

    public static String getAccessToken(Context context) {
        return Hawk.get("access_token", "");
    }

    public static boolean saveUserType(Context context, String userType) {
        return Hawk.put("pref_save_user_type", userType);
    }


    public static String getUserType(Context context) {
        return Hawk.get("pref_save_user_type", "");
    }



    public static boolean saveFirstCompare(Context context, boolean isCompare) {
        return Hawk.put("pref_save_first_compare", isCompare);
    }

    /**
     * Defaults to true until saveFirstCompare stores a value.
     */
    public static boolean getFirstCompare(Context context) {
        return Hawk.get("pref_save_first_compare", true);
    }

    public static boolean saveAccountId(Context context, String mAccountId) {
        Hawk.put("pref_account_id", mAccountId);
        return Hawk.put("pref_account_id", mAccountId);
    }

    public static String getAccountId() {
        return Hawk.get("pref_account_id", "");
    }

    public static boolean saveLanguage(Context context, String lang) {
        return Hawk.put("pref_lang", lang);
    }

    public static String getLanguage(Context context) {
        // Falls back to "en-US" when no language was saved.
        return Hawk.get("pref_lang", "en-US");
    }



    public static boolean saveFavoriteListUpdateTime(Context context) {
        return Hawk.put("pref_favorite_list_last_update_time", new Date().getTime());
    }

    /**
     * Defaults to the current time, so with nothing saved the time since the last update reads as
     * zero rather than as very old.
     */
    public static long getFavoriteListUpdateTime(Context context) {
        return Hawk.get("pref_favorite_list_last_update_time", new Date().getTime());
    }

    public static boolean saveFavorites(Context context, List<Favorite> favoriteList) {
        Gson gson = new Gson();
        String favoriteJson = gson.toJson(favoriteList);
        return Hawk.put("pref_favorites", favoriteJson);
    }


    public static boolean saveAuthLoginFailed(Context context, boolean authLoginFailed) {
        return Hawk.put("pref_auth_login_failed", authLoginFailed);
    }

    public static boolean getAuthLoginFailed(Context context) {
        // Defaults to true when nothing was saved.
        return Hawk.get("pref_auth_login_failed", true);
    }

    public static boolean saveStatusCode(Context context, int statusCode) {
        return Hawk.put("pref_statuscode", statusCode);
    }

    public static int getStatusCode(Context context) {
        // Returns 0 when no status code was saved.
        return Hawk.get("pref_statuscode", 0);
    }

    public static boolean saveAuthCode(Context context, String authCode) {
        return Hawk.put("pref_auth_code", authCode);
    }

    public static String getAuthCode(Context context) {
        return Hawk.get("pref_auth_code", "");
    }

    public static boolean saveShareId(Context context, String shareId) {
        return Hawk.put("pref_share_id", shareId);
    }

    public static String getShareId(Context context) {
        return Hawk.get("pref_share_id", "");
    }

    /**
     * The key is the prefix joined directly to id, e.g. id "42" gives "pref_favorite_color42", so
     * each favorite keeps its own color.
     */
    public static boolean saveFavoriteColor(Context context, String id, int color) {
        return Hawk.put("pref_favorite_color" + id, color);
    }

    /**
     * Returns -1 when no color was saved for that id.
     */
    public static int getFavoriteColor(Context context, String id) {
        return Hawk.get("pref_favorite_color" + id, -1);
    }

    public static boolean saveFavoritePositions(Context context, List<com.calrerix.BigSchedules.entities.favorite.Favorite> favoriteList) {
        Gson gson = new Gson();
        String favoriteJson = gson.toJson(favoriteList);
        return Hawk.put("pref_save_favorite_position", favoriteJson);
    }

    /**
     * Parses the JSON list written by saveFavoritePositions; returns null, not an empty list, when
     * nothing is stored.
     */
    public static List<com.calrerix.BigSchedules.entities.favorite.Favorite> getFavoritePositions(Context context) {
        String favoriteJson = Hawk.get("pref_save_favorite_position", "");
        Gson gson = new Gson();

        if (!TextUtils.isEmpty(favoriteJson)) {
            List<com.calrerix.BigSchedules.entities.favorite.Favorite> listOfFavorite = gson.fromJson(favoriteJson,
                    new TypeToken<List<com.calrerix.BigSchedules.entities.favorite.Favorite>>() {
                    }.getType());
            return listOfFavorite;
        }
        return null;
    }


    public static boolean saveAvailableScheduleTime(Context context) {
        return Hawk.put("pref_available_schedule_last_time", new Date().getTime());
    }

    public static long getAvailableScheduleTime(Context context) {
        // Same current-time default as the favorite list time, so a never-saved value looks fresh.
        return Hawk.get("pref_available_schedule_last_time", new Date().getTime());
    }

    public static boolean saveReliabilityAnalyticsProduct(Context context, String token) {
        return Hawk.put("RELIABILITY_ANALYTICS_PRODUCT", token);
    }

    public static boolean savePremiumUsersProduct(Context context, String token) {
        return Hawk.put("PREMIUM_USERS_PRODUCT", token);
    }

    /**
     * Only the two known product names are recorded, each under a key equal to its own name so the
     * product checks match; null entries and other names are skipped, nothing is cleared first,
     * and the result is always true.
     */
    public static boolean savePurchasedProducts(Context context, List<String> products) {
        for (String sku : products) {
            if (sku != null) {
                if (sku.equals("RELIABILITY_ANALYTICS_PRODUCT")) {
                    Hawk.put("RELIABILITY_ANALYTICS_PRODUCT", sku);
                }

                if (sku.equals("PREMIUM_USERS_PRODUCT")) {
                    Hawk.put("PREMIUM_USERS_PRODUCT", sku);
                }
            }
        }
        return true;
    }

    /**
     * Writes empty values instead of removing the keys, which makes both product checks return
     * false.
     */
    public static boolean clearProductFlags(Context context) {
        Hawk.put("RELIABILITY_ANALYTICS_PRODUCT", "");
        Hawk.put("PREMIUM_USERS_PRODUCT", "");
        return true;
    }


    /**
     * Refreshing the saved time restarts the expiry window over an empty store, which getSchedules
     * then reads back as null.
     */
    public static boolean clearSchedules(Context context) {
        saveSchedulesSavedTime(context);
        return Hawk.put("pref_save_schedules", "");
    }


    /**
     * Entries are matched by ShareLocalData's equals, and only the first equal stored entry is
     * removed per passed item. When the stored list is expired or empty, items is null and Gson
     * writes the JSON text "null", which getSchedules parses back to null.
     */
    public static boolean removeSchedules(Context context, List<ShareLocalData> savedSchedules) {
        List<ShareLocalData> items = getSchedules(context);


        if (items != null && savedSchedules != null) {
            for (ShareLocalData newItem : savedSchedules) {
                if (items.contains(newItem)) {
                    items.remove(newItem);
                }
            }
        }

        Gson gson = new Gson();
        String json = gson.toJson(items);
        // Saving the time before the list restarts the expiry clock on every write.
        saveSchedulesSavedTime(context);
        return Hawk.put("pref_save_schedules", json);
    }

    /**
     * Expired or missing stored data starts a fresh list, so old entries are dropped rather than
     * merged. Items without a search result display item are skipped, and an item equal to a
     * stored one is removed and appended, moving it to the end.
     */
    public static boolean addSchedules(Context context, List<ShareLocalData> savedSchedules) {

        boolean result;
        List<ShareLocalData> items = getSchedules(context);

        if (items == null) {
            items = new ArrayList<>();
        }

        if (savedSchedules != null) {
            for (ShareLocalData newItem : savedSchedules) {
                if (newItem.getSearchResultDisplayItem() != null) {
                    // replace an existing entry with the new one
                    if (items.contains(newItem)) {
                        items.remove(newItem);
                    }
                    items.add(newItem);
                }
            }
        }

        Gson gson = new Gson();
        String json = gson.toJson(items);
        saveSchedulesSavedTime(context);
        result = Hawk.put("pref_save_schedules", json);

        return result;
    }

    public static List<ShareLocalData> getSchedules(Context context) {
        // With no saved time the default 0 makes the difference the whole epoch time, so null is
        // returned; the limit is 3 × 24 × 60 × 60 × 1000 ms.
        long savedTime = getSchedulesSavedTime(context);
        // saved schedules expire after three days
        if ((new Date().getTime() - savedTime) > 259200000L) {
            return null;
        }

        // Empty text also gives null, the same as an expired list.
        String favoriteJson = Hawk.get("pref_save_schedules", "");
        Gson gson = new Gson();

        if (!TextUtils.isEmpty(favoriteJson)) {
            List<ShareLocalData> listOfShareResults = gson.fromJson(favoriteJson,
                    new TypeToken<List<ShareLocalData>>() {
                    }.getType());
            return listOfShareResults;
        }
        return null;
    }

    public static boolean saveSchedulesSavedTime(Context context) {
        return Hawk.put("pref_schedules_saved_time", new Date().getTime());
    }

    public static long getSchedulesSavedTime(Context context) {
        return Hawk.get("pref_schedules_saved_time", 0L);
    }

    /**
     * Creates a random UUID on the first call and persists it so later calls return the same
     * value. If Hawk throws, the value read so far is returned: empty when the read failed, or the
     * new, possibly unsaved UUID when the write failed.
     */
    public static String getOrCreateDeviceUuid() {
        String uuid = "";
        try {
            uuid = Hawk.get("flutter.NETWORK_LOG_DEVICE_UUID", "");
            if ("".equals(uuid)) {
                uuid = UUID.randomUUID().toString();
                Hawk.put("flutter.NETWORK_LOG_DEVICE_UUID", uuid);
            }
            return uuid;
        } catch (Exception ex) {
            return uuid;
        }
    }

    public static boolean saveTouVersion(Context context, String value) {

        return Hawk.put("touVer", value);
    }

    public static String getTouVersion(Context context) {

        // Returns "0" when no terms version was saved.
        return Hawk.get("touVer", "0");
    }

    public static boolean saveTouUrl(Context context, String value) {

        return Hawk.put("touUrl", value);
    }

    public static String getTouUrl(Context context) {

        // The default comes from ApiEndpoints.getTermsUrl(), called on every read, so only a
        // stored URL overrides it.
        return Hawk.get("touUrl", ApiEndpoints.getTermsUrl());
    }


    public static boolean saveVesselCriteria(Context context, VesselSearch criteria) {
        Gson gson = new Gson();
        String jsonSearch = gson.toJson(criteria);
        return Hawk.put("pref_save_vessel_criteria", jsonSearch);
    }

    /**
     * Parses the criteria stored by saveVesselCriteria; returns null when none were saved.
     */
    public static VesselSearch getVesselCriteria(Context context) {
        String jsonSearch = Hawk.get("pref_save_vessel_criteria", "");
        Gson gson = new Gson();
        if (!TextUtils.isEmpty(jsonSearch)) {
            VesselSearch vesselSearch = gson.fromJson(jsonSearch, new TypeToken<VesselSearch>() {
            }.getType());

            return vesselSearch;
        }
        return null;

    }

}
