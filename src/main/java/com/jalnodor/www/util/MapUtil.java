/*
 * Checks which of three map apps is installed and starts route planning to a destination in the
 * chosen one. Each open method builds that app's own URI from the destination latitude, longitude
 * and name, then sends it as a VIEW intent limited to that app's package. The start arguments are
 * accepted but never read. The open methods do not check installation themselves.
 */
package com.jalnodor.www.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.jalnodor.www.app.App;

/**
 * Opens route planning to a destination in an installed map app. The start is always the
 * phone's own location: callers pass 0, 0 and null for it.
 */
public class MapUtil {
    private static final String GAODE = "com.autonavi.minimap";
    private static final String BAIDU = "com.baidu.BaiduMap";
    private static final String TENCENT = "com.tencent.map";

    public static boolean isGdMapInstalled() {
        return isInstalled(GAODE);
    }

    public static boolean isBaiduMapInstalled() {
        return isInstalled(BAIDU);
    }

    public static boolean isTencentMapInstalled() {
        return isInstalled(TENCENT);
    }

    public static void openGaoDeNavi(Context context, double sLat, double sLon, String sName, double dLat, double dLon, String dName) {
        // The destination name is URI-encoded, so spaces or an & in it cannot break the query.
        open(context, GAODE, "amapuri://route/plan/?dlat=" + dLat + "&dlon=" + dLon + "&dname=" + Uri.encode(dName) + "&dev=0&t=0");
    }

    public static void openBaiDuNavi(Context context, double sLat, double sLon, String sName, double dLat, double dLon, String dName) {
        // Latitude, longitude and name are packed into one encoded destination value, so the | and
        // : separators reach the app intact; coord_type=gcj02 names the coordinate system of the
        // numbers.
        open(context, BAIDU, "baidumap://map/direction?destination=" + Uri.encode("latlng:" + dLat + "," + dLon + "|name:" + dName) + "&coord_type=gcj02&mode=driving");
    }

    public static void openTencentMap(Context context, double sLat, double sLon, String sName, double dLat, double dLon, String dName) {
        open(context, TENCENT, "qqmap://map/routeplan?type=drive&to=" + Uri.encode(dName) + "&tocoord=" + dLat + "," + dLon);
    }

    /**
     * Looks the package up through the application's PackageManager rather than the caller's
     * context; NameNotFoundException is the not-installed answer.
     */
    private static boolean isInstalled(String pkg) {
        try {
            App.app.getPackageManager().getPackageInfo(pkg, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private static void open(Context context, String pkg, String uri) {
        // setPackage stops any other app that handles the same scheme from receiving the intent.
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)).setPackage(pkg));
    }
}
