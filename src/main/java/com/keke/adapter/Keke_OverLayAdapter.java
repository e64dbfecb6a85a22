package com.keke.adapter;

import android.content.Context;

import com.velrovan.swapfacephotoeditor.Keke_Edit_Image;
import com.velrovan.swapfacephotoeditor.Keke_Utils;

/**
 * Overlay strip of the editor. Position 0 is "none". The chosen position is kept in
 * Keke_Utils.overlay, which the editor clears after saving.
 */
public class Keke_OverLayAdapter extends Keke_ThumbAdapter {

    public Keke_OverLayAdapter(Context context, int[] arr) {
        super(context, arr);
    }

    @Override
    void onThumbClick(int position) {
        Keke_Utils.overlay = position;
        ((Keke_Edit_Image) context).setOverLay(position);
    }
}
