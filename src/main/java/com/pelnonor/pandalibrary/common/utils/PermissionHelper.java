/*
 * Asks for runtime permissions for one Activity and reports the outcome through a
 * PermissionCallback. requestPermission stores the callback and drops the permissions already
 * held, then either answers at once, shows a rationale dialog, or calls the system request. The
 * Activity must forward its onRequestPermissionsResult here for the stored callback to hear the
 * answer. Only the latest callback is kept, so a second request replaces the first one's callback.
 */
package com.pelnonor.pandalibrary.common.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Runtime permissions for one screen. Permissions already held are reported granted at once;
 * the rest are asked for (after the rationale, when the system says to show one), and the
 * screen hands the answer back through onRequestPermissionsResult.
 */
public class PermissionHelper {
    /**
     * Results with any other request code are ignored, so the Activity's other permission requests
     * pass through untouched.
     */
    private static final int REQUEST_CODE = 0x51;

    private final Activity activity;
    private PermissionCallback callback;

    public interface PermissionCallback {
        void onGranted(String... permissions);

        void onDenied(String... permissions);
    }

    public PermissionHelper(Activity activity) {
        this.activity = activity;
    }

    public void requestPermission(String rationale, PermissionCallback callback, String... permissions) {
        this.callback = callback;
        // Example: asking for CAMERA and RECORD_AUDIO while CAMERA is already held leaves missing
        // = [RECORD_AUDIO], and only that permission is asked for.
        final String[] missing = missing(permissions);
        if (missing.length == 0) {
            callback.onGranted(permissions);
            return;
        }
        // The dialog appears only when a rationale text is given and the system says to show one
        // for at least one missing permission. Cancel reports just the missing permissions as
        // denied.
        if (!TextUtils.isEmpty(rationale) && shouldShowRationale(missing)) {
            new AlertDialog.Builder(activity)
                    .setMessage(rationale)
                    .setPositiveButton(android.R.string.ok, (dialog, which) ->
                            ActivityCompat.requestPermissions(activity, missing, REQUEST_CODE))
                    .setNegativeButton(android.R.string.cancel, (dialog, which) -> callback.onDenied(missing))
                    .show();
        } else {
            ActivityCompat.requestPermissions(activity, missing, REQUEST_CODE);
        }
    }

    public void request(String rationale, PermissionCallback callback, String... permissions) {
        requestPermission(rationale, callback, permissions);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_CODE || callback == null) {
            return;
        }
        List<String> denied = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            // When the result array is shorter than the permission list, the unmatched permissions
            // count as denied.
            if (i >= grantResults.length || grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                denied.add(permissions[i]);
            }
        }
        // An empty permissions array, which the platform reports when a request is interrupted,
        // goes to onDenied with an empty array rather than to onGranted.
        if (permissions.length > 0 && denied.isEmpty()) {
            callback.onGranted(permissions);
        } else {
            callback.onDenied(denied.toArray(new String[0]));
        }
    }

    private String[] missing(String... permissions) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        return missing.toArray(new String[0]);
    }

    private boolean shouldShowRationale(String... permissions) {
        for (String permission : permissions) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                return true;
            }
        }
        return false;
    }
}
