package com.dalnobex.event.utils;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

/**
 * {@link #requestPermission(Activity, String[], int)} will show the native Android runtime
 * permission.
 */
public class PermissionUtil {


    /**
     * Check if the calling context has a permission.
     *
     * @param activity    Context to use to check.
     * @param permissions The permission to be checked.
     * @return true if the permission is granted, false otherwise.
     */
    public static boolean hasPermission(@NonNull Activity activity,
                                        @NonNull String permissions) {
        // Any result other than PERMISSION_GRANTED, including denied, counts as not granted.
        return (ContextCompat.checkSelfPermission(activity, permissions)
                == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * Checks whether the requested permission might lead to show a rationale
     * dialog. If false, either the permission was not requested before or the user specified
     * that the permission should never be asked.
     *
     * @param activity    Current activity.
     * @param permissions The permission to be checked.
     * @return true if the requested permission might lead to display a
     * rationale dialog.
     */
    public static boolean showRationale(@NonNull Activity activity,
                                        @NonNull String permissions) {
        // Returns false both before the first request and after the user chose never to ask again.
        return (ActivityCompat.shouldShowRequestPermissionRationale(activity, permissions));
    }

    /**
     * Request a permission.
     *
     * @param activity    Activity must implement {@link ActivityCompat.OnRequestPermissionsResultCallback}
     *                    to receive permission results.
     * @param permissions An array of permissions to be requested.
     * @param requestCode The request code passed in {@link ActivityCompat#requestPermissions(Activity, String[], int)}
     */
    public static void requestPermission(@NonNull Activity activity, @NonNull String[] permissions,
                                         int requestCode) {
        // Returns at once. The user's answer arrives later in the activity's
        // onRequestPermissionsResult with the same requestCode.
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }
}
