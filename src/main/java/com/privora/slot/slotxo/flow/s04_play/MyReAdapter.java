/*
 * Renders a list of single-letter result codes as a row of images in a RecyclerView, one
 * layout_list_item view per code. At bind time the holder maps each code, ignoring case, to a
 * drawable read straight from the list given to the constructor.
 */
package com.privora.slot.slotxo.flow.s04_play;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.privora.slot.slotxo.R;

import java.util.ArrayList;

public class MyReAdapter extends RecyclerView.Adapter<MyReAdapter.Holder> {
    /**
     * Expected to hold B, P, T or W in any case; other strings are accepted but get no image.
     */
    private ArrayList<String> mDataSet;

    public MyReAdapter(ArrayList<String> mDataSet) {

        this.mDataSet = mDataSet;

    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_list_item, parent, false);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        holder.setItem(position);


    }

    @Override
    public int getItemCount() {
        return mDataSet.size();
    }


    class Holder extends RecyclerView.ViewHolder {

        ImageView img;


        public Holder(View view) {

            super(view);
            img = view.findViewById(R.id.item);

        }

        public void setItem(int position) {

            // Because matching ignores case, "b" and "B" both show banker; a code outside B, P, T
            // and W sets nothing, so the ImageView keeps whatever it showed before.
            if (mDataSet.get(position).equalsIgnoreCase("B")) {

                img.setImageResource(R.drawable.banker);

            } else if (mDataSet.get(position).equalsIgnoreCase("P")) {
                img.setImageResource(R.drawable.player);

            } else if (mDataSet.get(position).equalsIgnoreCase("T")) {
                img.setImageResource(R.drawable.tie);

            } else if (mDataSet.get(position).equalsIgnoreCase("W")) {
                // W reuses the tie drawable, so W and T look the same.
                img.setImageResource(R.drawable.tie);

            }
        }


    }


}
