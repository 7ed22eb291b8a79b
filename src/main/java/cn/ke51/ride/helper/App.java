package cn.ke51.ride.helper;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.provider.Settings;

/**
 * The application. It keeps the application context for the helpers that have none, and tells
 * which handheld the app runs on: those with a built-in scanner hide the camera scanner.
 */
public class App extends Application {
    private static Context sContext;

    @Override
    public void onCreate() {
        super.onCreate();
        sContext = this;
    }

    public static Context getContext() {
        return sContext;
    }

    public static Context getAppContext() {
        return sContext;
    }

    private static boolean isMaker(String name) {
        return name.equalsIgnoreCase(Build.MANUFACTURER) || name.equalsIgnoreCase(Build.BRAND);
    }

    public static boolean isUrovoDevice() {
        return isMaker("UROVO") || isMaker("UBX");
    }

    public static boolean isIDataDevice() {
        return isMaker("iData");
    }

    public static boolean isCTDevice() {
        return Build.MODEL.toUpperCase().startsWith("CT");
    }

    public static boolean isDwDevice() {
        return isMaker("DW");
    }

    /**
     * Handhelds with a built-in scan engine; the camera scanner is not offered on them.
     */
    public static boolean hasScanGun() {
        return isUrovoDevice() || isIDataDevice() || isCTDevice() || isDwDevice() || isMaker("SUNMI");
    }

    /**
     * A hardware keyboard is attached (a keypad handheld).
     */
    public static boolean hasKeyboard() {
        return sContext.getResources().getConfiguration().keyboard != Configuration.KEYBOARD_NOKEYS;
    }

    /**
     * The device's id, sent when the push channel connects.
     */
    public static String getSn() {
        return Settings.Secure.getString(sContext.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
