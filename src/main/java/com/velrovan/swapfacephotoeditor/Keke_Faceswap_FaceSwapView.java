package com.velrovan.swapfacephotoeditor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

/**
 * Shows the picture with two oval markers, one per face. The markers can be moved and resized by
 * touch, and swapFace hands the face under each one to Keke_Set_Face at the other's place.
 */
public class Keke_Faceswap_FaceSwapView extends View {

    /**
     * Handle images shared by every marker: horizontalMark for the left and right handles,
     * verticalMark for the top and bottom ones. Its height is also the handle touch radius.
     */
    public static Bitmap horizontalMark, verticalMark;

    /**
     * The picture given to setImage; the markers clamp to its bounds.
     */
    public static Bitmap originalImage;

    /**
     * This view's size, kept current by onSizeChanged; moving markers stay inside it.
     */
    public static int viewWidth, viewHeight;

    ArrayList<Keke_Faceswap_Marker> markers = new ArrayList<>();

    // The marker that took the current touch, and the last touch point, so moves pass the
    // change since the previous event.
    Keke_Faceswap_Marker selected;
    float lastX, lastY;

    public Keke_Faceswap_FaceSwapView(Context context) {
        super(context);
        // Decoded here, so they are ready before any marker is drawn or touched. They sit in
        // res/drawable, so they are scaled to the screen density like the rest of the UI.
        horizontalMark = BitmapFactory.decodeResource(getResources(), R.drawable.keke_mark_horizontal);
        verticalMark = BitmapFactory.decodeResource(getResources(), R.drawable.keke_mark_vertical);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHeight = h;
    }

    /**
     * Places one oval in the middle of each half of the picture. Each is 3 wide by 4 high, at
     * most a quarter of the width and four ninths of the height, so a 1080x1080 picture gets
     * 270x360 ovals centred at (270, 540) and (810, 540).
     */
    public void setImage(Bitmap bitmap) {
        originalImage = bitmap;
        float w = bitmap.getWidth();
        float h = bitmap.getHeight();
        float size = Math.min(w / 4, h / 3);
        markers.clear();
        markers.add(new Keke_Faceswap_Marker(w / 4 - size / 2, h / 2 - size * 2 / 3, w / 4 + size / 2, h / 2 + size * 2 / 3));
        markers.add(new Keke_Faceswap_Marker(w * 3 / 4 - size / 2, h / 2 - size * 2 / 3, w * 3 / 4 + size / 2, h / 2 + size * 2 / 3));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (originalImage != null) {
            canvas.drawBitmap(originalImage, 0, 0, null);
        }
        for (Keke_Faceswap_Marker marker : markers) {
            marker.drawOnCanvas(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The first marker that takes the touch, on a handle or inside its box, is the
                // only one that follows the finger.
                selected = null;
                for (Keke_Faceswap_Marker marker : markers) {
                    if (marker.onTouchDown(x, y) || marker.isMoveAll()) {
                        selected = marker;
                        break;
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (selected != null) {
                    selected.onTouchMove(x - lastX, y - lastY);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Every marker drops its flags, so the next gesture starts clean.
                for (Keke_Faceswap_Marker marker : markers) {
                    marker.onTouchUp();
                }
                selected = null;
                break;
        }
        lastX = x;
        lastY = y;
        invalidate();
        return true;
    }

    /**
     * The face under marker 2 goes to face1, scaled to marker 1's box at marker 1's top-left, and
     * the face under marker 1 goes to face2 at marker 2's, so the next screen shows them swapped.
     */
    public void swapFace() {
        Keke_Faceswap_Marker first = markers.get(0);
        Keke_Faceswap_Marker second = markers.get(1);
        Keke_Set_Face.face1 = Bitmap.createScaledBitmap(cutFace(second), first.getWidth(), first.getHeight(), true);
        Keke_Set_Face.px1 = first.getLeft();
        Keke_Set_Face.py1 = first.getTop();
        Keke_Set_Face.face2 = Bitmap.createScaledBitmap(cutFace(first), second.getWidth(), second.getHeight(), true);
        Keke_Set_Face.px2 = second.getLeft();
        Keke_Set_Face.py2 = second.getTop();
    }

    /**
     * Copies the marker's box out of originalImage, clear outside the oval.
     */
    private Bitmap cutFace(Keke_Faceswap_Marker marker) {
        Bitmap face = Bitmap.createBitmap(marker.getWidth(), marker.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(face);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        canvas.drawOval(new RectF(0, 0, face.getWidth(), face.getHeight()), paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(originalImage, -marker.getLeft(), -marker.getTop(), paint);
        return face;
    }
}
