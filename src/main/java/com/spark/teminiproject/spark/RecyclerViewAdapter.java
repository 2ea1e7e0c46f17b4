/*
 * Binds each cardDetails entry to a card showing thumbnail, name and message, and starts
 * chatWindow for the tapped card's number. It keeps the caller's list by reference, so changes to
 * that list appear once the caller notifies the adapter.
 */
package com.spark.teminiproject.spark;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

/**
 * Shows chatList's cards; tapping one opens its conversation.
 */
public class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerViewAdapter.MyViewHolder> {
    private Context mContext;
    private List<cardDetails> mData;

    public RecyclerViewAdapter(Context mContext, List<cardDetails> mData) {
        this.mContext = mContext;
        this.mData = mData;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing the parent with attachToRoot false lets the card take its layout params from the
        // RecyclerView without being added to it here; the RecyclerView attaches it itself.
        View view = LayoutInflater.from(mContext).inflate(R.layout.cardview_item, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        holder.thumbnail.setImageResource(mData.get(position).getThumbnail());
        holder.name.setText(mData.get(position).getName());
        holder.msg.setText(mData.get(position).getMsg());
        // A new listener is set on every bind, replacing the one a recycled holder carried from
        // its previous card.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // As chatList.goToChatWindow: the user's own number comes from chatList's static field.
                Intent intent = new Intent(mContext, chatWindow.class);
                intent.putExtra("otherNumber", mData.get(position).getNumber());
                intent.putExtra("userNumber", String.valueOf(chatList.returnUser()));
                mContext.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        // The row count comes straight from the list, so the list must not be null.
        return mData.size();
    }

    /**
     * Looks up the three child views once per card view, so later binds reuse them instead of
     * searching again.
     */
    public static class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView thumbnail;
        TextView name, msg;

        public MyViewHolder(View itemView) {
            super(itemView);
            thumbnail = (ImageView) itemView.findViewById(R.id.card_thumbnail);
            name = (TextView) itemView.findViewById(R.id.card_name);
            msg = (TextView) itemView.findViewById(R.id.card_msg);
        }
    }
}
