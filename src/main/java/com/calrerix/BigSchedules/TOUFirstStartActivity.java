/*
 * Shows a terms-of-use page in a WebView and handles its acceptance in one of two modes, chosen by
 * the "From Tou" extra. In that mode, the URL, version, user and code come from capitalised
 * extras. Accepting sends a contract record, then posts a TouRequest and finishes with resultCode
 * when either callback fires. In the other mode, the URL comes from AppPrefs. Accepting saves the
 * version and starts LoginActivity or MainActivity, depending on whether an auth code is stored. A
 * load error replaces the web view with a retry panel that reloads the page.
 */
package com.calrerix.BigSchedules;

import android.app.Activity;
import android.content.Intent;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import app.callback.ResponseCallback;
import app.endpoints.ApiEndpoints;
import app.request.ApiRequest2;
import app.util.AppPrefs;

import com.calrerix.BigSchedules.entities.login.ContractRecordReq;
import com.calrerix.BigSchedules.entities.login.TouRequest;
import com.calrerix.BigSchedules.entities.login.TouRequestUser;
import com.flurry.android.FlurryAgent;
import com.google.gson.Gson;
import com.orhanobut.hawk.Hawk;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.entity.StringEntity;

public class TOUFirstStartActivity extends Activity {

	public WebView webView;
	public Button acceptbtn;
	public String touUrl;
	public String touVersion;
	public String user;
	/**
	 * Passed to setResult on both the success and fallback callbacks, so the caller receives 2
	 * either way.
	 */
	public int resultCode = 2;
	public String touCode;
	public boolean shared;
	public boolean fromTou;

	public LinearLayout shadowLayout;
	public RelativeLayout retryLayout;
	public Button retryButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_tou_first_start);

		// The launching intent must carry extras, because getExtras() returns null when there are
		// none.
		shared = getIntent().getExtras().getBoolean("isShared");
		fromTou = getIntent().getExtras().getBoolean("From Tou");
		touUrl = getIntent().getExtras().getString("touUrl");
		touVersion = getIntent().getExtras().getString("touVer");

		Intent intent = getIntent();
		// In this mode, the values read just above are overwritten by extras with capitalised
		// keys.
		if(fromTou) {
			touVersion = getIntent().getExtras().getString("TouVer");
			touUrl = getIntent().getExtras().getString("TouUrl");
			user = getIntent().getExtras().getString("User");
			touCode = getIntent().getExtras().getString("TouCode");
		}

		bindViews();
		bindListeners();

		loadPage();

	}

	public final void loadPage(){
		setShadowVisible(false);
		setWebVisible(true);
		// In the other mode, the page URL is read from AppPrefs rather than from the intent.
		if(fromTou) {
			webView.loadUrl(touUrl);
		}else{
			String touUrl = AppPrefs.getTouUrl(this);
			webView.loadUrl(touUrl);
		}
	}

	public final void bindListeners() {
		retryButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadPage();
			}
		});

		retryLayout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				loadPage();
				return true;
			}
		});
	}

	/**
	 * Bind views.
	 */
	public final void bindViews() {
		webView = (WebView) findViewById(R.id.touWebView);
		acceptbtn = (Button) findViewById(R.id.accept_btn);

		retryLayout = (RelativeLayout) findViewById(R.id.rl_retry);
		retryButton = (Button) findViewById(R.id.btn_retry);

		shadowLayout = (LinearLayout) findViewById(R.id.ly_shadow);

		acceptbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				Intent intent = new Intent();
				// Marks the first run as done in Hawk storage, in both modes.
				Hawk.put("isFirstTime", false);
				// The version is saved only in the normal mode, and only when the intent supplied
				// one.
				if(touVersion!=null && !fromTou) {
					AppPrefs.saveTouVersion(TOUFirstStartActivity.this, touVersion);
				}

				// No stored auth code means the user must log in first; otherwise they go straight
				// to the main screen.
				if(TextUtils.isEmpty(AppPrefs.getAuthCode(TOUFirstStartActivity.this))){
					intent.setClass(TOUFirstStartActivity.this, LoginActivity.class);
				}else{
					intent.setClass(TOUFirstStartActivity.this, MainActivity.class);
				}

				// Forwards the shared flag to the next screen only when it is set.
				if(shared){
					Bundle extras = new Bundle();
					extras.putBoolean("isShared", shared);
					intent.putExtras(extras);
				}

				if(fromTou) {
					// The contract record is sent first and its response is ignored. The
					// acceptance request below does not wait for it.
					sendContractRecord();

					// The JSON body carries the user, code and version from the intent, plus a
					// fixed document type string.
					TouRequest req = new TouRequest(new TouRequestUser(user), touCode, touVersion, "TOU_BIGS_MOBILE");
					String params = new Gson().toJson(req);
					String text = "update Tou: " + params;

					StringEntity entity = new StringEntity(params, "UTF-8");
					entity.setContentType("application/json");

					Map<String, String> extraHeaders = new HashMap<>();
					extraHeaders.put("appKey", "YOUR_APP_KEY");
					extraHeaders.put("content-type", "application/json; charset=utf-8");
					extraHeaders.put("applicationId", "com.calrerix.BigSchedules");

					ApiRequest2 request = new ApiRequest2(TOUFirstStartActivity.this, ApiEndpoints.getTouAcceptanceUrl(), entity, extraHeaders,
							false, false);
					request.setListener(new ResponseCallback() {
						@Override
						public void onResponse(String response) {
							setResult(resultCode);
							finish();
						}
					});

					// The fallback listener ends the screen exactly as the success listener does,
					// so the caller cannot tell the two outcomes apart.
					request.setFallbackListener(new ResponseCallback() {
						@Override
						public void onResponse(String response) {
							setResult(resultCode);
							finish();
						}
					});
					request.execute();
				}

				// Logged as soon as the button is pressed, before any request completes.
				FlurryAgent.logEvent("ACCEPT_TOU");

				// Only the normal mode navigates here; in the other mode, the request callbacks
				// finish the activity.
				if(!fromTou) {
					startActivity(intent);
					finish();
				}
			}
		});
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				view.stopLoading();
				// A failed load hides the web view and shows the retry panel.
				setWebVisible(false);
			}

			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				super.onReceivedSslError(view, handler, error);
			}
		});
	}

	/**
	 * Set web visible
	 */
	public final void setWebVisible(boolean visible) {
		if (!visible) {
			webView.setVisibility(View.GONE);
			retryLayout.setVisibility(View.VISIBLE);
		} else {
			webView.setVisibility(View.VISIBLE);
			retryLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Builds a JSON body from the stored account id and posts it to the contract-init endpoint
	 * without extra headers.
	 */
	public final void sendContractRecord(){
		ContractRecordReq contract =
				new ContractRecordReq(AppPrefs.getAccountId());
		String json = new Gson().toJson(contract);

		StringEntity entity = null;
		try {
			entity = new StringEntity(json);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		Map<String, String> extraHeaders = new HashMap<>();
		entity.setContentType("application/json");

		ApiRequest2 request = new ApiRequest2(this, ApiEndpoints.getContractInitUrl(), entity,
				extraHeaders, false, true);
		request.setListener(new ResponseCallback() {
			@Override
			public void onResponse(String result) {
				// The response is not used.
			}
		});
		request.execute();
	}

	/**
	 * In this class, only loadPage calls this, with false, so the overlay stays hidden.
	 */
	public void setShadowVisible(boolean visible) {
		if (visible) {
			shadowLayout.setVisibility(View.VISIBLE);
		} else {
			shadowLayout.setVisibility(View.GONE);
		}
	}

}
