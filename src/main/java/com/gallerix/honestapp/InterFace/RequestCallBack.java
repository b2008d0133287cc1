/*
 * Receives APIRequest results: the parsed JSON reply, or a failure signal.
 */
package com.gallerix.honestapp.InterFace;

import org.json.JSONObject;

public interface RequestCallBack
{
    public void onResponse(JSONObject result);
    public void onFailed();
}
