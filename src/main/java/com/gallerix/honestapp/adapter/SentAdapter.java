/*
 * Binds sent messages into rows showing the message text and its recipient. Each row reads
 * message, name and userName from a JSON object, and missing fields show as empty text.
 */
package com.gallerix.honestapp.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gallerix.honestapp.R;

import java.util.LinkedList;

import org.json.JSONObject;

public class SentAdapter extends RecyclerView.Adapter<SentAdapter.ViewHolder> {

    LinkedList<JSONObject> list;

    public SentAdapter(LinkedList<JSONObject> list) {
        this.list = list;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView message, name;

        public ViewHolder(View itemView) {
            super(itemView);
            message = (TextView) itemView.findViewById(R.id.message);
            name = (TextView) itemView.findViewById(R.id.name);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_sent, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        JSONObject item = list.get(position);
        holder.message.setText(item.optString("message"));
        // For example, name "Guest" and userName "guest1" give "To Guest (guest1)". Missing fields
        // leave gaps, as in "To  ()".
        holder.name.setText("To " + item.optString("name") + " (" + item.optString("userName") + ")");
    }

    @Override
    public int getItemCount() {
        return list.size();
    }
}
