package com.velrovan.swapfacephotoeditor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Turns decoded pictures upright by their EXIF orientation, and decodes picked pictures within a
 * size bound.
 */
public class Keke_AdjustBitmap {

    /**
     * Rotates by the file's EXIF orientation (90, 180 or 270); any other orientation, or a file
     * without EXIF, gives the bitmap back as it is.
     */
    public static Bitmap adjustImageOrientation(File file, Bitmap bitmap) {
        try {
            return rotate(bitmap, degrees(new ExifInterface(file.getAbsolutePath())));
        } catch (IOException e) {
            return bitmap;
        }
    }

    /**
     * Decodes the picture behind uri so that its longer side is at most maxSize, then turns it
     * upright. A 4000x3000 picture with maxSize 1920 comes back 1920x1440.
     */
    public static Bitmap getCorrectlyOrientedImage(Context context, Uri uri, int maxSize) throws IOException {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        try (InputStream is = context.getContentResolver().openInputStream(uri)) {
            BitmapFactory.decodeStream(is, null, bounds);
        }
        int longer = Math.max(bounds.outWidth, bounds.outHeight);
        if (longer <= 0) {
            throw new IOException("Not a picture: " + uri);
        }

        // Sampling by powers of two keeps the decode at least maxSize; the exact fit is scaled.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        while (longer / (options.inSampleSize * 2) >= maxSize) {
            options.inSampleSize *= 2;
        }
        Bitmap bitmap;
        try (InputStream is = context.getContentResolver().openInputStream(uri)) {
            bitmap = BitmapFactory.decodeStream(is, null, options);
        }
        if (bitmap == null) {
            throw new IOException("Could not decode " + uri);
        }
        longer = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (longer > maxSize) {
            bitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() * maxSize / longer,
                    bitmap.getHeight() * maxSize / longer, true);
        }

        int degrees;
        try (InputStream is = context.getContentResolver().openInputStream(uri)) {
            degrees = degrees(new ExifInterface(is));
        }
        return rotate(bitmap, degrees);
    }

    private static int degrees(ExifInterface exif) {
        switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                return 90;
            case ExifInterface.ORIENTATION_ROTATE_180:
                return 180;
            case ExifInterface.ORIENTATION_ROTATE_270:
                return 270;
            default:
                return 0;
        }
    }

    private static Bitmap rotate(Bitmap bitmap, int degrees) {
        return degrees == 0 ? bitmap : Keke_Faceswap_Crop.RotateBitmap(bitmap, degrees);
    }
}
