package com.jalnodor.www.base;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.animation.TranslateAnimation;

import com.futils.app.FActivity;
import com.futils.net.Header;
import com.futils.ui.adapter.ViewHolder;
import com.jalnodor.www.util.GetPathFromUri;
import com.jalnodor.www.util.MyLog;
import com.jalnodor.www.util.Tools;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Base for the app's activities: the helpers the screens share with BaseFrag (auth header,
 * dialing, version name), input checks, picture picking and the cloud storage settings.
 */
public abstract class BaseAct<V extends View, H extends ViewHolder, D> extends FActivity<V, H, D> {
    private static final int REQUEST_CAMERA = 18101;
    private static final int REQUEST_GALLERY = 18102;
    private static final String[] PIG_STATUS = {"对接中", "对接完成", "戴耳标中", "已戴耳标", "喂养中", "已出栏", "已取消"};

    public Context mContext = this;

    // Cloud storage (COS) settings, read by the upload screens' field initialisers. They point at
    // the storage stand-in and hold no real keys.
    protected final String appid = "1000000000";
    protected final String region = "cos.example";
    protected final String bucket = "pigfiles";
    protected final String secretId = "stand-in";
    protected final String secretKey = "stand-in";
    protected final long keyDuration = 600;

    /** The tag of the running openCamera/openGallery request. */
    private String pictureTag;

    /** As BaseFrag.getAuth: every 4th character of the signature, then the expiry second. */
    public String getAuth() {
        long now = System.currentTimeMillis();
        String auth = Tools.shaEncrypt("AUTH_KEY_PLACEHOLDER" + (int) (now / 1000));
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < auth.length(); i += 4) {
            sb.append(auth.charAt(i));
        }
        return sb.toString() + (int) ((now + 30000) / 1000);
    }

    public Header getHeader() {
        Header header = new Header();
        header.addHeader("authentication", getAuth());
        return header;
    }

    /** Opens the dialer with the number filled in. */
    public void call(String mobile) {
        startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + mobile)));
    }

    /**
     * The downloaded update package as the installer may open it: from Android 7 a file:// URI may
     * not leave the app, so it gets a content URI (the intent grants read access).
     */
    public Uri apkUri(File apk) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                ? FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", apk)
                : Uri.fromFile(apk);
    }

    /** The app's version name, or "" when the package lookup fails. */
    public String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }

    public static TranslateAnimation moveToViewBottom() {
        return BaseFrag.moveToViewBottom();
    }

    /** The label of pig status 0 to 6 (as BaseFrag.getPigType); "" for any other value. */
    public String pigstutas(int status) {
        return status >= 0 && status < PIG_STATUS.length ? PIG_STATUS[status] : "";
    }

    /** A mainland mobile number: 11 digits, starting with 13 to 19. */
    public static boolean isPhoneNumber(String s) {
        return s != null && s.matches("1[3-9]\\d{9}");
    }

    public static boolean isNumeric(String s) {
        return s != null && s.matches("\\d+");
    }

    public boolean isMIUI() {
        return "Xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
    }

    /** The object key prefix of uploads: the current time in milliseconds. */
    public String getTime() {
        return String.valueOf(System.currentTimeMillis());
    }

    /** Push registration after login. No push service is wired in, so there is nothing to do. */
    public void initXG(String utype, String userId) {
    }

    /** Takes a photo with the camera app; onPictureSelected(path, tag) gets it. */
    public void openCamera(String tag) {
        pictureTag = tag;
        startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAMERA);
    }

    /** Picks a picture from the gallery; onPictureSelected(path, tag) gets it. */
    public void openGallery(String tag) {
        pictureTag = tag;
        startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), REQUEST_GALLERY);
    }

    /** Gets the local file path of a picture from openCamera or openGallery with their tag. */
    public void onPictureSelected(String path, String tag) {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK || data == null || (requestCode != REQUEST_CAMERA && requestCode != REQUEST_GALLERY)) {
            return;
        }
        String path;
        try {
            if (requestCode == REQUEST_GALLERY) {
                path = GetPathFromUri.getPath(this, data.getData());
            } else {
                // Without an output URI the camera app returns the photo as a preview-size bitmap.
                path = new File(getCacheDir(), "c" + System.currentTimeMillis() + ".jpg").getPath();
                try (OutputStream os = new FileOutputStream(path)) {
                    ((Bitmap) data.getExtras().get("data")).compress(Bitmap.CompressFormat.JPEG, 95, os);
                }
            }
        } catch (Exception e) {
            MyLog.loge(e);
            return;
        }
        onPictureSelected(path, pictureTag);
    }
}
