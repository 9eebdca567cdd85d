/*
 * Main settings list: it binds the rows, shows the app version, and opens each link row as a
 * SettingWebFragment pushed through the parent navigator, logging an analytics event per tap. It
 * shows the user's display name from the profile endpoint, falling back to a stored name. That
 * name, the labels and the activity toolbar are refreshed when the fragment is shown again. Logout
 * asks for confirmation and calls the logout endpoint. It then clears stored session data and
 * cookies and replaces the main activity with the login screen. The parent fragment is cast to
 * both FragmentNavigator and BackStackFragment, so it must be both.
 */
package app.ui.settings;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import app.device.BackStackFragment;
import app.device.RouteJsonHelper;
import app.endpoints.ApiEndpoints;
import app.request.ApiRequest;
import app.request.ApiTask;
import app.util.AppPrefs;

import app.navigation.FragmentNavigator;
import app.callback.ResponseCallback;

import com.calrerix.BigSchedules.LoginActivity;
import com.calrerix.BigSchedules.MainActivity;
import com.calrerix.BigSchedules.R;
import com.calrerix.BigSchedules.entities.BaseResponse;
import com.calrerix.BigSchedules.entities.login.User;
import com.flurry.android.FlurryAgent;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

public class SettingsMainFragment extends Fragment {

    public MainActivity mainActivity;

    public FragmentNavigator parentNavFragment;
    public TextView accountTitle;
    public TextView generalTitle;
    public TextView versionTitle;

    public TextView logoutItem;
    public TextView profileItem;
    public TextView termsItem;
    public TextView privacyItem;
    public TextView contactItem ;
    public TextView faqItem;

    public RelativeLayout  logoutLayout;
    public RelativeLayout profileLayout;
    public RelativeLayout termsLayout;
    public RelativeLayout privacyLayout;
    public RelativeLayout contactLayout;
    public RelativeLayout faqLayout;

