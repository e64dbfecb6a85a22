package com.velrovan.swapfacephotoeditor;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.File;

/**
 * Shows the JPEG that Keke_Edit_Image saved, named by the "path" extra, and shares it. The editor
 * finished when it opened this screen, so home and back both lead to the main activity.
 */
public class Keke_ShareImageActivity extends AppCompatActivity {

    ImageView img_share_image, img_share, img_home;
    String path;

    DisplayMetrics metrics;
    int screenwidth, screenheight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.keke_activity_share);

        metrics = getResources().getDisplayMetrics();
        screenheight = metrics.heightPixels;
        screenwidth = metrics.widthPixels;

        img_share_image = (ImageView) findViewById(R.id.img_share_image);
        img_share = (ImageView) findViewById(R.id.img_share);
        img_home = (ImageView) findViewById(R.id.img_home);

        // Scales 200x180 on the 1080x1920 reference, like the editor's bottom buttons.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) img_share.getLayoutParams();
        params.width = screenwidth * 200 / 1080;
        params.height = screenheight * 180 / 1920;
        params.gravity = Gravity.CENTER;
        img_share.setLayoutParams(params);
        img_home.setLayoutParams(params);

        path = getIntent().getStringExtra("path");
        img_share_image.setImageBitmap(BitmapFactory.decodeFile(path));

        // The file is handed out as a content:// URI of the FileProvider, with read permission
        // granted to whichever app is chosen.
        img_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri uri = FileProvider.getUriForFile(Keke_ShareImageActivity.this, getPackageName() + ".provider", new File(path));
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("image/jpeg");
                share.putExtra(Intent.EXTRA_STREAM, uri);
                share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(Intent.createChooser(share, "Share Image using"));
            }
        });

        img_home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goHome();
            }
        });
    }

    @Override
    public void onBackPressed() {
        goHome();
    }

    private void goHome() {
        startActivity(new Intent(Keke_ShareImageActivity.this, Keke_Faceswap_MainActivity.class));
        finish();
    }
}
