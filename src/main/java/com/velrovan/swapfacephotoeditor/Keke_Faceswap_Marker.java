/*
 * Elliptical selection box that the user drags and resizes on the face-swap view. It is drawn as a
 * white oval with handle bitmaps at the midpoints of its four edges. A gesture runs onTouchDown to
 * pick a handle or the interior, then onTouchMove with each finger delta, then onTouchUp to clear
 * the flags. The handle bitmaps, the view size and the image size come from static fields of
 * Keke_Faceswap_FaceSwapView, which must be set before drawing or touching.
 */
package com.velrovan.swapfacephotoeditor;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

public class Keke_Faceswap_Marker {
    float left, top, right, bottom;
    /**
     * Gesture flags. onTouchDown sets at most one of them per touch, and only onTouchUp or the
     * setters clear them.
     */
    boolean leftTouch;
    boolean topTouch;
    boolean rightTouch;
    boolean bottomTouch;
    boolean moveAll;
    boolean touch;

    public Keke_Faceswap_Marker(float left, float top, float right, float bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    /**
     * Truncates the float span, so an edge span of 100.0 to 250.7 gives 150.
     */
    int getWidth() {
        return (int) (right - left);
    }

    int getHeight() {
        return (int) (bottom - top);
    }

    void drawOnCanvas(Canvas canvas) {

        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3);
        RectF oval = new RectF(left, top, right, bottom);
        canvas.drawOval(oval, paint);
        // Each handle bitmap is centred on its point: the horizontal mark sits at the left and
        // right middles, and the vertical mark at the top and bottom centres.
        canvas.drawBitmap(Keke_Faceswap_FaceSwapView.horizontalMark, left - Keke_Faceswap_FaceSwapView.horizontalMark.getWidth() / 2, (top + bottom) / 2 - Keke_Faceswap_FaceSwapView.horizontalMark.getHeight() / 2, null);
        canvas.drawBitmap(Keke_Faceswap_FaceSwapView.horizontalMark, right - Keke_Faceswap_FaceSwapView
                .horizontalMark.getWidth() / 2, (top + bottom) / 2 - Keke_Faceswap_FaceSwapView.horizontalMark.getHeight() / 2, null);
        canvas.drawBitmap(Keke_Faceswap_FaceSwapView.verticalMark, (right + left) / 2 - Keke_Faceswap_FaceSwapView
                .verticalMark.getWidth() / 2, top - Keke_Faceswap_FaceSwapView.verticalMark.getHeight() / 2, null);
        canvas.drawBitmap(Keke_Faceswap_FaceSwapView.verticalMark, (right + left) / 2 - Keke_Faceswap_FaceSwapView
                .verticalMark.getWidth() / 2, bottom - Keke_Faceswap_FaceSwapView.verticalMark.getHeight() / 2, null);

    }

    boolean onTouchDown(float x, float y) {
        // Handles are tested in the order left, top, right, bottom, and the first one within one
        // horizontal-mark height of the touch wins. All four tests use that same radius.
        if (Math.sqrt(Math.pow(left - x, 2) + Math.pow((top + bottom) / 2 - y, 2)) <= (Keke_Faceswap_FaceSwapView.horizontalMark.getHeight())) {
            leftTouch = true;
            touch = true;
            return true;
        } else if (Math.sqrt(Math.pow((left + right) / 2 - x, 2) +
                Math.pow(top - y, 2)) <= (Keke_Faceswap_FaceSwapView.horizontalMark.getHeight())) {
            topTouch = true;
            touch = true;
            return true;
        } else if (Math.sqrt(Math.pow(right - x, 2) +
                Math.pow((top + bottom) / 2 - y, 2)) <= (Keke_Faceswap_FaceSwapView.horizontalMark.getHeight())) {
            rightTouch = true;
            touch = true;
            return true;
        } else if (Math.sqrt(Math.pow((left + right) / 2 - x, 2) +
                Math.pow(bottom - y, 2)) <= (Keke_Faceswap_FaceSwapView.horizontalMark.getHeight())) {
            bottomTouch = true;
            touch = true;
            return true;
        } else if (x > left && x < right && y < bottom && y > top) {
            moveAll = true;
        }
        return false;

    }

    boolean touch(float x, float y) {
        // Points exactly on an edge count as outside.
        return !(x <= left || x >= right || y <= top || y >= bottom);
    }


