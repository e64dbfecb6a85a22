/*
 * Lets the user crop the bitmap held in Keke_Faceswap_MainActivity.imageBMP and hands the crop to
 * Keke_Mark_Face through the static Keke_Faceswap_Utils.bitCrop. The field imgBit is the one
 * working copy: the delayed resize step replaces it with a version scaled to the crop view,
 * rotations replace it again, and the done button replaces it with the crop. Each of these steps
 * reads the current imgBit. Square and custom buttons reload it and switch the crop window between
 * a fixed 1:1 ratio and a free one.
 */
package com.velrovan.swapfacephotoeditor;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.theartofdev.edmodo.cropper.CropImageView;

public class Keke_Faceswap_Crop extends AppCompatActivity {
	ImageView img_back, img_done, left, right, square, custom;
	RelativeLayout relay;
	Typeface typeface;
	TextView title;
	DisplayMetrics metrics;
	int screenheight, screenwidth;
	Bitmap imgBit;
	CropImageView img;
	Handler handler = new Handler();
	ProgressDialog pd;
	static float rotate;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.keke_faceswap_crop);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		metrics = getResources().getDisplayMetrics();
		screenheight = metrics.heightPixels;
		screenwidth = metrics.widthPixels;
		img_back = (ImageView) findViewById(R.id.img_back);
		img_done = (ImageView) findViewById(R.id.img_done);
		relay = (RelativeLayout) findViewById(R.id.relay);
		
		pd = new ProgressDialog(this);
		pd.setMessage("Please Wait");
		pd.setCancelable(false);
		// The dialog cannot be cancelled, so it stays up until the resize runnable dismisses it or
		// loading fails.
		pd.show();

		rotate = 0;
		img = (CropImageView) findViewById(R.id.img);
		img_done = (ImageView) findViewById(R.id.img_done);
		left = (ImageView) findViewById(R.id.left);
		right = (ImageView) findViewById(R.id.right);

		custom = (ImageView) findViewById(R.id.custom);
		square = (ImageView) findViewById(R.id.square);

		LinearLayout.LayoutParams params_head = (LinearLayout.LayoutParams) img_back
				.getLayoutParams();
		// Sizes are scaled from a 1080x1920 reference screen: on a 720-pixel-wide screen the width
		// becomes 88 * 720 / 1080 = 58.
		params_head.width = (screenwidth * 88) / 1080;
		params_head.height = (screenheight * 88) / 1920;
		params_head.gravity = Gravity.CENTER;

		img_back.setLayoutParams(params_head);
		// Both header buttons share the same LayoutParams object, so they always get the same
		// size.
		img_done.setLayoutParams(params_head);

		LinearLayout.LayoutParams params_tools = (LinearLayout.LayoutParams) left
				.getLayoutParams();

		params_tools.width = (screenwidth * 200) / 1080;
		params_tools.height = (screenheight * 180) / 1920;
		params_tools.gravity = Gravity.CENTER;
		left.setLayoutParams(params_tools);
		right.setLayoutParams(params_tools);
		custom.setLayoutParams(params_tools);
		square.setLayoutParams(params_tools);



		try {
			imgBit = Keke_Faceswap_MainActivity.imageBMP;
			if (imgBit != null) {
				// Resize once the crop view has been laid out
				handler = new Handler();
				// The fit done in bitmapResizeToCropView depends on the crop view's measured width
				// and height, which is why it runs later and not directly in onCreate.
				handler.postDelayed(new resize(), 500);
			} else {
				Toast.makeText(this, "Something went wrond",
						Toast.LENGTH_SHORT).show();
				pd.dismiss();

			}
		} catch (Exception e) {
			Toast.makeText(this, "Something went Wrong",
					Toast.LENGTH_SHORT).show();
			pd.dismiss();
		}

		img_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(Keke_Faceswap_Crop.this,
						Keke_Faceswap_MainActivity.class));
				finish();
			}
		});

		square.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Reloading imgBit resets the crop window before the ratio mode changes.
				img.setImageBitmap(imgBit);
				img.setFixedAspectRatio(true);
				img.setAspectRatio(1, 1);
			}
		});

		custom.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				img.setImageBitmap(imgBit);
				img.setFixedAspectRatio(false);
			}
		});

		img_done.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// The crop is taken from the bitmap on screen, which is the resized and rotated
				// copy, so its resolution follows the crop view and not the source image.
				imgBit = img.getCroppedImage();
				// The crop is passed to the next screen through this static field, not through the
				// Intent.
				Keke_Faceswap_Utils.bitCrop = imgBit;

				startActivity(new Intent(getApplicationContext(),
						Keke_Mark_Face.class));
				finish();
			}
		});

		left.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Rotation replaces imgBit, so repeated taps add up, and later square or custom
				// taps reload the rotated copy.
				imgBit = RotateBitmap(imgBit, -90);
				img.setImageBitmap(imgBit);

			}
		});

		right.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				imgBit = RotateBitmap(imgBit, 90);
				img.setImageBitmap(imgBit);
			}
		});

	}

	/**
	 * Posted on the Handler created in onCreate, so it runs on the main thread and may touch
	 * views.
	 */
	public class resize implements Runnable {
		@Override
		public void run() {

			imgBit = bitmapResizeToCropView(imgBit);
			pd.dismiss();
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) img
					.getLayoutParams();
			// The crop view is sized to exactly the scaled bitmap and pinned to the top of its
			// parent.
			params.width = imgBit.getWidth();
			params.height = imgBit.getHeight();
			params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			img.setLayoutParams(params);

			img.setImageBitmap(imgBit);
		}
	}

	public Bitmap bitmapResizeToCropView(Bitmap bitmap) {
		int resizedWidth;
		int resizedHeight;

		int width = img.getWidth();
		int height = img.getHeight();
		int currentWidth = bitmap.getWidth();
		int currentHeight = bitmap.getHeight();

		// Landscape or square bitmaps fill the width first. With a 1000x800 view and a 4000x3000
		// bitmap, the result is 1000 wide and 3000*1000/4000 = 750 high, which fits. A 3000x4000
		// bitmap takes the else branch and becomes 600x800.
		if (currentWidth >= currentHeight) {
			resizedWidth = width;
			resizedHeight = (currentHeight * width) / currentWidth;

			// If the first axis overflows, both sides are scaled down to the limit. With a
			// 1000x500 view and a 4000x3000 bitmap, the height of 750 is over 500, so the width
			// becomes 1000*500/750 = 666 after integer truncation, and the height becomes 500.
			if (resizedHeight > height) {
				resizedWidth = (resizedWidth * height) / resizedHeight;
				resizedHeight = height;
			}

		} else {
			resizedHeight = height;
			resizedWidth = (currentWidth * height) / currentHeight;

			if (resizedWidth > width) {
				resizedHeight = (resizedHeight * width) / resizedWidth;
				resizedWidth = width;
			}

		}
		return Bitmap.createScaledBitmap(bitmap, resizedWidth, resizedHeight,
				true);
	}

	public static Bitmap RotateBitmap(Bitmap source, float angle) {
		Matrix matrix = new Matrix();
		// A turn of 90 or -90 degrees swaps the width and height of the returned bitmap, and
		// filtering is on.
		matrix.postRotate(angle);
		return Bitmap.createBitmap(source, 0, 0, source.getWidth(),
				source.getHeight(), matrix, true);
	}

	/**
	 * Same fit rule as bitmapResizeToCropView, measured against any laid-out view.
	 */
	public static Bitmap bitmapResize(Bitmap bitmap, View v) {
		int resizedWidth;
		int resizedHeight;

		// The view passed in must already be laid out, because its current width and height set
		// the bounds.
		int width = v.getWidth();
		int height = v.getHeight();
		int currentWidth = bitmap.getWidth();
		int currentHeight = bitmap.getHeight();

		if (currentWidth >= currentHeight) {
			resizedWidth = width;
			resizedHeight = (currentHeight * width) / currentWidth;

			if (resizedHeight > height) {
				resizedWidth = (resizedWidth * height) / resizedHeight;
				resizedHeight = height;
			}

		} else {
			resizedHeight = height;
			resizedWidth = (currentWidth * height) / currentHeight;

			if (resizedWidth > width) {
				resizedHeight = (resizedHeight * width) / resizedWidth;
				resizedWidth = width;
			}

		}
		return Bitmap.createScaledBitmap(bitmap, resizedWidth, resizedHeight,
				true);
	}

	@Override
	public void onBackPressed() {
		// Like img_back, this opens Keke_Faceswap_MainActivity again instead of only leaving this
		// screen.
		super.onBackPressed();
		startActivity(new Intent(Keke_Faceswap_Crop.this,
				Keke_Faceswap_MainActivity.class));
		finish();
	}

}
