/*
 * Binds received messages, each a JSON object, into rows with the text, a favorite toggle and a
 * delete button. Both buttons go through post, which sends the message id to a server call and
 * runs a Done callback only when the reply's success flag is true; otherwise the server's message
 * appears in a snackbar. A favorite reply writes data.isFavorite back into the item, and a delete
 * removes the item. Both then set FavoriteMessageFragment.isChange and redraw. FavoriteAdapter
 * also uses ViewHolder, Done, post and showFavorite.
 */
package com.gallerix.honestapp.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.Request;
import com.gallerix.honestapp.Constants.Constant;
import com.gallerix.honestapp.Fragment.FavoriteMessageFragment;
import com.gallerix.honestapp.HTTP.APIRequest;
import com.gallerix.honestapp.HTTP.MyDialog;
import com.gallerix.honestapp.InterFace.RequestCallBack;
import com.gallerix.honestapp.R;

import java.util.LinkedList;

import org.json.JSONException;
import org.json.JSONObject;

public class ReceiveAdapter extends RecyclerView.Adapter<ReceiveAdapter.ViewHolder> {

    LinkedList<JSONObject> list;

    public ReceiveAdapter(LinkedList<JSONObject> list) {
        this.list = list;
    }

    /**
     * Looks up the three views once per row view, so binding only sets text and listeners.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView message, favorite, delete;

        public ViewHolder(View itemView) {
            super(itemView);
            message = (TextView) itemView.findViewById(R.id.message);
            favorite = (TextView) itemView.findViewById(R.id.mark_favorite);
            delete = (TextView) itemView.findViewById(R.id.delete);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_receive, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // Listeners are replaced on every bind, so a click always acts on the object the row
        // currently shows.
        final JSONObject item = list.get(position);
        holder.message.setText(item.optString("message"));
        showFavorite(holder.favorite, item.optBoolean("isFavorite"));
        holder.favorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                post(v, Constant.favoriteUnfavorite, item, new Done() {
                    @Override
                    public void onSuccess(JSONObject result) throws JSONException {
                        // The new state comes from the reply rather than being flipped locally, so
                        // the row matches the server. A reply without data.isFavorite throws
                        // JSONException, which post catches, leaving the item unchanged.
                        item.put("isFavorite", result.getJSONObject("data").getBoolean("isFavorite"));
                        FavoriteMessageFragment.isChange = true;
                        notifyDataSetChanged();
                    }
                });
            }
        });
        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                post(v, Constant.deleteMessage, item, new Done() {
                    @Override
                    public void onSuccess(JSONObject result) {
                        list.remove(item);
                        FavoriteMessageFragment.isChange = true;
                        notifyDataSetChanged();
                    }
                });
            }
        });
    }

    interface Done {
        void onSuccess(JSONObject result) throws JSONException;
    }

    /**
     * Posts the call with the message's id; on success runs done, else shows the server's message.
     */
    static void post(final View view, String call, JSONObject item, final Done done) {
        // If the item has no messageId, the exception is printed and the request goes out with an
        // empty parameter object.
        JSONObject param = new JSONObject();
        try {
            param.put("messageId", item.getString("messageId"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        new APIRequest(view, false).request(Request.Method.POST, call, param, new RequestCallBack() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                try {
                    // A reply without a success field throws and is caught below, so neither the
                    // callback nor a snackbar runs.
                    if (jsonObject.getBoolean("success")) {
                        done.onSuccess(jsonObject);
                    } else {
                        MyDialog.snackBar_Error_Bottom(view, jsonObject.getString("message"));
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

    /**
     * The selected state lets the layout style the toggle. For example, true gives a selected view
     * reading "Unmark favorite".
     */
    static void showFavorite(TextView favorite, boolean isFavorite) {
        favorite.setSelected(isFavorite);
        favorite.setText(isFavorite ? "Unmark favorite" : "Mark favorite");
    }

    @Override
    public int getItemCount() {
        return list.size();
    }
}
