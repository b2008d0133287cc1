/*
 * Shows a one-field password reset form. The submit button checks that the trimmed email field is
 * not empty, then forgot sends it with the device token through APIRequest. The layout is inflated
 * through data binding, so views are read from binding rather than looked up. Only a failed reply
 * shows the server's message; on success nothing on screen changes.
 */
package com.gallerix.honestapp;

import android.content.Context;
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
import com.gallerix.honestapp.databinding.ActivityForgotBinding;

import org.json.JSONObject;

public class ForgotActivity extends AppCompatActivity{
    ActivityForgotBinding binding;
    Context context;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // DataBindingUtil both inflates the layout and returns its generated binding, so binding
        // is usable right after this line.
        binding = DataBindingUtil.setContentView(this, R.layout.activity_forgot);
        context = this;
        binding.submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A field of only spaces counts as empty; the snackbar is anchored on this
                // layout's activity_login view.
                if (binding.email.getText().toString().trim().isEmpty()) {
                    MyDialog.snackBar_Error_Top(findViewById(R.id.activity_login), "Please enter user name.");
                } else {
                    forgot();
                }
            }
        });
    }

    /**
     * Sends the trimmed email with the Firebase device token as a POST. The device
     * token stays null until one has been issued, and putting null removes the key.
     */
    private void forgot() {
        JSONObject param = new JSONObject();
        try {
            param.put("email", binding.email.getText().toString().trim());
            param.put("deviceToken", FirebaseInstanceId.getInstance().getToken());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The server result arrives in onResponse; a failed request reaches onFailed, which does
        // nothing.
        new APIRequest(findViewById(R.id.activity_login), false).request(Request.Method.POST, Constant.forgotPassword, param, new RequestCallBack() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                try {
                    if (!jsonObject.getBoolean("success")) {
                        MyDialog.snackBar_Error_Bottom(findViewById(R.id.activity_login), jsonObject.getString("message"));
                    }
                } catch (Exception e) {
                    // A reply without success or message is only logged.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed() {

            }
        });
    }
}
