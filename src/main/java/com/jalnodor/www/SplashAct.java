/*
 * Splash screen that holds navigation until both storage permissions are granted, then opens
 * either the first-run screen or the main screen. When either permission is missing, onViewCreated
 * requests both under 18014. onRequestPermissionsResult feeds the answer to MPermissions, which
 * routes it through the generated proxy to requestSdcardSuccess or requestSdcardFailed. The grant
 * path repeats the same navigation branch as the already-granted case.
 */
package com.jalnodor.www;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.futils.annotation.view.ContentView;
import com.jalnodor.www.act.FirstAct;
import com.jalnodor.www.base.BaseAct;
import com.jalnodor.www.util.PerfHelper;
import com.zhy.m.permission.MPermissions;
import com.zhy.m.permission.PermissionDenied;
import com.zhy.m.permission.PermissionGrant;

@ContentView(R.layout.act_splash)
public class SplashAct extends BaseAct {
    @Override
    public void things(View v) {

    }

    /**
     * Both storage permissions must already be granted. Otherwise the request is made under 18014
     * and navigation waits for the grant callback, or for a denial the system will not ask again.
     */
    @Override
    protected void onViewCreated(Bundle savedInstanceState) {
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            // An "init" value equal to the empty string sends the user to FirstAct at once; any
            // other value waits 3000 ms and then opens NMainActivity. finish removes the splash so
            // that back does not return to it.
            if ("".equals(PerfHelper.getStringData("init"))){
                startActivity(new Intent(mContext, FirstAct.class));
                finish();
            }else {
                postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        startActivity(new Intent(mContext, NMainActivity.class));
                        finish();
                    }
                }, 3000);
            }

        } else {
            String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE};
            MPermissions.requestPermissions(this, 18014, permissions);
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // MPermissions must see the result so that 18014 reaches the proxy callbacks.
        MPermissions.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }


    @PermissionGrant(18014)
    public void requestSdcardSuccess() {
        // Same branch as the granted path in onViewCreated. It is also reached from
        // requestSdcardFailed once asking has stopped, so the app proceeds even without storage
        // access.
        if ("".equals(PerfHelper.getStringData("init"))){
            startActivity(new Intent(mContext, FirstAct.class));
            finish();
        }else {
            postRunnable(new Runnable() {
                @Override
                public void run() {
                    startActivity(new Intent(mContext, NMainActivity.class));
                    finish();
                }
            }, 3000);
        }
    }

    @PermissionDenied(18014)
    public void requestSdcardFailed() {
        // The toast shows on every denial, including the last one before moving on.
        showToast("请允许此权限");
        String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE};
        // Denial asks again immediately while the system still shows the prompt, so the splash
        // screen waits for storage access. After "never ask again" it denies at once: move on.
        if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0])
                && !ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[1])) {
            requestSdcardSuccess();
            return;
        }
        MPermissions.requestPermissions(this, 18014, permissions);
    }
}
