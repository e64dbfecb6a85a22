/*
 * Shows the cropped picture from Keke_Faceswap_Utils.bitCrop, scaled to the screen width, in a
 * Keke_Faceswap_FaceSwapView so faces can be marked. onCreate builds the view at once, then sets
 * the scaled bitmap and resizes the host layout in a runnable posted 100 ms later. The done button
 * calls swapFace and moves on to Keke_Set_Face. The back button and the system back key both
 * return to Keke_Faceswap_Crop. Loadface repeats the same setup as an AsyncTask with its own
 * progress dialog.
 */
package com.velrovan.swapfacephotoeditor;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

public class Keke_Mark_Face extends AppCompatActivity {

    /**
     * Static, so other classes can read them; they hold the unscaled width and height of the
     * source bitmap, set before any scaling.
     */
    static int imagesizeH;
    static int imagesizeW;
    LinearLayout bottom;
    ImageView img_back;
    ImageView img_done;
    DisplayMetrics metrics;
    int screenwidth;
    int screenheight;
    RelativeLayout rl;
    Keke_Faceswap_FaceSwapView faceSwapView;
    Bitmap crop;
    ProgressDialog dialog;
    Handler handler = new Handler();
    Typeface typeface;
    TextView title;
    /**
     * The order of setup matters: face is checked first, then the swap view is added to rl, and
     * the posted runnable later fills it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.keke_faceswap_faceswap_activity);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        metrics = getResources().getDisplayMetrics();
        screenheight = metrics.heightPixels;
        screenwidth = metrics.widthPixels;
        dialog = new ProgressDialog(this);
        dialog.setMessage("Detecting Face");
        dialog.show();
        rl = (RelativeLayout) findViewById(R.id.fatlayout);
        img_back= (ImageView) findViewById(R.id.img_back);
        img_done= (ImageView) findViewById(R.id.img_done);
        LinearLayout.LayoutParams lp=(LinearLayout.LayoutParams)img_back.getLayoutParams();
        // The buttons are sized from 88 px on a 1080x1920 reference. On a 720-wide screen the
        // width is 88*720/1080 = 58 after integer division; multiplying first keeps the precision.
        lp.width= 88*screenwidth/1080;
        lp.height=88*screenheight/1920;
        img_back.setLayoutParams(lp);
        img_done.setLayoutParams(lp);
        crop = Keke_Faceswap_Utils.bitCrop;
        faceSwapView = new Keke_Faceswap_FaceSwapView(this);
        final Bitmap face = crop;
        // With no crop bitmap the activity finishes, and the return stops setup, since every later
        // step dereferences face.
        if (face == null) {
            finish();
            return;
        }
        imagesizeW = face.getWidth();
        imagesizeH = face.getHeight();
        Log.d("swapface", "W " + imagesizeW + " H " + imagesizeH);
        rl.setVisibility(View.VISIBLE);
        System.gc();
        try {
            Matrix matrix = new Matrix();
            // The scale makes the bitmap span the screen width: a 540-wide face on a 1080 screen
            // gives 2.0, and the view height becomes round(imagesizeH * 2).
            final float scale = (float) screenwidth / face.getWidth();
            matrix.setScale(scale, scale);
            faceSwapView.setLayoutParams(new ViewGroup.LayoutParams(screenwidth, Math.round(imagesizeH * scale)));
            Log.d("faceswap", "mainactivity scale " + scale);
            final int h = face.getHeight();
            final int w = face.getWidth();
            System.out.println("MyHandeW " + h + "*" + w);
            // The runnable runs after onCreate has returned, so faceSwapView is already a child of
            // rl; its getWidth and getHeight stay 0 until it has been laid out.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    faceSwapView.setImage(Bitmap.createBitmap(face, 0, 0, w, h, matrix, true));
                    // In each dimension rl takes the smaller of the static originalImage size and
                    // faceSwapView's current size.
                    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(Math.min(Keke_Faceswap_FaceSwapView.originalImage.getWidth(), faceSwapView.getWidth()), Math.min(Keke_Faceswap_FaceSwapView.originalImage.getHeight(), faceSwapView.getHeight()));
                    lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    lp.addRule(RelativeLayout.CENTER_IN_PARENT);
                    rl.setLayoutParams(lp);
                }
            }, 100);
        } catch (Exception e) {
            // This catch covers only the synchronous steps; an exception inside the posted
            // runnable is thrown later and is not caught here.
            Toast.makeText(this, "press back and try with another picture...", Toast.LENGTH_SHORT).show();
        }
        // Clearing rl first leaves the swap view as its only child.
        rl.removeAllViews();
        rl.addView(faceSwapView);
        // The dialog closes before the delayed image has been set.
        dialog.dismiss();
        img_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // swapFace runs before Keke_Set_Face is started; finish then takes this screen off
                // the stack.
                faceSwapView.swapFace();
                startActivity(new Intent(getApplicationContext(), Keke_Set_Face.class));
                finish();
            }
        });
        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Keke_Mark_Face.this,Keke_Faceswap_Crop.class));
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // super finishes the activity, and the Crop screen is then started explicitly.
        super.onBackPressed();
        if (dialog != null) {
            dialog.dismiss();
        }
        startActivity(new Intent(Keke_Mark_Face.this,Keke_Faceswap_Crop.class));
        finish();
    }

    /**
     * The dialog belongs to this activity's window, so it is dismissed here.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * The dialog field shadows the activity's own dialog; onPreExecute shows it and onPostExecute
     * dismisses it.
     */
    class Loadface extends AsyncTask<String,String,String>{

        ProgressDialog dialog;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog=new ProgressDialog(Keke_Mark_Face.this);
            dialog.setMessage("Detecting Face");
            dialog.show();
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            dialog.dismiss();
        }

        @Override
        protected String doInBackground(String... params) {
            // The String result is null on every path, and onPostExecute does not use it.
            final Bitmap face = crop;
            if (face == null) {
                finish();
                return null;
            }
            imagesizeW = face.getWidth();
            imagesizeH = face.getHeight();
            Log.d("swapface", "W " + imagesizeW + " H " + imagesizeH);
            rl.setVisibility(View.VISIBLE);
            System.gc();
            try {
                // Unlike onCreate, the view is sized here to the unscaled image size rather than
                // to the scaled height.
                faceSwapView.setLayoutParams(new ViewGroup.LayoutParams(imagesizeW, imagesizeH));
                Matrix matrix = new Matrix();
                final float scale = (float) screenwidth / face.getWidth();
                matrix.setScale(scale, scale);
                Log.d("faceswap", "mainactivity scale " + scale);
                final int h = face.getHeight();
                final int w = face.getWidth();
                System.out.println("MyHandeW " + h + "*" + w);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        faceSwapView.setImage(Bitmap.createBitmap(face, 0, 0, w, h, matrix, true));
                        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(Math.min(Keke_Faceswap_FaceSwapView.originalImage.getWidth(), faceSwapView.getWidth()), Math.min(Keke_Faceswap_FaceSwapView.originalImage.getHeight(), faceSwapView.getHeight()));
                        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
                        rl.setLayoutParams(lp);
                    }
                }, 100);
            } catch (Exception e) {
                Toast.makeText(Keke_Mark_Face.this, "press back and try with another picture...", Toast.LENGTH_SHORT).show();
            }
            rl.removeAllViews();
            rl.addView(faceSwapView);
            return null;
        }
    }
}
