package com.keke.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.MotionEvent;
import android.view.View;

import com.velrovan.swapfacephotoeditor.R;

/**
 * The behaviour the three sticker views share. The view fills its parent and draws its bitmap
 * through a matrix, at its natural size and centred until a position is set. In edit mode a frame
 * is drawn round the bitmap, with the delete handle on its top-left corner and the resize/turn
 * handle on its bottom-right one. V is the subclass, so each listener gets its own type.
 */
public abstract class Keke_BaseSticker<V extends Keke_BaseSticker<V>> extends View {

    public interface Listener<V> {
        void onDeleteClick();

        void onEdit(V sticker);

        void onTop(V sticker);
    }

    private static final int NONE = 0, DRAG = 1, TURN = 2;

    Listener<V> listener;
    private Bitmap bitmap;
    private final Bitmap deleteIcon, resizeIcon;
    private final Matrix matrix = new Matrix();
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean inEdit;
    // Set once the bitmap has its place, from setPosition or from the first centring.
    private boolean placed;
    private int mode = NONE;
    private float lastX, lastY;

    Keke_BaseSticker(Context context) {
        super(context);
        deleteIcon = BitmapFactory.decodeResource(getResources(), R.drawable.keke_sticker_delete);
        resizeIcon = BitmapFactory.decodeResource(getResources(), R.drawable.keke_sticker_resize);
        framePaint.setColor(Color.WHITE);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    void setImage(Bitmap bitmap) {
        this.bitmap = bitmap;
        invalidate();
    }

    /**
     * Puts the bitmap's top-left corner at x, y of this view, at its natural size.
     */
    void moveTo(float x, float y) {
        matrix.setTranslate(x, y);
        placed = true;
        invalidate();
    }

    public void setInEdit(boolean inEdit) {
        this.inEdit = inEdit;
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Centres only once, so a later resize of the parent does not move a placed sticker.
        if (!placed) {
            moveTo((w - bitmap.getWidth()) / 2f, (h - bitmap.getHeight()) / 2f);
        }
    }

    /**
     * The bitmap's corners in view coordinates: top-left, top-right, bottom-right, bottom-left.
     */
    private float[] corners() {
        float w = bitmap.getWidth(), h = bitmap.getHeight();
        float[] pts = {0, 0, w, 0, w, h, 0, h};
        matrix.mapPoints(pts);
        return pts;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawBitmap(bitmap, matrix, paint);
        if (inEdit) {
            float[] c = corners();
            Path path = new Path();
            path.moveTo(c[0], c[1]);
            path.lineTo(c[2], c[3]);
            path.lineTo(c[4], c[5]);
            path.lineTo(c[6], c[7]);
            path.close();
            canvas.drawPath(path, framePaint);
            canvas.drawBitmap(deleteIcon, c[0] - deleteIcon.getWidth() / 2f, c[1] - deleteIcon.getHeight() / 2f, null);
            canvas.drawBitmap(resizeIcon, c[4] - resizeIcon.getWidth() / 2f, c[5] - resizeIcon.getHeight() / 2f, null);
        }
    }

    private static boolean onIcon(Bitmap icon, float cx, float cy, float x, float y) {
        return Math.abs(x - cx) <= icon.getWidth() / 2f && Math.abs(y - cy) <= icon.getHeight() / 2f;
    }

    private boolean onBitmap(float x, float y) {
        Matrix inverse = new Matrix();
        matrix.invert(inverse);
        float[] p = {x, y};
        inverse.mapPoints(p);
        return p[0] >= 0 && p[1] >= 0 && p[0] <= bitmap.getWidth() && p[1] <= bitmap.getHeight();
    }

    /**
     * Handles are live only in edit mode and come before the bitmap. A down that hits neither is
     * not taken, so it goes on to the view below.
     */
    @Override
    @SuppressWarnings("unchecked")
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                float[] c = corners();
                mode = NONE;
                if (inEdit && onIcon(deleteIcon, c[0], c[1], x, y)) {
                    listener.onDeleteClick();
                } else if (inEdit && onIcon(resizeIcon, c[4], c[5], x, y)) {
                    mode = TURN;
                } else if (onBitmap(x, y)) {
                    listener.onTop((V) this);
                    if (!inEdit) {
                        listener.onEdit((V) this);
                    }
                    mode = DRAG;
                } else {
                    return false;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mode == DRAG) {
                    matrix.postTranslate(x - lastX, y - lastY);
                } else if (mode == TURN) {
                    // Scales by the change of the finger's distance from the bitmap's centre and
                    // turns by the change of its angle round it.
                    float[] m = {bitmap.getWidth() / 2f, bitmap.getHeight() / 2f};
                    matrix.mapPoints(m);
                    float scale = (float) (Math.hypot(x - m[0], y - m[1]) / Math.hypot(lastX - m[0], lastY - m[1]));
                    double turn = Math.atan2(y - m[1], x - m[0]) - Math.atan2(lastY - m[1], lastX - m[0]);
                    matrix.postScale(scale, scale, m[0], m[1]);
                    matrix.postRotate((float) Math.toDegrees(turn), m[0], m[1]);
                }
                invalidate();
                break;
        }
        lastX = x;
        lastY = y;
        return true;
    }
}
