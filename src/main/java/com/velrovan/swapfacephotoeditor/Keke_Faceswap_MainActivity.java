/*
 * Home screen that lays out its buttons relative to the screen size and starts the photo flow from
 * either the camera or the gallery. The bottom panel and the six icons are sized against a
 * 1080x1920 reference. handleButtonClicked requests the permissions when the screen is created and
 * again before each main action; when they are granted it creates the app folder and chooses the
 * temp file. A camera capture is written to mTemp through a FileProvider URI, and a gallery pick
 * returns a content URI. onActivityResult decodes either result into the static imageBMP and opens
 * Keke_Faceswap_Crop with a "path" extra.
 */
package com.velrovan.swapfacephotoeditor;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.keke.handler.Keke_RequestPermissionHandler;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class Keke_Faceswap_MainActivity extends AppCompatActivity {

    ImageView img_share_app, img_rate_app, img_more_app, img_privacy, img_creation, img_start, more, mywork;
    RelativeLayout relative_bottom;

    Typeface typeface;
    DisplayMetrics metrics;
    int screenwidth, screenheight;

    /**
     * Holds the last external storage state that was read; it is updated each time the temp path
     * is chosen.
     */
    public static String DEVICE_STATE;
    private static String root;
    /**
     * mTemp is the file a capture is written to and read back from; it is reassigned wherever the
     * storage state is checked.
     */
    File rootFolder, tempFolder, cameraFolder, blendFolder, mTemp;
    /**
     * Public static, so any class in the package can read imageBMP after onActivityResult has
     * filled it.
     */
    public static Bitmap bitmap, imageBMP;
    public static String TEMP_FILE_Name = null;
    public static final int REQUEST_CAMERA = 111;
    public static final int RESULT_GALLERY = 222;
    private static final int RESULT_LOAD_IMAGE = 111;
    public static final int MY_PERMISSIONS_REQUEST_CODE = 123;

    Keke_RequestPermissionHandler request_Handler;
    ImageView gallery;
    Uri imageUri;
    /**
     * Asked for as one group by handleButtonClicked; onSuccess runs only once all of them are
     * granted.
     */
    String[] permissions = new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.keke_faceswap_activity_main);

        // Keeps the display awake for as long as this window is showing.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); //screen not sleep in this activity

        TEMP_FILE_Name = "/temp_100.jpg";

        metrics = getResources().getDisplayMetrics();
        screenheight = metrics.heightPixels;
        screenwidth = metrics.widthPixels;

        DEVICE_STATE = Environment.getExternalStorageState();
        // When external storage is mounted, the temp file goes at its root; otherwise it goes in
        // the app's private files directory, which needs no storage permission.
        if (Environment.MEDIA_MOUNTED.equals(DEVICE_STATE)) {
            mTemp = new File(Environment.getExternalStorageDirectory(), TEMP_FILE_Name);
        } else {
            mTemp = new File(getFilesDir(), TEMP_FILE_Name);
        }

        request_Handler = new Keke_RequestPermissionHandler();


        handleButtonClicked();

        root = Environment.getExternalStorageDirectory().toString();


        relative_bottom = (RelativeLayout) findViewById(R.id.relative_bottom);
        img_share_app = (ImageView) findViewById(R.id.img_share_app);
        img_rate_app = (ImageView) findViewById(R.id.img_rate_app);
        img_more_app = (ImageView) findViewById(R.id.img_more_app);
        img_privacy = (ImageView) findViewById(R.id.img_privacy);
        img_creation = (ImageView) findViewById(R.id.img_creation);
        img_start = (ImageView) findViewById(R.id.img_start);

        RelativeLayout.LayoutParams para_bottom = (RelativeLayout.LayoutParams) relative_bottom.getLayoutParams();
        // Sizes scale linearly from the reference: on a 720x1280 screen the panel becomes
        // 720*933/1080 = 622 wide by 1280*798/1920 = 532 high, with integer division truncating.
        para_bottom.width = screenwidth * 933 / 1080;
        para_bottom.height = (screenheight * 798) / 1920;

        para_bottom.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        // Bottom margin is 50 reference pixels, so 1280*50/1920 = 33 on a 1280-high screen.
        para_bottom.setMargins(0, 0, 0, (screenheight * 50) / 1920);


        relative_bottom.setLayoutParams(para_bottom);

        LinearLayout.LayoutParams para_big_ico = (LinearLayout.LayoutParams) img_start.getLayoutParams();

        // Each icon is 246x265 reference pixels, so about 164x176 on a 720x1280 screen. All six
        // icons share this one params object.
        para_big_ico.width = (screenwidth * 246) / 1080;
        para_big_ico.height = (screenheight * 265) / 1920;

        para_big_ico.gravity = Gravity.CENTER;

        img_start.setLayoutParams(para_big_ico);
        img_share_app.setLayoutParams(para_big_ico);
        img_rate_app.setLayoutParams(para_big_ico);
        img_more_app.setLayoutParams(para_big_ico);
        img_creation.setLayoutParams(para_big_ico);
        img_privacy.setLayoutParams(para_big_ico);

        img_share_app.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(Intent.ACTION_SEND);
                i.setType("text/plain");

                // The share text is the download string, the app name and the store link with the
                // package name appended, separated by tabs.
                i.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.download)
                        + "\t" + getResources().getString(R.string.app_name) + "\t"
                        + getResources().getString(R.string.share_app_link) + getPackageName());

                startActivity(Intent.createChooser(i, getResources().getString(R.string.share_app_using)));
            }
        });
        img_rate_app.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    Uri uri = Uri.parse(getResources().getString(R.string.rate_app_link) + getPackageName());
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                } catch (Exception e) {
                    Toast.makeText(Keke_Faceswap_MainActivity.this, getResources().getString(R.string.google_play_app), 100).show();
                }
            }
        });

        img_privacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                startActivity(new Intent(Keke_Faceswap_MainActivity.this, Keke_WebActivity.class));
                // This activity finishes, so it is no longer on the back stack under the web
                // screen.
                finish();

            }
        });

        img_more_app.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.more)));
                startActivity(intent);

            }
        });


        img_start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks for the permissions again before the source dialog opens, so a user who
                // denied them earlier is prompted again.
                handleButtonClicked();

                final Dialog d_open = new Dialog(Keke_Faceswap_MainActivity.this);
                d_open.requestWindowFeature(Window.FEATURE_NO_TITLE);
                d_open.getWindow().getDecorView().setBackgroundColor(Color.TRANSPARENT);
                d_open.setContentView(R.layout.keke_dialog_open);

                LinearLayout layout = (LinearLayout) d_open.findViewById(R.id.layout_main);

                LinearLayout main_1 = (LinearLayout) d_open.findViewById(R.id.main1);

                ImageView img_gallery = (ImageView) d_open.findViewById(R.id.img_gallery);
                ImageView img_camera = (ImageView) d_open.findViewById(R.id.img_camera);

                android.view.ViewGroup.LayoutParams para_main_1 = main_1.getLayoutParams();
                // The factors cancel out (1080/1080 and 1920/1920), so the dialog's outer
                // container fills the whole screen.
                para_main_1.width = (screenwidth * 1080) / 1080;
                para_main_1.height = (screenheight * 1920) / 1920;
                main_1.setLayoutParams(para_main_1);

                LinearLayout.LayoutParams para_layout = (LinearLayout.LayoutParams) layout.getLayoutParams();
                // The centred card is 862x473 reference pixels, and it holds two icons that use
                // the same 246x265 scaling as the home screen.
                para_layout.width = (screenwidth * 862) / 1080;
                para_layout.height = (screenheight * 473) / 1920;
                para_layout.gravity = Gravity.CENTER;

                layout.setLayoutParams(para_layout);

                LinearLayout.LayoutParams para_ico = (LinearLayout.LayoutParams) img_gallery.getLayoutParams();
                para_ico.width = (screenwidth * 246) / 1080;
                para_ico.height = (screenheight * 265) / 1920;

                para_ico.gravity = Gravity.CENTER;
                img_camera.setLayoutParams(para_ico);
                img_gallery.setLayoutParams(para_ico);

                img_camera.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        d_open.dismiss();

                        handleButtonClicked();
                        // Without camera permission the capture throws; the system has been asked.
                        if (ContextCompat.checkSelfPermission(Keke_Faceswap_MainActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                            return;
                        }

                        // The authority must match a provider declared in the manifest as the
                        // package name plus ".provider"; otherwise getUriForFile throws
                        // IllegalArgumentException.
                        imageUri = FileProvider.getUriForFile(Keke_Faceswap_MainActivity.this, getPackageName() + ".provider", mTemp);
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                        startActivityForResult(intent, REQUEST_CAMERA);

                        // Grants read and write access on the URI to every activity that can
                        // handle the capture intent, so that whichever camera app runs can write
                        // into mTemp.
                        List<ResolveInfo> resInfoList = getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                        for (ResolveInfo resolveInfo : resInfoList) {
                            String packageName = resolveInfo.activityInfo.packageName;

                            grantUriPermission(packageName, imageUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        }
                    }
                });
                img_gallery.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        d_open.dismiss();

                        // onFailed does nothing, so the picker still opens even when the
                        // permissions are denied.
                        handleButtonClicked();

                        Intent photoPickerIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        photoPickerIntent.setType("image/*");
                        startActivityForResult(Intent.createChooser(photoPickerIntent, getResources().getString(R.string.select_image)), RESULT_GALLERY);
                    }
                });

                d_open.show();
            }


        });
        img_creation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleButtonClicked();

                Intent intent = new Intent(getApplicationContext(), Keke_MyCreationActivity.class);
                // Opens the creations screen as a cleared top of a new task, and this screen
                // finishes.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                finish();

            }
        });
    }

    private void handleButtonClicked() {

        // The request code 123 identifies this request. On success the app folder is created under
        // the root of external storage, and the temp path is chosen again from the current storage
        // state.
        request_Handler.requestPermission(this, permissions, MY_PERMISSIONS_REQUEST_CODE, new Keke_RequestPermissionHandler.RequestPermissionListener() {
            @Override
            public void onSuccess() {
                rootFolder = new File(root + "/" + getResources().getString(R.string.app_folder));
                if (!rootFolder.exists()) {
                    rootFolder.mkdirs();
                }


                DEVICE_STATE = Environment.getExternalStorageState();
                if (Environment.MEDIA_MOUNTED.equals(DEVICE_STATE)) {
                    mTemp = new File(Environment.getExternalStorageDirectory(), TEMP_FILE_Name);
                } else {
                    mTemp = new File(getFilesDir(), TEMP_FILE_Name);
                }

            }

            @Override
            public void onFailed() {

            }
        });


    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {

            case REQUEST_CAMERA:
                if (resultCode == RESULT_OK) {
                    // Rebuilds the temp path by the same rule that was used when the capture URI
                    // was made, then decodes that file and passes it through the orientation
                    // adjustment.
                    DEVICE_STATE = Environment.getExternalStorageState();
                    if (Environment.MEDIA_MOUNTED.equals(DEVICE_STATE)) {
                        mTemp = new File(Environment.getExternalStorageDirectory(), TEMP_FILE_Name);
                    } else {
                        mTemp = new File(getFilesDir(), TEMP_FILE_Name);
                    }
                    Log.e("path", mTemp.getAbsolutePath());
                    imageBMP = BitmapFactory.decodeFile(mTemp.getAbsolutePath());
                    imageBMP = Keke_AdjustBitmap.adjustImageOrientation(mTemp, imageBMP);

                    try {
                        Intent intent = new Intent(Keke_Faceswap_MainActivity.this, Keke_Faceswap_Crop.class);
                        // The crop screen receives a file system path here, but a content URI
                        // string in the gallery branch, both under the same "path" key.
                        intent.putExtra("path", mTemp.getAbsolutePath());
                        startActivity(intent);
                    } catch (Exception e) {
                        Log.e("e", e.toString());
                    }

                }
                break;

            case RESULT_GALLERY:
                if (resultCode == RESULT_OK) {
                    // A pick that returns no URI is ignored, and the user stays on this screen.
                    if (data.getData() != null) {
                        Uri uri = data.getData();

                        try {
                            // The screen height is passed along with the URI; an IOException while
                            // reading the image shows a short toast instead of opening the crop
                            // screen.
                            imageBMP = Keke_AdjustBitmap.getCorrectlyOrientedImage(this, uri, screenheight);

                            Intent intent = new Intent(Keke_Faceswap_MainActivity.this, Keke_Faceswap_Crop.class);
                            intent.putExtra("path", uri.toString());
                            startActivity(intent);
                        } catch (IOException e) {
                            e.printStackTrace();
                            Toast.makeText(this, "Something went Wrong", Toast.LENGTH_SHORT).show();
                        }
                    }
                }

                break;

        }
    }

    @Override
    public void onBackPressed() {

        // After the default back handling finishes this activity, the launcher home screen is
        // brought up in a new task.
        super.onBackPressed();

        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();

    }



}
