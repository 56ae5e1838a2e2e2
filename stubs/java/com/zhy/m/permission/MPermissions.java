// Stand-in for the com.zhy.m.permission library: asks for permissions through ActivityCompat and
// hands the answer to the activity's "<activity class>$$PermissionProxy" class.
package com.zhy.m.permission;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public final class MPermissions {

    private MPermissions() {
    }

    /** Asks for the permissions not yet granted; if none is missing, reports the grant at once. */
    public static void requestPermissions(Activity activity, int requestCode, String... permissions) {
        List<String> missing = new ArrayList<>();
        for (String p : permissions) {
            if (ContextCompat.checkSelfPermission(activity, p) != PackageManager.PERMISSION_GRANTED) {
                missing.add(p);
            }
        }
        if (missing.isEmpty()) {
            PermissionProxy<Activity> proxy = proxyOf(activity);
            if (proxy != null) {
                proxy.grant(activity, requestCode);
            }
        } else {
            ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), requestCode);
        }
    }

    /**
     * Grant when every permission of the answer was granted, denied otherwise. An empty answer is a
     * request the system cancelled (another was showing): it reports nothing.
     */
    public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions,
                                                  int[] grantResults) {
        PermissionProxy<Activity> proxy = proxyOf(activity);
        if (proxy == null || grantResults == null || grantResults.length == 0) {
            return;
        }
        boolean granted = true;
        for (int r : grantResults) {
            granted &= r == PackageManager.PERMISSION_GRANTED;
        }
        if (granted) {
            proxy.grant(activity, requestCode);
        } else {
            proxy.denied(activity, requestCode);
        }
    }

    @SuppressWarnings("unchecked")
    private static PermissionProxy<Activity> proxyOf(Activity activity) {
        try {
            return (PermissionProxy<Activity>) Class.forName(activity.getClass().getName() + "$$PermissionProxy")
                    .newInstance();
        } catch (Exception e) {
            return null;
        }
    }
}
