/*
 * Collects device facts and small platform helpers for an Android app. It keeps a persistent app
 * id in AppPreferences, opens this app's system settings page and compares the running API level.
 * It also reports storage, build, screen, date/time and RAM details as multi-line "Label : value"
 * strings. checkOSVersion chooses between newer and deprecated platform calls throughout. Most
 * reporters catch exceptions and return the exception message as their result, so callers get a
 * string rather than a throw. Private helpers read the automatic time and time-zone settings for
 * getDateTimeInfo.
 */
package com.dalnobex.event.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.dalnobex.event.dao.preferences.AppPreferences;

import java.io.RandomAccessFile;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

public class PhoneUtils {

    @SuppressWarnings("unused")
    private static final String TAG = "PhoneUtils";

    /**
     * The first call picks the Android ID, or a random UUID when that is missing or empty, and
     * stores it under "pref_unique_id" so later calls return the same value. The method is
     * synchronized so that concurrent first calls do not each store a different id.
     */
    @SuppressLint("HardwareIds")
    public synchronized static String getAppUniqueId(Context context) {
        // A null context returns null, and any exception thrown while using the preferences also
        // returns null.
        if (context == null)
            return null;
        String id;
        try {
            AppPreferences preferences = new AppPreferences(context);
            id = preferences.getString("pref_unique_id", null);
            if (id == null) {
                try {
                    id = Settings.Secure.getString(context.getContentResolver(),
                            Settings.Secure.ANDROID_ID);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Covers both a failed lookup, where id is still null, and an empty Android ID.
                if (TextUtils.isEmpty(id))
                    id = UUID.randomUUID().toString();
                preferences.putString("pref_unique_id", id);
            }
            return id;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Opens the system app-details screen; Uri.fromParts builds "package:" followed by this app's
     * package name.
     */
    public static void gotoApplicationSetting(Activity context) {
        Intent i = new Intent();
        i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", context.getPackageName(), null);
        i.setData(uri);
        context.startActivity(i);
    }

    /**
     * True when the device API level is at or above versionCode; e.g. on API 21,
     * checkOSVersion(18) is true.
     */
    public static boolean checkOSVersion(int versionCode) {
        return Build.VERSION.SDK_INT >= versionCode;
    }

    private static boolean isNetworkTimeEnabled(Context context) {
        int flag;
        // From API 18 AUTO_TIME is read from Settings.Global; older devices read it from
        // Settings.System.
        if (checkOSVersion(18)) {
            flag = Settings.Global.getInt(context.getContentResolver(), Settings.Global.AUTO_TIME, -1);
        } else {
            //noinspection deprecation
            flag = Settings.System.getInt(context.getContentResolver(), Settings.System.AUTO_TIME, -1);
        }
        // -1 is the default for a missing setting and counts as enabled: 1 gives true, 0 gives
        // false, missing gives true.
        return flag == -1 || flag > 0;
    }

    private static boolean isNetworkTimeZoneEnabled(Context context) {
        int flag;
        if (checkOSVersion(18)) {
            flag = Settings.Global.getInt(context.getContentResolver(),
                    Settings.Global.AUTO_TIME_ZONE, -1);
        } else {
            //noinspection deprecation
            flag = Settings.System.getInt(context.getContentResolver(),
                    Settings.System.AUTO_TIME_ZONE, -1);
        }
        return flag == -1 || flag > 0;
    }

    private static long getAvailableSpaceInMB() {
        // 1048576 bytes is 1024 × 1024.
        final long SIZE_MB = 1048576;
        long availableSpace;
        try {
            StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
            // The long getters exist from API 18. The older path casts each int to long before
            // multiplying so that, e.g., 4096-byte blocks × 1,000,000 does not overflow int.
            if (checkOSVersion(Build.VERSION_CODES.JELLY_BEAN_MR2)) {
                availableSpace = stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
            } else {
                //noinspection deprecation
                availableSpace = (long) stat.getAvailableBlocks() * (long) stat.getBlockSize();
            }
        } catch (Exception e) {
            // -1 marks a size that could not be read.
            return -1;
        }
        // Integer division truncates, so 1,572,864 bytes gives 1 MB.
        return availableSpace / SIZE_MB;
    }

    /**
     * Same reading as getAvailableSpaceInMB but returned in bytes, with -1 on failure.
     */
    public static long getAvailableSpace() {
        long availableSpace;
        try {
            StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
            if (checkOSVersion(Build.VERSION_CODES.JELLY_BEAN_MR2)) {
                availableSpace = stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
            } else {
                //noinspection deprecation
                availableSpace = (long) stat.getAvailableBlocks() * (long) stat.getBlockSize();
            }
        } catch (Exception e) {
            return -1;
        }
        return availableSpace;
    }

    public static boolean isSpaceAvailableInMB(int limitForDeviceMemoryStorage) {
        long availableSpace = getAvailableSpaceInMB();
        // An unreadable size (-1) passes the check. Otherwise the free space must be strictly
        // greater than the limit, so 100 MB free with a limit of 100 gives false.
        return availableSpace == -1 || availableSpace > limitForDeviceMemoryStorage;
    }

    /**
     * One "LABEL : value" line per Build field; any exception returns its message instead.
     */
    public static String getDeviceInfo() {
        StringBuilder sb;
        try {
            sb = new StringBuilder();
            sb.append("VERSION RELEASE : ").append(Build.VERSION.RELEASE).append("\n")
                    .append("VERSION API : ").append(Build.VERSION.SDK_INT).append("\n")
                    .append("MANUFACTURER : ").append(Build.MANUFACTURER).append("\n")
                    .append("PRODUCT : ").append(Build.PRODUCT).append("\n")
                    .append("BRAND : ").append(Build.BRAND).append("\n")
                    .append("MODEL : ").append(Build.MODEL).append("\n")
                    .append("USER : ").append(Build.USER).append("\n")
                    .append("VERSION INCREMENTAL : ").append(Build.VERSION.INCREMENTAL).append("\n")
                    .append("FINGERPRINT : ").append(Build.FINGERPRINT).append("\n")
                    .append("BOARD : ").append(Build.BOARD).append("\n")
                    .append("DISPLAY : ").append(Build.DISPLAY).append("\n")
                    .append("BOOTLOADER : ").append(Build.BOOTLOADER).append("\n")
                    .append("HARDWARE : ").append(Build.HARDWARE).append("\n")
                    .append("HOST : ").append(Build.HOST).append("\n")
                    .append("ID : ").append(Build.ID).append("\n")
                    .append("TAGS : ").append(Build.TAGS).append("\n")
                    .append("TIME : ").append(Build.TIME).append("\n")
                    .append("TYPE : ").append(Build.TYPE).append("\n")
                    .append("UNKNOWN : ").append(Build.UNKNOWN);
        } catch (Exception e) {
            return e.getMessage();
        }
        return sb.toString();
    }

    public static String getScreenDimension(Context context) {
        if (context == null)
            return null;
        StringBuilder sb;
        try {
            DisplayMetrics display = new DisplayMetrics();
            ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(display);
            int width = display.widthPixels;
            int height = display.heightPixels;

            // The diagonal follows from pixels over dpi by Pythagoras: 1080 × 1920 at 480 dpi
            // gives 2.25 and 4.0 inches, sqrt(21.0625) ≈ 4.589, shown as "4.6".
            double wi = (double) width / (double) display.densityDpi;
            double hi = (double) height / (double) display.densityDpi;
            double x = Math.pow(wi, 2);
            double y = Math.pow(hi, 2);
            double screenInches = Math.sqrt(x + y);
            sb = new StringBuilder();
            sb.append("Width x Height : ").append(width).append(" x ").append(height).append(" (pixel)").append("\n")
                    .append("Inches : ").append(String.format(Locale.getDefault(), "%.1f", screenInches)).append("\n")
                    .append("DensityDpi : ").append(display.densityDpi);
        } catch (Exception e) {
            return e.getMessage();
        }
        return sb.toString();
    }

    public static String getDateTimeInfo(Context context) {
        StringBuilder sb;
        try {
            Calendar calendar = Calendar.getInstance();
            TimeZone timeZone = calendar.getTimeZone();

            // The current date and time formatted with this pattern, including AM/PM and the zone.
            String todayDate = DateTimeUtil.getInstance()
                    .getTodayDate("dd MMM, yyyy hh:mm:ss a z");

            sb = new StringBuilder();
            sb.append("Device Date & Time : ").append(todayDate).append("\n")
                    .append("Time Zone : ").append(timeZone.getDisplayName(true, 0)).append("\n")
                    .append("Time Zone ID : ").append(timeZone.getID()).append("\n")
                    .append("Is network date enabled : ")
                    .append(PhoneUtils.isNetworkTimeEnabled(context) ? "Yes" : "No")
                    .append("\n")
                    .append("Is network time zone enabled : ")
                    .append(PhoneUtils.isNetworkTimeZoneEnabled(context) ? "Yes" : "No");
        } catch (Exception e) {
            e.printStackTrace();
            return e.getMessage();
        }
        return sb.toString();
    }

    public static String getRAMMemoryInfo(Context context) {
        if (context == null)
            return null;
        String info;
        try {
            // From API 17, ActivityManager gives total and available RAM; older devices fall back
            // to /proc/meminfo.
            if (checkOSVersion(Build.VERSION_CODES.JELLY_BEAN_MR1)) {
                ActivityManager.MemoryInfo mem = new ActivityManager.MemoryInfo();
                ActivityManager activityManager = (ActivityManager) context.getSystemService
                        (Context.ACTIVITY_SERVICE);
                activityManager.getMemoryInfo(mem);
                long totalRAM = mem.totalMem;
                long freeRAM = mem.availMem;

                // Used memory is total minus available, e.g. 3 GB total and 1 GB free gives 2 GB
                // used.
                long usedRam = totalRAM - freeRAM;
                StringBuilder sb = new StringBuilder();
                sb.append("Total Memory : ").append(FileUtil.humanReadableByteCount(totalRAM))
                        .append("\n").append("Free Memory : ").append(FileUtil
                        .humanReadableByteCount(freeRAM)).append("\n")
                        .append("Used Memory : ").append(FileUtil.humanReadableByteCount(usedRam));
                info = sb.toString();
            } else {
                RandomAccessFile reader = new RandomAccessFile("/proc/meminfo", "r");
                try {
                    // Only the first line of /proc/meminfo is returned, as raw text rather than
                    // the three formatted figures.
                    info = reader.readLine();
                } finally {
                    reader.close();
                }
            }
        } catch (Exception ex) {
            // Any failure returns the exception message as the info text.
            info = ex.getMessage();
        }
        return info;
    }
}
