/*
 * Requests runtime permissions only on API 23 and higher. It returns false below that level, and
 * also when the call throws, in which case it logs a warning under jy_sdk.
 */
package jy.sdk.common.utils.misc;

import android.app.Activity;
import android.os.Build;
import android.util.Log;

public class PermissionUtils {
    /**
     * @return true when the request was made; the result comes to onRequestPermissionsResult
     */
    public static boolean requestPermissions(Activity activity, String[] permissions, int requestCode) {
        // Below M, permissions are granted at install time, so there is nothing to request.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false;
        }
        try {
            activity.requestPermissions(permissions, requestCode);
            return true;
        } catch (Exception e) {
            Log.w("jy_sdk", "requestPermissions", e);
            return false;
        }
    }
}
