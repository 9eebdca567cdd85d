/*
 * Hosts the search flow's stack of child fragments in the search_group container, starting from
 * SearchMainFragment, and adds an exit step to the back press depending on which fragment is on
 * top. Stack operations such as popToRoot, addFragmentIfAbsent, getCurrentFragment and
 * registerListener are inherited from BackStackFragment. A shared-link launch is marked by the
 * isShared argument, and the next onResume consumes it by pushing a SearchResultFragment. The
 * window's soft-input mode changes when this fragment is shown or hidden while a
 * ShareEmailFragment is on top.
 */
package app.reliability;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.fragment.app.Fragment;

import app.device.BackStackFragment;
import app.device.RouteJsonHelper;

import com.calrerix.BigSchedules.MainActivity;
import com.calrerix.BigSchedules.R;
import com.flurry.android.FlurryAgent;

public class ParentNavFragment extends BackStackFragment
{
    public MainActivity mainActivity;
    public boolean initialized = false;
    public boolean isShared = false;

    /**
     * The flag is stored in the arguments so that it survives recreation and is read again in
     * onCreateView.
     */
    public static ParentNavFragment newInstance(boolean isShared)
    {
        ParentNavFragment fragment = new ParentNavFragment();

        Bundle args = new Bundle();
        args.putBoolean("isShared", isShared);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onBackPressed()
    {
        // Runs the exit step for the top fragment before super pops it.
        Fragment prev = getCurrentFragment();
        if(prev instanceof CarrierSearchFragment) {
            CarrierSearchFragment v = (CarrierSearchFragment) prev;

            // In route-count mode, leaving the carrier picker with back still reports the
            // selection, as the picker's own back button does. In the other mode back reports
            // nothing.
            if(v.shouldShowRouteCount()) {
                v.listener.onCarriersSelected(v.isAllCarrier, v.selectedCarriers, v.carriers);
            }
        } else if(prev instanceof SearchResultFragment) {
            SearchResultFragment temp = (SearchResultFragment) prev;

            // In selection mode, back calls refreshList (leaving selection mode) and returns
            // without popping.
            if(temp.isSelectionMode()) {
                temp.refreshList();

                return;
            }

            // Leaving the results or comparison screen forces portrait if the device is in
            // landscape, and restores the default locale through RouteJsonHelper.
            if(mainActivity.getResources().getConfiguration()
                    .orientation == Configuration.ORIENTATION_LANDSCAPE) {
                mainActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }

            RouteJsonHelper.applyDefaultLocale(mainActivity);
        } else if(prev instanceof FilterFragment) {
            // Logs an analytics event through Flurry when the filter screen is closed.
            FlurryAgent.logEvent("Close (Filter)");
        } else if(prev instanceof CompareScheduleFragment) {
            RouteJsonHelper.applyDefaultLocale(mainActivity);

            if(mainActivity.getResources().getConfiguration()
                    .orientation == Configuration.ORIENTATION_LANDSCAPE) {
                mainActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }

        super.onBackPressed();
    }

    @Override
    public void addFragment(String tag, Fragment fragment, int enterAni, int exitAni)
    {
        // Adds the fragment into search_group with the given animations, then calls the base-class
        // version.
        addFragmentAnimated(R.id.search_group, tag, fragment, enterAni, exitAni);
        super.addFragment(tag, fragment, enterAni, exitAni);
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);

        // The cast gives null only when activity is null; in that case the app-wide MainActivity
        // instance is used.
        this.mainActivity = (MainActivity)activity;

        if(mainActivity == null)
        {
            mainActivity = MainActivity.getInstance();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        Bundle bundle = getArguments();

        if(bundle != null)
        {
            isShared = bundle.getBoolean("isShared");
        }

        // Each new view resets the stack to its root, then adds the main search screen only if no
        // fragment has that tag, so recreating the view does not add a second one.
        popToRoot();
        addFragmentIfAbsent(R.id.search_group, "Search Main Fragement", SearchMainFragment.newInstance(isShared));

        View view = inflater.inflate(R.layout.fragment_search_group, container, false);

        return view;
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
    }

    @Override
    public void onHiddenChanged(boolean hidden)
    {

        if(!hidden)
        {
            // Becoming visible registers this fragment as listener again. A ShareEmailFragment on
            // top gets resize mode while this fragment is shown and pan mode once it is hidden.
            registerListener(this);

            Fragment currentFragment = getCurrentFragment();

            if(currentFragment instanceof ShareEmailFragment)
            {
                mainActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            }
        }
        else
        {
            Fragment currentFragment = getCurrentFragment();

            if(currentFragment instanceof ShareEmailFragment)
            {
                mainActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
            }
        }

        super.onHiddenChanged(hidden);
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // The first resume registers once the fragment is added. Later resumes register only while
        // it is visible.
        if(!initialized && isAdded())
        {
            registerListener(this);
            initialized = true;
        }
        else if(initialized && isVisible())
        {
            registerListener(this);
        }

        Fragment currentFragment = getCurrentFragment();


        // Opened from a shared link: jump straight to the search result
        if(isShared)
        {
            // The flag is cleared in both the field and the arguments before the result screen is
            // pushed, so later resumes or a recreated view do not push it again. The new result
            // fragment gets its own isShared flag set to true and no animations.
            isShared = false;
            Bundle args = getArguments();
            if(args != null)
            {
                args.putBoolean("isShared", false);
            }
            Fragment fragment = new SearchResultFragment();
            Bundle bundle = new Bundle();
            bundle.putBoolean("isShared", true);
            fragment.setArguments(bundle);
            addFragment("Search Result Fragment", fragment, 0, 0);
        }
    }

    /**
     * Public pass-through to the inherited getCurrentFragment.
     */
    public Fragment getCurrentFragment2()
    {
        return getCurrentFragment();
    }
}
