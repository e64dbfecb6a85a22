/*
 * Lays two face bitmaps, face1 and face2, as movable StickerViews over the resized crop image,
 * then captures the composed savelay layout as one bitmap. Setup is delayed 500 ms so the main
 * layout has a size when the background is scaled into it. The static sticker_Views and
 * mCurrentView track the stickers across screens, and setCurrentEdit keeps at most one sticker in
 * edit mode. On done the capture goes into Keke_Faceswap_Utils.bitset and Keke_Utils.editBmp.
 * Then, depending on Keke_Utils.is_back, the screen either returns RESULT_OK to its caller or
 * opens Keke_Edit_Image.
 */
package com.velrovan.swapfacephotoeditor;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.keke.sticker.StickerView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class Keke_Set_Face extends AppCompatActivity {
    /**
     * These static bitmaps and the px/py positions are only read in this class, when the delayed
     * setup creates the two stickers; nothing here assigns them.
     */
    public static Bitmap face1;
    public static Bitmap face2;
    public static float px1;
    public static float px2;
    public static float py1;
    public static float py2;
    /**
     * Static; it holds the single sticker that may be in edit mode at a time, or null once that
     * sticker's screen is destroyed.
     */
    public static StickerView mCurrentView;
    /**
     * Static, so it outlives the activity; onDestroy takes out that screen's stickers.
     * addStickerView appends to it and onTop moves a sticker to its end.
     */
    static ArrayList<View> sticker_Views = new ArrayList<>();
    DisplayMetrics metrics;
    int screenwidth;
    int screenheight;
    RelativeLayout savelay;
    ImageView org_image,img_back,img_done;
    FrameLayout frame;
    RelativeLayout main;
    String applicationName;
    Handler handle=new Handler();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.keke_faceswap_faceset);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        metrics = getResources().getDisplayMetrics();
        screenheight = metrics.heightPixels;
        screenwidth = metrics.widthPixels;
        img_back= (ImageView) findViewById(R.id.img_back);
        img_done= (ImageView) findViewById(R.id.img_done);
        org_image= (ImageView) findViewById(R.id.org_image);
        main= (RelativeLayout) findViewById(R.id.main);
        savelay= (RelativeLayout) findViewById(R.id.savelay);
        frame= (FrameLayout) findViewById(R.id.frame);

        LinearLayout.LayoutParams lp=(LinearLayout.LayoutParams)img_back.getLayoutParams();
        lp.width= 88*screenwidth/1080;
        lp.height=88*screenheight/1920;
        img_back.setLayoutParams(lp);
        img_done.setLayoutParams(lp);
        // bitmapResize reads main's width and height, which are 0 until main has been laid out;
        // the 500 ms delay runs this after onCreate has returned.
        handle.postDelayed(new Runnable() {
            @Override
            public void run() {
                Bitmap bmp=bitmapResize(Keke_Faceswap_Utils.bitCrop, main);
                // savelay is sized exactly to the resized bitmap, so a frame capture covers the
                // image and nothing more.
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(bmp.getWidth(), bmp.getHeight());
                lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                lp.addRule(RelativeLayout.CENTER_IN_PARENT);
                savelay.setLayoutParams(lp);
                org_image.setImageBitmap(bmp);
                // Each addStickerView makes the new sticker mCurrentView, so every setPosition
                // applies to the sticker just added. The final setInEdit(false) leaves neither
                // sticker in edit mode, while mCurrentView still points at the second one.
                addStickerView(face1);
                mCurrentView.setPosition(px1, py1);
                addStickerView(face2);
                mCurrentView.setPosition(px2, py2);
                mCurrentView.setInEdit(false);
            }
        },500);

        // A tap on the background takes the current sticker out of edit mode.
        main.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCurrentView != null) {
                    mCurrentView.setInEdit(false);
                }
            }
        });

        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Keke_Utils.is_back=false;
                startActivity(new Intent(Keke_Set_Face.this,Keke_Mark_Face.class));
                finish();
            }
        });

        img_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bitmap bitmap = getFrameBitmap();
                if (bitmap != null) {
                    Keke_Faceswap_Utils.bitset=bitmap;
                    Keke_Utils.editBmp=bitmap;
                    // When is_back is true the result goes back to the caller and this screen
                    // closes. Otherwise the editor opens and this screen stays on the stack.
                    if(Keke_Utils.is_back) {
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        Intent intent = new Intent(Keke_Set_Face.this, Keke_Edit_Image.class);
                        startActivity(intent);
                    }

                }
            }
        });
    }
    @Override
    public void onBackPressed() {
        // super finishes the activity; is_back is then cleared and the Mark Face screen is
        // reopened.
        super.onBackPressed();
        Keke_Utils.is_back=false;
        startActivity(new Intent(Keke_Set_Face.this,Keke_Mark_Face.class));
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The loop walks backwards, so removing one entry does not shift the indices it has still
        // to visit.
        for (int i = sticker_Views.size() - 1; i >= 0; i--) {
            if (sticker_Views.get(i).getContext() == this) {
                sticker_Views.remove(i);
            }
        }
        if (mCurrentView != null && mCurrentView.getContext() == this) {
            mCurrentView = null;
        }
    }

    private void store(Bitmap bm) {
        File dir = new File(Environment.getExternalStorageDirectory(), getResources().getString(R.string.app_folder));
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // The name comes from the current time in milliseconds, and an existing file with the same
        // name is deleted first.
        File file = new File(dir, "IMG_"+System.currentTimeMillis() + ".jpg");
        if (file.exists()) {
            file.delete();
        }
        try {
            FileOutputStream fOut = new FileOutputStream(file);
            boolean save  = bm.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
            // The media scan is requested even when compress returns false.
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse(file.getAbsolutePath())));
            if(save){
                Intent intent = new Intent(Keke_Set_Face.this,Keke_Edit_Image.class);
                intent.putExtra("ImagePath",file.getAbsolutePath());
                // With NEW_TASK | CLEAR_TOP, an existing Keke_Edit_Image in the task has the
                // activities above it cleared instead of a second copy being stacked.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
                Toast.makeText(getApplicationContext(),"Image Saved in "+getResources().getString(R.string.app_folder),Toast.LENGTH_SHORT).show();
            }
            try {
                // The stream is flushed and closed after the editor has been started, and on both
                // outcomes of compress.
                fOut.flush();
                fOut.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }
    public Bitmap getFrameBitmap() {
        if (mCurrentView != null) {
            // The current sticker leaves edit mode before the capture.
            mCurrentView.setInEdit(false);
        }
        savelay.postInvalidate();
        savelay.setDrawingCacheEnabled(true);
        savelay.buildDrawingCache();
        // The cache is copied into a new bitmap before destroyDrawingCache releases it, so the
        // returned bitmap outlives the cache.
        Bitmap frameBitmap = Bitmap.createBitmap(savelay.getDrawingCache());
        savelay.destroyDrawingCache();
        return frameBitmap;
    }

    /**
     * Each sticker fills the whole frame, is appended to sticker_Views and becomes the one being
     * edited. A delete removes it from both the list and the frame.
     */
    public void addStickerView(Bitmap faceBitmap) {
        final StickerView stickerView = new StickerView(this);
        stickerView.setBitmap(faceBitmap);
        stickerView.setOperationListener(new StickerView.OperationListener() {
            @Override
            public void onDeleteClick() {
                Keke_Set_Face.sticker_Views.remove(stickerView);
                frame.removeView(stickerView);
            }

            @Override
            public void onEdit(StickerView stickerView) {
                // setCurrentEdit allows for mCurrentView being null once its screen was destroyed.
                setCurrentEdit(stickerView);
            }

            @Override
            public void onTop(StickerView stickerView) {
                int position = Keke_Set_Face.sticker_Views.indexOf(stickerView);
                // A sticker that is already last is left where it is.
                if (position == Keke_Set_Face.sticker_Views.size() - 1) {
                    return;
                }
                StickerView stickerTemp = (StickerView) Keke_Set_Face.sticker_Views.remove(position);
                // Adding at size() appends, so the sticker moves to the end of sticker_Views; the
                // child order in frame is unchanged.
                Keke_Set_Face.sticker_Views.add(Keke_Set_Face.sticker_Views.size(), stickerTemp);
            }
        });

        RelativeLayout.LayoutParams lp=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
        frame.addView(stickerView, lp);
        sticker_Views.add(stickerView);
        setCurrentEdit(stickerView);
    }

    /**
     * Turning the previous sticker's edit mode off first leaves at most one sticker in edit mode.
     */
    private void setCurrentEdit(StickerView stickerView) {
        if (mCurrentView != null) {
            mCurrentView.setInEdit(false);
        }
        mCurrentView = stickerView;
        stickerView.setInEdit(true);
    }

    /**
     * The image is fitted inside the view with its aspect ratio kept. In a 1080x1500 view, a
     * 2000x1000 image gives a fitted height of 540, so 1080x540, and a 1000x3000 image gives
     * 500x1500. For 1000x900 in a 1080x800 view the fitted height is 972, above 800, so the width
     * becomes 800*1080/972 = 888 and the result is 888x800. A zero view size makes
     * createScaledBitmap throw IllegalArgumentException.
     */
    public Bitmap bitmapResize(Bitmap original,View view) {
        int maxWidth=view.getWidth();
        int maxHeight=view.getHeight();
        int originalWidth = original.getWidth();
        int originalHeight = original.getHeight();
        int finalWidth=maxWidth;
        int finalHeight=maxHeight;
        if(originalWidth>=originalHeight) {
            int fittedHeight = originalHeight * maxWidth / originalWidth;
            if(fittedHeight>maxHeight){
                finalWidth=maxHeight*maxWidth/fittedHeight;
            }else
                finalHeight=fittedHeight;
        }else{
            int fittedWidth = originalWidth * maxHeight / originalHeight;
            if(fittedWidth>maxWidth){
                finalHeight=maxWidth*maxHeight/fittedWidth;
            }else
                finalWidth=fittedWidth;
        }
        return Bitmap.createScaledBitmap(original, finalWidth, finalHeight, true);
    }
}
