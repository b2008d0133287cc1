/*
 * Registers a new account. The form fields are checked locally in a fixed order, then posted with
 * the device type and Firebase device token to the signUp endpoint. On success the returned user
 * data is stored in shared preferences under the same keys the login screen writes, and
 * notifications are switched on. The login flag is then set and HomeActivity starts as a new task,
 * so the next start of the login screen goes straight home.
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
import com.gallerix.honestapp.databinding.ActivitySignupBinding;

import org.json.JSONObject;

public class SignUpActivity extends AppCompatActivity {
    /**
     * View binding for activity_signup, giving typed access to the form fields used by the checks
     * and by signUp.
     */
    ActivitySignupBinding binding;
    Context context;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.setContentView(this, R.layout.activity_signup);
        context = this;

        binding.register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the first failing check shows a snackbar at the top, so the user fixes one
                // field at a time; every check works on trimmed text.
                if (binding.userName.getText().toString().trim().isEmpty()) {
                    MyDialog.snackBar_Error_Top(findViewById(R.id.activity_sign_up), "Please enter user name.");
                } else if (binding.userName.getText().toString().trim().length() < 4) {
                    MyDialog.snackBar_Error_Top(findViewById(R.id.activity_sign_up), "User name should be grater than four digits..");
                } else if (binding.name.getText().toString().trim().isEmpty()) {
                    MyDialog.snackBar_Error_Top(findViewById(R.id.activity_sign_up), "Please enter name.");
                } else if (binding.email.getText().toString().trim().isEmpty()) {
                    MyDialog.snackBar_Error_Top(findViewById(R.id.activity_sign_up), "Please enter email.");
                } else if (!Utility.emailValidator(binding.email.getText().toString().trim())) {
                    MyDialog.snackBar_Error_Top(findViewById(R.id.activity_sign_up), "Please enter valid email.");
                } else if (binding.mobile.getText().toString().trim().isEmpty()) {
                    MyDialog.snackBar_Error_Top(findViewById(R.id.activity_sign_up), "Please enter mobile number.");
                } else if (binding.mobile.getText().toString().trim().length() < 10) {
                    MyDialog.snackBar_Error_Top(findViewById(R.id.activity_sign_up), "Please enter valid mobile number.");
                } else if (binding.password.getText().toString().trim().isEmpty()) {
                    MyDialog.snackBar_Error_Top(findViewById(R.id.activity_sign_up), "Please enter password.");
                } else if (binding.password.getText().toString().trim().length() < 6) {
                    MyDialog.snackBar_Error_Top(findViewById(R.id.activity_sign_up), "Password should be grater than six digits.");
                } else {
                    signUp();
                }
            }
        });
    }


    /**
     * A failing put is only logged, so the request is still sent with the keys added before it.
     */
    private void signUp() {
        JSONObject param = new JSONObject();
        try {
            param.put("userName", binding.userName.getText().toString().trim());
            param.put("email", binding.email.getText().toString().trim());
            param.put("name", binding.name.getText().toString().trim());
            param.put("mobile", binding.mobile.getText().toString().trim());
            param.put("password", binding.password.getText().toString().trim());
            // A fixed platform tag sent alongside the Firebase token.
            param.put("deviceType", "android");
            param.put("deviceToken", FirebaseInstanceId.getInstance().getToken());
        } catch (Exception e) {
            e.printStackTrace();
        }

        new APIRequest(findViewById(R.id.activity_sign_up), false).request(Request.Method.POST, Constant.signUp, param, new RequestCallBack() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                try {
                    // On a false success flag the server's message is shown at the bottom and
                    // nothing is stored.
                    if (!jsonObject.getBoolean("success")) {
                        MyDialog.snackBar_Error_Bottom(findViewById(R.id.activity_sign_up), jsonObject.getString("message"));
                        return;
                    } else {
                        // If any data field is missing, getString throws and the catch logs it,
                        // leaving the earlier fields stored but is_login unset.
                        Utility.setSharedPreference(context, Constant.userId, jsonObject.getJSONObject("data").getString("userId"));
                        Utility.setSharedPreference(context, Constant.userName, jsonObject.getJSONObject("data").getString("userName"));
                        Utility.setSharedPreference(context, Constant.name, jsonObject.getJSONObject("data").getString("name"));
                        Utility.setSharedPreference(context, Constant.mobile, jsonObject.getJSONObject("data").getString("mobile"));
                        Utility.setSharedPreference(context, Constant.email, jsonObject.getJSONObject("data").getString("email"));
                        Utility.setSharedPreference(context, Constant.profilePic, jsonObject.getJSONObject("data").getString("profilePic"));
                        Utility.setSharedPreferenceBoolean(context, Constant.isNoficationShow, true);
                        Utility.setSharedPreferenceBoolean(context, Constant.isNoficationSound, true);
                        // Setting is_login makes LoginActivity skip its form the next time it
                        // starts.
                        Utility.setSharedPreferenceBoolean(context, Constant.is_login, true);

                        // CLEAR_TASK together with NEW_TASK leaves HomeActivity alone in the task,
                        // removing this screen and everything beneath it.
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
}
