/*
 * Tests the screen that places the two swapped faces as stickers over Keke_Faceswap_Utils.bitCrop.
 * On done it renders the result into Keke_Utils.editBmp and either opens the editor or returns to
 * it as a result. The screen keeps its stickers and the one being edited in static fields of
 * Keke_Set_Face, so every test resets them, the faces and their positions before building the
 * activity. Touches go through the activity window at savelay coordinates. Checks render savelay
 * into a bitmap and read single pixels, with a white frame marking the sticker in edit.
 */
package com.velrovan.swapfacephotoeditor;

import static android.view.MotionEvent.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.*;
import android.os.Looper;
import android.view.*;
import com.keke.sticker.*;
import java.time.Duration;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.*;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class Keke_Set_FaceTest {
    // Faces 200x200: face1 at 100..299, face2 at 600..799; an edit frame is white.
    static final int BG = 0xFF808080, F1 = 0xFF00FF00, F2 = 0xFFFFFF00, FRAME = Color.WHITE;
    Keke_Set_Face a;
    View lay;

    static Bitmap fill(int w, int h, int c) {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(c);
        return b;
    }

    @Before
    public void start() {
        // These statics outlive an activity, so stickers or an edit left by an earlier test would
        // show here.
        Keke_Set_Face.mCurrentView = null;
        Keke_Set_Face.sticker_Views.clear();
        Keke_Utils.is_back = false;
        // A 1080x1080 background that fills savelay on the 1080-pixel-wide screen.
        Keke_Faceswap_Utils.bitCrop = fill(1080, 1080, BG);
        Keke_Set_Face.face1 = fill(200, 200, F1);
        Keke_Set_Face.face2 = fill(200, 200, F2);
        Keke_Set_Face.px1 = Keke_Set_Face.py1 = 100;
        Keke_Set_Face.px2 = Keke_Set_Face.py2 = 600;
        a = Robolectric.buildActivity(Keke_Set_Face.class).setup().get();
        // Runs work posted with a delay during setup, so the faces are placed before any pixel is
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        lay = a.findViewById(R.id.savelay);
    }

    int px(int x, int y) {
        // Draws the whole layout afresh on each call, so it reflects the latest touch.
        Bitmap b = fill(lay.getWidth(), lay.getHeight(), 0);
        lay.draw(new Canvas(b));
        return b.getPixel(x, y);
    }

    // A touch at x, y of savelay, sent through the window.
    void touch(int action, float x, float y) {
        int[] l = new int[2];
        // The offset of savelay in the window turns its coordinates into window coordinates for
        // dispatch.
        lay.getLocationInWindow(l);
        a.dispatchTouchEvent(obtain(0, 0, action, x + l[0], y + l[1], 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    void tap(float x, float y) {
        touch(ACTION_DOWN, x, y);
        touch(ACTION_UP, x, y);
    }

    @Test
    public void facesShowAtTheirPlacesNotInEdit() {
        assertEquals(F1, px(100, 100));
        assertEquals(F1, px(299, 299));
        assertEquals(F2, px(700, 700));
        // (99,99) lies just outside face1 and (250,98) just above it; without edit no frame is
        // drawn there.
        assertEquals(BG, px(99, 99));
        assertEquals(BG, px(250, 98));
        assertEquals(BG, px(750, 598));
    }

    @Test
    public void touchPutsFaceInEditAndDragsIt() {
        touch(ACTION_DOWN, 200, 200);
        // Moving by 100, 50 puts face1 at 200..399 by 150..349. So (250,300) is inside, (120,120)
        // is bare, and the frame shows at y 149, one above the top edge.
        touch(ACTION_MOVE, 300, 250);
        touch(ACTION_UP, 300, 250);
        assertEquals(F1, px(250, 300));
        assertEquals(BG, px(120, 120));
        assertEquals(FRAME, px(350, 149));
        // The touched face becomes mCurrentView, and it is entry 1 of sticker_Views.
        assertSame(Keke_Set_Face.sticker_Views.get(1), Keke_Set_Face.mCurrentView);
    }

    @Test
    public void resizeHandleEnlargesAndTurnsFace() {
        tap(200, 200);
        // (300,300) is face1's bottom-right corner, the resize handle once in edit. Moving it to
        // (200,483) changes its offset from the centre (200,200) from 100,100 (length 141, at 45°)
        // to 0,283 (length 283, at 90°).
        touch(ACTION_DOWN, 300, 300);
        touch(ACTION_MOVE, 200, 483);
        // Twice the size, turned 45 degrees about its centre.
        assertEquals(F1, px(200, 200));
        // The 400-wide square turned 45° reaches 283 from the centre along each axis, so (60,200),
        // at 140, is inside. (360,360), at 226 along the diagonal, passes the edge at 200.
        assertEquals(F1, px(60, 200));
        assertEquals(BG, px(360, 360));
    }

    @Test
    public void deleteHandleRemovesFace() {
        tap(200, 200);
        // (100,100) is face1's top-left corner, the delete handle once in edit.
        tap(100, 100);
        assertEquals(BG, px(200, 200));
        assertEquals(1, Keke_Set_Face.sticker_Views.size());
    }

    @Test
    public void backgroundClickTakesEditOff() {
        tap(200, 200);
        assertEquals(FRAME, px(250, 98));
        // (500,300) lies outside both faces.
        tap(500, 300);
        assertEquals(BG, px(250, 98));
        assertEquals(F1, px(200, 200));
    }

    @Test
    public void doneStoresPictureWithFacesAndOpensEditor() {
        // face1 is in edit when done is pressed, yet the saved picture has no frame at (250,98)
        // and no handle at (90,90).
        tap(200, 200);
        a.findViewById(R.id.img_done).performClick();
        Bitmap b = Keke_Utils.editBmp;
        assertEquals(F1, b.getPixel(200, 200));
        assertEquals(F2, b.getPixel(700, 700));
        assertEquals(BG, b.getPixel(250, 98));
        assertEquals(BG, b.getPixel(90, 90));
        assertEquals(Keke_Edit_Image.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void doneFromEditorReturnsResult() {
        // With is_back set, done returns RESULT_OK and finishes instead of starting the editor.
        Keke_Utils.is_back = true;
        a.findViewById(R.id.img_done).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertTrue(a.isFinishing());
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    // Swap again opens a second screen over this one; once it is gone, only these faces are held.
    @Test
    public void closedScreenLetsGoOfItsFaces() {
        // The second screen is built, laid out and destroyed while the first stays open.
        org.robolectric.android.controller.ActivityController<Keke_Set_Face> b = Robolectric.buildActivity(Keke_Set_Face.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        b.pause().stop().destroy();
        // After destroy the static list holds two stickers again and no sticker is being edited,
        // and the first screen still responds.
        assertEquals(2, Keke_Set_Face.sticker_Views.size());
        assertNull(Keke_Set_Face.mCurrentView);
        tap(200, 200);
        assertEquals(FRAME, px(250, 98));
    }

    @Test
    public void backOpensMarkFace() {
        a.findViewById(R.id.img_back).performClick();
        assertEquals(Keke_Mark_Face.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    // Keke_Edit_Image's stickers get no position: they start centred.
    @Test
    public void stickerWithoutPositionIsCentred() {
        // No setPosition call: centred in 1080, the 100-pixel sticker spans 490..589, so (499,499)
        // is red and (489,540) is still background.
        Keke_StickerView k = new Keke_StickerView(a);
        k.setStickerBitmap(fill(100, 100, Color.RED));
        ((ViewGroup) a.findViewById(R.id.frame)).addView(k);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Color.RED, px(499, 499));
        assertEquals(BG, px(489, 540));
    }

    // Only a down on the bitmap, or on a handle in edit, is taken; onEdit comes only out of edit.
    @Test
    public void stickerTouchRules() {
        // The bitmap sits at 100..299. Out of edit, downs on the handle spots at (60,60) and
        // (340,330) are refused, and a down on the bitmap logs "top edit". In edit, the bitmap
        // logs only "top", the resize spot logs nothing, the delete spot logs "del ", and
        // (500,500) is refused.
        StringBuilder log = new StringBuilder();
        StickerView s = new StickerView(a);
        s.setBitmap(fill(200, 200, F1));
        s.setPosition(100, 100);
        s.setOperationListener(new StickerView.OperationListener() {
            public void onDeleteClick() { log.append("del "); }
            public void onEdit(StickerView v) { log.append("edit "); }
            public void onTop(StickerView v) { log.append("top "); }
        });
        assertFalse(s.dispatchTouchEvent(obtain(0, 0, ACTION_DOWN, 60, 60, 0)));
        assertFalse(s.dispatchTouchEvent(obtain(0, 0, ACTION_DOWN, 340, 330, 0)));
        assertTrue(s.dispatchTouchEvent(obtain(0, 0, ACTION_DOWN, 150, 150, 0)));
        s.setInEdit(true);
        assertTrue(s.dispatchTouchEvent(obtain(0, 0, ACTION_DOWN, 150, 150, 0)));
        assertTrue(s.dispatchTouchEvent(obtain(0, 0, ACTION_DOWN, 340, 330, 0)));
        assertTrue(s.dispatchTouchEvent(obtain(0, 0, ACTION_DOWN, 60, 60, 0)));
        assertFalse(s.dispatchTouchEvent(obtain(0, 0, ACTION_DOWN, 500, 500, 0)));
        assertEquals("top edit top del ", log.toString());
    }
}
