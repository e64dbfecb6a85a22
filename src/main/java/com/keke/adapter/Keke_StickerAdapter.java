package com.keke.adapter;

import android.content.Context;

import com.velrovan.swapfacephotoeditor.Keke_Edit_Image;

/**
 * Sticker strip of the editor. A tap adds the tapped sticker to the photo.
 */
public class Keke_StickerAdapter extends Keke_ThumbAdapter {

    public Keke_StickerAdapter(Context context, int[] arr) {
        super(context, arr);
    }

    @Override
    void onThumbClick(int position) {
        ((Keke_Edit_Image) context).addSticker(position);
    }
}
