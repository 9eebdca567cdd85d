/*
 * Hosts the main screen: a left drawer with a menu list, one shared custom action bar, and a
 * content frame where top-level section fragments are shown one at a time. onCreate starts a
 * terms-of-use check, then builds the menu (which adds section 1 at once), the listeners and the
 * action-bar views, in that order. showSection maps a section number to a tagged group fragment
 * and passes it to switchFragment. switchFragment either re-shows a fragment already added under
 * that tag, or hides everything and pushes the new one. Key handling and orientation changes find
 * the visible section through getCurrentFragment and act on that section's current child.
 */
package com.calrerix.BigSchedules;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.adapters.BottomMenuAdapter;
import app.device.BackStackFragment;
import app.device.RouteJsonHelper;
import app.analytics.NewsGroupFragment;
import app.analytics.SubscribeWebFragment;
import lib.app.core.fragment.news.NewsListFragment;
import app.reliability.ParentNavFragment;
import app.reliability.CompareScheduleFragment;
import app.reliability.SearchResultFragment;
import app.ui.settings.SettingsGroupFragment;
import app.ui.vesselwatchlist.WatchListFreeFragment;
import app.ui.vesselwatchlist.WatchListGroupFragment;
import app.callback.ErrorCallback;
import app.callback.ResponseCallback;
import app.endpoints.ApiEndpoints;
import app.request.ApiRequest;
import app.request.ApiTask;
import app.util.AppPrefs;

import com.calrerix.BigSchedules.common.BaseActivity;
import com.calrerix.BigSchedules.entities.favorite.Favorite;
import com.calrerix.BigSchedules.entities.login.TouVersionResponse;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

public class MainActivity extends BaseActivity {

    /**
     * Set in onCreate to the most recently created activity. onConfigurationChanged reaches the
     * drawer through it, and clearInstance resets it to null.
     */
    public static MainActivity instance = null;
    public boolean configured = false;
    /**
     * paused and resumed are set by onPause and onResume and cleared in onWindowFocusChanged, so
     * only the first focus change after either event reaches the application object.
     */
    public boolean paused = false;
    public boolean resumed = false;
    public ListView menuListView;
    public BottomMenuAdapter menuAdapter;

    /**
     * Static accessors like this one let the anonymous listeners below reach this activity's
     * fields.
     */
    public static BottomMenuAdapter getMenuAdapter(MainActivity activity) {
        return activity.menuAdapter;
    }

    public static boolean getSharedFlag(MainActivity activity) {
        return activity.isShared;
    }

    public static Context getContext(MainActivity activity) {
        return activity.context;
    }

    public static DrawerLayout getDrawerLayout(MainActivity activity) {
        return activity.drawerLayout;
    }

    public static void clearInstance() {
        instance = null;
    }

    /**
     * Bound in initMenu, before setupListeners and the menu button's listener use it.
     */
    public DrawerLayout drawerLayout;
    /**
     * Only read in onDestroy, where any loader it still holds is dismissed.
     */
    public ApiRequest controller;
    public Context context;
    public ImageButton menuButton, backButton, cancelEditButton, sort, actionFilterButton,
            favorite, searchButton, cancelButton, doneButton, delete, actionShareButton, sendButton,
            actionMoreButton, watchlistAddButton;
    public Button nextButton;
    public TextView titleText, resultCountText, resultTimeText;
    public EditText searchEditText;
    public RelativeLayout searchLayout, resultTitleLayout;
    public LinearLayout actionBarView, actionBarLeftLayout, actionBarRightLayout;
    public LinearLayout shadowLayout;
    public FrameLayout contentFrame;
    /**
     * Holds the content frame's height, recorded each time the window gains focus.
     */
    public int actionBarHeight;
    public int headerOffset;
    /**
     * Read from the launch intent by readExtras, then passed to the search group fragment and to
     * the terms-of-use screen.
     */
    public boolean isShared;
    public BSApplication app;
    public static MainActivity getInstance() {return instance;}

