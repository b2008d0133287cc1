/*
 * Shows messages received by the current user in a pull-to-refresh list, fetched from getMessage
 * plus the stored userId. A single instance from createInstance keeps its view, so onCreateView
 * inflates and loads only once. Unlike the favorites screen, reuse does not check isChange, so
 * other code must call isChange() to reload after setting the flag. Each response replaces the
 * shared list and notifies the adapter, or clears it and shows the server's message. onResume also
 * removes all of this app's shown notifications.
 */
package com.gallerix.honestapp.Fragment;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.Request;
import com.gallerix.honestapp.Constants.Constant;
import com.gallerix.honestapp.HTTP.APIRequest;
import com.gallerix.honestapp.InterFace.RequestCallBack;
import com.gallerix.honestapp.R;
import com.gallerix.honestapp.Util.Utility;
import com.gallerix.honestapp.View.TextViewBoldDark;
import com.gallerix.honestapp.adapter.ReceiveAdapter;

import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 */
public class ReceiveMessageFragment extends Fragment {

    View view;
    Context context;
    ReceiveAdapter adapter;
    SwipeRefreshLayout swipeRefreshLayout;
    public static ReceiveMessageFragment receiveMessageFragment;
    /**
     * Static, so it can be set without a reference to the instance; it has effect only when
     * isChange() runs.
     */
    public static boolean isChange = false;

    public static ReceiveMessageFragment createInstance(){
        if (receiveMessageFragment == null){
            receiveMessageFragment  = new ReceiveMessageFragment();
        }
        return receiveMessageFragment;
    }
    /**
     * Changed only through clear and add, so the adapter, which holds this same object, sees every
     * update after notifyDataSetChanged.
     */
    LinkedList<JSONObject> list = new LinkedList<>();

    public ReceiveMessageFragment() {
        // Required empty public constructor
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_receive, container, false);
            context = getActivity();
            init();
        }
        return view;
    }

    /**
     * Fetches at most once per set of the flag, because the flag is reset before the request is
     * sent.
     */
    public void isChange(){
        if (isChange){
            isChange = false;
            getMessage();
        }
    }

    private void init() {

        RecyclerView mRecyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        swipeRefreshLayout = (SwipeRefreshLayout)view.findViewById(R.id.swiperefresh);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(context);
        mRecyclerView.setLayoutManager(mLayoutManager);

        adapter = new ReceiveAdapter(list);
        mRecyclerView.setAdapter(adapter);

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getMessage();
            }
        });

        // Loads immediately on first creation instead of waiting for a pull gesture.
        getMessage();
    }

    private void getMessage(){

        ((TextViewBoldDark)view.findViewById(R.id.not_found)).setText("");
        swipeRefreshLayout.setRefreshing(true);

        JSONObject param=new JSONObject();
        // Requires context to be an Activity; the request path is "getMessage/" with the user id
        // appended.
        new APIRequest(((Activity)context).findViewById(R.id.drawer_layout)).request(Request.Method.GET, Constant.getMessage + Utility.getSharedPreferences(context, Constant.userId),  param, new RequestCallBack() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                try {
                    swipeRefreshLayout.setRefreshing(false);

                    if (!jsonObject.getBoolean("success")){
                        list.clear();
                        adapter.notifyDataSetChanged();
                        ((TextViewBoldDark)view.findViewById(R.id.not_found)).setText(jsonObject.getString("message"));
                    }else {
                        // Replaces rather than appends, so a refresh never duplicates rows.
                        list.clear();
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        for (int i = 0; i < jsonArray.length(); i++){

                            list.add(jsonArray.getJSONObject(i));

                        }
                        adapter.notifyDataSetChanged();

                    }


                }catch (Exception e){
                    // Parse errors are only printed; the spinner was already stopped at the top of
                    // the try.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed() {
                swipeRefreshLayout.setRefreshing(false);
            }
        });
    }


    @Override
    public void onResume() {
        super.onResume();
        try {
            // context is set in onCreateView, which runs before onResume; any exception here is
            // printed and ignored.
            NotificationManager nMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            nMgr.cancelAll();

        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
