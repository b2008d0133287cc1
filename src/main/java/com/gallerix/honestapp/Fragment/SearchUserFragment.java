/*
 * Lets the user search other users by typing. Every text change of at least three characters sends
 * a GET to search plus the encoded text, and shorter text empties the results and hides the
 * progress bar. Several requests can be in flight, so each response is applied only if the field
 * still holds the query it was sent for, compared without case. Matching responses replace the
 * shared list bound to the adapter or show the server's message. The instance from createInstance
 * keeps its view across displays.
 */
package com.gallerix.honestapp.Fragment;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.Request;
import com.gallerix.honestapp.Constants.Constant;
import com.gallerix.honestapp.HTTP.APIRequest;
import com.gallerix.honestapp.InterFace.RequestCallBack;
import com.gallerix.honestapp.R;
import com.gallerix.honestapp.Util.Utility;
import com.gallerix.honestapp.View.EditTextLightBold;
import com.gallerix.honestapp.View.TextViewBoldDark;
import com.gallerix.honestapp.adapter.SearchAdapter;

import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchUserFragment extends Fragment {

    View view;
    Context context;
    SearchAdapter adapter;
    EditTextLightBold textView;
    public static SearchUserFragment searchUserFragment;

    public static SearchUserFragment createInstance(){
        if (searchUserFragment == null){
            searchUserFragment  = new SearchUserFragment();
        }
        return searchUserFragment;
    }
    LinkedList<JSONObject> list = new LinkedList<>();

    public SearchUserFragment() {
        // Required empty public constructor
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_search, container, false);
            context = getActivity();
            init();
            // The keyboard is raised only when the view is first built, not when the cached view
            // is reused.
            Utility.showSoftKeyboard(view.findViewById(R.id.search_user));
        }
        return view;
    }

    private void init() {

        RecyclerView mRecyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(context);
        mRecyclerView.setLayoutManager(mLayoutManager);

        adapter = new SearchAdapter(list);
        mRecyclerView.setAdapter(adapter);

        textView = (EditTextLightBold)view.findViewById(R.id.search_user);
        textView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Concatenation turns the CharSequence into a String.
                String search = s +"";
                // Length must exceed 2: "ab" clears the list, while "abc" sends a request.
                if (search != null && search.length() > 2){
                    searchData(search);

                }else {

                    list.clear();
                    adapter.notifyDataSetChanged();
                    view.findViewById(R.id.progressBar).setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }

    private void searchData(final String search) {

        view.findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
        ((TextViewBoldDark)view.findViewById(R.id.not_found)).setText("");

        // Uri.encode percent-encodes the text so spaces and reserved characters stay inside one
        // path segment, e.g. "a b" becomes "search/a%20b".
        new APIRequest(false, ((Activity)context).findViewById(R.id.drawer_layout)).request(Request.Method.GET, Constant.search + Uri.encode(search), new JSONObject(), new RequestCallBack() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                try {

                    // Ignore responses for a query that no longer matches the search field
                    if (!textView.getText().toString().isEmpty() && textView.getText().toString().equalsIgnoreCase(search)){

                        // Reached only for the current query. After typing "abc" then "abcd", the
                        // reply for "abc" is skipped and leaves the progress bar untouched until
                        // the "abcd" reply hides it.
                        if (jsonObject.getBoolean("success")) {
                            list.clear();
                            view.findViewById(R.id.progressBar).setVisibility(View.GONE);
                            JSONArray jsonArray = jsonObject.getJSONArray("data");
                            for (int i = 0; i < jsonArray.length(); i++) {

                                list.add(jsonArray.getJSONObject(i));

                            }
                            adapter.notifyDataSetChanged();

                        } else {
                            list.clear();
                            adapter .notifyDataSetChanged();

                            ((TextViewBoldDark) view.findViewById(R.id.not_found)).setText(jsonObject.getString("message"));
                        }

                        // Hides the bar for both the success branch and the message branch.
                        view.findViewById(R.id.progressBar).setVisibility(View.GONE);

                    }


                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed() {
                // A failed request hides the bar even if a newer request is still pending.
                view.findViewById(R.id.progressBar).setVisibility(View.GONE);
            }
        });
    }
}
