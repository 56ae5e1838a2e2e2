package com.jalnodor.www.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.jalnodor.www.app.App;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Tools {
    /** Labels for the farm-supply unit codes the server sends (0 is the first). */
    private static final String[] UNITS = {"袋", "斤", "公斤", "瓶", "箱", "包", "件"};

    /**
     * Shows an http(s) URL or a local file path, cropped to fill the view. The load is tied to the
     * application, so a reply arriving after its screen closed does no harm.
     */
    public static void loadImage(Context context, String path, ImageView view) {
        Glide.with(context.getApplicationContext()).load(path).apply(RequestOptions.centerCropTransform()).into(view);
    }

    /** Like loadImage, but shows the whole picture (fit, not cropped). */
    public static void loadImage1(Context context, String path, ImageView view) {
        Glide.with(context.getApplicationContext()).load(path).apply(RequestOptions.fitCenterTransform()).into(view);
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    /** "WIFI", "2G", "3G", "4G" or "5G" for a mobile network, another type's name, or "" offline. */
    public static String getNetworkType(Context context) {
        NetworkInfo info = activeNetwork(context);
        if (info == null) {
            return "";
        }
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return info.getType() == ConnectivityManager.TYPE_WIFI ? "WIFI" : info.getTypeName();
        }
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return "2G";
            case TelephonyManager.NETWORK_TYPE_LTE:
                return "4G";
            case TelephonyManager.NETWORK_TYPE_NR:
                return "5G";
            default:
                return "3G";
        }
    }

    private static NetworkInfo activeNetwork(Context context) {
        return ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
    }

    /**
     * A mainland resident ID number: 15 digits (old form), or 17 digits and a check character
     * (a digit or X) that matches the weighted sum of the first 17.
     */
    public static boolean isIDCard(String id) {
        if (id == null) {
            return false;
        }
        if (id.matches("\\d{15}")) {
            return true;
        }
        if (!id.matches("\\d{17}[\\dXx]")) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            // The weight of position i is 2^(17-i) mod 11.
            sum += (id.charAt(i) - '0') * ((1 << (17 - i)) % 11);
        }
        return "10X98765432".charAt(sum % 11) == Character.toUpperCase(id.charAt(17));
    }

    /** SHA-1 of the UTF-8 text as 40 lowercase hex characters. */
    public static String shaEncrypt(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The label of a unit code; a unit already sent as text is shown as it is. */
    public static String getUnit(Object unit) {
        if (unit instanceof Number) {
            int i = ((Number) unit).intValue();
            return i >= 0 && i < UNITS.length ? UNITS[i] : "";
        }
        return unit == null ? "" : unit.toString();
    }

    /**
     * The order status filter for a tab title of the order list, or -1 ("全部" and unknown titles)
     * for no filter.
     */
    public static int getOrderType(String title) {
        switch (title) {
            case "未支付":
                return 0;
            case "已支付":
                return 2;
            case "待付尾款":
                return 3;
            case "退款中":
                return 4;
            case "已退款":
                return 5;
            default:
                return -1;
        }
    }

    /**
     * Writes a JPEG copy of the picture at path, scaled down by powers of two until its shorter
     * side is at most the smaller and its longer side at most the larger of the two limits (e.g.
     * 600 and 1080), into the app's cache, and returns the copy's path. The original path comes
     * back when the file is not a readable picture.
     */
    public String getSmallPath(String path, int limitA, int limitB) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        int shortSide = Math.min(opts.outWidth, opts.outHeight);
        int longSide = Math.max(opts.outWidth, opts.outHeight);
        opts.inSampleSize = 1;
        while (shortSide / opts.inSampleSize > Math.min(limitA, limitB) || longSide / opts.inSampleSize > Math.max(limitA, limitB)) {
            opts.inSampleSize *= 2;
        }
        opts.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(path, opts);
        if (bitmap == null) {
            return path;
        }
        File out = new File(App.app.getCacheDir(), "s" + System.currentTimeMillis() + ".jpg");
        try (OutputStream os = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, os);
            return out.getPath();
        } catch (Exception e) {
            MyLog.loge(e);
            return path;
        }
    }
}
