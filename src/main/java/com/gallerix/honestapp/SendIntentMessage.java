/*
 * Opens a message form for a user named in an incoming link. The link data is reduced to a user
 * name, that user's profile is fetched from the getUserDetails endpoint, and the returned name,
 * user name and picture fill the header. The fetched userId is kept in a field and becomes the
 * recipient in sendMessage, which posts the text together with the signed-in user's id from shared
 * preferences. Until that lookup succeeds userId stays empty, and a tap on send repeats the lookup
 * instead of sending.
 */
package com.gallerix.honestapp;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;

import com.android.volley.Request;
import com.github.siyamed.shapeimageview.CircularImageView;
import com.squareup.picasso.Picasso;
import com.gallerix.honestapp.Constants.Constant;
import com.gallerix.honestapp.HTTP.APIRequest;
import com.gallerix.honestapp.HTTP.MyDialog;
import com.gallerix.honestapp.InterFace.RequestCallBack;
import com.gallerix.honestapp.Util.Utility;
import com.gallerix.honestapp.View.EditTextHelvetica;
import com.gallerix.honestapp.View.TextViewBoldLight;

import org.json.JSONObject;

public class SendIntentMessage extends AppCompatActivity {
    Context context;
    /**
     * Recipient id. It is cleared to empty in onCreate and set only by a successful lookup, so
     * empty means the recipient is not yet known.
     */
    String userId = "0";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_message);
        // Replaces the field's initial "0" so the send button cannot post before getUserDetails
        // has resolved a real id.
        userId = "";

        context = this;
        init();

    }

    private void init() {

        findViewById(R.id.send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String message = ((EditTextHelvetica) findViewById(R.id.message)).getText().toString().trim();
                // An unknown recipient takes priority over an empty message: the tap retries the
                // lookup, and the message check applies only once userId is set.
                if (userId.equalsIgnoreCase("")) {
                    getUserDetails();
                } else if (message.isEmpty()) {
                    MyDialog.snackBar_Error_Bottom(findViewById(R.id.send_main), "Please write message first.");
                } else {
                    sendMessage(message);
                }
            }
        });

        getUserDetails();
    }

    /**
     * Puts the layout toolbar in place of the action bar, hides its title and shows ic_back as the
     * up indicator, which onOptionsItemSelected handles as back.
     */
    private void setToolbar() {
        // Set a toolbar which will replace the action bar.
        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.ic_back);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }


    /**
     * Posts to sendMessage with to_userId from the lookup and from_userId from shared preferences.
     * On success a confirmation dialog shows the server's message and the input is cleared;
     * otherwise the server's message appears as a snackbar.
     */
    private void sendMessage(String message) {
        JSONObject param = new JSONObject();
        try {
            param.put("to_userId", userId);
            param.put("from_userId", Utility.getSharedPreferences(context, Constant.userId));
            param.put("message", message);
        } catch (Exception e) {
            e.printStackTrace();
        }


        new APIRequest(findViewById(R.id.send_main), false).request(Request.Method.POST, Constant.sendMessage, param, new RequestCallBack() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                try {
                    if (jsonObject.getBoolean("success")) {
                        MyDialog.confirmation(context, "Success", jsonObject.getString("message"));
                        ((EditTextHelvetica) findViewById(R.id.message)).setText("");

                    } else {
                        MyDialog.snackBar_Error_Bottom(findViewById(R.id.send_main), jsonObject.getString("message"));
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


    private void getUserDetails() {

        String userName = "";
        try {

            // Without link data the user name stays empty and the request goes to the bare
            // getUserDetails path.
            if (getIntent().getData() != null) {

                Uri uri = getIntent().getData();
                // Example: the scheme-specific part //alice.sample-host.example loses its slashes
                // and then the host suffix, leaving alice as the user name.
                String data = uri.getEncodedSchemeSpecificPart();


                // Strip the slashes and the host suffix to get the user name from the link
                userName = data.replaceAll("//", "").replaceAll(".sample-host.example", "");
                Log.e("data url n userName", data + "  -  " + userName);

            }

            JSONObject param = new JSONObject();
            // The user name is appended directly to the endpoint path, and param is an empty body
            // for this GET.
            new APIRequest(findViewById(R.id.send_main), false).request(Request.Method.GET, Constant.getUserDetails + userName, param, new RequestCallBack() {
                @Override
                public void onResponse(JSONObject jsonObject) {
                    try {
                        if (jsonObject.getBoolean("success")) {
                            ((TextViewBoldLight) findViewById(R.id.name)).setText(jsonObject.getJSONObject("data").getString("name"));
                            ((TextViewBoldLight) findViewById(R.id.email)).setText(jsonObject.getJSONObject("data").getString("userName"));

                            if (!jsonObject.getJSONObject("data").getString("profilePic").equalsIgnoreCase(""))
                                Picasso.with(context).load(jsonObject.getJSONObject("data").getString("profilePic")).placeholder(R.drawable.pic).error(R.drawable.pic).into(((CircularImageView) findViewById(R.id.profile_pic)));
                            else
                                ((CircularImageView) findViewById(R.id.profile_pic)).setImageResource(R.drawable.pic);

                            // Set only after the header is filled, so userId becomes non-empty
                            // only when every profile field was read.
                            userId = jsonObject.getJSONObject("data").getString("userId");

                        } else {
                            // An unknown user cannot be messaged, so tapping OK on this dialog
                            // also closes the screen.
                            Dialog dialog = MyDialog.confirmation(context, "Error!", jsonObject.getString("message"));
                            dialog.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                    finish();
                                }
                            });
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailed() {

                }
            });
        } catch (Exception e) {
            // Any exception while reading the link or starting the request ends here, with the
            // same dialog that closes the screen on OK.
            Dialog dialog = MyDialog.confirmation(context, "Error!", "Invalid URL .");
            dialog.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    finish();
                }
            });
        }

    }



    /**
     * Starts HomeActivity as the only activity in a fresh task, clearing this screen and
     * everything beneath it.
     */
    public void back(View view) {
        Intent intent = new Intent(context, HomeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }
}
