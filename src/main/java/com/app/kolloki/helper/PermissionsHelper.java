/*
 * Checks one runtime permission per call and asks the system for it when it is missing. The caller
 * learns the answer later in onRequestPermissionsResult under the matching request code.
 */
package com.app.kolloki.helper;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

public class PermissionsHelper {

    /**
     * Distinct request codes let the result callback tell which of the three permissions was
     * answered.
     */
    public static final int cameraRequest = 111;
    public static final int storageRequest = 222;
    public static final int writeStorageRequest = 333;

    public static boolean checkForStorage(Activity activity) {
        return check(activity, Manifest.permission.READ_EXTERNAL_STORAGE, storageRequest);
    }

    public static boolean checkForCamera(Activity activity) {
        return check(activity, Manifest.permission.CAMERA, cameraRequest);
    }

    public static boolean checkForWriteStorage(Activity activity) {
        return check(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE, writeStorageRequest);
    }

    private static boolean check(Activity activity, String permission, int requestCode) {
        if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
        // False means a request dialog was started, not that the permission was refused.
        return false;
    }
}
