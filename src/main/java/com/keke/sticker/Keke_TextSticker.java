package com.keke.sticker;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * A text sticker for Keke_Edit_Image, made from Keke_Edit_Text's bitmap, starting at the centre.
 */
public class Keke_TextSticker extends Keke_BaseSticker<Keke_TextSticker> {

    public interface OperationListener extends Keke_BaseSticker.Listener<Keke_TextSticker> {
    }

    public Keke_TextSticker(Context context) {
        super(context);
    }

    public void setStickerBitmap(Bitmap bitmap) {
        setImage(bitmap);
    }

    public void setOperationListener(OperationListener listener) {
        this.listener = listener;
    }
}
