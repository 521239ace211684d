package com.galverix.lightring.notification.utils;

import android.content.Context;
import android.os.Build;

/**
 * Tells which vendor's system ("ROM") the phone runs, from the manufacturer and brand in
 * android.os.Build, compared without regard to case.
 */
public class RomUtils {

    public static boolean checkIsMiuiRom() {
        return isVendor("xiaomi");
    }

    /**
     * Honor phones run the same system as Huawei phones.
     */
    public static boolean checkIsHuaweiRom() {
        return isVendor("huawei") || isVendor("honor");
    }

    public static boolean checkIsMeizuRom() {
        return isVendor("meizu");
    }

    public static boolean checkIsOppoRom() {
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
