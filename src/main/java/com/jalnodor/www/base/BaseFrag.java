/*
 * Abstract fragment base that adds shared helpers on top of FFragment. The helpers cover a login
 * check from stored preferences, parsing of a JSON reply's code and msg fields, a dialer and
 * version lookup, and loading-dialog calls on the host activity. It also supplies slide animations
 * and an authentication header that expires after a time limit. onCreatePre assigns mContext and
 * the toast, so code that uses them has to run after it. getHeader calls getAuth each time, so
 * every header carries a freshly stamped value.
 */
package com.jalnodor.www.base;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Toast;

import com.futils.app.FActivity;
import com.futils.app.FFragment;
import com.futils.common.FLog;
import com.futils.net.Header;
import com.futils.ui.adapter.ViewHolder;
import com.jalnodor.www.util.PerfHelper;
import com.jalnodor.www.util.Tools;

import org.json.JSONObject;

public abstract class BaseFrag<V extends View, H extends ViewHolder, D> extends FFragment<V, H, D> {

    private Toast mToast;
    /**
     * Host activity, assigned in onCreatePre and null until then.
     */
    public Context mContext;

    @Override
    protected void onCreatePre(Bundle savedInstanceState) {
        super.onCreatePre(savedInstanceState);
        mToast = Toast.makeText(getContext(), "", Toast.LENGTH_LONG);
        mContext = getActivity();
    }

    @Override
    public void onViewComplete() {
        super.onViewComplete();
        FLog.i("BaseFrag:onViewComplete");
    }

    @Override
    public void onBroadcastMessage(Context context, Intent intent, String action) {
        super.onBroadcastMessage(context, intent, action);
    }

    /**
     * Logged in means the stored LoginCheck value is "1" and the stored sessionId is non-empty;
     * equals is called on PerfHelper's results, so they must be non-null.
     */
    public boolean isLoginCheck(){
        return PerfHelper.getStringData("LoginCheck").equals("1") && !PerfHelper.getStringData("sessionId").equals("");
    }

    // 打开手机拨号界面
    public void call(String mobile) {
        // ACTION_DIAL only opens the dialer with the number filled in and does not place the call.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + mobile));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * Returns this app's versionName, or an empty string when the package lookup throws
     * NameNotFoundException.
     */
    public String getVersionName(Context context) {
        PackageManager packageManager = context.getPackageManager();
        String versionName = "";
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }


    /**
     * Any parse failure or a missing msg key is caught and yields an empty string rather than an
     * exception.
     */
    public String resultMsg(String result) {
        String msg = "";
        JSONObject object;
        try {
            object = new JSONObject(result);
            msg = object.getString("msg");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return msg;
    }


    /**
     * Success only when the integer code is 1: {"code":1} gives true, {"code":0} gives false, and
     * unparseable text or a missing code gives false through the catch, so the initial true is
     * always overwritten.
     */
    public boolean resultCode(String result) {
        boolean resultCode = true;
        JSONObject object;
        try {
            object = new JSONObject(result);
            int code = object.getInt("code");
            if (code == 1) {
                resultCode = true;
            } else {
                resultCode = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            resultCode = false;
        }
        return resultCode;
    }

    /**
     * The cast means a host activity that is not an FActivity throws ClassCastException, and a
     * detached fragment throws NullPointerException.
     */
    public void showDialog() {
        ((FActivity) getActivity()).showNetLoadingDialog();
    }

    public void dismissDialog() {
        ((FActivity) getActivity()).hideNetLoadingDialog();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Slides a view down by its own full height (Y from 0 to 1.0 of self) over 500 ms;
     * moveToViewLocation runs the same path upward.
     */
    public static TranslateAnimation moveToViewBottom() {
        TranslateAnimation mHiddenAction = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 1.0f);
        mHiddenAction.setDuration(500);
        return mHiddenAction;
    }

    public static TranslateAnimation moveToViewLocation() {
        TranslateAnimation mShowAction = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 1.0f,
                Animation.RELATIVE_TO_SELF, 0.0f);
        mShowAction.setDuration(500);
        return mShowAction;
    }

    // 每隔4位取一次签名字符，再拼接30秒后的过期时间
    public String getAuth() {
        String key = "AUTH_KEY_PLACEHOLDER";
        // Both values are whole epoch seconds from two separate clock reads, so endTime exceeds
        // currentTime by 30, or by 31 when the reads straddle a second boundary.
        int currentTime = (int) (System.currentTimeMillis() / 1000);
        int endTime = (int) ((System.currentTimeMillis() + 30000) / 1000);
        String auth = Tools.shaEncrypt(key + currentTime);
        StringBuffer stringBuffer = new StringBuffer();
        // Keeps indexes 0, 4, 8 and so on; a 40-character hash gives 10 characters, ending at
        // index 36.
        for (int i = 0; i < auth.length(); i += 4) {
            stringBuffer.append(auth.charAt(i));
        }
        // The expiry seconds follow the sampled characters with no separator.
        return stringBuffer.toString() + endTime;
    }

    public Header getHeader() {
        Header header = new Header();
        header.addHeader("authentication", getAuth());
        return header;
    }

    /**
     * Codes 0 to 6 have their own labels; any other value, such as -1 or 7, falls back to the same
     * label as 4.
     */
    public String getPigType(int pigStatus){
        String typeStatus;
        switch (pigStatus){
            case 0:
                typeStatus = "对接中";
                break;
            case 1:
                typeStatus = "对接完成";
                break;
            case 2:
                typeStatus = "戴耳标中";
                break;
            case 3:
                typeStatus = "已戴耳标";
                break;
            case 4:
                typeStatus = "喂养中";
                break;
            case 5:
                typeStatus = "已出栏";
                break;
            case 6:
                typeStatus = "已取消";
                break;
            default:
                typeStatus = "喂养中";
                break;
        }
        return typeStatus;
    }
}
