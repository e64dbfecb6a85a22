// Stands in for the image-cropper library (com.theartofdev.edmodo.cropper), which can't be had here.
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Shows a bitmap fitted inside the view with a crop window over it. A drag inside the window moves
 * it, a drag from a corner resizes it; the window never leaves the picture. The window is kept in
 * the bitmap's own pixels, so a refit on a size change leaves it where it was.
 */
public class CropImageView extends View {

    // Corner grab distance and smallest window side, in view pixels
    private static final float TOUCH = 48, MIN = 60;

    private Bitmap bitmap;
    private final RectF win = new RectF();
    private boolean fixed;
    private int ratioX = 1, ratioY = 1;
    // Where the picture sits in the view: picture pixel (x, y) is drawn at (left + x * scale, top + y * scale)
    private float scale, left, top;
    // Dragged corner: -1 left/top, 1 right/bottom; both 0 while the whole window moves
    private int sx, sy;
    // From the finger to the dragged corner (or the window's top left when moving), in picture pixels
    private float gx, gy;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint dim = new Paint();
    private final Paint frame = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        dim.setColor(0xAA000000);
        frame.setColor(0xFFFFFFFF);
        frame.setStyle(Paint.Style.STROKE);
    }

    /**
     * Shows the bitmap and resets the crop window to the whole picture, or with a fixed ratio to
     * the largest centred window of that ratio.
     */
    public void setImageBitmap(Bitmap b) {
        bitmap = b;
        fit();
        reset();
    }

    public void setFixedAspectRatio(boolean f) {
        fixed = f;
        reset();
    }

    public void setAspectRatio(int x, int y) {
        ratioX = x;
        ratioY = y;
        reset();
    }

    /**
     * The pixels under the window at the bitmap's own resolution, or null with no bitmap shown.
     */
    public Bitmap getCroppedImage() {
        if (bitmap == null) {
            return null;
        }
        Rect r = new Rect();
        win.round(r);
        return Bitmap.createBitmap(bitmap, r.left, r.top, r.width(), r.height());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fit();
    }

    // Scales the picture to fit inside the view, keeping its aspect ratio, and centres it
    private void fit() {
        if (bitmap == null) {
            return;
        }
        scale = Math.min(getWidth() / (float) bitmap.getWidth(), getHeight() / (float) bitmap.getHeight());
        left = (getWidth() - bitmap.getWidth() * scale) / 2;
        top = (getHeight() - bitmap.getHeight() * scale) / 2;
        invalidate();
    }

    private void reset() {
        if (bitmap == null) {
            return;
        }
        float bw = bitmap.getWidth(), bh = bitmap.getHeight();
        float w = fixed ? Math.min(bw, bh * ratioX / ratioY) : bw;
        float h = fixed ? w * ratioY / ratioX : bh;
        win.set((bw - w) / 2, (bh - h) / 2, (bw + w) / 2, (bh + h) / 2);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null) {
            return;
        }
        float bw = bitmap.getWidth(), bh = bitmap.getHeight();
        canvas.save();
        canvas.translate(left, top);
        canvas.scale(scale, scale);
        canvas.drawBitmap(bitmap, 0, 0, paint);
        // Dim the picture around the window, then frame the window
        canvas.drawRect(0, 0, bw, win.top, dim);
        canvas.drawRect(0, win.bottom, bw, bh, dim);
        canvas.drawRect(0, win.top, win.left, win.bottom, dim);
        canvas.drawRect(win.right, win.top, bw, win.bottom, dim);
        frame.setStrokeWidth(3 / scale);
        canvas.drawRect(win, frame);
        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (bitmap == null) {
            return false;
        }
        float x = (e.getX() - left) / scale, y = (e.getY() - top) / scale;
        float bw = bitmap.getWidth(), bh = bitmap.getHeight();
        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                float tol = TOUCH / scale;
                sx = Math.abs(x - win.left) < tol ? -1 : Math.abs(x - win.right) < tol ? 1 : 0;
                sy = Math.abs(y - win.top) < tol ? -1 : Math.abs(y - win.bottom) < tol ? 1 : 0;
                if (sx == 0 || sy == 0) {
                    // Not at a corner: only a touch inside the window moves it
                    if (!win.contains(x, y)) {
                        return false;
                    }
                    sx = sy = 0;
                }
                gx = (sx > 0 ? win.right : win.left) - x;
                gy = (sy > 0 ? win.bottom : win.top) - y;
                return true;
            case MotionEvent.ACTION_MOVE:
                float px = x + gx, py = y + gy;
                if (sx == 0) {
                    win.offsetTo(Math.max(0, Math.min(px, bw - win.width())),
                            Math.max(0, Math.min(py, bh - win.height())));
                } else {
                    // The opposite corner stays put; the size is held between the minimum and the picture edge
                    float ax = sx > 0 ? win.left : win.right, ay = sy > 0 ? win.top : win.bottom;
                    float w = Math.min(Math.max(MIN / scale, sx * (px - ax)), sx > 0 ? bw - ax : ax);
                    float h = Math.min(Math.max(MIN / scale, sy * (py - ay)), sy > 0 ? bh - ay : ay);
                    if (fixed) {
                        // Shrink the longer side to the ratio, which keeps both inside
                        if (w * ratioY > h * ratioX) {
                            w = h * ratioX / ratioY;
                        } else {
                            h = w * ratioY / ratioX;
                        }
                    }
                    win.set(Math.min(ax, ax + sx * w), Math.min(ay, ay + sy * h),
                            Math.max(ax, ax + sx * w), Math.max(ay, ay + sy * h));
                }
                invalidate();
                return true;
        }
        return true;
    }
}
