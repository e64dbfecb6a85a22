package com.keke.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.velrovan.swapfacephotoeditor.R;

/**
 * Shows each drawable of arr as a thumbnail in keke_item_thumb. The sticker and overlay strips
 * differ only in what a tap does, which each subclass gives in onThumbClick.
 */
public abstract class Keke_ThumbAdapter extends RecyclerView.Adapter<Keke_ThumbAdapter.ThumbHolder> {

    Context context;
    int[] arr;

    Keke_ThumbAdapter(Context context, int[] arr) {
        this.context = context;
        this.arr = arr;
    }

    /**
     * position indexes arr, the same array the editor looks its drawables up in.
     */
    abstract void onThumbClick(int position);

    @Override
    public ThumbHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.keke_item_thumb, parent, false);
        return new ThumbHolder(view);
    }

    @Override
    public void onBindViewHolder(final ThumbHolder holder, int position) {
        holder.img_thumb.setImageResource(arr[position]);
        // The holder is asked for its position at tap time, since a recycled holder may have
        // been bound to another entry since.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onThumbClick(holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return arr.length;
    }

    public static class ThumbHolder extends RecyclerView.ViewHolder {
        ImageView img_thumb;

        ThumbHolder(View itemView) {
            super(itemView);
            img_thumb = (ImageView) itemView.findViewById(R.id.img_thumb);
        }
    }
}
