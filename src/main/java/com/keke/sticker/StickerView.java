/*
 * Binds Keke_BaseSticker to this type, so listeners receive a StickerView.
 */
package com.keke.sticker;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * A face sticker for Keke_Set_Face, placed with setPosition.
 */
public class StickerView extends Keke_BaseSticker<StickerView> {

    public interface OperationListener extends Keke_BaseSticker.Listener<StickerView> {
    }

    public StickerView(Context context) {
        super(context);
    }

    public void setBitmap(Bitmap bitmap) {
        setImage(bitmap);
    }

    /**
     * x, y become the bitmap's top-left in view pixels; this stops the centring on first layout
     * and replaces any earlier drag, scale or turn.
     */
    public void setPosition(float x, float y) {
        moveTo(x, y);
    }

    public void setOperationListener(OperationListener listener) {
        this.listener = listener;
    }
}
