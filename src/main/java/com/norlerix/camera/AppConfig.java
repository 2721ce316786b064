package com.norlerix.camera;

import android.os.Build;

public class AppConfig
{
    public static Boolean debugEnabled = false;

    public static Boolean traceEnabled = true;

    public static String versionString = "2";

    public static int delayMillis = 1500;

    public static int limit = 40;

    public static final Boolean releaseMode = false;

    /**
     * Return SDK version as integer value
     */
    public static int getSdkVersion()
    {
        // SDK is a string field. Integer.valueOf throws NumberFormatException if it is not
        // numeric.
        return Integer.valueOf(Build.VERSION.SDK);
    }

    /**
     * Return true if current android build is at least as given value
     * @param sdkVersion minimal SDK version
     */
    public static Boolean isSdkAtLeast(int sdkVersion)
    {
        // Inclusive: true also when the running level equals sdkVersion.
        return Integer.valueOf(Build.VERSION.SDK) >= sdkVersion;
    }
}
