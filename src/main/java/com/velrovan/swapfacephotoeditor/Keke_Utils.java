package com.velrovan.swapfacephotoeditor;

import android.graphics.Bitmap;

/**
 * State the editing screens share: the picture being edited, whether Keke_Set_Face was opened
 * from Keke_Edit_Image (so done returns a result), and the chosen overlay, background and pattern.
 */
public class Keke_Utils {
    public static Bitmap editBmp;
    public static boolean is_back;
    public static int overlay;
    public static int bg_pos;
    public static int ptn_pos;
}
