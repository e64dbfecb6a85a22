/*
 * Binds Keke_BaseSticker to this type, so onEdit and onTop hand their listener a Keke_StickerView;
 * with no position set, the sticker centres itself on first layout.
 */
package com.keke.sticker;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * An emoji sticker for Keke_Edit_Image, starting at the centre.
 */
public class Keke_StickerView extends Keke_BaseSticker<Keke_StickerView> {

    public interface OperationListener extends Keke_BaseSticker.Listener<Keke_StickerView> {
    }

    public Keke_StickerView(Context context) {
        super(context);
    }

    /**
     * Call before the view is laid out, since the first layout centres by this bitmap's size.
     */
    public void setStickerBitmap(Bitmap bitmap) {
        setImage(bitmap);
    }

    public void setOperationListener(OperationListener listener) {
        this.listener = listener;
    }
}
