/*
 * Sends the app's HTTP calls for one screen and reports the outcome through a RequestCallBack.
 * Each instance is tied to a View: its Context drives the connectivity check, keyboard hiding and
 * an optional ProgressDialog, and the View anchors the MyDialog snackbars. request sends a JSON
 * body with the stored access token as a header, while uploadImage posts form fields and checks a
 * "status" flag in the reply. Both prepend Constant.BASE_URL to the given path, make a single
 * attempt with a 60-second timeout, and hand the request to the shared queue from
 * ApplicationController.
 */
package com.gallerix.honestapp.HTTP;

import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;
import android.view.View;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.gallerix.honestapp.ApplicationController;
import com.gallerix.honestapp.Constants.Constant;
import com.gallerix.honestapp.InterFace.RequestCallBack;
import com.gallerix.honestapp.Util.Utility;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class APIRequest {


    View view;
    Context context;
    /**
     * Null unless a constructor that takes a message or a cancel flag built it, which is why every
     * show and dismiss below is guarded by a null check.
     */
    ProgressDialog progressDialog;
    /**
     * Read only by the success path of request; its error path hides the keyboard regardless, and
     * uploadImage never hides it.
     */
    boolean isKeyboardClose = true;

    /**
     * No progress dialog is built, and the keyboard is hidden after a successful JSON reply.
     */
    public APIRequest(View view) {
        this.view = view;
        context = view.getContext();
    }

    public APIRequest(View view, String progressBarMessage) {
        this.view = view;
        context = view.getContext();
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(progressBarMessage);
    }

    /**
     * Uses the fixed message "Please wait..."; isCancel decides whether the user can dismiss the
     * dialog with the back key.
     */
    public APIRequest(View view, boolean isCancel) {
        this.view = view;
        context = view.getContext();
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("Please wait...");
        progressDialog.setCancelable(isCancel);
    }

    public APIRequest(View view, boolean isCancel, String progressBarMessage) {
        this.view = view;
        context = view.getContext();
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(progressBarMessage);
        progressDialog.setCancelable(isCancel);
    }

    /**
     * The boolean comes first to tell this apart from the (View, boolean) form, which builds a
     * dialog; here no dialog is built, and passing false leaves the keyboard open after a
     * successful reply.
     */
    public APIRequest(boolean isKeyboardClose, View view) {
        this.view = view;
        context = view.getContext();
        this.isKeyboardClose = isKeyboardClose;
    }

    /**
     * Called on each send, so a token saved after this object was built is still used; only
     * request attaches this header, because uploadImage does not override getHeaders.
     */
    private Map<String, String> getHeader() {
        Map<String, String> header = new HashMap<String, String>();
        header.put("access_token", Utility.getSharedPreferences(context, Constant.access_token));
        return header;
    }

    /**
     * method is a Volley Request.Method value and url is a path relative to BASE_URL. When
     * offline, the snackbar and onFailed happen at once and nothing is queued; otherwise the
     * result arrives later through one of the two listeners below.
     */
    public void request(int method, String url, JSONObject jsonObject, final RequestCallBack requestCallBack)
    {
        try {
            Log.e("jsonObject", "input  " + url + " - " + jsonObject);
            if (!Utility.isConnectingToInternet(context)) {
                MyDialog.snackBar_No_Internet(view);
                requestCallBack.onFailed();
            } else {
                if (progressDialog != null)
                    progressDialog.show();
                JsonObjectRequest jsonRequest = new JsonObjectRequest(method, Constant.BASE_URL + url, jsonObject, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject result) {
                        Log.e("jsonObject", "result  " + result);
                        // Kept in its own try so a failure to hide the keyboard cannot stop the
                        // dialog from being dismissed or the callback from running.
                        try {
                            if (isKeyboardClose)
                                Utility.hideSoftKeyboard(context);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            if (progressDialog != null)
                                progressDialog.dismiss();
                            Log.e("result", "result  " + result);
                            // A null body counts as a failure rather than being passed on to the
                            // caller.
                            if (result != null) {
                                requestCallBack.onResponse(result);
                            } else {
                                MyDialog.snackBar_SomethinkWrong(view);
                                requestCallBack.onFailed();
                            }
                        } catch (Exception e) {
                            MyDialog.snackBar_SomethinkWrong(view);
                            e.printStackTrace();
                            requestCallBack.onFailed();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        try {
                            Utility.hideSoftKeyboard(context);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (progressDialog != null)
                            progressDialog.dismiss();
                        error.printStackTrace();
                        MyDialog.snackBar_SomethinkWrong(view);
                        requestCallBack.onFailed();
                    }
                }) {
                    @Override
                    public Map<String, String> getHeaders() throws AuthFailureError {
                        return getHeader();
                    }
                };

                int socketTimeout = 60000;// 60 seconds, no retries
                // Zero retries means one attempt, so the backoff multiplier has no effect.
                RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
                jsonRequest.setRetryPolicy(policy);
                ApplicationController.getInstance().addToRequestQueue(jsonRequest);
            }
        } catch (Exception e) {
            MyDialog.snackBar_SomethinkWrong(view);
            requestCallBack.onFailed();
        }
    }

    /**
     * Posts data as form fields and expects a JSON reply with a boolean "status" and, when that is
     * false, a "message" string that is shown in a snackbar. With no internet it gives the same
     * immediate snackbar and onFailed as request.
     */
    public void uploadImage(String url, final Map<String, String> data, final RequestCallBack requestCallBack) {
        try {
            Log.e("jsonObject", "result  " + url + " - " + data);
            if (!Utility.isConnectingToInternet(context)) {
                MyDialog.snackBar_No_Internet(view);
                requestCallBack.onFailed();
            } else {
                if (progressDialog != null)
                    progressDialog.show();
                StringRequest jsonRequest = new StringRequest(Request.Method.POST, Constant.BASE_URL + url,
                        new Response.Listener<String>() {

                            @Override
                            public void onResponse(String result_str) {
                                try {
                                    if (progressDialog != null)
                                        progressDialog.dismiss();
                                    // Text that is not a JSON object, or a reply with no "status"
                                    // key, throws here and ends in the generic snackbar and
                                    // onFailed below.
                                    JSONObject result = new JSONObject(result_str);
                                    if (result != null) {
                                        if (result.getBoolean("status")) {
                                            requestCallBack.onResponse(result);
                                        } else {
                                            // The caller's onFailed runs before the server's
                                            // message is shown.
                                            requestCallBack.onFailed();
                                            MyDialog.snackBar_Error_Bottom(view, result.getString("message"));
                                        }
                                    } else {
                                        MyDialog.snackBar_SomethinkWrong(view);
                                        requestCallBack.onFailed();
                                    }
                                } catch (Exception e) {
                                    MyDialog.snackBar_SomethinkWrong(view);
                                    e.printStackTrace();
                                    requestCallBack.onFailed();
                                }
                            }
                        },
                        new Response.ErrorListener() {

                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // Unlike the error path in request, this leaves the keyboard as it
                                // is.
                                if (progressDialog != null)
                                    progressDialog.dismiss();
                                error.printStackTrace();
                                MyDialog.snackBar_SomethinkWrong(view);
                                requestCallBack.onFailed();
                            }
                        }
                ) {
                    @Override
                    protected Map<String, String> getParams() {
                        return data;

                    }
                };
                int socketTimeout = 60000;// 60 seconds, no retries
                RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
                jsonRequest.setRetryPolicy(policy);
                ApplicationController.getInstance().addToRequestQueue(jsonRequest);
            }
        } catch (Exception e) {
            MyDialog.snackBar_SomethinkWrong(view);
            requestCallBack.onFailed();
        }
    }
}
