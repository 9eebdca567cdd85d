/*
 * Keeps per-activity started and visible flags in a map that the activity lifecycle callbacks
 * feed, and triggers a user-type check whenever some activity is both started and visible.
 * onCreate creates that map first. It then ends the process if the device is rooted or the
 * signature check fails, and only after that initializes Hawk storage, analytics and a
 * connectivity broadcast receiver. onTrimMemory shows a toast when the UI is hidden.
 */
package com.calrerix.BigSchedules;

import android.app.Activity;
import android.app.Application;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.util.Log;
import android.widget.Toast;

import app.device.RouteJsonHelper;
import app.util.SignatureVerifier;

import com.calrerix.BigSchedules.receivers.NetworkConnectivityRecevier;
import com.flurry.android.FlurryAgent;
import com.flurry.android.FlurryPerformance;
import com.orhanobut.hawk.Hawk;
import com.scottyab.rootbeer.RootBeer;

import java.util.HashMap;
import java.util.Map;

public class BSApplication extends Application {

    public static boolean favoriteDialogOpen = false;

    /**
     * Only getFirstActivity checks this for null, so the other callbacks must run after onCreate.
     * Because it is a HashMap, getFirstActivity returns whichever non-null key iteration yields
     * first, which need not be the earliest attached.
     */
    public Map<Activity, ActivityState> activityStates;
    /**
     * A freshly attached activity counts as both started and visible until told otherwise.
     */
    public class ActivityState
    {
        public boolean started = true;
        public boolean visible = true;
    }
    public final Activity getFirstActivity() {
        if (activityStates != null && !activityStates.isEmpty()) {
            for (Activity activity : activityStates.keySet()) {
                if (activity != null) {
                    return activity;
                }
            }
        }
        return null;
    }
    public final boolean hasVisibleActivity() {
        for (ActivityState state : activityStates.values())
            if (state.visible) return true;
        return false;
    }
    public final boolean hasStartedActivity() {
        for (ActivityState state : activityStates.values())
            if (state.started) return true;
        return false;
    }
    public void onActivityAttached(Activity activity, boolean created) {
        // The emptiness check runs before the put, so onFirstActivity fires only for a created
        // activity attached while no others are tracked.
        if (created && activityStates.isEmpty())
            onFirstActivity();
        activityStates.put(activity, new ActivityState());
    }
    public void onActivityDetached(Activity activity, boolean destroyed) {
        activityStates.remove(activity);
        // onAllDetached fires only when the removed activity was being destroyed and no tracked
        // activity remains.
        if (destroyed && activityStates.isEmpty())
            onAllDetached();
    }
    /**
     * get returns null for an activity that was never attached, so attach must precede these
     * callbacks.
     */
    public void onActivityStarted(Activity activity){ activityStates.get(activity).started = true; }
    public void onActivityStopped(Activity activity, boolean destroyed)
    {
        activityStates.get(activity).started = false;
        // For example, with two activities, stopping one while the other is still started does not
        // call onAllStopped.
        if (!destroyed && !hasStartedActivity() && !hasVisibleActivity())
            onAllStopped();
    }
    public void onAllStopped(){ }
    public void onAllDetached(){ }
    public void notifyAppVisible(){
        RouteJsonHelper.checkUserType(getFirstActivity());
    }
    public final void onFirstActivity(){ }
    public void setActivityVisible(Activity activity, boolean visible)
    {
        activityStates.get(activity).visible = visible;
        // This runs on every visibility change, including hiding one activity while another stays
        // visible, so notifyAppVisible can fire repeatedly.
        if (hasStartedActivity() && hasVisibleActivity())
            notifyAppVisible();
    }

    @Override
    public void onCreate()
    {
        activityStates = new HashMap<>();
        super.onCreate();

        // A failing check ends the process at once, before storage, analytics or the receiver are
        // set up.
        final RootBeer rootBeer = new RootBeer(this);
        if (rootBeer.isRooted()) {
            // Force shutdown
            android.os.Process.killProcess(android.os.Process.myPid());
        }
        if (!new SignatureVerifier(this, "01:94:6B:5C:1F:BD:5C:34:7C:C7:44:B4:7C:80:09:30:DC:00:8A:1A").isValid()) {
            android.os.Process.killProcess(android.os.Process.myPid());
        }
        // Hawk must be built before any Hawk.get, such as the isFirstTime lookup in
        // BSMainActivity.
        Hawk.init(this).build();

        // Flurry
        String flurryKey="YOUR_FLURRY_API_KEY";
        FlurryAgent.setLogEnabled(true);
        new FlurryAgent.Builder()
                .withDataSaleOptOut(false)
                .withCaptureUncaughtExceptions(true)
                .withIncludeBackgroundSessionsInMetrics(true)
                .withLogLevel(Log.VERBOSE)
                .withPerformanceMetrics(FlurryPerformance.ALL)
                .build(this, flurryKey);
        registerReceiver(new NetworkConnectivityRecevier(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }
    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        if (level == TRIM_MEMORY_UI_HIDDEN) {
            // Show background notification
            Toast.makeText(this, getString(R.string.APP_BACKGROUND), Toast.LENGTH_SHORT).show();
        }
    }
}
