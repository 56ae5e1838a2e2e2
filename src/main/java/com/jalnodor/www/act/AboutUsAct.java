/*
 * Shows the installed version and checks the server for a newer one when the right header button
 * is tapped. If the user confirms the update, the returned URL is stored in apkUrl.
 * checkIsAndroidO then makes sure installs from this app are allowed before updateVer downloads
 * the package. The download is kept only if its package name and signatures match this app, and
 * then it is handed to the system installer. If permission is refused, the unknown-sources
 * settings screen opens, and coming back from it runs the check again.
 */
package com.jalnodor.www.act;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.TextView;

import com.futils.annotation.view.ContentView;
import com.futils.annotation.view.ViewID;
import com.futils.net.Header;
import com.futils.net.HttpParams;
import com.futils.net.HttpUtils;
import com.futils.net.common.Call;
import com.futils.ui.window.interaction.InteractionDialog;
import com.jalnodor.www.R;
import com.jalnodor.www.base.BaseAct;
import com.jalnodor.www.util.okhttp.OkHttpUtils;
import com.jalnodor.www.util.okhttp.callback.FileCallBack;

import java.io.File;
import java.util.Arrays;

import org.json.JSONObject;

@ContentView(R.layout.act_aboutus)
public class AboutUsAct extends BaseAct {

  @ViewID(R.id.v_code) TextView v_code;

  @Override protected void onViewCreated(Bundle savedInstanceState) {
    setTitle("关于我们");
    setBackDrawable(getResources().getDrawable(R.drawable.title_back));
    setSlideBack(true);
    // Shows the name from getVersionName after a "V" prefix.
    v_code.setText("版本 V" + getVersionName(this));

    getRightA().setText("检查更新");
    getRightA().setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        getNewVersion();
      }
    });
  }

  @Override public void things(View v) {

  }

  /**
   * Set only when the user confirms the update dialog. The permission and settings callbacks read
   * it later because they cannot carry the URL themselves. While it is still empty, updateVer does
   * nothing.
   */
  String apkUrl = "";

  /**
   * Sends the platform and the current version name. A failed request, unreadable JSON or a
   * missing key all show the same "already latest" toast as a real no-update reply, so the user
   * cannot tell them apart.
   */
  public void getNewVersion() {
    HttpParams hp = new HttpParams("https://api.example/api/mobileclients/getnewversion/");
    hp.addParameter("platform", "Android");
    hp.addParameter("version", getVersionName(this));
    hp.setHeader(getHeader());
    hp.noCache();
    request(hp, new HttpUtils.OnHttpListener<String>() {
      @Override
      public void onComplete(HttpParams httpParams, Header header, String response, boolean success) {
        if (success) {
          try {
            JSONObject res = new JSONObject(response);
            // getBoolean throws if the key is missing, which lands in the catch below.
            if (res.getBoolean("has_new_version")) {
              final String url = res.getString("url");
              final InteractionDialog dialog = new InteractionDialog(AboutUsAct.this);
              dialog.setLeftBtnText("取消");
              dialog.setRightBtnText("确定");
              dialog.setMessageText("检查到最新版本，是否更新？");
              dialog.setTitle("版本更新");
              dialog.setOnRightListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                  dialog.dismiss();
                  // Stored in the field, not passed on, so that updateVer can still read it after
                  // the permission request or the settings round trip.
                  AboutUsAct.this.apkUrl = url;
                  checkIsAndroidO();
                }
              });
              dialog.setOnLeftListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                  dialog.dismiss();
                }
              });
              // Only the two buttons can close the dialog.
              dialog.setCancelable(false);
              dialog.show();
            } else {
              showToast("当前已是最新版本！");
            }
          } catch (Exception e) {
            e.printStackTrace();
            showToast("当前已是最新版本！");
          }
        } else {
          showToast("当前已是最新版本！");
        }
      }
    });
  }

  /**
   * A null or empty URL returns without any message. The progress dialog cannot be cancelled, so
   * it stays up until onError or onResponse dismisses it.
   */
  public void updateVer(String url) {
    if (url != null && !"".equals(url)) {
      final ProgressDialog pd = new ProgressDialog(this);
      pd.setCanceledOnTouchOutside(false);
      pd.setCancelable(false);
      pd.setMessage("准备下载最新版本安装包 ...");
      pd.show();
      // Saves under a fixed file name in the external storage root, so each new download replaces
      // the previous file.
      OkHttpUtils.get().url(url).build().execute(new FileCallBack(Environment.getExternalStorageDirectory().getAbsolutePath(), "nnyz.apk") {

        @Override
        public void onError(okhttp3.Call call, Exception e, int id) {
          pd.dismiss();
          showToast("下载更新包失败");
        }

        @Override
        public void onResponse(File response, int id) {
          pd.dismiss();
          // A file that fails the check is deleted before returning, so a later install cannot
          // pick it up.
          if (!isSignedLikeThisApp(response)) {
            response.delete();
            showToast("下载更新包失败");
            return;
          }
          Intent intent = new Intent();
          intent.setAction(Intent.ACTION_VIEW);
          intent.setDataAndType(apkUri(response), "application/vnd.android.package-archive");
          // Gives the installer read access to the URI built by apkUri.
          intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
          startActivity(intent);
        }

        @Override
        public void inProgress(float progress, long total, int id) {
          super.inProgress(progress, total, id);
          // Turns the fraction into a whole percent by cutting off the decimals, for example 0.374
          // gives 37.
          int p = (int) (progress * 100);
          pd.setMessage("请稍后，已下载: " + p + "%");
        }
      });
    }
  }

  /**
   * Returns true only if the archive can be parsed, has at least one signature, uses this app's
   * package name, and has a signature array equal to the installed one in the same order. Any
   * exception returns false.
   */
  private boolean isSignedLikeThisApp(File apk) {
    try {
      PackageManager pm = getPackageManager();
      PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
      if (archive == null || archive.signatures == null || archive.signatures.length == 0) {
        return false;
      }
      PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
      return getPackageName().equals(archive.packageName)
          && Arrays.equals(archive.signatures, installed.signatures);
    } catch (Exception e) {
      return false;
    }
  }

  // Android 8.0+ needs permission to install packages from unknown sources
  private void checkIsAndroidO() {
    // Below API 26 the download starts right away.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      if (getPackageManager().canRequestPackageInstalls()) {
        updateVer(apkUrl);
      } else {
        // Request code 10010 is handled in onRequestPermissionsResult.
        ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.REQUEST_INSTALL_PACKAGES }, 10010);
      }
    } else {
      updateVer(apkUrl);
    }
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    switch (requestCode) {
      case 10010:
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
          updateVer(apkUrl);
        } else {
          // Refusal opens the unknown-sources settings with code 10012.
          Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES);
          startActivityForResult(intent, 10012);
        }
        break;
      default:
        break;
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    switch (requestCode) {
      case 10012:
        // Runs the check again whatever resultCode is, so if installs are still not allowed, the
        // permission is requested again.
        checkIsAndroidO();
        break;
      default:
        break;
    }
  }

  private Call mCall;
}
