/*
 * Hosts the analytics tab as a BackStackFragment container and picks its first child from the
 * stored subscription state. A paid user with the reliability analytics product gets
 * SubscriptionsFragment, anyone else gets SubscribeWebFragment, placed in R.id.mcp_group under the
 * fixed tag "MCP Fragment". Because that tag is checked first, recreating the view does not stack
 * a second copy. The container registers itself as the activity's back handler when resumed or
 * shown, and resetBackStack lets a child empty the stack before new content is added.
 */
package app.analytics;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.device.BackStackFragment;
import app.util.AppPrefs;

import com.calrerix.BigSchedules.R;

public class NewsGroupFragment extends BackStackFragment {

    /**
     * Set on the first resume while added; later resumes re-register the back handler only when
     * the container is visible.
     */
    public boolean hasLoadedChild = false;

    @Override
    public void addFragment(String tag, Fragment fragment, int enterAnim, int exitAnim) {
        // addFragmentAnimated does the transaction in this container's layout; the base
        // addFragment it then calls has an empty body.
        addFragmentAnimated(R.id.mcp_group, tag, fragment, enterAnim, exitAnim);
        super.addFragment(tag, fragment, enterAnim, exitAnim);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Fragment newsPageFragment;
        // Both flags must hold for the subscribed screen; either one missing shows the subscribe
        // page.
        if (AppPrefs.isPaidUser(inflater.getContext()) && AppPrefs.isReliabilityAnalyticsProduct(inflater.getContext())) {
            newsPageFragment = new SubscriptionsFragment();
        } else {
            newsPageFragment = new SubscribeWebFragment();
        }
        // The add is committed before the layout is inflated; commit only queues the transaction,
        // so the container exists by the time it runs.
        addFragmentIfAbsent(R.id.mcp_group, "MCP Fragment", newsPageFragment);
        return inflater.inflate(R.layout.fragment_mcp_group, container, false);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        if (!hidden) {
            // The back handler is registered before the base call passes the show event on to the
            // top child.
            registerListener(this);
            super.onHiddenChanged(hidden);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The first resume registers as soon as the fragment is added; later resumes do so only
        // when visible, so a hidden tab does not take back presses.
        if (!hasLoadedChild && isAdded()) {
            registerListener(this);
            hasLoadedChild = true;
        } else if (hasLoadedChild && isVisible()) {
            registerListener(this);
        }
    }

    @Override
    public void clearBackStack() {
        FragmentManager childManager = getChildFragmentManager();
        FragmentTransaction ft = childManager.beginTransaction();
        int size = getBackStackSize();
        // Removes each child and pops its entry, then executes pending work so the container is
        // empty when the method returns.
        for (int i = 0; i < size; i++) {
            ft.remove(getCurrentFragment());
            getChildFragmentManager().popBackStack();
        }
        ft.commit();
        getChildFragmentManager().executePendingTransactions();
    }

    /**
     * Public entry point used by SubscribeWebFragment after a payment, before it adds
     * SubscriptionsFragment.
     */
    public void resetBackStack() {
        clearBackStack();
    }
}