    void onTouchMove(float deltaX, float deltaY) {
        // Dragging a side handle moves both opposite edges, so the box resizes about its centre.
        // For example, with left 100, right 300, a mark width of 40 and deltaX 10, the check 120 <
        // 260 passes, and the box becomes 110 to 290.
        if (leftTouch && left + deltaX * 2 < right - Keke_Faceswap_FaceSwapView.horizontalMark.getWidth()) {
            left = left + deltaX;
            right = right - deltaX;
        } else if (rightTouch && right + deltaX * 2 > left + Keke_Faceswap_FaceSwapView.horizontalMark.getWidth()) {
            right = right + deltaX;
            left = left - deltaX;
        } else if (bottomTouch && bottom + deltaY * 2 > top + Keke_Faceswap_FaceSwapView.horizontalMark.getHeight()) {
            bottom = bottom + deltaY;
            top = top - deltaY;
        } else if (topTouch && top + Keke_Faceswap_FaceSwapView.horizontalMark.getHeight() < bottom - deltaY * 2) {
            top = top + deltaY;
            bottom = bottom - deltaY;
        }
        if (moveAll) { // move all position with out size change
            boolean flagH = false, flagV = false;
            // When the shift would take an edge past a view border on one axis, only that axis is
            // dropped. The other axis still moves, so the box slides along the border.
            if ((left + deltaX < 0 || right + deltaX >= Keke_Faceswap_FaceSwapView.viewWidth)) {
                flagH = true;
            }
            if ((top + deltaY <= 0 || bottom + deltaY >= Keke_Faceswap_FaceSwapView.viewHeight)) {
                flagV = true;
            }
            if (!flagH && !flagV) {
                left = left + deltaX;
                right = right + deltaX;
                top = top + deltaY;
                bottom = bottom + deltaY;
            } else if (flagH && flagV) { // on left/right and top/bottom side
            } else if (flagH) { // on left/right side
                top = top + deltaY;
                bottom = bottom + deltaY;
            } else if (flagV) { // on top/bottom side
                left = left + deltaX;
                right = right + deltaX;
            }
        }
        // Final clamp against zero and the original image size. It moves one edge only, so a right
        // edge of 520 on a 500-wide image becomes 500, and the box narrows by 20.
        if (left < 0) {
            left = 0;
        }
        if (right > Keke_Faceswap_FaceSwapView.originalImage.getWidth()) {
            right = Keke_Faceswap_FaceSwapView.originalImage.getWidth();
        }
        if (top <= 0) {
            top = 0;
        }
        if (bottom > Keke_Faceswap_FaceSwapView.originalImage.getHeight()) {
            bottom = Keke_Faceswap_FaceSwapView.originalImage.getHeight();
        }

    }

    public boolean isLeftTouch() {
        return leftTouch;
    }

    public void setLeftTouch(boolean leftTouch) {
        this.leftTouch = leftTouch;
    }

    public boolean isRightTouch() {
        return rightTouch;
    }

    public void setRightTouch(boolean rightTouch) {
        this.rightTouch = rightTouch;
    }

    public boolean isTopTouch() {
        return topTouch;
    }

    public void setTopTouch(boolean topTouch) {
        this.topTouch = topTouch;
    }

    public boolean isBottomTouch() {
        return bottomTouch;
    }

    public void setBottomTouch(boolean bottomTouch) {
        this.bottomTouch = bottomTouch;
    }

    public boolean isTouch() {
        return touch;
    }

    public void setTouch(boolean touch) {
        this.touch = touch;
    }

    public boolean isMoveAll() {
        return moveAll;
    }

    public void setMoveAll(boolean moveAll) {
        this.moveAll = moveAll;
    }

    /**
     * Ends the gesture, so the next onTouchDown starts from clear flags.
     */
    void onTouchUp() {
        leftTouch = false;
        topTouch = false;
        rightTouch = false;
        bottomTouch = false;

        moveAll = false;
        touch = false;
    }

    public float getLeft() {
        return left;
    }

    public void setLeft(float left) {
        this.left = left;
    }

    public float getTop() {
        return top;
    }

    public void setTop(float top) {
        this.top = top;
    }

    public float getRight() {
        return right;
    }

    public void setRight(float right) {
        this.right = right;
    }

    public float getBottom() {
        return bottom;
    }

    public void setBottom(float bottom) {
        this.bottom = bottom;
    }
}