    public TextView accountText;
    public TextView versionText;
    public TextView icpText;
    /**
     * Name shown in the account row. It is kept between loads, so a later response without data
     * leaves the previous name in place.
     */
    public String displayName;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mainActivity = (MainActivity) activity;
        if (mainActivity == null)
            mainActivity = MainActivity.getInstance();
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_setting_main, container, false);
        // The toolbar needs only the activity, so it is set first. bindViews must precede
        // setupClickListeners, which attaches to the layouts bound there.
        setupActivityToolbar();

        bindViews(view);


        // Must be set before any row is tapped, because openPage goes through it.
        parentNavFragment =(FragmentNavigator) getParentFragment();

        setupClickListeners();

        versionText.setText(RouteJsonHelper.appVersionName(getActivity()));

        return view;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        if(!hidden) {
            setupActivityToolbar();
            applyLabels();
            loadUserInfo();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        BackStackFragment parentFragment = (BackStackFragment) getParentFragment();
        // Reloads the name only when the parent reports it is showing its root fragment; resuming
        // while a pushed page is on top skips the request.
        if(parentFragment.isShowingRootFragment())
          loadUserInfo();
    }

    public final void bindViews(View view) {
        accountTitle = (TextView) view.findViewById(R.id.tv_account_title);
        generalTitle = (TextView) view.findViewById(R.id.tv_general_title);
        versionTitle = (TextView) view.findViewById(R.id.tv_version_title);
        logoutItem = (TextView) view.findViewById(R.id.tv_settings_logout);
        profileItem = (TextView) view.findViewById(R.id.tv_settings_user_profile);
        termsItem = (TextView) view.findViewById(R.id.tv_settings_terms);
        privacyItem = (TextView) view.findViewById(R.id.tv_settings_privacy);
        contactItem = (TextView) view.findViewById(R.id.tv_settings_contactus);
        faqItem = (TextView) view.findViewById(R.id.tv_settings_faq);

        logoutLayout = (RelativeLayout) view.findViewById(R.id.rl_settings_logout);
        profileLayout = (RelativeLayout) view.findViewById(R.id.rl_settings_user_profile);
        termsLayout = (RelativeLayout) view.findViewById(R.id.rl_settings_terms);
        privacyLayout = (RelativeLayout) view.findViewById(R.id.rl_settings_privacy);
        contactLayout = (RelativeLayout) view.findViewById(R.id.rl_settings_contactus);
        faqLayout = (RelativeLayout) view.findViewById(R.id.rl_settings_faq);

        accountText = (TextView) view.findViewById(R.id.tv_settings_account);
        versionText = (TextView) view.findViewById(R.id.tv_settings_version);
        icpText = (TextView) view.findViewById(R.id.textView30);

        // The license line and its link appear only for the exact language code "zh-CN". Any other
        // value, including null, empties the text.
        String lang = AppPrefs.getLanguage(mainActivity);
        if("zh-CN".equals(lang)) {
            icpText.setText("ICP备案号:沪ICP备2021034850号-11A");
            icpText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens the license URL in whichever app handles ACTION_VIEW for it.
                    Intent intent = new Intent();
                    intent .setAction(intent.ACTION_VIEW);

                    String icpLicenseUrl = ApiEndpoints.getIcpLicenseUrl();
                    Uri content_url = Uri.parse(icpLicenseUrl);
                    intent .setData(content_url);

                    mainActivity.startActivity(intent);
                }
            });
        }else {
            icpText.setText("");
        }
    }

    /**
     * Rereads every label from string resources; it is called each time the fragment is shown
     * again.
     */
    public void applyLabels(){
        accountTitle.setText(R.string.settings_account_title);
        logoutItem.setText(R.string.settings_logout);
        profileItem.setText(R.string.settings_user_profile);
        generalTitle.setText(R.string.settings_general_title);
        privacyItem.setText(R.string.settings_privacy_security);
        termsItem.setText(R.string.settings_terms_conditions);
        contactItem.setText(R.string.settings_contact_us);
        faqItem.setText(R.string.settings_faq);
        versionTitle.setText(R.string.settings_version);
    }

    /**** listeners ************************/
    public final void setupClickListeners()  {
        logoutLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                FlurryAgent.logEvent("Logout");
                // Logout runs only after the user confirms the dialog, and the confirm callback
                // ignores its response string.
                RouteJsonHelper.showConfirmDialog(mainActivity,
                        mainActivity.getString(R.string.settings_logout_alert),
                        mainActivity.getString(R.string.common_logout),
                        new ResponseCallback() {
                            @Override
                            public void onResponse(String response) {
                                FlurryAgent.logEvent("Logout(Logout)");
                                requestLogout();
                            }
                        });
            }
        });

        profileLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                FlurryAgent.logEvent("User Profile");
                // Profile, contact and FAQ URLs get the language parameter appended; terms and
                // privacy URLs are used as returned.
                String url = RouteJsonHelper.appendLangParam(mainActivity, ApiEndpoints.getMobileProfileUrl());
                String title = mainActivity.getString(R.string.settings_user_profile);
                openPage("Settings User Profile Fragment", url, title);
            }
        });

        termsLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                FlurryAgent.logEvent("Terms & Conditions");
                String url = ApiEndpoints.getTermsUrl();
                String title = mainActivity.getString(R.string.settings_terms_conditions);
                openPage("Settings Terms Fragment", url, title);
            }
        });

        privacyLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                FlurryAgent.logEvent("Privacy and Security");
                String url = ApiEndpoints.getPssUrl();
                String title = mainActivity.getString(R.string.settings_privacy_security);
                openPage("Settings privacy Fragment", url, title);
            }
        });

        contactLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                FlurryAgent.logEvent("Contact Us");
                String url = RouteJsonHelper.appendLangParam(mainActivity, ApiEndpoints.getContactUsUrl());
                String title = mainActivity.getString(R.string.settings_contact_us);
                openPage("Settings Contactus Fragment", url, title);
            }
        });

        faqLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                FlurryAgent.logEvent("FAQ");
                String url = RouteJsonHelper.appendLangParam(mainActivity, ApiEndpoints.getFaqUrl());
                String title = mainActivity.getString(R.string.settings_faq);
                openPage("Settings Faq Fragment", url, title);
            }
        });
    }
    public final void openPage(String fragmentTag, String url, String title) {
        // Each page is a new SettingWebFragment added under the given tag with push-left
        // animations.
        parentNavFragment.addFragment(fragmentTag, SettingWebFragment.newInstance(url, title),R.anim.push_left_in, R.anim.push_left_out);
    }

    public final void requestLogout() {
        String url = ApiEndpoints.getLogoutUrl();
        // The callback clears the session whenever the task calls it back, without inspecting the
        // body.
        ApiTask task = new ApiTask(mainActivity, url, null, false, true);

        task.setListener(new ResponseCallback() {
            @Override
            public void onResponse(String response) {
                clearSessionAndLogin();
            }
        });
        task.execute();
    }

    public final void clearSessionAndLogin() {
        // Stored state is cleared before cookies, so the login screen starts with no saved auth
        // code, schedules, user type or product flags.
        AppPrefs.saveUserLoggedIn(mainActivity, false);
        AppPrefs.saveAuthCode(mainActivity, null);
        AppPrefs.clearSchedules(mainActivity);
        AppPrefs.saveUserType(mainActivity, "");
        AppPrefs.clearProductFlags(mainActivity);

        // The sync manager is created and synced before every cookie is removed, so web sessions
        // go along with the stored auth code.
        CookieSyncManager.createInstance(mainActivity).sync();
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.removeAllCookie();

        Intent intent = new Intent();
        intent.setClass(mainActivity, LoginActivity.class);
        mainActivity.startActivity(intent);
        // Finishing the main activity keeps back from returning to the logged-out screens.
        mainActivity.finish();
    }

    public final void loadUserInfo() {
        String url = ApiEndpoints.getProfileUrl();
        ApiRequest request = new ApiRequest(mainActivity, url, null, false, true);
        // The parsing callback is registered through setFailListener. A null response goes
        // straight to the stored-name fallback.
        request.setFailListener(new ResponseCallback() {
            @Override
            public void onResponse(String response) {
                // Any exception, such as malformed JSON, is caught below and leaves the account
                // text as it was.
                try {
                    if (response != null) {
                        Type type = new TypeToken<BaseResponse<User>>() {
                        }.getType();
                        Gson gson = new Gson();
                        BaseResponse<User> baseRsp = gson.fromJson(response, type);

                        // A response without data leaves displayName unchanged, so a name fetched
                        // earlier survives.
                        if (baseRsp != null && baseRsp.getData() != null) {
                            displayName = baseRsp.getData().getDisplayName();
                        }
                    }

                    // The stored name is used only when nothing non-empty has been fetched, for
                    // example on a first load whose response has no data.
                    if (TextUtils.isEmpty(displayName)) {
                        displayName = AppPrefs.getDisplayName(mainActivity);
                    }

                    accountText.setText(displayName);
                } catch (Exception e) {

                }
            }
        });

        request.execute();
    }

    /**
     * Resets the shared activity toolbar, then shows the menu button and the settings title. It is
     * called on creation and each time the fragment is shown.
     */
    public final void setupActivityToolbar() {
        mainActivity.resetActionBar();
        mainActivity.menuButton.setVisibility(View.VISIBLE);
        mainActivity.titleText.setVisibility(View.VISIBLE);
        mainActivity.titleText.setText(mainActivity.getString(R.string.settings_title));
    }
}
