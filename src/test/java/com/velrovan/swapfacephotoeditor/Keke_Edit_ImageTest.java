/*
 * Drives the photo editor screen under Robolectric with native graphics on a 1080-pixel-wide
 * screen. It checks the sticker and overlay panels, the text-sticker screen, the swap-back round
 * trip through Keke_Set_Face, and the save-and-share path. Pictures and flags pass between screens
 * through static fields of Keke_Utils and Keke_Edit_Text, so each test sets Keke_Utils.editBmp
 * before building the editor and reads results back from those fields. Helpers click toolbar icons
 * and idle the main looper, tap adapter rows, and render the photo area into a bitmap so colours
 * can be compared within a small tolerance.
 */
package com.velrovan.swapfacephotoeditor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.*;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import com.keke.sticker.Keke_StickerView;
import com.keke.sticker.Keke_TextSticker;
import java.io.File;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class Keke_Edit_ImageTest {
    /**
     * PHOTO fills each test picture. Blended with 0x4CAF50 at alpha 0x59 (89/255, about 0.35) it
     * gives red 200*0.65+76*0.35≈157, green 100*0.65+175*0.35≈126 and blue 50*0.65+80*0.35≈60,
     * which is TINTED.
     */
    static final int PHOTO = Color.rgb(200, 100, 50);
    // PHOTO under overlay_03 (#4CAF50 at alpha 0x59)
    static final int TINTED = Color.rgb(157, 126, 60);
    /**
     * The activity under test, built anew before every test with editBmp already set.
     */
    Keke_Edit_Image editor;

    @Before
    public void open() throws Exception {
        // The done test shares the saved file through a FileProvider content URI, so roots cached
        // from an earlier test's storage folders must be dropped first.
        Keke_Faceswap_MainActivityTest.forgetFileProviderRoots();
        // The editor shows Keke_Utils.editBmp, so it has to hold the picture before setup creates
        // the activity.
        Keke_Utils.editBmp = photo(PHOTO);
        editor = Robolectric.buildActivity(Keke_Edit_Image.class).setup().get();
    }

    /**
     * A 600x400 ARGB picture in one colour; photo(0) gives a fully transparent canvas to draw
     * into.
     */
    static Bitmap photo(int color) {
        Bitmap b = Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        return b;
    }

    <T extends View> T view(int id) {
        return editor.findViewById(id);
    }

    void click(int id) {
        view(id).performClick();
        // Idling runs work the click posted to the main looper, such as panel visibility changes,
        // before the test asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * findViewHolderForAdapterPosition returns null for a row not laid out, so only rows already
     * on screen can be tapped; no idle follows the tap.
     */
    void tap(int rcv, int pos) {
        ((RecyclerView) view(rcv)).findViewHolderForAdapterPosition(pos).itemView.performClick();
    }

    /**
     * Shifts 0, 8 and 16 pick blue, green and red, each allowed to differ by 3, and alpha is
     * ignored; this absorbs rounding in blending and JPEG loss.
     */
    static void near(int want, int got) {
        for (int s = 0; s < 24; s += 8) {
            assertEquals(want >> s & 255, got >> s & 255, 3);
        }
    }

    static Bitmap shown(ImageView v) {
        // Fails with ClassCastException if the view holds anything but a BitmapDrawable.
        return ((BitmapDrawable) v.getDrawable()).getBitmap();
    }

    int photoPixel() {
        // Draws the photo area into a transparent 600x400 bitmap and reads (10,10), so the value
        // includes any overlay drawn over the photo there.
        Bitmap b = photo(0);
        view(R.id.relative_main).draw(new Canvas(b));
        return b.getPixel(10, 10);
    }

    @Test
    public void stickerPanelAddsTappedStickers() {
        // Opening the sticker panel lists 19 stickers. After two taps the mask holds two children,
        // the second a Keke_StickerView, and a second click on the same icon hides the panel as
        // GONE.
        click(R.id.img_sticker);
        assertEquals(View.VISIBLE, view(R.id.relative_sticker).getVisibility());
        assertEquals(19, ((RecyclerView) view(R.id.rcv_sticker)).getAdapter().getItemCount());
        tap(R.id.rcv_sticker, 0);
        tap(R.id.rcv_sticker, 3);
        ViewGroup mask = view(R.id.relative_mask);
        assertEquals(2, mask.getChildCount());
        assertTrue(mask.getChildAt(1) instanceof Keke_StickerView);
        click(R.id.img_sticker);
        assertEquals(View.GONE, view(R.id.relative_sticker).getVisibility());
    }

    @Test
    public void overlayTintsPhotoAndNoneClearsIt() {
        click(R.id.img_overlay);
        assertEquals(16, ((RecyclerView) view(R.id.rcv_overlay)).getAdapter().getItemCount());
        // Row 3 records 3 in Keke_Utils.overlay and tints the photo to TINTED; row 0 removes the
        // tint, so the pixel is back near PHOTO.
        tap(R.id.rcv_overlay, 3);
        assertEquals(3, Keke_Utils.overlay);
        near(TINTED, photoPixel());
        tap(R.id.rcv_overlay, 0);
        near(PHOTO, photoPixel());
    }

    @Test
    public void textScreenReturnsTextSticker() {
        click(R.id.img_text);
        // The editor starts the text screen with a plain startActivity, and that same intent
        // builds Keke_Edit_Text here.
        Intent i = shadowOf(editor).getNextStartedActivity();
        assertEquals(Keke_Edit_Text.class.getName(), i.getComponent().getClassName());
        Keke_Edit_Text text = Robolectric.buildActivity(Keke_Edit_Text.class, i).setup().get();
        // With the field empty, done shows a toast and leaves the screen open.
        text.findViewById(R.id.img_done).performClick();
        assertEquals("Please enter text", ShadowToast.getTextOfLatestToast());
        assertFalse(text.isFinishing());
        ((EditText) text.findViewById(R.id.edt_text)).setText("Hello");
        text.findViewById(R.id.img_done).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(text).getResultCode());
        Bitmap t = Keke_Edit_Text.textSticker;
        // Integer check that the width exceeds one and a half times the height; for example, 100
        // high needs more than 150 wide.
        assertTrue(t.getWidth() > 3 * t.getHeight() / 2);
        // A new bitmap of the same size and config is blank, so sameAs fails only if the text was
        // drawn.
        assertFalse(t.sameAs(Bitmap.createBitmap(t.getWidth(), t.getHeight(), t.getConfig())));
        // The result carries no data: the editor takes the sticker from Keke_Edit_Text.textSticker
        // and adds a Keke_TextSticker as the mask's first child.
        shadowOf(editor).receiveResult(i, Activity.RESULT_OK, null);
        assertTrue(((ViewGroup) view(R.id.relative_mask)).getChildAt(0) instanceof Keke_TextSticker);

        // A second text screen built from the same intent: its back icon finishes it with
        // RESULT_CANCELED.
        Keke_Edit_Text back = Robolectric.buildActivity(Keke_Edit_Text.class, i).setup().get();
        back.findViewById(R.id.img_back).performClick();
        assertTrue(back.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(back).getResultCode());
    }

    @Test
    public void backIconAndBackKeySwapInNewPicture() {
        // Round 0 uses the back icon, round 1 the back key. Both must start Keke_Set_Face for
        // result with request code SWAP and set Keke_Utils.is_back.
        for (int n = 0; n < 2; n++) {
            if (n == 0) {
                click(R.id.img_back);
            } else {
                editor.onBackPressed();
            }
            IntentForResult f = shadowOf(editor).getNextStartedActivityForResult();
            assertEquals(Keke_Set_Face.class.getName(), f.intent.getComponent().getClassName());
            assertEquals(Keke_Edit_Image.SWAP, f.requestCode);
            assertTrue(Keke_Utils.is_back);
            // A different colour each round shows the second result replaces the first picture.
            Bitmap swapped = photo(n == 0 ? Color.BLUE : Color.GREEN);
            // The new picture travels through editBmp, not the result intent, so it is set before
            // receiveResult.
            Keke_Utils.editBmp = swapped;
            shadowOf(editor).receiveResult(f.intent, Activity.RESULT_OK, null);
            assertFalse(editor.isFinishing());
            assertFalse(Keke_Utils.is_back);
            // assertSame checks that the editor shows the very bitmap object held in editBmp.
            assertSame(swapped, shown(view(R.id.img_main)));
        }
    }

    @Test
    public void doneSavesTintedPhotoAndSharesIt() throws Exception {
        click(R.id.img_overlay);
        tap(R.id.rcv_overlay, 3);
        // Done saves the tinted photo as IMG_<digits>.jpg in the app folder on external storage
        // and passes its path as the "path" extra to the share screen. It also resets
        // Keke_Utils.overlay to 0 and finishes the editor.
        click(R.id.img_done);
        Intent i = shadowOf(editor).getNextStartedActivity();
        assertEquals(Keke_ShareImageActivity.class.getName(), i.getComponent().getClassName());
        File f = new File(i.getStringExtra("path"));
        assertEquals(new File(Environment.getExternalStorageDirectory(), editor.getString(R.string.app_folder)), f.getParentFile());
        assertTrue(f.getName().matches("IMG_\\d+\\.jpg"));
        // The saved JPEG keeps the 600x400 size of editBmp; near is needed at (10,10) because JPEG
        // is lossy.
        Bitmap jpg = BitmapFactory.decodeFile(f.getPath());
        assertEquals(600, jpg.getWidth());
        assertEquals(400, jpg.getHeight());
        near(TINTED, jpg.getPixel(10, 10));
        assertEquals(0, Keke_Utils.overlay);
        assertTrue(editor.isFinishing());

        // The share screen shows exactly the decoded file. Its share button wraps an image/jpeg
        // ACTION_SEND with read permission in a chooser.
        Keke_ShareImageActivity share = Robolectric.buildActivity(Keke_ShareImageActivity.class, i).setup().get();
        assertTrue(jpg.sameAs(shown(share.findViewById(R.id.img_share_image))));
        share.findViewById(R.id.img_share).performClick();
        Intent c = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, c.getAction());
        Intent send = c.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Uri u = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", u.getScheme());
        // Reading the content URI through the resolver and decoding it must give the same pixels
        // as the file on disk.
        assertTrue(jpg.sameAs(BitmapFactory.decodeStream(share.getContentResolver().openInputStream(u))));
    }

    @Test
    public void shareHomeAndBackLeadToMain() {
        for (int n = 0; n < 2; n++) {
            // Built with no intent. The home icon in round 0 and the back key in round 1 must both
            // start the main screen and finish this one.
            Keke_ShareImageActivity s = Robolectric.buildActivity(Keke_ShareImageActivity.class).setup().get();
            if (n == 0) {
                s.findViewById(R.id.img_home).performClick();
            } else {
                s.onBackPressed();
            }
            assertEquals(Keke_Faceswap_MainActivity.class.getName(), shadowOf(s).getNextStartedActivity().getComponent().getClassName());
            assertTrue(s.isFinishing());
        }
    }
}
