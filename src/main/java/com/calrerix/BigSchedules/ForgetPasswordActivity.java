/*
 * The submit button trims the entered address and shows a dialog if nothing is left. Otherwise it
 * posts a JSON ForgetPasswordRequest to the forgot-password URL through ApiRequest2. The reply is
 * parsed as a BaseResponse, and its message chooses the text put into resultText. The close button
 * just finishes the activity.
 */
package com.calrerix.BigSchedules;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import app.callback.ResponseCallback;
import app.device.RouteJsonHelper;
import app.endpoints.ApiEndpoints;
import app.request.ApiRequest2;
import app.util.AppPrefs;

import com.calrerix.BigSchedules.entities.BaseResponse;
import com.calrerix.BigSchedules.entities.forgetpassword.ForgetPasswordRequest;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;

import org.apache.http.entity.StringEntity;

/**
 * forget password: asks the server to send a reset e-mail to the entered address
 */
public class ForgetPasswordActivity extends Activity {

    public EditText emailField;
    public Button submitButton;
    public TextView resultText;
    public ImageButton closeButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature has to be called before setContentView, so it comes first here,
        // even before super.onCreate.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_forget_password);
        emailField = (EditText) findViewById(R.id.et_email);
        submitButton = (Button) findViewById(R.id.btn_submit);
        resultText = (TextView) findViewById(R.id.tv_result);
        closeButton = (ImageButton) findViewById(R.id.ib_close);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    public final void submit() {
        // Input that is only whitespace counts as empty: "  " trims to length 0 and gets the
        // mandatory-field dialog.
        String email = emailField.getText().toString().trim();
        if (email.length() == 0) {
            RouteJsonHelper.showSimpleDialog(this, getString(R.string.login_username_mandatory));
            return;
        }

        ForgetPasswordRequest req = new ForgetPasswordRequest();
        req.setEmailAddress(email);
        // The request carries the stored app language and a fixed resetFrom value alongside the
        // address.
        req.setCurrentLanguage(AppPrefs.getLanguage(this));
        req.setResetFrom("BS_MOBILE");

        StringEntity entity = null;
        try {
            // Gson turns the request's fields into the JSON body of the POST.
            entity = new StringEntity(new Gson().toJson(req));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        entity.setContentType("application/json");

        ApiRequest2 request = new ApiRequest2(this, ApiEndpoints.getForgotPasswordUrl(), entity, null, false, false);
        request.setListener(new ResponseCallback() {
            @Override
            public void onResponse(String response) {
                // Gson gives null for a null or empty body, and the check below then leaves the
                // screen unchanged.
                BaseResponse<?> value = new Gson().fromJson(response, BaseResponse.class);
                if (value == null || value.getMessage() == null) {
                    return;
                }
                // "success" means the mail is on its way; any other message is a server code.
                if ("success".equalsIgnoreCase(value.getMessage())) {
                    resultText.setText(R.string.forget_password_sent);
                } else {
                    // The server message is looked up as a string key. When the lookup returns "",
                    // the raw message is shown instead.
                    String text = RouteJsonHelper.localizedString(ForgetPasswordActivity.this, value.getMessage());
                    resultText.setText(text.isEmpty() ? value.getMessage() : text);
                }
            }
        });
        request.execute();
    }
}
