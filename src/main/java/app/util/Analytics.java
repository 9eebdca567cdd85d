/*
 * Sends analytics events to Flurry with account and subscription attributes attached. Both methods
 * set the Flurry user id to the stored account id and add "AccountID", "SubscribedAnalytics" and
 * "SubscribedPremium", the last two as "true" or "false" read from AppPrefs, before logging the
 * event.
 */
package app.util;

import android.content.Context;

import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

public class Analytics {

    /**
     * Writes the three attributes into the caller's map, replacing any keys of the same name, so
     * the map must be non-null and mutable.
     */
    public static void logEventWithMap(final Context context, String eventName, Map<String, String> attributes) {
        attributes.put("AccountID", AppPrefs.getAccountId());
        FlurryAgent.setUserId(AppPrefs.getAccountId());

        if (AppPrefs.isReliabilityAnalyticsProduct(context)) {
            attributes.put("SubscribedAnalytics", "true");
        } else {
            attributes.put("SubscribedAnalytics", "false");
        }

        if (AppPrefs.isPremiumProductActive(context)) {
            attributes.put("SubscribedPremium", "true");
        } else {
            attributes.put("SubscribedPremium", "false");
        }


        FlurryAgent.setUserId(AppPrefs.getAccountId());
        FlurryAgent.logEvent(eventName, attributes);
    }

    public static void logEvent(final Context context, String eventName) {
        // A fresh map, so these events carry only the three standard attributes.
        Map<String, String> attributes = new HashMap<>();
        attributes.put("AccountID", AppPrefs.getAccountId());

        if (AppPrefs.isReliabilityAnalyticsProduct(context)) {
            attributes.put("SubscribedAnalytics", "true");
        } else {
            attributes.put("SubscribedAnalytics", "false");
        }

        if (AppPrefs.isPremiumProductActive(context)) {
            attributes.put("SubscribedPremium", "true");
        } else {
            attributes.put("SubscribedPremium", "false");
        }


        FlurryAgent.setUserId(AppPrefs.getAccountId());
        FlurryAgent.logEvent(eventName, attributes);
    }
}
