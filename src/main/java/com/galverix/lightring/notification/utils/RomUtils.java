package com.galverix.lightring.notification.utils;

import android.content.Context;
import android.os.Build;

/**
 * Tells which vendor's system ("ROM") the phone runs, from the manufacturer and brand in
 * android.os.Build, compared without regard to case.
 */
public class RoomUtils {

    public static boolean checkIsMiuiRoom() {
        return isVendor("xiaomi");
    }

    /**
     * Honor phones run the same system as Huawei phones.
     */
    public static boolean checkIsHuaweiRoom() {
        return isVendor("huawei") || isVendor("honor");
    }

    public static boolean checkIsMeizuRoom() {
        return isVendor("meizu");
    }

    public static boolean checkIsOppoRoom() {
        return isVendor("oppo");
    }

    /**
     * The context is not needed for the check.
     */
    public static boolean isSamsung(Context ctx) {
        return isVendor("samsung");
    }

    private static boolean isVendor(String vendor) {
        return vendor.equalsIgnoreCase(Build.MANUFACTURER) || vendor.equalsIgnoreCase(Build.BRAND);
    }
}
