package com.keke.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.velrovan.swapfacephotoeditor.R;

import java.util.ArrayList;

/**
 * Shows each saved picture as a square cell of half the screen width, for the two-column grid of
 * Keke_MyCreationActivity. Pictures are decoded down to the cell's size, not at full size.
 */
public class Keke_Creation_Adpter extends RecyclerView.Adapter<Keke_Creation_Adpter.ViewHolder> {

    Context context;
    ArrayList<String> arr_path;
    int cellSize;

    public Keke_Creation_Adpter(Context context, ArrayList<String> arr_path) {
        this.context = context;
        this.arr_path = arr_path;
        cellSize = context.getResources().getDisplayMetrics().widthPixels / 2;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.keke_item_creation, parent, false);
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        lp.width = cellSize;
        lp.height = cellSize;
        view.setLayoutParams(lp);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        String path = arr_path.get(position);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // The largest power of two that still leaves the shorter side at least a cell wide.
        int shorter = Math.min(options.outWidth, options.outHeight);
        options.inSampleSize = 1;
        while (shorter / (options.inSampleSize * 2) >= cellSize) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        holder.img_creation.setImageBitmap(BitmapFactory.decodeFile(path, options));
    }

    @Override
    public int getItemCount() {
        return arr_path.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView img_creation;

        public ViewHolder(View itemView) {
            super(itemView);
            img_creation = (ImageView) itemView;
        }
    }
}
