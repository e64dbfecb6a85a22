package com.velrovan.swapfacephotoeditor;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.Log;

/**
 * One face bitmap on the swap view that can be dragged, scaled and rotated. Its position is kept
 * as its center.
 */
public class Keke_Faceswap_FaceAdjustment {

	// Scale Factor of the image
	float scaleFactor = 1.0f;

	// Angle of Rotation
	float angle;

	// Coordinates of Image
	float x;
	float y;

	/**
	 * Drawing, hit-testing and dragging all use the center. x and y keep only the starting
	 * top-left and never follow moves.
	 */
	float centerX;
	float centerY;

	// Image to show on the View
	Bitmap faceImage;

	// Matrix for transformations
	Matrix matrix;

	// Paint Objects
	Paint paint;
	Paint selectPaint;

	// Is the current image selected
	boolean isSelected;

	Keke_Faceswap_FaceAdjustment(Bitmap faceImage, float x, float y) {
		this.faceImage = faceImage;
		this.x = x;
		this.y = y;

		// Center point of the image
		centerX = x + faceImage.getWidth() * 0.5f;
		centerY = y + faceImage.getHeight() * 0.5f;

		// Initializing
		matrix = new Matrix();
		selectPaint = new Paint();

		selectPaint.setStyle(Paint.Style.STROKE);
		selectPaint.setColor(Color.BLACK);
		selectPaint.setAntiAlias(true);
	}

	void onDraw(Canvas canvas) {

		// Saves the Current State of the Canvas
		canvas.save();

		// Rotation and scale both pivot on the center. The bitmap is drawn at its natural size,
		// and these transforms enlarge and turn it. save/restore keeps them off other objects on
		// the canvas.
		canvas.rotate(angle, centerX, centerY);

		canvas.scale(scaleFactor, scaleFactor, centerX, centerY);

		// Draw the image around its center point
		canvas.drawBitmap(faceImage, (float) (centerX - faceImage.getWidth() * 0.5), (float) (centerY - faceImage.getHeight() * 0.5), paint);

		if (isSelected) {
			// The outline is drawn inside the same transform, so it turns and scales with the
			// image.
			canvas.drawRect((float) (centerX - faceImage.getWidth() * 0.5), (float) (centerY - faceImage.getHeight() * 0.5), (float) (centerX + faceImage.getWidth() * 0.5), (float) (centerY + faceImage.getHeight() * 0.5), selectPaint);
		}

		// Restore the Canvas back to its saved state

		canvas.restore();

	}

	void onTouchDown(float touchX, float touchY) {
		isSelected = isTouched(touchX, touchY);
		Log.d("FaceSwap", "selected " + isSelected);
	}

	/**
	 * dx and dy are offsets since the previous move, not absolute positions.
	 */
	void onTouchMove(float dx, float dy) {
		Log.d("FaceSwap", "dx " + dx + " dy " + dy);
		 centerX += dx;
		 centerY += dy;

		// Keeps the center within [0, viewWidth] and [0, viewHeight], so up to half the image can
		// leave the view. With width 1080, a center of 1070 moved by 30 ends at 1080.
		centerX = centerX < 0 ? 0 : (centerX > Keke_Faceswap_FaceSwapView.viewWidth ? Keke_Faceswap_FaceSwapView.viewWidth : centerX);
		centerY = centerY >= 0 ? (centerY > Keke_Faceswap_FaceSwapView.viewHeight ? Keke_Faceswap_FaceSwapView.viewHeight : centerY) : 0;
	}

	void onTouchUp() {
		isSelected = false;
	}

	boolean isTouched(float touchX, float touchY) {
		// Tests the scaled box without rotation, and edges count as misses. Width 200, scale 1.5
		// and center 500 accept x strictly between 350 and 650.
		if (touchX <= centerX - faceImage.getWidth() * scaleFactor * 0.5 || touchX >= centerX + faceImage.getWidth() * scaleFactor * 0.5
				|| touchY <= centerY - faceImage.getHeight() * scaleFactor * 0.5 || touchY >= centerY + faceImage.getHeight() * scaleFactor * 0.5)
			return false;

		return true;
	}

	// Get Bitmap of this particular Object
	public Bitmap getFaceImage() {
		return faceImage;
	}

	// Set Bitmap of this particular Object
	public void setFaceImage(Bitmap faceImage) {
		this.faceImage = faceImage;
	}

	// Get the x position of bitmap
	public float getX() {
		return x;
	}

	// Set the x position of bitmap
	public void setX(float x) {
		this.x = x;
	}

	// Get the y position of bitmap
	public float getY() {
		return y;
	}

	// Set the y position of bitmap
	public void setY(float y) {
		this.y = y;
	}

	// Get Scale Factor
	public float getScaleFactor() {
		return scaleFactor;
	}

	// Set Scale Factor
	public void setScaleFactor(float scaleFactor) {
		this.scaleFactor = scaleFactor;
		Log.d("FaceSwap", "scaleFactor " + scaleFactor);
	}

	// Get Rotation Angle
	public float getAngle() {
		return angle;
	}

	// Set Rotation Angle of bitmap
	public void setAngle(float angle) {
		this.angle = angle;
	}

	// Get Center Point of X-axis of the Bitmap
	public float getCenterX() {
		return centerX;
	}

	// Set Center Point of X-axis of the Bitmap
	public void setCenterX(float centerX) {
		this.centerX = centerX;
	}

	// Get Center Point of Y-axis of the Bitmap
	public float getCenterY() {
		return centerY;
	}

	// Set Center Point of Y-axis of the Bitmap
	public void setCenterY(float centerY) {
		this.centerY = centerY;
	}

	// Is the Object Selected or Not
	public boolean isSelected() {
		return isSelected;
	}

	// Set the Object Selected
	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}

}