    /**
     * Must run after initMenu, because both listeners attach to the menu list and drawer found
     * there. Opening the drawer hides the soft keyboard, and clicks on menu items do nothing here.
     */
    public final void setupListeners() {

        menuListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            }
        });

        drawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                RouteJsonHelper.hideKeyboardFromActivity(MainActivity.getContext(MainActivity.this));
            }

            @Override
            public void onDrawerClosed(View drawerView) {
            }

            @Override
            public void onDrawerStateChanged(int newState) {

            }
        });
    }

    /**
     * A missing extras bundle and a missing key both leave isShared false. This runs before
     * initMenu in onCreate because the first showSection call reads isShared.
     */
    public final void readExtras() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            isShared = extras
                    .getBoolean("isShared", false);
        } else {
            isShared = false;
        }
    }

    /**
     * Asks the server, for the stored account id, which terms version is expected and which was
     * last accepted. When they differ, it opens the terms screen. Request errors are ignored, so
     * the user simply stays on this screen.
     */
    public final void checkTouVersion() {
        Map<String, String> extraHeaders = new HashMap<>();
        extraHeaders.put("appKey", "YOUR_APP_KEY");
        extraHeaders.put("content-type", "application/json; charset=utf-8");
        extraHeaders.put("applicationId", "com.calrerix.BigSchedules");

        ApiTask apiTask = new ApiTask(this,
                ApiEndpoints.getTouAcceptanceForUserUrl(AppPrefs.getAccountId()), extraHeaders,
                false, false);
        apiTask.setListener(new ResponseCallback() {
            @Override
            public void onResponse(String response) {
                TouVersionResponse responseBean = new Gson().fromJson(response, TouVersionResponse.class);
                // A null parse result skips the redirect, and equal versions mean the expected
                // terms are already accepted.
                if(responseBean != null && !responseBean.getExpectedTouVersion().equals(responseBean.getLastAcceptedTouVersion())) {
                    Intent intent = new Intent();
                    intent.setClass(MainActivity.this, TOUFirstStartActivity.class);
                    Bundle b = new Bundle();
                    b.putBoolean("isShared", MainActivity.getSharedFlag(MainActivity.this));
                    b.putBoolean("From Tou", true);
                    b.putString("TouVer",responseBean.getExpectedTouVersion());
                    b.putString("TouCode",responseBean.getTouCode());
                    // Only the first tab of the first terms-info entry supplies the URL passed to
                    // the terms screen.
                    b.putString("TouUrl",responseBean.getTouInfo().get(0).getUrl().getTabs().get(0).getUrl());
                    b.putString("User",AppPrefs.getAccountId());
                    intent.putExtras(b);
                    startActivity(intent);
                }
            }
        });
        apiTask.setErrorCallback(new ErrorCallback() {
            @Override
            public void onError(String message) {
            }
        });
        apiTask.execute();
    }

    /**
     * Puts the action bar back into a blank state: the bar and its shadow are shown, and every
     * optional control, the title included, is hidden. The title also gets a 20-pixel left margin
     * and vertical centring.
     */
    public void resetActionBar() {
        actionBarView.setVisibility(View.VISIBLE);
        menuButton.setVisibility(View.GONE);
        backButton.setVisibility(View.GONE);
        cancelEditButton.setVisibility(View.GONE);
        titleText.setVisibility(View.GONE);
        sort.setVisibility(View.GONE);
        actionFilterButton.setVisibility(View.GONE);
        favorite.setVisibility(View.GONE);
        searchButton.setVisibility(View.GONE);
        searchLayout.setVisibility(View.GONE);
        doneButton.setVisibility(View.GONE);
        resultTitleLayout.setVisibility(View.GONE);
        delete.setVisibility(View.GONE);
        actionShareButton.setVisibility(View.GONE);
        sendButton.setVisibility(View.GONE);
        nextButton.setVisibility(View.GONE);
        actionMoreButton.setVisibility(View.GONE);
        watchlistAddButton.setVisibility(View.GONE);

        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        param.setMargins(20, 0, 0, 0);
        param.gravity = Gravity.CENTER_VERTICAL;
        titleText.setLayoutParams(param);

        // The back button forwards to backPressHandler when one is set and otherwise does nothing.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (backPressHandler != null) {
                    backPressHandler.onBackPressed();
                }
            }
        });

        shadowLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Only sections 1 to 5 map to a group fragment and tag, and values outside 0 to 5 do nothing.
     * Example: showSection(2, false) shows the watch-list group under tag watchlist_group and then
     * closes the drawer.
     */
    public void showSection(int section, boolean forceResult) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        if (section >= 0 && section <= 5) {
            Fragment fragment = null;
            String tag = "";

            switch (section) {
                case 1:
                    fragment = ParentNavFragment.newInstance(isShared);
                    tag = "search_group";
                    break;
                case 3:
                    fragment = new NewsListFragment();
                    tag = "news_group";
                    break;
                case 2:
                    fragment = new WatchListGroupFragment();
                    tag = "watchlist_group";
                    break;
                case 4:
                    fragment = new NewsGroupFragment();
                    tag = "mcp_group";
                    break;
                case 5:{
                    fragment = new SettingsGroupFragment();
                    tag = "settings_group";
                    break;
                }
            }

            // The tag decides reuse. If a fragment was added earlier under this tag,
            // switchFragment re-shows that one and the fragment created just above is never
            // attached.
            switchFragment(fragment, tag, forceResult);
            drawerLayout.closeDrawers();
        }

    }

    /**
     * Expects the search group to be already added under search_group, which initMenu does through
     * showSection(1). The group's stack is popped to root and a search result fragment is pushed,
     * with the Gson-serialised favourite and the schedule range as arguments. The menu adapter is
     * then recreated with 1 as its second argument, and section 1 is brought to the front.
     */
    public void showSearchResult(Favorite favorite, String available_schedule_range) {

        final FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        BackStackFragment nav_group_fragment = (BackStackFragment) fm
                .findFragmentByTag("search_group");

        // clear schedule fragment stack
        nav_group_fragment.popToRoot();

        // add schedule fragment

        Gson gson = new Gson();

        Fragment fragment = new SearchResultFragment();
        Bundle b = new Bundle();
        b.putString("favorite_item", gson.toJson(favorite));
        b.putString("available_schedule_range", available_schedule_range);
        fragment.setArguments(b);
        nav_group_fragment.addFragment("Search Result Fragment", fragment,
                0, 0);

        menuAdapter = new BottomMenuAdapter(context, 1);
        menuListView.setAdapter(menuAdapter);
        showSection(1, true);

    }

    /**
     * Walks the activity back stack from newest to oldest and returns the first visible fragment,
     * looking each one up by its entry name used as a tag. Returns null when the stack is empty or
     * nothing is visible. This works because switchFragment names each entry after its fragment's
     * tag.
     */
    public Fragment getCurrentFragment(){
        final FragmentManager fm = getSupportFragmentManager();
        fm.beginTransaction();
        for(int i=fm.getBackStackEntryCount()-1;i>-1;i--)
        {
            Fragment fragment = null;
            fragment = fm.findFragmentByTag(fm.getBackStackEntryAt(i).getName());
            if(fragment.isVisible())
            {
                return fragment;
            }
        }
        return null;
    }

    /**
     * Runs after initMenu, so the menu button's listener can reach the drawer. The button
     * reapplies the default locale, then toggles the left drawer open or closed.
     */
    public final void bindViews() {
        menuButton = (ImageButton) findViewById(R.id.iv_main_menu);
        backButton = (ImageButton) findViewById(R.id.iv_back);
        cancelEditButton = (ImageButton) findViewById(R.id.iv_cancel_edit);
        titleText = (TextView) findViewById(R.id.tv_title);
        sort = (ImageButton) findViewById(R.id.iv_sort);
        actionFilterButton = (ImageButton) findViewById(R.id.iv_filter);
        favorite = (ImageButton) findViewById(R.id.iv_favorite);
        searchButton = (ImageButton) findViewById(R.id.iv_search);
        searchLayout = (RelativeLayout) findViewById(R.id.rl_search);
        searchEditText = (EditText) findViewById(R.id.et_search);
        cancelButton = (ImageButton) findViewById(R.id.iv_cancel);
        doneButton = (ImageButton) findViewById(R.id.iv_done);
        resultTitleLayout = (RelativeLayout) findViewById(R.id.rl_from_to);
        resultCountText = (TextView) findViewById(R.id.tv_count_result);
        resultTimeText = (TextView) findViewById(R.id.tv_consume_time);
        delete = (ImageButton) findViewById(R.id.iv_delete);
        actionBarView = (LinearLayout) findViewById(R.id.ly_actionbar);
        actionBarLeftLayout = (LinearLayout) findViewById(R.id.ly_actionbar_left);
        actionBarRightLayout = (LinearLayout) findViewById(R.id.ly_actionbar_right);

        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //set language
                RouteJsonHelper.applyDefaultLocale(MainActivity.this);
                if (getDrawerLayout(MainActivity.this).isDrawerOpen(Gravity.LEFT))
                    getDrawerLayout(MainActivity.this).closeDrawers();
                else
                    getDrawerLayout(MainActivity.this).openDrawer(Gravity.LEFT);

            }
        });

        shadowLayout = (LinearLayout) findViewById(R.id.ly_shadow);
        actionShareButton = (ImageButton) findViewById(R.id.iv_share);
        sendButton = (ImageButton) findViewById(R.id.iv_send);
        nextButton = (Button) findViewById(R.id.btn_next);
        actionMoreButton = (ImageButton) findViewById(R.id.iv_select);
        watchlistAddButton = (ImageButton) findViewById(R.id.iv_watchlist_add);
    }

    /**
     * Acts only when the visible section is the search group. Turning to landscape on a search
     * result switches it into compare mode and locks the drawer closed. Turning to portrait leaves
     * a compare screen through onBackPressed and unlocks the drawer.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        RouteJsonHelper.applyDefaultLocale(this);

        Fragment current = getCurrentFragment();

        if(current instanceof ParentNavFragment){
            Fragment currentChild = ((ParentNavFragment)current).getCurrentFragment();
            if( getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
                if(currentChild instanceof SearchResultFragment){

                    ((SearchResultFragment)currentChild).setCompareFlag(true);
                    ((SearchResultFragment)currentChild).showCompareFragment();
                }
                // The drawer lock follows the orientation whatever child the search group is
                // showing.
                MainActivity.getInstance().drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            }
            else if( getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
                if(currentChild instanceof CompareScheduleFragment){
                    onBackPressed();
                }
                MainActivity.getInstance().drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            }
        }
    }

    /**
     * Order matters here: the application is told about the attach, with true on a fresh start
     * rather than a restore. context must be set before initMenu builds the menu adapter from it.
     * initMenu then binds the drawer that setupListeners and the menu button rely on.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Window features must be requested before any content is set, so this comes first.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        app = (BSApplication) getApplication();
        app.onActivityAttached(this, savedInstanceState == null);

        super.onCreate(savedInstanceState);

        checkTouVersion();

        setContentView(R.layout.activity_main);
        context = this;

        instance = this;

        this.backHandled = true;
        readExtras();
        initMenu();
        setupListeners();
        bindViews();

    }

    /**
     * Tells the application about the detach, passing whether the activity is finishing, and
     * dismisses any loader still held by the request controller.
     */
    @Override
    public void onDestroy() {
        app.onActivityDetached(this, isFinishing());

        if (controller != null && controller.getLoader() != null) {
            controller.getLoader().dismiss();
        }
        super.onDestroy();
    }

    /**
     * Gives the visible section's current child the first claim on keys. The free watch-list
     * screen and the subscribe web screen handle keys themselves and fall back to the default when
     * they decline. The back key is consumed while the search group shows a compare screen.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Fragment current = getCurrentFragment();
        if(current instanceof WatchListGroupFragment){
            Fragment currentChild = ((WatchListGroupFragment)current).getCurrentFragment();
            if(currentChild instanceof WatchListFreeFragment) {
                if (((WatchListFreeFragment) currentChild).handleBackKey(keyCode, event))
                    return true;
                else
                    return super.onKeyDown(keyCode, event);
            }
        }

        if(current instanceof NewsGroupFragment){
            Fragment currentChild = ((NewsGroupFragment)current).getCurrentFragment();
            if(currentChild instanceof SubscribeWebFragment) {
                if (((SubscribeWebFragment) currentChild).handleBackKey(keyCode, event))
                    return true;
                else
                    return super.onKeyDown(keyCode, event);
            }
        }

        if(current instanceof ParentNavFragment){
            Fragment currentChild = ((ParentNavFragment)current).getCurrentFragment();

            if (currentChild instanceof CompareScheduleFragment
                    && keyCode == KeyEvent.KEYCODE_BACK) {
                return true;
            }
        }

        return super.onKeyDown(keyCode, event);

    }

    /**
     * Unregisters the receiver that onResume registers, keeping the two calls paired, and marks
     * the pause for onWindowFocusChanged.
     */
    @Override
    public void onPause() {
        super.onPause();
        unregisterLangReceiver();
        paused = true;
    }

    /**
     * Reports the start to the application before the framework restart runs.
     */
    @Override
    public void onRestart() {
        app.onActivityStarted(this);
        super.onRestart();
    }

    /**
     * Registers the language receiver, paired with the unregister in onPause, and runs an app
     * version check every time the activity returns to the front.
     */
    @Override
    public void onResume() {
        super.onResume();
        registerLangReceiver();
        RouteJsonHelper.checkAppVersion(this, false,null);
        resumed = true;

    }

    @Override
    public void onStop() {
        // Reports the stop to the application, with whether the activity is finishing, before the
        // framework stop.
        app.onActivityStopped(this, isFinishing());
        super.onStop();
    }

    /**
     * After reporting, both flags are cleared, so later focus changes, for example from dialogs,
     * are not reported until the next pause or resume.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Only app.setActivityVisible(activity, hasFocus) when resumed or paused
        if (resumed || paused) {
            app.setActivityVisible(this, hasFocus);
            if (resumed) {
                resumed = false;
            }
            if (paused) {
                paused = false;
            }
        }

        super.onWindowFocusChanged(hasFocus);

        if (hasFocus) {
            // Read at focus gain, when layout has already given the frame its size.
            actionBarHeight = contentFrame.getHeight();
            contentFrame.getWidth();
        }
    }


    //Region : Menu ---------------------------------------------------------------------------
    public final void initMenu() {

        // init menu list view
        menuListView = (ListView) findViewById(R.id.lv_main_menu);
        drawerLayout = (DrawerLayout) findViewById(R.id.main_drawer);

        // The drawer must be bound before this call because showSection closes the drawers.
        // isShared is passed as forceResult, so readExtras must already have run.
        showSection(1, isShared);

        // Built from context, which onCreate sets before calling initMenu.
        menuAdapter = new BottomMenuAdapter(context);
        menuListView.setAdapter(menuAdapter);

        // Bound after the first section is added; onWindowFocusChanged reads its size.
        contentFrame = (FrameLayout) findViewById(R.id.content);
    }

    //endregion ---------------------------------------------------------------------------

    //Region: Comm methods---------------------------------------------------------------
    public BroadcastReceiver langChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Redraws the menu rows after a broadcast_lang_change broadcast arrives.
            menuAdapter.notifyDataSetChanged();
        }
    };

    /**
     * Listens for broadcast_lang_change only while the activity is between onResume and onPause.
     */
    public void registerLangReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("broadcast_lang_change");
        this.registerReceiver(langChangeReceiver, filter);
    }

    /**
     * Keeps one fragment per section, and each back-stack entry is named with the same tag so name
     * lookups find the fragment. Example: with search_group and watchlist_group stacked, switching
     * to search_group hides watchlist_group and shows search_group. Switching to a new news_group
     * hides both and pushes a third entry.
     */
    public void switchFragment(Fragment fragment, String fragmentTag,
                               boolean forceResult) {
        final FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        int stackCount = fm.getBackStackEntryCount();
        Fragment existingFragment = fm.findFragmentByTag(fragmentTag);

        // When the tag already exists, nothing new is added or pushed; only visibility changes.
        if (existingFragment != null) {
            for (int i = stackCount - 1; i > -1; i--) {
                Fragment tmpFragment = fm.findFragmentByTag(fm
                        .getBackStackEntryAt(i).getName());
                if (!tmpFragment.getTag().equals(existingFragment.getTag())) {
                    ft.hide(tmpFragment);
                } else {
                    ft.show(tmpFragment);
                }
            }
        } else {
            if (stackCount > 0) {
                for (int i = stackCount - 1; i > -1; i--) {
                    Fragment tmpFragment = fm.findFragmentByTag(fm
                            .getBackStackEntryAt(i).getName());
                    ft.hide(tmpFragment);
                }
            }

            ft.add(R.id.content, fragment, fragmentTag);
            ft.addToBackStack(fragmentTag);
        }
        ft.commit();
        // Runs the commit at once, so findFragmentByTag and getCurrentFragment see the new state
        // right away, for instance just after initMenu's first call.
        fm.executePendingTransactions();
    }

    public void unregisterLangReceiver() {
        this.unregisterReceiver(langChangeReceiver);
    }
    //endregion----------------------------------------------------------------------------

}
