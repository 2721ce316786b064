package com.norlerix.camera.util;

import android.os.Build;

/**
 * Small choices and labels shared by the camera screens: picking one of two values, API level
 * checks and readable names for sizes.
 */
public class Chooser
{
    public static <T> T pick(boolean condition, T whenTrue, T whenFalse)
    {
        return condition ? whenTrue : whenFalse;
    }

    public static boolean hasApiLevel(int level)
    {
        return Build.VERSION.SDK_INT >= level;
    }

    /**
     * Bytes as a readable size, e.g. 1536 gives "1.5 KB" and 3221225472 gives "3.0 GB".
     */
    public static String formatSize(long bytes)
    {
        String[] units = {"B", "KB", "MB", "GB", "TB"};
        double size = bytes;
        int unit = 0;

        while (size >= 1024 && unit < units.length - 1)
        {
            size /= 1024;
            unit++;
        }

        return unit == 0 ? bytes + " B" : String.format("%.1f %s", size, units[unit]);
    }

    /**
     * Megapixels with two decimals below 1 MP and one above, e.g. 640x480 gives "0.31".
     */
    public static String getMegapixelLabel(int width, int height)
    {
        double mpx = (double) width * (double) height / 1000000.0;
        return mpx < 1 ? String.format("%.2f", mpx) : String.format("%.1f", mpx);
    }

    /**
     * The reduced aspect ratio, e.g. 1920x1080 gives "16:9" and 640x480 gives "4:3".
     */
    public static String getRatioLabel(int width, int height)
    {
        int a = width, b = height;

        while (b != 0)
        {
            int t = a % b;
            a = b;
            b = t;
        }

        return a == 0 ? "" : (width / a) + ":" + (height / a);
    }

    /**
     * The common name of a video size, or "" when it has none.
     */
    public static String getSizeName(int width, int height)
    {
        String size = width + "x" + height;

        if (size.equals("3840x2160")) return "4K UHD";
        if (size.equals("1920x1080")) return "Full HD";
        if (size.equals("1280x720")) return "HD";
        if (size.equals("720x480")) return "SD";
        if (size.equals("640x480")) return "VGA";
        if (size.equals("352x288")) return "CIF";
        if (size.equals("320x240")) return "QVGA";
        if (size.equals("176x144")) return "QCIF";
        return "";
    }
}
