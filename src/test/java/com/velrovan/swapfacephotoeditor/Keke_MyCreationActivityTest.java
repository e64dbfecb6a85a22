/*
 * Opens My Work from the home screen and checks the grid it builds from the app folder on external
 * storage. Running AsyncTasks on the calling thread makes the folder scan finish inside setup, so
 * Keke_MyCreationActivity.arr_path and the adapter are ready when the test reads them. The test
 * writes six files with chosen names and times and expects only those with a jpg ending, newest
 * first, laid out two per row.
 */
package com.velrovan.swapfacephotoeditor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class Keke_MyCreationActivityTest {

    /** Opens My Work from the home screen, with the scan run in place. */
    static Keke_MyCreationActivity open() throws Exception {
        // Background work runs on the calling thread; the idle below then delivers what it posted
        // back to the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Keke_Faceswap_MainActivity home = Keke_Faceswap_MainActivityTest.launch(true);
        Intent intent = Keke_Faceswap_MainActivityTest.click(home, R.id.img_creation);
        Keke_MyCreationActivity a = Robolectric.buildActivity(Keke_MyCreationActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    @Test
    public void showsSavedJpegsNewestFirstAndGoesHome() throws Exception {
        File folder = new File(Environment.getExternalStorageDirectory(),
                RuntimeEnvironment.getApplication().getString(R.string.app_folder));
        // Before the folder exists the grid is empty.
        assertEquals(0, open().rcv_creation.getAdapter().getItemCount());

        folder.mkdirs();
        // Every file holds JPEG bytes, yet IMG_2.png and IMG_4 are left out. The choice therefore
        // goes by name, with JPG accepted in upper case.
        String[] names = {"IMG_1.jpg", "IMG_2.png", "IMG_3.jpg", "IMG_4", "IMG_5.JPG", "IMG_6.jpg"};
        // Ages in minutes before a fixed time. The kept files have ages 2, 3, 4 and 5, giving
        // IMG_5, IMG_3, IMG_6, IMG_1; IMG_4 is newest but excluded.
        long[] ages = {5, 1, 3, 0, 2, 4};
        Bitmap picture = Bitmap.createBitmap(2400, 1800, Bitmap.Config.ARGB_8888);
        for (int i = 0; i < names.length; i++) {
            File f = new File(folder, names[i]);
            try (FileOutputStream out = new FileOutputStream(f)) {
                picture.compress(Bitmap.CompressFormat.JPEG, 80, out);
            }
            f.setLastModified(1_700_000_000_000L - ages[i] * 60_000);
        }
        Keke_MyCreationActivity a = open();
        assertEquals(Arrays.asList(new File(folder, "IMG_5.JPG").getPath(), new File(folder, "IMG_3.jpg").getPath(),
                new File(folder, "IMG_6.jpg").getPath(), new File(folder, "IMG_1.jpg").getPath()), Keke_MyCreationActivity.arr_path);

        RecyclerView grid = a.rcv_creation;
        assertEquals(4, grid.getAdapter().getItemCount());
        // Two 540-wide columns across the 1080-pixel screen, the second starting at 540.
        assertEquals(540, grid.getChildAt(1).getLeft());
        assertEquals(540, grid.getChildAt(0).getWidth());
        Bitmap cell = ((android.graphics.drawable.BitmapDrawable) ((android.widget.ImageView) grid.getChildAt(0)).getDrawable()).getBitmap();
        // The 2400-wide picture is loaded at 1200 wide, half size, for the cell.
        assertEquals(1200, cell.getWidth());

        // Both the back icon and the back key must start the home screen.
        a.findViewById(R.id.img_back).performClick();
        assertEquals(Keke_Faceswap_MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        a.onBackPressed();
        assertEquals(Keke_Faceswap_MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }
}
