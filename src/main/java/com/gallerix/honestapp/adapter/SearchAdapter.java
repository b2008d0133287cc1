/*
 * Shows user search results with picture, name and user name, and opens SendMessage for the tapped
 * user. The user's whole JSON object is passed as a string extra named data, so the next screen
 * gets every field the search returned.
 */
package com.gallerix.honestapp.adapter;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.github.siyamed.shapeimageview.CircularImageView;
import com.gallerix.honestapp.R;
import com.gallerix.honestapp.SendMessage;
import com.squareup.picasso.Picasso;

import java.util.LinkedList;

import org.json.JSONObject;

public class SearchAdapter extends RecyclerView.Adapter<SearchAdapter.ViewHolder> {

    LinkedList<JSONObject> list;

    public SearchAdapter(LinkedList<JSONObject> list) {
        this.list = list;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        CircularImageView profilePic;
        TextView name, userName;

        public ViewHolder(View itemView) {
            super(itemView);
            profilePic = (CircularImageView) itemView.findViewById(R.id.profile_pic);
            name = (TextView) itemView.findViewById(R.id.name);
            userName = (TextView) itemView.findViewById(R.id.user_name);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_search, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final JSONObject item = list.get(position);
        holder.name.setText(item.optString("name"));
        holder.userName.setText(item.optString("userName"));
        // An empty or missing profilePic (optString gives "") shows the bundled picture at once.
        // Otherwise Picasso loads the URL, using the same picture as placeholder and error image.
        // The else branch matters because a recycled row would otherwise keep the previous user's
        // image.
        if (!item.optString("profilePic").equalsIgnoreCase(""))
            Picasso.with(holder.itemView.getContext()).load(item.optString("profilePic")).placeholder(R.drawable.pic).error(R.drawable.pic).into(holder.profilePic);
        else
            holder.profilePic.setImageResource(R.drawable.pic);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the clicked view's context, so the adapter holds no activity reference.
                Intent intent = new Intent(v.getContext(), SendMessage.class);
                intent.putExtra("data", item.toString());
                v.getContext().startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }
}
