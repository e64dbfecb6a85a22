package com.keke.handler;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;

/**
 * Checks a set of runtime permissions. When all are granted the listener's onSuccess runs;
 * otherwise the missing ones are asked of the system with the given request code and onFailed
 * runs, so the caller tries again on its next action.
 */
public class Keke_RequestPermissionHandler {

    public void requestPermission(Activity activity, String[] permissions, int requestCode, RequestPermissionListener listener) {
        ArrayList<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            listener.onSuccess();
            return;
        }
        ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), requestCode);
        listener.onFailed();
    }

    public interface RequestPermissionListener {
        void onSuccess();

        void onFailed();
    }
}
