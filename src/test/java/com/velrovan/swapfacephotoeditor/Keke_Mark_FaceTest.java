/*
 * Tests the face-marking screen, which shows Keke_Faceswap_Utils.bitCrop scaled to fill a square
 * view with two oval markers. A drag moves an oval or resizes it from a handle, and done cuts the
 * faces into Keke_Set_Face. The helpers send one down-move-up touch sequence straight to the
 * FaceSwapView and compare a marker's left, top, right and bottom exactly. Every expected box
 * follows from the 1.8 scale of a 600-pixel crop onto 1080 pixels.
 */
package com.velrovan.swapfacephotoeditor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.*;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class Keke_Mark_FaceTest {
    Keke_Mark_Face a;
    Keke_Faceswap_FaceSwapView v;
    Keke_Faceswap_Marker m1, m2;

    // A 600x600 crop, left half red, right half blue, shown 1080x1080 with ovals at
    // 135..405 and 675..945 across, 360..720 down.
    void open() {
        Bitmap b = Bitmap.createBitmap(600, 600, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.RED);
        Canvas c = new Canvas(b);
        // Clipping to the right half makes drawColor paint only x 300..599 blue.
        c.clipRect(300, 0, 600, 600);
        c.drawColor(Color.BLUE);
        Keke_Faceswap_Utils.bitCrop = b;
        a = Robolectric.buildActivity(Keke_Mark_Face.class).setup().get();
        // Lets work posted during setup run, so the view has its size and markers.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        v = a.faceSwapView;
        m1 = v.markers.get(0);
        m2 = v.markers.get(1);
    }

    void drag(float x, float y, float dx, float dy) {
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x + dx, y + dy, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
    }

    void box(Keke_Faceswap_Marker m, float l, float t, float r, float b) {
        assertArrayEquals(new float[]{l, t, r, b}, new float[]{m.left, m.top, m.right, m.bottom}, 0);
    }

    String started() {
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void showsWholePictureWithTwoOvals() {
        open();
        View rl = a.findViewById(R.id.fatlayout);
        assertEquals(1080, rl.getWidth());
        assertEquals(1080, rl.getHeight());
        Bitmap s = Bitmap.createBitmap(1080, 1080, Bitmap.Config.ARGB_8888);
        rl.draw(new Canvas(s));
        assertEquals(Color.BLUE, s.getPixel(1070, 1070));
        // 0xFFFFD600 is the oval colour, found at the left edge of each oval on its middle row, y
        // 540.
        assertEquals(0xFFFFD600, s.getPixel(135, 540));
        assertEquals(0xFFFFD600, s.getPixel(675, 540));
    }

    @Test
    public void dragMovesOvalAndHandleResizesIt() {
        open();
        // Dragging m1's centre by 100, 50 moves its box to 235..505 by 410..770. A drag on its
        // right handle at 505, 590 then widens it by 30 on each side, about its centre x 370.
        drag(270, 540, 100, 50);
        box(m1, 235, 410, 505, 770);
        drag(505, 590, 30, 0);
        box(m1, 205, 410, 535, 770);
    }

    @Test
    public void doneSwapsFaces() {
        open();
        // Pulls m1's right edge to 435 and, mirrored, its left edge to 105, giving a 330-wide box.
        drag(405, 540, 30, 0);
        a.findViewById(R.id.img_done).performClick();
        Bitmap f1 = Keke_Set_Face.face1, f2 = Keke_Set_Face.face2;
        // face1 keeps m1's size and place (330x360 at 105, 360) but holds the blue from the right
        // oval. face2 has m2's 270x360 at 675, 360 and holds red. The corner at 2, 2 lies outside
        // the oval and is transparent.
        assertArrayEquals(new int[]{330, 360, 270, 360}, new int[]{f1.getWidth(), f1.getHeight(), f2.getWidth(), f2.getHeight()});
        assertEquals(Color.BLUE, f1.getPixel(165, 180));
        assertEquals(0, f1.getPixel(2, 2));
        assertEquals(Color.RED, f2.getPixel(135, 180));
        assertArrayEquals(new float[]{105, 360, 675, 360}, new float[]{Keke_Set_Face.px1, Keke_Set_Face.py1, Keke_Set_Face.px2, Keke_Set_Face.py2}, 0);
        assertEquals(Keke_Set_Face.class.getName(), started());
    }

    @Test
    public void backReturnsToCrop() {
        open();
        a.findViewById(R.id.img_back).performClick();
        assertEquals(Keke_Faceswap_Crop.class.getName(), started());
    }

    @Test
    public void noCropClosesScreen() {
        Keke_Faceswap_Utils.bitCrop = null;
        // Without a crop the screen finishes during setup.
        assertTrue(Robolectric.buildActivity(Keke_Mark_Face.class).setup().get().isFinishing());
    }

    // Handles reach one horizontalMark height (36 px here) and win over moving; outside every
    // oval nothing moves; a resize stops above the handle size.
    @Test
    public void markerHandlePicking() {
        open();
        // x 165 is 30 px inside m1's left edge at 135, within 36, so the handle resizes m1 to
        // 155..385. x 195 is then 40 px from the new edge, so the next drag moves it to 175..405.
        drag(165, 540, 20, 0);
        box(m1, 155, 360, 385, 720);
        drag(195, 540, 20, 0);
        box(m1, 175, 360, 405, 720);
        // A drag at 540, 100 is outside both ovals. Pulling the top handle at m1's centre x 290
        // down 200 would leave it shorter than the handle size, so neither box changes.
        drag(540, 100, 50, 50);
        drag(290, 360, 0, 200);
        box(m1, 175, 360, 405, 720);
        box(m2, 675, 360, 945, 720);
    }

    // A move that would leave the view is blocked on that axis only; a resize past the picture
    // is cut at its edge, leaving the box off-centre.
    @Test
    public void markerClamping() {
        open();
        // x +2000 would carry m1 off the view, so only the 10 px down is applied.
        drag(270, 540, 2000, 10);
        box(m1, 135, 370, 405, 730);
        // m2's right handle pulled 200 stops at 1080, while the left edge still moves the full 200
        // to 475.
        drag(945, 540, 200, 0);
        box(m2, 475, 360, 1080, 720);
    }
}
