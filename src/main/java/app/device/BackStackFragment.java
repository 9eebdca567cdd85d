/*
 * Base container fragment that keeps a stack of child fragments in its child FragmentManager. Each
 * back-stack entry is named with the same tag as its fragment, so the top fragment is found by
 * looking up the name of the last entry. Adding hides the current top and pushes the new fragment.
 * Going back shows the previous entry, hides the current one with an animation chosen by its type,
 * and removes the top. At the root, back either finishes the activity or, when
 * BaseActivity.backHandled is set, needs a second press within 2000 ms to kill the process. While
 * resumed, it listens for a language-change broadcast and refreshes the visible child. Show and
 * hide events are passed on to the top child.
 */
package app.device;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.reliability.CarrierSearchFragment;
import app.reliability.FilterFragment;
import app.reliability.IncidentAlertFragment;
import app.reliability.ParentNavFragment;
import app.reliability.ReliabilityFragment;
import app.reliability.CompareScheduleFragment;
import app.reliability.SavedSchedulesFragment;
import app.reliability.ScheduleDetailFragment;
import app.reliability.SearchMainFragment;
import app.reliability.SearchResultFragment;
import app.reliability.ShareEmailFragment;
import app.reliability.SingleCarrierFragment;
import app.reliability.VesselScheduleFragment;
import app.favorite.FavoriteDetailFragment;

import app.navigation.BackPressHandler;
import app.navigation.FragmentNavigator;

import com.calrerix.BigSchedules.MainActivity;
import com.calrerix.BigSchedules.R;
import com.calrerix.BigSchedules.common.BaseActivity;

public class BackStackFragment extends Fragment implements FragmentNavigator, BackPressHandler {

    /**
     * Shared by all instances: true during the 2000 ms after the first root back press, and
     * cleared by exitHandler.
     */
    public static boolean exitPrompted;

    /**
     * Set to this in onActivityCreated and null before then; the language receiver and
     * isShowingRootFragment compare its tag with the activity's current fragment.
     */
    public BackStackFragment rootFragment;
    /**
     * Stored in onAttach; orientation changes, the exit toast and receiver registration all use
     * it, so they need the fragment to be attached.
     */
    public Activity activity;

    @Override
    public void onBackPressed() {
        navigateBack();
    }

    /**
     * Empty in the base; containers override it to supply their layout id to addFragmentAnimated.
     */
    @Override
    public void addFragment(String tag, Fragment fragment, int enterAnim, int exitAnim) {

    }

