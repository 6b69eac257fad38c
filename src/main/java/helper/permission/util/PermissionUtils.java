/*
 * Checks a runtime permission for reading or writing contacts and gives each permission its own
 * request code, so an activity can tell the two answers apart in onRequestPermissionsResult.
 */
package helper.permission.util;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;

public class PermissionUtils {
    public static boolean checkPermissions(Activity activity) {
        // Request code 1244 marks the read request and 124 marks the write request. The activity's
        // result handler must test for these same numbers.
        return checkPermission(activity, Manifest.permission.READ_CONTACTS, 1244);
    }

    public static boolean checkWriteContactsPermission(Activity activity) {
        return checkPermission(activity, Manifest.permission.WRITE_CONTACTS, 124);
    }

    // True when granted; else asks, and the activity hears back with requestCode.
    private static boolean checkPermission(Activity activity, String permission, int requestCode) {
        if (ActivityCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
        return false;
    }
}
