package com.velrovan.swapfacephotoeditor;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

/**
 * Text screen opened by Keke_Edit_Image for a result. Done draws the typed text into
 * textSticker and returns RESULT_OK; back returns no result.
 */
public class Keke_Edit_Text extends AppCompatActivity {

    /**
     * Static, so the editor reads the drawn text from here once this screen has finished.
     */
    public static Bitmap textSticker;

    EditText edt_text;
    ImageView img_back, img_done;

    DisplayMetrics metrics;
    int screenwidth, screenheight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.keke_activity_edit_text);

        metrics = getResources().getDisplayMetrics();
        screenheight = metrics.heightPixels;
        screenwidth = metrics.widthPixels;

        edt_text = (EditText) findViewById(R.id.edt_text);
        img_back = (ImageView) findViewById(R.id.img_back);
        img_done = (ImageView) findViewById(R.id.img_done);

        // Same 88x88 head icons on the 1080x1920 reference as the editor.
        LinearLayout.LayoutParams params_head = (LinearLayout.LayoutParams) img_back.getLayoutParams();
        params_head.width = screenwidth * 88 / 1080;
        params_head.height = screenheight * 88 / 1920;
        params_head.gravity = Gravity.CENTER;
        img_back.setLayoutParams(params_head);
        img_done.setLayoutParams(params_head);

        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        img_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = edt_text.getText().toString();
                if (text.trim().length() == 0) {
                    Toast.makeText(Keke_Edit_Text.this, "Please enter text", Toast.LENGTH_SHORT).show();
                    return;
                }
                textSticker = drawText(text);
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    /**
     * The bitmap is exactly as wide as the measured text and as high as the font's ascent plus
     * descent, so the sticker frame fits the words. Text size is 100 px on the 1080 wide
     * reference.
     */
    private Bitmap drawText(String text) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.rgb(229, 57, 53));
        paint.setTypeface(Typeface.DEFAULT_BOLD);
        paint.setTextSize(screenwidth * 100 / 1080);

        Paint.FontMetrics fm = paint.getFontMetrics();
        int width = (int) Math.ceil(paint.measureText(text));
        int height = (int) Math.ceil(fm.descent - fm.ascent);

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The baseline sits at -ascent, so the tallest glyph touches the top edge.
        canvas.drawText(text, 0, -fm.ascent, paint);
        return bitmap;
    }
}
