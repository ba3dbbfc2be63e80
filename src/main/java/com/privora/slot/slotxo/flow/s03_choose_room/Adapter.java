/*
 * Turns a list of rooms into RecyclerView rows, tints each row by its numeric value and hands taps
 * to a Contract callback. RecyclerView calls onCreateViewHolder to inflate a row, then
 * onBindViewHolder, which passes the row's position to the holder. The holder reads the adapter's
 * list, context and contract directly, so all rows share that state.
 */
package com.privora.slot.slotxo.flow.s03_choose_room;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.privora.slot.slotxo.Contract;
import com.privora.slot.slotxo.Model.DataRoom;
import com.privora.slot.slotxo.R;

import java.util.ArrayList;

/**
 * Shows one row per DataRoom and passes a tap on a row's animation to the Contract with that
 * room's name, value and index.
 */
public class Adapter extends RecyclerView.Adapter<Adapter.Holder> {
    /**
     * Kept as the caller's own list, not a copy; getItemCount and every bind read it by position.
     */
    private ArrayList<DataRoom> mDataSet;
    private Context mContext;
    private Contract nContract;

    public Adapter(ArrayList<DataRoom> mDataSet, Contract contract, Context mContext) {
        this.mDataSet = mDataSet;
        this.nContract = contract;
        this.mContext = mContext;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_list_item_choose_room, parent, false);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        holder.setItem(position);
    }

    @Override
    public int getItemCount() {
        return mDataSet.size();
    }

    /**
     * Not static, so it can reach the adapter's list, context and contract.
     */
    class Holder extends RecyclerView.ViewHolder {
        TextView tvRoom, tvDetailRoom, tvPercent;
        LottieAnimationView animationView;

        public Holder(View itemView) {
            super(itemView);
            tvRoom = itemView.findViewById(R.id.tvRoom);
            tvDetailRoom = itemView.findViewById(R.id.tvDetailRoom);
            animationView = itemView.findViewById(R.id.animation_view);
            tvPercent = itemView.findViewById(R.id.tvPercent);
        }

        public void setItem(final int position) {
            tvRoom.setText(mDataSet.get(position).name);
            tvPercent.setText("โอกาสชนะ : " + mDataSet.get(position).value + " %");
            // The value must be a whole number in text; anything else, null included, makes
            // parseInt throw and the bind fails.
            int roomPercent = Integer.parseInt(mDataSet.get(position).value);
            // Values above 70 are green, 61 to 70 yellow, and everything else red; for example
            // "70" is yellow, "71" is green and "60" is red.
            if (roomPercent <= 70 && roomPercent > 60) {
                animationView.setAnimation("play_yellow.json");
                tvDetailRoom.setText("สถานะ : พอเล่นได้");
                tvDetailRoom.setTextColor(mContext.getResources().getColor(R.color.gradientLightYellow));
            } else if (roomPercent > 70) {
                animationView.setAnimation("play_green.json");
                tvDetailRoom.setText("สถานะ : เเนะนำให้เล่น");
                tvDetailRoom.setTextColor(mContext.getResources().getColor(R.color.Green));
            } else {
                animationView.setAnimation("play_red.json");
                tvDetailRoom.setText("สถานะ : ไม่เเนะนำให้เล่น");
                tvDetailRoom.setTextColor(mContext.getResources().getColor(R.color.red));
            }
            // A new listener is set on every bind, so a recycled row reports the room it shows
            // now.
            animationView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The room's fields are read from the list at tap time, using the position
                    // captured when the row was bound.
                    nContract.onClick(mDataSet.get(position).name, mDataSet.get(position).value, mDataSet.get(position).index);
                }
            });
        }
    }
}
