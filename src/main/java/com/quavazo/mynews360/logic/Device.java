package com.quavazo.mynews360.logic;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;

/**
 * Screen metrics of the device and dp/sp to pixel conversion. Call initialize at app start.
 */
public class Device {

    public static void initialize(Context context) {
        Utils.setContext(context);
    }

    private static DisplayMetrics metrics() {
        return Utils.getContext().getResources().getDisplayMetrics();
    }

    /** True when the smallest screen width is at least 600dp. */
    public static boolean isTablet() {
        return Utils.getContext().getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    /** The current screen size in pixels (follows rotation). */
    public static Dimensions getScreenSize() {
        DisplayMetrics dm = metrics();
        return new Dimensions(dm.widthPixels, dm.heightPixels);
    }

    public static int getDIPInt(int dip) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, metrics()));
    }

    public static int getPxFromSp(int sp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, metrics()));
    }
}
