/*
 * Lists favorite messages, reusing ReceiveAdapter's row holder with the item_favorite layout.
 * Every row shows as favorited, and tapping the toggle sends the favorite call for that message
 * through ReceiveAdapter.post. On success the message leaves the list and
 * ReceiveMessageFragment.isChange is set.
 */
package com.gallerix.honestapp.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.gallerix.honestapp.Constants.Constant;
import com.gallerix.honestapp.Fragment.ReceiveMessageFragment;
import com.gallerix.honestapp.R;

import java.util.LinkedList;

import org.json.JSONObject;

public class FavoriteAdapter extends RecyclerView.Adapter<ReceiveAdapter.ViewHolder> {

    LinkedList<JSONObject> list;

    public FavoriteAdapter(LinkedList<JSONObject> list) {
        this.list = list;
    }

    @Override
    public ReceiveAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ReceiveAdapter.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_favorite, parent, false));
    }

    @Override
    public void onBindViewHolder(ReceiveAdapter.ViewHolder holder, int position) {
        final JSONObject item = list.get(position);
        holder.message.setText(item.optString("message"));
        ReceiveAdapter.showFavorite(holder.favorite, true);
        holder.favorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ReceiveAdapter.post(v, Constant.favoriteUnfavorite, item, new ReceiveAdapter.Done() {
                    @Override
                    public void onSuccess(JSONObject result) {
                        // Removes by object rather than by position, so the right item goes even
                        // if the list has shifted since binding. notifyDataSetChanged then redraws
                        // every row.
                        list.remove(item);
                        ReceiveMessageFragment.isChange = true;
                        notifyDataSetChanged();
                    }
                });
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }
}
