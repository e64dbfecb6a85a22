/*
 * Checks the crop screen, which takes its picture from Keke_Faceswap_MainActivity.imageBMP and
 * fits it to the 1080-pixel-wide view. It can turn the picture, and on done it stores the crop
 * window's part in Keke_Faceswap_Utils.bitCrop before starting Keke_Mark_Face. Tests choose a
 * ratio button, then drag the window or a corner with one down-move-up sequence sent straight to
 * the image view. They then compare view shots or the stored crop with the colour bands drawn into
 * the test picture.
 */
package com.velrovan.swapfacephotoeditor;

import static android.graphics.Color.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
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
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class Keke_Faceswap_CropTest {

    // 800x600: cyan band x<100, magenta band x>=700, between them red on top and blue below.
    // The screen scales it to 1080x810, so the bands end at x 135 and 945.
    static Keke_Faceswap_Crop start(Bitmap pic) {
        // The screen reads imageBMP while it is created, so it must be set before buildActivity;
        // null takes the error path.
        Keke_Faceswap_MainActivity.imageBMP = pic;
        Keke_Faceswap_Crop a = Robolectric.buildActivity(Keke_Faceswap_Crop.class).setup().get();
        // Advances the main looper 600 ms so work posted with a delay at start has run before
        // anything is measured.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        return a;
    }

    static Keke_Faceswap_Crop start() {
        Bitmap b = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        Paint p = new Paint();
        c.drawColor(CYAN);
        p.setColor(RED);
        // Red and blue meet at y 300, which the 1.35 scale puts at y 405, the vertical middle of
        // the 810-high view.
        c.drawRect(100, 0, 700, 300, p);
        p.setColor(BLUE);
        c.drawRect(100, 300, 700, 600, p);
        p.setColor(MAGENTA);
        c.drawRect(700, 0, 800, 600, p);
        return start(b);
    }

    static void drag(View v, float x0, float y0, float x1, float y1) {
        // Coordinates are relative to the view, since the events go to it directly and not through
        // the window.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x0, y0, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 9, MotionEvent.ACTION_MOVE, x1, y1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 9, MotionEvent.ACTION_UP, x1, y1, 0));
    }

    static Bitmap shot(View v) {
        // Pixels the view leaves undrawn stay 0, which the turn test reads as empty space.
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        return b;
    }

    static Bitmap done(Keke_Faceswap_Crop a, int w, int h) {
        a.img_done.performClick();
        // Done must start Keke_Mark_Face; the size is compared as one "WxH" string so a failure
        // shows both.
        assertEquals(Keke_Mark_Face.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        Bitmap c = Keke_Faceswap_Utils.bitCrop;
        assertEquals(w + "x" + h, c.getWidth() + "x" + c.getHeight());
        return c;
    }

    @Test
    public void pictureFitsAndRightTurnsItToPortrait() {
        Keke_Faceswap_Crop a = start();
        Bitmap s = shot(a.img);
        // The product checks the 1080x810 area in one assertion.
        assertEquals(1080 * 810, s.getWidth() * s.getHeight());
        assertEquals(CYAN, s.getPixel(60, 400));
        assertEquals(RED, s.getPixel(540, 200));
        assertEquals(MAGENTA, s.getPixel(1020, 700));
        a.right.performClick();
        // Now 810x1080 shrunk to 607x810, centred from x 236: the cyan band is on top, red right
        s = shot(a.img);
        // Turning right carries the picture's left edge to the top, so cyan is at the top, red to
        // the right of blue and magenta at the bottom; x 100 lies left of the picture.
        assertEquals(0, s.getPixel(100, 400));
        assertEquals(CYAN, s.getPixel(540, 40));
        assertEquals(RED, s.getPixel(700, 400));
        assertEquals(BLUE, s.getPixel(380, 400));
        assertEquals(MAGENTA, s.getPixel(540, 780));
    }

    @Test
    public void squareCropsTheCentre() {
        Keke_Faceswap_Crop a = start();
        // Square on 1080x810 gives an 810x810 window centred at x 135..945, exactly between the
        // side bands, so its top-left is red and its bottom-right blue.
        a.square.performClick();
        Bitmap c = done(a, 810, 810);
        assertEquals(RED, c.getPixel(2, 2));
        assertEquals(BLUE, c.getPixel(807, 807));
    }

    @Test
    public void freeCropFollowsADraggedCorner() {
        Keke_Faceswap_Crop a = start();
        a.custom.performClick();
        // The drag grabs 5 px inside the bottom-right corner and pulls it by -540, -405. That
        // leaves a 540x405 window at 0,0, which crosses the cyan band's edge at x 135 and ends
        // just above the red-blue line at y 405.
        drag(a.img, 1075, 805, 535, 400);
        Bitmap c = done(a, 540, 405);
        assertEquals(CYAN, c.getPixel(2, 2));
        assertEquals(RED, c.getPixel(537, 402));
    }

    @Test
    public void windowStaysInsideAndKeepsItsRatio() {
        Keke_Faceswap_Crop a = start();
        a.square.performClick();
        // Moving the centred square 840 px left is stopped at the view's edge, leaving the window
        // at x 0..810.
        drag(a.img, 540, 405, -300, 405);
        // 600x300 asked for from the corner; square keeps 300x300
        drag(a.img, 805, 805, 595, 295);
        Bitmap c = done(a, 300, 300);
        // The 300x300 window at 0,0 starts in cyan and ends at x 297, y 297 inside red, above y
        // 405.
        assertEquals(CYAN, c.getPixel(2, 2));
        assertEquals(RED, c.getPixel(297, 297));
    }

    @Test
    public void noPictureToastsAndBackGoesHome() {
        // With no picture the screen toasts, leaves pd hidden, and its back icon still starts the
        // main screen.
        Keke_Faceswap_Crop a = start(null);
        assertEquals("Something went wrond", ShadowToast.getTextOfLatestToast());
        assertFalse(a.pd.isShowing());
        a.img_back.performClick();
        assertEquals(Keke_Faceswap_MainActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }
}
