/*
 * Signs a user in. On start it checks a stored login flag and goes straight to HomeActivity if the
 * flag is set. Otherwise it shows the login form, checks the user name and password locally, and
 * posts them with the Firebase device token to the login endpoint. A successful reply's user data
 * is written to shared preferences before HomeActivity is started as a fresh task.
 */
package com.gallerix.honestapp;

import android.content.Context;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.android.volley.Request;
import com.google.firebase.iid.FirebaseInstanceId;
import com.gallerix.honestapp.Constants.Constant;
import com.gallerix.honestapp.HTTP.APIRequest;
import com.gallerix.honestapp.HTTP.MyDialog;
import com.gallerix.honestapp.InterFace.RequestCallBack;
import com.gallerix.honestapp.Util.Utility;
import com.gallerix.honestapp.databinding.ActivityLoginBinding;

import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity {
    /**
     * View binding for activity_login; it is assigned only when the login flag is not set, so it
     * stays null after the early return.
     */
    ActivityLoginBinding binding;
    Context context;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The user is already signed in from an earlier session, so this screen finishes and
        // returns before inflating the layout, and back cannot return to it.
        if (Utility.getNotificationBoolean(this, Constant.is_login)) {
            startActivity(new Intent(this, HomeActivity.class));
            finish();
            return;
        }
        binding = DataBindingUtil.setContentView(this, R.layout.activity_login);
        context = this;

        binding.login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order on the trimmed text and stop at the first failure; for
                // example "abc" passes the empty check but fails the length check with "Invalid
                // user name.".
                if (binding.userName.getText().toString().trim().isEmpty()) {
                    MyDialog.snackBar_Error_Top(findViewById(R.id.activity_login), "Please enter user name.");
                } else if (binding.userName.getText().toString().trim().length() < 4) {
                    MyDialog.snackBar_Error_Top(findViewById(R.id.activity_login), "Invalid user name.");
                } else if (binding.password.getText().toString().trim().isEmpty()) {
                    MyDialog.snackBar_Error_Top(findViewById(R.id.activity_login), "Please enter password.");
                } else if (binding.password.getText().toString().trim().length() < 6) {
                    MyDialog.snackBar_Error_Top(findViewById(R.id.activity_login), "Invalid password.");
                } else {
                    login();
                }
            }
        });

        binding.forgot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(context, ForgotActivity.class));
            }
        });
    }


    /**
     * Builds the JSON body from the trimmed fields; a put failure is only logged, so the request
     * still goes out with whatever keys were added before it.
     */
    private void login() {
        JSONObject param = new JSONObject();
        try {
            param.put("userName", binding.userName.getText().toString().trim());
            param.put("password", binding.password.getText().toString().trim());
            // The current Firebase registration token is sent with the credentials so the server
            // can tie this device to the account.
            param.put("deviceToken", FirebaseInstanceId.getInstance().getToken());
        } catch (Exception e) {
            e.printStackTrace();
        }

        new APIRequest(findViewById(R.id.activity_login), false).request(Request.Method.POST, Constant.login, param, new RequestCallBack() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                try {
                    // A false success flag shows the server's message at the bottom and keeps the
                    // user on this screen.
                    if (!jsonObject.getBoolean("success")) {
                        MyDialog.snackBar_Error_Bottom(findViewById(R.id.activity_login), jsonObject.getString("message"));
                        return;
                    } else {
                        // Each profile field is stored under its Constant key; if a field is
                        // missing, getString throws and the catch logs it, leaving the earlier
                        // fields stored but is_login unset.
                        Utility.setSharedPreference(context, Constant.userId, jsonObject.getJSONObject("data").getString("userId"));
                        Utility.setSharedPreference(context, Constant.userName, jsonObject.getJSONObject("data").getString("userName"));
                        Utility.setSharedPreference(context, Constant.name, jsonObject.getJSONObject("data").getString("name"));
                        Utility.setSharedPreference(context, Constant.mobile, jsonObject.getJSONObject("data").getString("mobile"));
                        Utility.setSharedPreference(context, Constant.email, jsonObject.getJSONObject("data").getString("email"));
                        Utility.setSharedPreference(context, Constant.profilePic, jsonObject.getJSONObject("data").getString("profilePic"));
                        // Notification display and sound both start switched on for a new session,
                        // and is_login is written last so onCreate skips the form only once the
                        // profile is saved.
                        Utility.setSharedPreferenceBoolean(context, Constant.isNoficationShow, true);
                        Utility.setSharedPreferenceBoolean(context, Constant.isNoficationSound, true);
                        Utility.setSharedPreferenceBoolean(context, Constant.is_login, true);

                        // CLEAR_TASK together with NEW_TASK leaves HomeActivity alone in a fresh
                        // task, so back from home does not reach this screen.
                        Intent intent = new Intent(context, HomeActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed() {

            }
        });
    }

    /**
     * Takes a View so it matches the layout onClick handler signature; it opens sign-up without
     * finishing this screen.
     */
    public void signup(View view) {
        startActivity(new Intent(context, SignUpActivity.class));
    }
}
