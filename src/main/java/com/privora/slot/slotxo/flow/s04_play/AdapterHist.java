/*
 * Shows a list of HistModel results in a RecyclerView: each item_list row gets the entry's detail
 * text, its 1-based position after a fixed prefix, and one of two images chosen by the entry's
 * answer flag. Binds read the list given to the constructor, so the caller owns it and must notify
 * the adapter after changing it.
 */
package com.privora.slot.slotxo.flow.s04_play;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.privora.slot.slotxo.Contract;
import com.privora.slot.slotxo.Model.DataRoom;
import com.privora.slot.slotxo.Model.HistModel;
import com.privora.slot.slotxo.R;

import java.util.ArrayList;
import java.util.List;

public class AdapterHist extends RecyclerView.Adapter<AdapterHist.Holder> {
    /**
     * Replaced by the constructor's list; the item count and every bind read this reference
     * directly.
     */
    List<HistModel> mlist = new ArrayList<HistModel>();
    private ArrayList<DataRoom> mDataSet;
    private Context mContext;
    private Contract nContract;
    private String typeGame;
    private String mCurrentLocale;


    /**
     * Stores the caller's list reference as is; a null list would throw in getItemCount.
     */
    public AdapterHist(ArrayList<HistModel> mlist, Context context) {

        this.mlist = mlist;
        mContext = context;

    }


    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list, parent, false);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        // The holder looks up the entry itself from this adapter position.
        holder.setItem(position);


    }

    @Override
    public int getItemCount() {
        return mlist.size();
    }


    class Holder extends RecyclerView.ViewHolder {

        TextView pos, detail;
        ImageView answer;

        public Holder(View view) {

            super(view);
            detail = view.findViewById(R.id.tvDetail);
            answer = view.findViewById(R.id.tvAnswer);
            pos = view.findViewById(R.id.tvPos);
            Log.d("ContentValues", "Holder: " + typeGame);


        }

        /**
         * The counter is 1-based, so position 0 shows 1 and position 4 shows 5; a true answer
         * picks R.drawable.rigth and a false one R.drawable.wrong.
         */
        public void setItem(int position) {
            detail.setText(mlist.get(position).detail);
            pos.setText("ไม้ : " + (position + 1));
            if (mlist.get(position).answer) {
                answer.setImageResource(R.drawable.rigth);
            } else {
                answer.setImageResource(R.drawable.wrong);
            }
        }


    }


}
