/*
 * Two static bitmap fields that any class in the package can set or read.
 */
package com.velrovan.swapfacephotoeditor;

import android.graphics.Bitmap;

public class Keke_Faceswap_Utils {

    public static Bitmap bitCrop, bitset;

}
