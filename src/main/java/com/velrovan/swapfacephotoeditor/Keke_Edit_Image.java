/*
 * Lets the user decorate a face-swapped image held in Keke_Utils.editBmp with emoji stickers, a
 * full-frame overlay and text stickers, then saves the result as a JPEG and hands its path to a
 * share screen. onCreate sizes the controls from the screen dimensions, shows the bitmap and wires
 * the toolbar, whose sticker and overlay panels toggle so that at most one is visible. Stickers
 * and text stickers are added as views to relative_mask and tracked in the two static lists, and
 * one of each kind is held in edit mode. Text arrives from Keke_Edit_Text and a new face from
 * Keke_Set_Face, both through onActivityResult under the TEXT or SWAP request codes. The done icon
 * snapshots relative_main and passes the bitmap to store.
 */
package com.velrovan.swapfacephotoeditor;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.keke.adapter.Keke_OverLayAdapter;
import com.keke.adapter.Keke_StickerAdapter;
import com.keke.sticker.Keke_StickerView;
import com.keke.sticker.Keke_TextSticker;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class Keke_Edit_Image extends AppCompatActivity {

    RecyclerView rcv_sticker, rcv_overlay;
    /**
     * Created anew in each onCreate. Every sticker or text sticker view added to relative_mask is
     * appended here and removed when its delete callback fires, and onTop moves an entry to the
     * end of its list.
     */
    public static ArrayList<View> mViews_stickers, mViews_TextSticker;

    RelativeLayout relative_overlay, relative_mask, relative_main, relative_sticker;
    ImageView img_main, img_over, img_sticker, img_text, img_overlay, img_back, img_done;

    DisplayMetrics metrics;
    int screenheight, screenwidth;

    /**
     * Request code for the Keke_Set_Face round trip started by the back icon and by onBackPressed.
     * onActivityResult matches it to reload the bitmap.
     */
    public final static int SWAP = 555;
    /**
     * Request code for Keke_Edit_Text. A RESULT_OK reply adds a text sticker.
     */
    private static final int TEXT = 111;
    /**
     * The image being edited, taken from Keke_Utils.editBmp. Its pixel size sets the size of
     * img_over and relative_mask.
     */
    Bitmap bmp;
    public ArrayList<Bitmap> stickerList;
    /**
     * At most one of is_sticker and is_overlay is true, because each handler that sets one clears
     * the other. Together they record which bottom panel is showing.
     */
    boolean is_sticker = false;
    boolean is_overlay = false;

    /**
     * The sticker now in edit mode, or null before the first one is added. setCurrentEdit and
     * onEdit both switch the previous one off before replacing it.
     */
    Keke_StickerView mCurrentView;
    Keke_TextSticker text_currentView;

    /**
     * Nineteen emoji drawables. getStickerBmp decodes them in this order.
     */
    static int[] sticker_arr = {
            R.drawable.emoji_01, R.drawable.emoji_02, R.drawable.emoji_03,
            R.drawable.emoji_04, R.drawable.emoji_05, R.drawable.emoji_06,
            R.drawable.emoji_07, R.drawable.emoji_08, R.drawable.emoji_09,
            R.drawable.emoji_10, R.drawable.emoji_11, R.drawable.emoji_12,
            R.drawable.emoji_13, R.drawable.emoji_14, R.drawable.emoji_15,
            R.drawable.emoji_16, R.drawable.emoji_17, R.drawable.emoji_18,
            R.drawable.emoji_19
    };

    /**
     * Sixteen overlay drawables. Entry 0 is the none drawable, which setOverLay never loads: it
     * clears the overlay instead.
     */
    static int[] overlay_arr = {
            R.drawable.none, R.drawable.overlay_01, R.drawable.overlay_02,
            R.drawable.overlay_03, R.drawable.overlay_04, R.drawable.overlay_05,
            R.drawable.overlay_06, R.drawable.overlay_07, R.drawable.overlay_08,
            R.drawable.overlay_09, R.drawable.overlay_10, R.drawable.overlay_11,
            R.drawable.overlay_12, R.drawable.overlay_13, R.drawable.overlay_14,
            R.drawable.overlay_15
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.keke_activity_edit);
        // Keeps the display on while this screen is in front.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        metrics = getResources().getDisplayMetrics();

        screenheight = metrics.heightPixels;
        screenwidth = metrics.widthPixels;

        rcv_sticker = (RecyclerView) findViewById(R.id.rcv_sticker);
        rcv_overlay = (RecyclerView) findViewById(R.id.rcv_overlay);
        relative_overlay = (RelativeLayout) findViewById(R.id.relative_overlay);
        relative_mask = (RelativeLayout) findViewById(R.id.relative_mask);
        relative_main = (RelativeLayout) findViewById(R.id.relative_main);
        relative_sticker = (RelativeLayout) findViewById(R.id.relative_sticker);

        img_main = (ImageView) findViewById(R.id.img_main);
        img_over = (ImageView) findViewById(R.id.img_over);
        img_sticker = (ImageView) findViewById(R.id.img_sticker);
        img_text = (ImageView) findViewById(R.id.img_text);
        img_overlay = (ImageView) findViewById(R.id.img_overlay);
        img_back = (ImageView) findViewById(R.id.img_back);
        img_done = (ImageView) findViewById(R.id.img_done);

        // Sizes are scaled from a 1080x1920 reference, and multiplying before dividing keeps
        // integer precision. On a 720x1280 screen the back and done icons get 720*88/1080 = 58 by
        // 1280*88/1920 = 58 pixels, with the fractions truncated. Both icons share this one params
        // object.
        LinearLayout.LayoutParams params_head = (LinearLayout.LayoutParams) img_back.getLayoutParams();
        params_head.width = screenwidth * 88 / 1080;
        params_head.height = screenheight * 88 / 1920;
        params_head.gravity = Gravity.CENTER;
        img_back.setLayoutParams(params_head);
        img_done.setLayoutParams(params_head);

        // The sticker, text and overlay icons share one params object of 200x180 reference pixels.
        // On a 720x1280 screen that gives 133x120.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) img_sticker.getLayoutParams();
        params.width = screenwidth * 200 / 1080;
        params.height = screenheight * 180 / 1920;
        params.gravity = Gravity.CENTER;
        img_sticker.setLayoutParams(params);
        img_text.setLayoutParams(params);
        img_overlay.setLayoutParams(params);

        // The sticker and overlay panels share relative_overlay's params: the full screen width
        // and 220/1920 of the height. On a screen 1280 pixels tall that is 146 pixels.
        RelativeLayout.LayoutParams params_rel = (RelativeLayout.LayoutParams) relative_overlay.getLayoutParams();
        params_rel.width = screenwidth * 1080 / 1080;
        params_rel.height = screenheight * 220 / 1920;
        params_rel.addRule(RelativeLayout.CENTER_IN_PARENT);
        relative_sticker.setLayoutParams(params_rel);
        relative_overlay.setLayoutParams(params_rel);

        // Decoded once here so that addSticker can hand out ready-made bitmaps.
        getStickerBmp();

        // The static lists are replaced here, so entries left by an earlier instance of this
        // screen are dropped.
        mViews_stickers = new ArrayList<View>();
        mViews_TextSticker = new ArrayList<View>();

        if (Keke_Utils.editBmp != null) {
            bmp = Keke_Utils.editBmp;
            img_main.setImageBitmap(bmp);
        }


        // img_over gets the bitmap's pixel width and height and is centered, so an overlay chosen
        // later is drawn at the bitmap's size.
        RelativeLayout.LayoutParams params_fit = (RelativeLayout.LayoutParams) img_over.getLayoutParams();
        params_fit.width = bmp.getWidth();
        params_fit.height = bmp.getHeight();
        params_fit.addRule(RelativeLayout.CENTER_IN_PARENT);
        img_over.setLayoutParams(params_fit);


        img_sticker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the sticker panel. A first click shows it and hides the overlay panel; a
                // second click hides both.
                if (is_sticker == false) {
                    is_sticker = true;
                    is_overlay = false;

                    relative_overlay.setVisibility(View.GONE);
                    relative_sticker.setVisibility(View.VISIBLE);
                } else {
                    is_sticker = false;
                    is_overlay = false;

                    relative_sticker.setVisibility(View.GONE);
                    relative_overlay.setVisibility(View.GONE);
                }

                // A new adapter and a horizontal layout manager are attached on every click,
                // including the click that hides the panel.
                Keke_StickerAdapter sticker_adapter = new Keke_StickerAdapter(Keke_Edit_Image.this, sticker_arr);
                rcv_sticker.setAdapter(sticker_adapter);
                LinearLayoutManager layoutManager = new LinearLayoutManager(Keke_Edit_Image.this, LinearLayoutManager.HORIZONTAL, false);
                rcv_sticker.setLayoutManager(layoutManager);
            }
        });


        img_overlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Works the same way as the sticker toggle, with the roles of the two panels
                // swapped.
                if (is_overlay == false) {
                    is_overlay = true;
                    is_sticker = false;

                    relative_overlay.setVisibility(View.VISIBLE);
                    relative_sticker.setVisibility(View.GONE);
                } else {
                    is_sticker = false;
                    is_overlay = false;

                    relative_sticker.setVisibility(View.GONE);
                    relative_overlay.setVisibility(View.GONE);
                }

                Keke_OverLayAdapter overlay_adapter = new Keke_OverLayAdapter(Keke_Edit_Image.this, overlay_arr);
                rcv_overlay.setAdapter(overlay_adapter);
                LinearLayoutManager layoutManager_overlay = new LinearLayoutManager(Keke_Edit_Image.this, LinearLayoutManager.HORIZONTAL, false);
                rcv_overlay.setLayoutManager(layoutManager_overlay);

            }
        });


        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // is_back is set before Keke_Set_Face opens and is cleared again when the SWAP
                // result arrives.
                Keke_Utils.is_back = true;
                startActivityForResult(new Intent(Keke_Edit_Image.this, Keke_Set_Face.class), SWAP);
            }
        });


        img_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes both panels before the text editor opens, which keeps the two flags in
                // step with what is shown.
                is_sticker = false;
                is_overlay = false;

                relative_sticker.setVisibility(View.GONE);
                relative_overlay.setVisibility(View.GONE);

                Intent i = new Intent(Keke_Edit_Image.this, Keke_Edit_Text.class);
                startActivityForResult(i, TEXT);
            }
        });


        // A tap on relative_main takes both the current sticker and the current text sticker out
        // of edit mode.
        relative_main.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCurrentView != null) {
                    mCurrentView.setInEdit(false);
                }

                if (text_currentView != null) {
                    text_currentView.setInEdit(false);
                }
            }
        });


        img_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Edit mode is cleared and the panels are hidden before the drawing cache is
                // built, so the snapshot is taken in that state.
                if (mCurrentView != null) {
                    mCurrentView.setInEdit(false);
                }
                if (text_currentView != null) {
                    text_currentView.setInEdit(false);
                }

                relative_sticker.setVisibility(View.GONE);
                relative_overlay.setVisibility(View.GONE);

                // The drawing cache captures relative_main and everything drawn inside it at its
                // on-screen pixel size.
                relative_main.setDrawingCacheEnabled(true);
                relative_main.buildDrawingCache();
                Bitmap bm = Bitmap.createBitmap(relative_main.getDrawingCache());
                store(bm);

                // These resets run even when store has already called finish(), because finish
                // does not stop the current method.
                Keke_Utils.overlay = 0;
                Keke_Utils.bg_pos = 0;

            }
        });

    }


    //decode sticker bitmaps
    public void getStickerBmp() {
        // Index i here matches index i in sticker_arr. addSticker relies on this, since it looks
        // stickers up by adapter position.
        stickerList = new ArrayList<Bitmap>();
        stickerList.clear();
        for (int i = 0; i < sticker_arr.length; i++) {
            Bitmap b = BitmapFactory.decodeResource(getResources(), sticker_arr[i]);
            stickerList.add(b);
        }
    }


    /**
     * Position 0 clears img_over; any other position shows overlay_arr[pos], so 3 shows
     * overlay_03. pos must be below 16.
     */
    public void setOverLay(int pos) {
        if (pos == 0) {
            img_over.setImageResource(0);
        } else {
            img_over.setImageResource(overlay_arr[pos]);
        }
    }


    /**
     * Builds a sticker view from stickerList[pos] and registers its delete, edit and bring-to-top
     * callbacks. It then adds the view to relative_mask and makes it the sticker in edit mode.
     */
    public void addSticker(int pos) {
        final Keke_StickerView stickerView = new Keke_StickerView(this);
        stickerView.setStickerBitmap(stickerList.get(pos));
        stickerView.setOperationListener(new Keke_StickerView.OperationListener() {
            @Override
            public void onDeleteClick() {
                mViews_stickers.remove(stickerView);
                relative_mask.removeView(stickerView);
            }

            @Override
            public void onEdit(Keke_StickerView stickerView) {
                // Hands edit mode from the previous sticker to the one that was tapped.
                mCurrentView.setInEdit(false);
                mCurrentView = stickerView;
                mCurrentView.setInEdit(true);
            }

            @Override
            public void onTop(Keke_StickerView stickerView) {
                // Only the list order changes here. With [A, B, C], onTop(A) gives [B, C, A].
                int position = mViews_stickers.indexOf(stickerView);
                Keke_StickerView stickerTemp = (Keke_StickerView) mViews_stickers.remove(position);
                mViews_stickers.add(mViews_stickers.size(), stickerTemp);
            }
        });

        // relative_mask is resized to the bitmap's pixel size on every add. The same params object
        // is passed to addView, so each sticker view also spans the bitmap's area.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) relative_mask.getLayoutParams();
        params.width = bmp.getWidth();
        params.height = bmp.getHeight();
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        relative_mask.setLayoutParams(params);

        relative_mask.addView(stickerView, params);

        mViews_stickers.add(stickerView);
        // Resolves to the Keke_StickerView overload, which touches only mCurrentView.
        setCurrentEdit(stickerView);
    }


    /**
     * Keeps one sticker in edit mode by switching the previous one off before storing the new one.
     */
    private void setCurrentEdit(Keke_StickerView stickerView) {
        if (mCurrentView != null) {
            mCurrentView.setInEdit(false);
        }
        mCurrentView = stickerView;
        mCurrentView.setInEdit(true);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK, such as a cancelled text editor, change nothing.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case TEXT:
                    // Both positions are set to -1 before the new text sticker is added.
                    Keke_Utils.bg_pos = -1;
                    Keke_Utils.ptn_pos = -1;

                    System.gc();
                    if (resultCode == Activity.RESULT_OK) {
                        // The text bitmap is read from the static Keke_Edit_Text.textSticker, not
                        // from the result Intent.
                        addTextSticker();
                    }
                    break;

                case SWAP:
                    // Clears the flag set by the back icon or onBackPressed, then shows the new
                    // editBmp and refits img_over to its size.
                    Keke_Utils.is_back = false;

                    if (Keke_Utils.editBmp != null) {
                        bmp = Keke_Utils.editBmp;
                        img_main.setImageBitmap(bmp);
                    }


                    RelativeLayout.LayoutParams params_fit = (RelativeLayout.LayoutParams) img_over.getLayoutParams();
                    params_fit.width = bmp.getWidth();
                    params_fit.height = bmp.getHeight();
                    params_fit.addRule(RelativeLayout.CENTER_IN_PARENT);
                    img_over.setLayoutParams(params_fit);

                    break;
            }
        }
    }

    /**
     * Works like addSticker but for text: the bitmap comes from Keke_Edit_Text.textSticker, the
     * view goes into relative_mask and mViews_TextSticker, and text_currentView takes edit mode.
     */
    private void addTextSticker() {
        final Keke_TextSticker textView = new Keke_TextSticker(this);
        textView.setStickerBitmap(Keke_Edit_Text.textSticker);

        textView.setOperationListener(new Keke_TextSticker.OperationListener() {
            @Override
            public void onDeleteClick() {
                mViews_TextSticker.remove(textView);
                relative_mask.removeView(textView);
            }

            @Override
            public void onEdit(Keke_TextSticker stickerView) {
                text_currentView.setInEdit(false);
                text_currentView = stickerView;
                text_currentView.setInEdit(true);
            }

            @Override
            public void onTop(Keke_TextSticker stickerView) {
                // Moves the text sticker to the end of mViews_TextSticker, the same reordering
                // that onTop does for stickers.
                int position = mViews_TextSticker.indexOf(stickerView);
                Keke_TextSticker stickerTemp = (Keke_TextSticker) mViews_TextSticker.remove(position);
                mViews_TextSticker.add(mViews_TextSticker.size(), stickerTemp);
            }
        });

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) relative_mask.getLayoutParams();
        params.width = bmp.getWidth();
        params.height = bmp.getHeight();
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        relative_mask.setLayoutParams(params);
        relative_mask.addView(textView, params);

        mViews_TextSticker.add(textView);
        // Resolves to the Keke_TextSticker overload, so the current emoji sticker keeps its edit
        // state.
        setCurrentEdit(textView);

    }


    private void setCurrentEdit(Keke_TextSticker stickerView) {
        if (text_currentView != null) {
            text_currentView.setInEdit(false);
        }
        text_currentView = stickerView;
        text_currentView.setInEdit(true);

    }


    //save and sharing all in one
    private void store(Bitmap bm) {
        // Images go into a folder named by R.string.app_folder at the root of external storage.
        // mkdirs creates it along with any missing parents.
        final File dirPath = new File(Environment.getExternalStorageDirectory(), getResources().getString(R.string.app_folder));
        if (!dirPath.exists()) {
            dirPath.mkdirs();
        }
        // The name is IMG_ plus the current time in milliseconds, so two saves collide only within
        // the same millisecond. Any existing file with that name is deleted first.
        final String imageName = "IMG_" + System.currentTimeMillis() + ".jpg";
        final File file = new File(dirPath, imageName); // the File to save to
        if (file.exists()) {
            file.delete();
        }
        try {
            FileOutputStream fOut = new FileOutputStream(file);
            // Writes a JPEG at quality 100. compress returns false if the bitmap could not be
            // written.
            boolean saved = bm.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
            // The media scanner is asked to index the file whether or not compress succeeded.
            this.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));

            // Only a successful compress opens the share screen with the file path and finishes
            // this one. If the file cannot be opened, nothing is saved, a toast tells so and the
            // editor stays open.
            if (saved) {
                Intent img_share = new Intent(Keke_Edit_Image.this, Keke_ShareImageActivity.class);
                img_share.putExtra("path", file.getAbsolutePath());
                img_share.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(img_share);
                finish();
                Toast.makeText(getApplicationContext(), "Image Saved in " + getResources().getString(R.string.app_name), Toast.LENGTH_SHORT).show();
            }

            // The stream is flushed and closed after the share screen starts. finish() does not
            // end this method, so the close still runs.
            try {
                fOut.flush();
                fOut.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), "Image not Saved", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Behaves like the back icon: it sets is_back and reopens Keke_Set_Face for a SWAP result.
     * super is not called, since it would finish the editor before the result could come back.
     */
    @Override
    public void onBackPressed() {
        Keke_Utils.is_back = true;
        startActivityForResult(new Intent(Keke_Edit_Image.this, Keke_Set_Face.class), SWAP);
    }
}
