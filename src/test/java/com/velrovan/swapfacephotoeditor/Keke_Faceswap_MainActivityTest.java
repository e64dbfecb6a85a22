/*
 * Tests the home screen, launched from the manifest's launcher intent: its design-scaled layout,
 * the share, rate, more-apps and privacy buttons, the start dialog's camera and gallery choices,
 * and the permission request. The camera and gallery tests hand back a JPEG carrying an EXIF turn.
 * They check that Keke_Faceswap_MainActivity.imageBMP holds it upright and bounded by the screen
 * before Keke_Faceswap_Crop is started with its path. forgetFileProviderRoots, launch and click
 * are also called from the other test classes, which start from this screen or share through
 * FileProvider.
 */
package com.velrovan.swapfacephotoeditor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class Keke_Faceswap_MainActivityTest {

    /**
     * The order matters: the permission test compares it element by element with the array the
     * screen requests.
     */
    static final String[] PERMISSIONS = {Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * FileProvider keeps the roots it first read in a static cache, while Robolectric gives every
     * test new storage folders: forget them, as a new process would.
     */
    static void forgetFileProviderRoots() throws ReflectiveOperationException {
        // Reads the support library's private static field by name. get(null) works because the
        // field is static; a renamed field would throw NoSuchFieldException in every caller.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /** Starts the app from the manifest's launcher intent, as the launcher does. */
    static Keke_Faceswap_MainActivity launch(boolean granted) throws ReflectiveOperationException {
        // Cleared before the activity exists, so the camera test's content URI resolves against
        // this test's folders.
        forgetFileProviderRoots();
        Application app = RuntimeEnvironment.getApplication();
        // With granted false nothing is granted, so the screen follows its request path.
        if (granted) {
            shadowOf(app).grantPermissions(PERMISSIONS);
        }
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return (Keke_Faceswap_MainActivity) Robolectric.buildActivity(Keke_Faceswap_MainActivity.class, launcher).setup().get();
    }

    static Intent click(Activity a, int id) {
        a.findViewById(id).performClick();
        // Returns null when the click started nothing, which the rate test relies on.
        return shadowOf(a).getNextStartedActivity();
    }

    static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    @Test
    public void opensHomeSizedFromDesign() throws Exception {
        Keke_Faceswap_MainActivity a = launch(true);
        RelativeLayout.LayoutParams bottom = (RelativeLayout.LayoutParams) a.findViewById(R.id.relative_bottom).getLayoutParams();
        // Pixel sizes for the 1080-pixel-wide xxhdpi screen (360 dp times 3) set by @Config; each
        // of the six buttons must come out 246x265.
        assertEquals(933, bottom.width);
        assertEquals(798, bottom.height);
        for (int id : new int[]{R.id.img_start, R.id.img_share_app, R.id.img_rate_app, R.id.img_more_app, R.id.img_privacy, R.id.img_creation}) {
            View v = a.findViewById(id);
            assertEquals(246, v.getWidth());
            assertEquals(265, v.getHeight());
        }
    }

    @Test
    public void sharesAppLink() throws Exception {
        Keke_Faceswap_MainActivity a = launch(true);
        Intent chooser = click(a, R.id.img_share_app);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The shared text is the download, app name and link strings joined by tabs, with the
        // package name appended to the link.
        assertEquals(text(R.string.download) + "\t" + text(R.string.app_name) + "\t" + text(R.string.share_app_link) + a.getPackageName(),
                send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void ratesOrToastsWhenNothingOpensTheLink() throws Exception {
        Keke_Faceswap_MainActivity a = launch(true);
        Intent rate = click(a, R.id.img_rate_app);
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals(Uri.parse(text(R.string.rate_app_link) + a.getPackageName()), rate.getData());
        // checkActivities(true) makes startActivity throw ActivityNotFoundException for an intent
        // nothing resolves. The second tap therefore starts nothing, and the screen must catch the
        // exception and toast google_play_app.
        shadowOf(a.getApplication()).checkActivities(true);
        assertNull(click(a, R.id.img_rate_app));
        assertEquals(text(R.string.google_play_app), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void opensMoreApps() throws Exception {
        Intent more = click(launch(true), R.id.img_more_app);
        assertEquals(Intent.ACTION_VIEW, more.getAction());
        assertEquals(Uri.parse(text(R.string.more)), more.getData());
    }

    @Test
    public void privacyShowsPolicyAndBackGoesHome() throws Exception {
        Keke_Faceswap_MainActivity a = launch(true);
        Intent web = click(a, R.id.img_privacy);
        // Opening the policy finishes the home screen. The web screen loads the privacy_policy
        // string as its URL, and its back key starts home again.
        assertTrue(a.isFinishing());
        Keke_WebActivity w = Robolectric.buildActivity(Keke_WebActivity.class, web).setup().get();
        assertEquals(text(R.string.privacy_policy), shadowOf(w.webView).getLastLoadedUrl());
        w.onBackPressed();
        assertEquals(Keke_Faceswap_MainActivity.class.getName(), shadowOf(w).getNextStartedActivity().getComponent().getClassName());
    }

    /** Opens the start dialog and taps one of its two buttons. */
    static Intent choose(Keke_Faceswap_MainActivity a, int id) {
        a.findViewById(R.id.img_start).performClick();
        // The dialog is the latest one shown, and the button's click must start an activity for
        // result.
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        return shadowOf(a).getNextStartedActivityForResult().intent;
    }

    /** A wide picture whose left half is red, saved as a JPEG that says it was taken turned right. */
    static void writeTurnedJpeg(File file, int w, int h) throws Exception {
        // A blue picture with a red left half; turning it 90° clockwise to upright puts red on
        // top.
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.BLUE);
        Paint red = new Paint();
        red.setColor(Color.RED);
        new Canvas(b).drawRect(0, 0, w / 2, h, red);
        try (FileOutputStream out = new FileOutputStream(file)) {
            b.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        // Bitmap.compress writes no orientation tag, so the tag is added to the saved file
        // afterwards with ExifInterface.
        ExifInterface exif = new ExifInterface(file.getAbsolutePath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
    }

    @Test
    public void cameraPhotoComesBackUprightInCrop() throws Exception {
        Keke_Faceswap_MainActivity a = launch(true);
        Intent capture = choose(a, R.id.img_camera);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri out = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The output URI must be a content URI from the app's "<package>.provider" authority, not
        // a file path.
        assertEquals("content", out.getScheme());
        assertEquals(a.getPackageName() + ".provider", out.getAuthority());

        // Writes the 400x200 turned JPEG into mTemp, the file the activity reads back after the
        // capture result.
        writeTurnedJpeg(a.mTemp, 400, 200);
        shadowOf(a).receiveResult(capture, Activity.RESULT_OK, null);
        Bitmap shown = Keke_Faceswap_MainActivity.imageBMP;
        // Upright the picture is 200x400, and (100,100) lies in the red top half.
        assertEquals(200, shown.getWidth());
        assertEquals(400, shown.getHeight());
        assertRed(shown.getPixel(100, 100));
        Intent crop = shadowOf(a).getNextStartedActivity();
        assertEquals(Keke_Faceswap_Crop.class.getName(), crop.getComponent().getClassName());
        // The crop screen gets mTemp's absolute path.
        assertEquals(a.mTemp.getAbsolutePath(), crop.getStringExtra("path"));
    }

    @Test
    public void galleryPictureIsBoundedByScreenAndUpright() throws Exception {
        Keke_Faceswap_MainActivity a = launch(true);
        Intent chooser = choose(a, R.id.img_gallery);
        // The picker is wrapped in a chooser, and receiveResult is keyed to the chooser intent.
        Intent pick = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals("image/*", pick.getType());

        File picked = new File(a.getCacheDir(), "picked.jpg");
        // Upright this is 1000x4000. Bounded by the 1920-pixel screen height the scale is
        // 1920/4000 = 0.48, giving 480x1920, and y 400 is in the red top half above 960.
        writeTurnedJpeg(picked, 4000, 1000);
        Uri uri = Uri.fromFile(picked);
        shadowOf(a).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(uri));
        Bitmap shown = Keke_Faceswap_MainActivity.imageBMP;
        assertEquals(1920, shown.getHeight());
        assertEquals(480, shown.getWidth());
        assertRed(shown.getPixel(240, 400));
        Intent crop = shadowOf(a).getNextStartedActivity();
        assertEquals(Keke_Faceswap_Crop.class.getName(), crop.getComponent().getClassName());
        // The crop screen gets the picked URI as a string.
        assertEquals(uri.toString(), crop.getStringExtra("path"));
    }

    static void assertRed(int pixel) {
        // Loose thresholds, since JPEG and scaling blur colours.
        assertTrue(Color.red(pixel) > 200 && Color.blue(pixel) < 60);
    }

    @Test
    public void permissionsMakeAppFolderOrAreAsked() throws Exception {
        File folder = new File(Environment.getExternalStorageDirectory(), text(R.string.app_folder));
        Keke_Faceswap_MainActivity denied = launch(false);
        // Launching without permissions requests all three with MY_PERMISSIONS_REQUEST_CODE and
        // does not make the app folder.
        ShadowActivity.PermissionsRequest asked = shadowOf(denied).getLastRequestedPermission();
        assertEquals(Keke_Faceswap_MainActivity.MY_PERMISSIONS_REQUEST_CODE, asked.requestCode);
        assertArrayEquals(PERMISSIONS, asked.requestedPermissions);
        assertFalse(folder.exists());
        denied.findViewById(R.id.img_start).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.img_camera).performClick();
        // Without the camera permission the camera button still starts something for result, but
        // not a capture.
        assertNotEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(denied).getNextStartedActivityForResult().intent.getAction());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        // After the grant, the My Work button creates the app folder on external storage.
        denied.findViewById(R.id.img_creation).performClick();
        assertTrue(folder.isDirectory());
    }
}
