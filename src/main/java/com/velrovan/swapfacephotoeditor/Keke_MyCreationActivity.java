/*
 * Lists the .jpg files in the app folder on external storage, newest first, in a two-column grid.
 * onCreate starts loadCreation. Its onPreExecute shows a dialog, doInBackground fills the static
 * arr_path through getImageFromSd, and onPostExecute hands that list to Keke_Creation_Adpter. The
 * back button and the system back key both open Keke_Faceswap_MainActivity and finish this screen.
 */
package com.velrovan.swapfacephotoeditor;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.keke.adapter.Keke_Creation_Adpter;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import org.apache.commons.io.comparator.LastModifiedFileComparator;

public class Keke_MyCreationActivity extends AppCompatActivity {

    /**
     * Static state shared with any other reader: arr_files is the raw folder listing sorted newest
     * first, and arr_path holds the absolute paths of the .jpg entries in the same order, rebuilt
     * on each load.
     */
    public static File[] arr_files;
    public static ArrayList<String> arr_path = new ArrayList<String>();
    RecyclerView rcv_creation;
    ProgressDialog pd = null;
    ImageView img_back;
    DisplayMetrics metrics;
    int screenwidth;
    int screenheight;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.keke_activity_creation);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        metrics = getResources().getDisplayMetrics();
        screenheight = metrics.heightPixels;
        screenwidth = metrics.widthPixels;
        img_back=(ImageView)findViewById(R.id.img_back);
        rcv_creation=(RecyclerView)findViewById(R.id.rcv_creation);
        LinearLayout.LayoutParams lp=(LinearLayout.LayoutParams)img_back.getLayoutParams();
        // The back button is scaled from 88 px on a 1080x1920 reference, the same as on the other
        // screens.
        lp.width=88*screenwidth/1080;
        lp.height=88*screenheight/1920;
        lp.gravity=Gravity.CENTER;
        img_back.setLayoutParams(lp);
        new loadCreation().execute();
        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i=new Intent(Keke_MyCreationActivity.this,Keke_Faceswap_MainActivity.class);
                startActivity(i);
                finish();
            }
        });
    }
    /**
     * super is not called; the main screen is started explicitly and this one finishes.
     */
    @Override
    public void onBackPressed() {
        Intent i=new Intent(Keke_MyCreationActivity.this,Keke_Faceswap_MainActivity.class);
        startActivity(i);
        finish();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // pd is never null here, because execute() in onCreate runs onPreExecute synchronously,
        // and onPreExecute assigns pd.
        pd.dismiss();
    }
    public class loadCreation extends AsyncTask<Void,Void,Void> {


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd=new ProgressDialog(Keke_MyCreationActivity.this);
            pd.setMessage("Loading Creation");
            pd.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // The folder scan runs off the UI thread; the adapter is built only in onPostExecute.
            getImageFromSd();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            pd.dismiss();
            // The adapter receives the static arr_path list itself, so a later load changes the
            // contents the adapter holds.
            Keke_Creation_Adpter adapter=new Keke_Creation_Adpter(Keke_MyCreationActivity.this,arr_path);
            rcv_creation.setAdapter(adapter);
            GridLayoutManager gm=new GridLayoutManager(Keke_MyCreationActivity.this,2);
            rcv_creation.setLayoutManager(gm);
        }
    }
    private void getImageFromSd() {
        // The path is the external storage root plus the folder name from the app_folder resource,
        // the same folder Keke_Set_Face.store writes to.
        File file = new File(Environment.getExternalStorageDirectory().toString()+"/"+getResources().getString(R.string.app_folder));
        Log.e("file",""+file.getAbsolutePath());
        arr_path.clear();
        // A missing folder fails this check, which leaves arr_path empty after the clear.
        if (file.isDirectory()) {
            arr_files = file.listFiles();
            // listFiles gives null when the folder cannot be read; the list then stays empty.
            if (arr_files == null) {
                return;
            }
            // LASTMODIFIED_REVERSE puts the most recently modified file first.
            Arrays.sort(arr_files, LastModifiedFileComparator.LASTMODIFIED_REVERSE);
            for (int i = 0; i < arr_files.length; i++) {
                String currentFile = arr_files[i].getName();
                int dotIndex = currentFile.lastIndexOf(".");
                // names without an extension cannot be images
                if (dotIndex < 0) {
                    continue;
                }
                // The suffix is taken from the last dot and lowercased, so "IMG_1.JPG" gives
                // ".jpg" and is kept, while "a.jpeg" gives ".jpeg" and is skipped.
                String extension = currentFile.substring(dotIndex).toLowerCase();
                Log.e("extension",""+extension);
                if(extension.equals(".jpg")) {
                    arr_path.add(arr_files[i].getAbsolutePath());
                }
            }
        }
    }
}
