/*
 * Hosts the watch-list tab as a back-stack container that picks its first child from the user's
 * plan. Unless preferences mark the user as both paid and premium, it shows the subscription page,
 * otherwise the watch list, under the same tag in the watchlist_group container. Each reshow
 * repeats the plan check. Showing or hiding the tab switches the window's keyboard mode when the
 * share-email screen is on top. After payment, WatchListFreeFragment calls resetSession to clear
 * the back stack before adding the watch list.
 */
package app.ui.vesselwatchlist;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.fragment.app.Fragment;

import app.device.BackStackFragment;
import app.reliability.ShareEmailFragment;
import app.util.AppPrefs;

import com.calrerix.BigSchedules.MainActivity;
import com.calrerix.BigSchedules.R;

/**
 * Watch list main
 */
public class WatchListGroupFragment extends BackStackFragment {

    public MainActivity activity;
    public boolean initialized = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Fragment fragment = null;
        // A user counts as free unless both checks pass; a paid user without premium still gets
        // the subscription page.
        boolean isFreeUser = ! AppPrefs.isPaidUser(activity) || ! AppPrefs.isPremiumUser(activity);
        if (isFreeUser) {
            fragment = new WatchListFreeFragment();
        } else {
            fragment = new WatchListFragment();
        }
        // The child is added before inflating, using the activity stored by onAttach, which runs
        // earlier.
        addFragmentIfAbsent(R.id.watchlist_group, "Watchlist Main Fragment", fragment);
        View view = inflater.inflate(R.layout.fragment_watch_list_group, container, false);
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = (MainActivity) activity;
        if (this.activity == null) {
            this.activity = MainActivity.getInstance();
        }
    }

    @Override
    public void onBackPressed() {
        Fragment fragment = getCurrentFragment();
        if (fragment instanceof WatchListDetailFragment) {
            // Leaving the detail screen clears the activity's configured flag before the normal
            // back handling.
            activity.configured = false;
        }
        super.onBackPressed();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {

        if (!hidden) {
            // Registers this container again each time the tab is shown.
            registerListener(this);
            Fragment fragment = null;
            // free users get the subscribe page
            if (!AppPrefs.isPaidUser(activity) || ! AppPrefs.isPremiumUser(activity)) {
                fragment = new WatchListFreeFragment();
                addFragmentIfAbsent(R.id.watchlist_group, "Watchlist Main Fragment", fragment);
            } else if (getCurrentFragment() instanceof ShareEmailFragment) {
                // Resize mode while share-email is on top at reshow; hiding the tab with that
                // screen on top sets pan mode.
                activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            }


        } else {
            if (getCurrentFragment() instanceof ShareEmailFragment) {
                activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
            }
        }
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The first resume while added registers and sets initialized; later resumes register
        // again only while the tab is visible.
        if (!initialized && isAdded()) {
            registerListener(this);
            initialized = true;
        } else {
            if (initialized && isVisible()) {
                registerListener(this);
            }
        }

    }

    @Override
    public void addFragment(String tag, Fragment fragment, int enterAnim, int exitAnim) {
        // Adds the child to the container with the given animations, then runs the base
        // implementation too.
        addFragmentAnimated(R.id.watchlist_group, tag, fragment, enterAnim, exitAnim);
        super.addFragment(tag, fragment, enterAnim, exitAnim);
    }

    /**
     * Reset session
     */
    public void resetSession() {
        clearBackStack();
    }
}