    public void addFragmentAnimated(int containId, String tag, Fragment fragment, int enterAnim, int exitAnim) {
        // Forces portrait for any fragment other than CompareScheduleFragment, but only while no
        // orientation has been requested yet.
        if (!(fragment instanceof CompareScheduleFragment) && activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        FragmentManager manager = getChildFragmentManager();
        FragmentTransaction ft = manager.beginTransaction();
        ft.setCustomAnimations(enterAnim, exitAnim);
        Fragment stub = manager.findFragmentByTag(tag);
        // When the tag is already present, the method returns and the started transaction is never
        // committed.
        if (stub != null) {
            return;
        }
        int backStackCount = manager.getBackStackEntryCount();
        Fragment currentFragment = null;
        // The current top is found through the name of the last back-stack entry, which matches
        // the tag it was added with.
        if (backStackCount > 0) {
            FragmentManager.BackStackEntry backEntry = manager.getBackStackEntryAt(backStackCount - 1);
            currentFragment = manager.findFragmentByTag(backEntry.getName());
        }
        if (currentFragment != null) {
            ft.hide(currentFragment);
        }
        ft.add(containId, fragment, tag);
        // The entry gets the same name as the fragment's tag, which every other lookup in this
        // class depends on.
        ft.addToBackStack(tag);
        ft.commit();
        // Pending work runs right away so the new fragment and the back-stack count are up to date
        // when the method returns.
        manager.executePendingTransactions();
    }

    public void navigateBack() {
        String.valueOf(getBackStackSize());
        int count = getBackStackSize();
        // Any back press made in landscape first requests portrait.
        if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        if (count > 1) {
            FragmentManager manager = getChildFragmentManager();
            FragmentTransaction ft = manager.beginTransaction();

            Fragment currentFragment = getCurrentFragment();
            Fragment prevFragment = getPreviousFragment();
            int inAnim, outAnim;

            // These screens and conditions use push_fixed_pos and push_bottom_out; every other
            // screen uses push_right_in and push_right_out.
            if ((currentFragment instanceof FilterFragment) || (currentFragment instanceof ReliabilityFragment)
                    || (currentFragment instanceof SingleCarrierFragment)
                    || (currentFragment instanceof CarrierSearchFragment && prevFragment instanceof SearchMainFragment)
                    || (currentFragment instanceof FavoriteDetailFragment)
                    || (currentFragment instanceof ShareEmailFragment && ((ShareEmailFragment) currentFragment).isFromBottom())
                    || (currentFragment instanceof SavedSchedulesFragment)
                    || (currentFragment instanceof IncidentAlertFragment)
                    || (currentFragment instanceof VesselScheduleFragment && ((VesselScheduleFragment) currentFragment).fromBottom)) {
                inAnim = R.anim.push_fixed_pos;
                outAnim = R.anim.push_bottom_out;
            }else {
                inAnim = R.anim.push_right_in;
                outAnim = R.anim.push_right_out;
            }

            ft.setCustomAnimations(inAnim, outAnim);

            ft.hide(getCurrentFragment());
            // With count 3, the entries are 0 to 2: entry 1 is shown and popTopFragment then
            // removes entry 2.
            ft.show(getFragmentAt(count - 2));
            ft.commit();
            popTopFragment();

        } else {
            // backHandled selects the double-press exit; otherwise a single back at the root
            // finishes the activity.
            if (((BaseActivity) getActivity()).backHandled) {
                if (!exitPrompted) {
                    exitPrompted = true;
                    Toast.makeText(activity, "Click again to exit the app.", Toast.LENGTH_SHORT).show();
                    // After 2000 ms the handler clears exitPrompted, so a second press after that
                    // shows the toast again instead of exiting.
                    exitHandler.sendEmptyMessageDelayed(0, 2000);
                } else {
                    killApp();
                }
            } else {
                getActivity().finish();
            }
        }
        String.valueOf(getBackStackSize());
    }

    public void killApp() {
        Process.killProcess(Process.myPid());
    }

    public int getBackStackSize() {
        return getChildFragmentManager().getBackStackEntryCount();
    }

    public Fragment getCurrentFragment() {
        FragmentManager manager = getChildFragmentManager();
        // Requires at least one back-stack entry; use getCurrentChild when the stack may be empty.
        FragmentManager.BackStackEntry backEntry = manager.getBackStackEntryAt(getBackStackSize() - 1);
        return manager.findFragmentByTag(backEntry.getName());
    }

    public Fragment getCurrentChild() {
        // Returns null on an empty stack instead of looking up index -1.
        return getBackStackSize() > 0 ? getCurrentFragment() : null;
    }

    public Fragment getPreviousFragment() {

        FragmentManager manager = getChildFragmentManager();
        // Requires at least two entries.
        FragmentManager.BackStackEntry backEntry = manager.getBackStackEntryAt(getBackStackSize() - 2);
        return manager.findFragmentByTag(backEntry.getName());
    }

    public final Fragment getFragmentAt(int position) {
        Fragment fragment = null;
        // A position at or beyond the stack size falls back to the top fragment; with size 2,
        // position 5 returns entry 1.
        if (position < getBackStackSize()) {
            FragmentManager manager = getChildFragmentManager();
            FragmentManager.BackStackEntry backEntry = manager.getBackStackEntryAt(position);
            return manager.findFragmentByTag(backEntry.getName());
        } else {
            fragment = getCurrentFragment();
        }
        return fragment;
    }

    public void addFragmentIfAbsent(int containId, String tag, Fragment fragment) {
        Fragment stub = getChildFragmentManager().findFragmentByTag(tag);
        // Unlike addFragmentAnimated, this leaves the current top visible, sets no animation and
        // does not run pending work.
        if (stub == null) {
            FragmentManager manager = getChildFragmentManager();
            FragmentTransaction ft = manager.beginTransaction();
            ft.add(containId, fragment, tag);
            ft.addToBackStack(tag);
            ft.commit();

        }
    }

    public boolean isShowingRootFragment() {
        Fragment mainFragment = ((MainActivity) activity).getCurrentFragment();
        // Returns true when either fragment is null or when their tags match ignoring case; false
        // only when both exist with different tags.
        if ((rootFragment != null && mainFragment != null && rootFragment.getTag().equalsIgnoreCase(mainFragment.getTag())) || (rootFragment == null) || (mainFragment == null)) {
            return true;

        }
        return false;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Every container is its own root, so the static getRootFragment returns the instance it
        // is given once this has run.
        rootFragment = this;
    }

    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        activity = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Only the top child receives the event, and only when the stack is not empty.
        Fragment currentFragment = getCurrentChild();
        if (currentFragment != null) {
            currentFragment.onHiddenChanged(hidden);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Paired with the registration in onResume, so the receiver is active only while this
        // fragment is resumed.
        unregisterLanguageReceiver();
    }

    @Override
    public void onResume() {
        super.onResume();

        registerLanguageReceiver();
    }

    public void popBackTo(String tag) {
        // A null tag does nothing; otherwise the tag must name a fragment in this container, since
        // its tag is read below.
        if (tag != null) {
            FragmentManager childManager = getChildFragmentManager();
            FragmentTransaction ft = childManager.beginTransaction();
            Fragment target = childManager.findFragmentByTag(tag);
            // Walks down from the top, removing each fragment until the target is reached, so the
            // target ends up on top; with stack A, B, C and tag A, C and B are removed.
            for (int i = getBackStackSize() - 1; i > -1; i--) {
                Fragment fragment = getFragmentAt(i);
                if (fragment.getTag().equals(target.getTag())) {
                    break;
                } else {
                    ft.remove(fragment);
                    getChildFragmentManager().popBackStack();

                }
            }
            ft.commit();
            getChildFragmentManager().executePendingTransactions();
        }
    }

    public void popToRoot() {
        FragmentManager childManager = getChildFragmentManager();
        FragmentTransaction ft = childManager.beginTransaction();
        int size = getBackStackSize();
        // Starting at 1 pops size - 1 entries, so only the bottom entry remains.
        for (int i = 1; i < size; i++) {
            ft.remove(getCurrentFragment());
            getChildFragmentManager().popBackStack();
        }
        ft.commit();
        getChildFragmentManager().executePendingTransactions();
    }

    // Ends the "press back again to exit" window
    public Handler exitHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // setExitPending(false) returns false, so this simply clears the shared flag.
            BackStackFragment.exitPrompted = setExitPending(false);
        }
    };

    public static boolean setExitPending(boolean isPending) {
        // Sets the shared flag and returns the same value so it can be used in an assignment.
        exitPrompted = isPending;
        return isPending;
    }

    public void registerLanguageReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        // Senders must use this exact action string for the receiver to fire.
        intentFilter.addAction("broadcast_lang_change");
        activity.registerReceiver(languageReceiver, intentFilter);
    }

    public void unregisterLanguageReceiver() {
        activity.unregisterReceiver(languageReceiver);
    }

    public BroadcastReceiver languageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            MainActivity mainActivity = (MainActivity) getHostActivity(BackStackFragment.this);
            Fragment mainFragment = mainActivity.getCurrentFragment();
            if (mainFragment != null) {
                // When the activity is showing this container, onHiddenChanged(false) is replayed
                // on its top child so it redraws in the new language; the cast requires that
                // fragment to be a BackStackFragment.
                if (getRootFragment(BackStackFragment.this).getTag().equalsIgnoreCase(mainFragment.getTag())) {
                    Fragment currentFragment = ((BackStackFragment) mainFragment).getCurrentFragment();
                    currentFragment.onHiddenChanged(false);
                }
            }

            // rootFragment is this, so these refreshes run only when this container is a
            // ParentNavFragment.
            if (BackStackFragment.getRootFragment(BackStackFragment.this) instanceof ParentNavFragment) {
                BackStackFragment parentFragment = getRootFragment(BackStackFragment.this);
                Fragment currentFragment = parentFragment.getCurrentFragment();
                if (currentFragment != null && currentFragment instanceof ScheduleDetailFragment) {
                    ((ScheduleDetailFragment) currentFragment).setupWebView(true);
                    // A schedule detail screen only rebuilds its WebView and skips the checks
                    // below.
                    return;
                }

                if (currentFragment != null && currentFragment instanceof SearchResultFragment) {
                    ((SearchResultFragment) currentFragment).refreshBanner();
                } else if (currentFragment != null && currentFragment instanceof VesselScheduleFragment) {
                    VesselScheduleFragment vesselFragment = (VesselScheduleFragment) currentFragment;
                    vesselFragment.loadMap();
                    vesselFragment.showScheduleOrNotFound();
                } else if (currentFragment != null && currentFragment instanceof CompareScheduleFragment){
                    CompareScheduleFragment refreshableFragment = (CompareScheduleFragment)currentFragment;
                    refreshableFragment.initWebView(true);
                }
            }
        }
    };

    public static Activity getHostActivity(BackStackFragment fragment) {
        return fragment.activity;
    }

    public static BackStackFragment getRootFragment(BackStackFragment fragment) {
        return fragment.rootFragment;
    }

    public void clearBackStack() {
        // Removes and pops every entry, then executes pending work so the stack is empty when the
        // method returns.
        FragmentManager childManager = getChildFragmentManager();
        FragmentTransaction ft = childManager.beginTransaction();
        int size = getBackStackSize();
        for (int i = 0; i < size; i++) {
            ft.remove(getCurrentFragment());
            getChildFragmentManager().popBackStack();
        }
        ft.commit();
        getChildFragmentManager().executePendingTransactions();
    }

    public final void popTopFragment() {
        FragmentManager childManager = getChildFragmentManager();
        FragmentTransaction ft = childManager.beginTransaction();
        // Requires at least one entry; removal and pop run right away through
        // executePendingTransactions.
        ft.remove(getCurrentFragment());
        getChildFragmentManager().popBackStack();
        ft.commit();
        getChildFragmentManager().executePendingTransactions();
    }

    /**
     * Makes the given handler receive the activity's back presses; the host must be a
     * BaseActivity.
     */
    public void registerListener(BackPressHandler handler) {
        ((BaseActivity) getActivity()).setBackPressHandler(handler);

    }

}
