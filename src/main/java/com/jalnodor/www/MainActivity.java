/*
 * Runs the app's main screen: a left drawer with a fixed menu and a user header, and four tabs
 * kept as fragments in one container. On creation it asks for call and location permissions, fills
 * the menu and asks the server whether a newer version exists. Each resume reloads the first
 * stored user row into the drawer header. Tab changes go through showFragment, which hides every
 * tab already created and then adds or shows the chosen one in one transaction. An offered update
 * is downloaded to external storage, checked against this app's package name and signers, and
 * handed to the system installer.
 */
package com.jalnodor.www;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.futils.annotation.view.ContentView;
import com.futils.annotation.view.ViewID;
import com.futils.config.SQLConfig;
import com.futils.io.stored.SQLStored;
import com.futils.net.Header;
import com.futils.net.HttpParams;
import com.futils.net.HttpUtils;
import com.futils.net.common.Call;
import com.futils.ui.window.interaction.InteractionDialog;
import com.jalnodor.www.act.CustomUserInfoAct;
import com.jalnodor.www.act.LoginAct;
import com.jalnodor.www.act.VillageCooperateAct;
import com.jalnodor.www.adapter.LeftListAdapter;
import com.jalnodor.www.base.BaseAct;
import com.jalnodor.www.bean.UserInfoBean;
import com.jalnodor.www.frag.FindFrag;
import com.jalnodor.www.frag.MiFrag;
import com.jalnodor.www.frag.MineFrag;
import com.jalnodor.www.frag.NHomeFrag;
import com.jalnodor.www.util.Tools;
import com.jalnodor.www.util.okhttp.OkHttpUtils;
import com.jalnodor.www.util.okhttp.callback.FileCallBack;
import com.zhy.m.permission.MPermissions;
import com.zhy.m.permission.PermissionDenied;
import com.zhy.m.permission.PermissionGrant;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.json.JSONObject;

@ContentView(R.layout.activity_main)
public class MainActivity extends BaseAct {

    @ViewID(R.id.drawer_layout)
    DrawerLayout drawer_layout;
    @ViewID(R.id.menu_listView_l)
    ListView menu_listView_l;// 侧边栏的菜单栏列表
    @ViewID(R.id.left_head)
    ImageView left_head;
    @ViewID(R.id.left_name)
    TextView left_name;

    /**
     * Must be set before the first showFragment call, because showFragment uses it without a null
     * check; onViewCreated sets it first for that reason.
     */
    FragmentManager fragmentManager;
    /**
     * Each tab fragment stays null until showFragment first picks it; after that the same instance
     * is only hidden or shown, so each tab is added at most once.
     */
    NHomeFrag homeFrag;
    MiFrag miFrag;
    FindFrag findFrag;
    MineFrag mineFrag;
    /**
     * Filled on every resume; things reads element 0 and relies on it being non-empty whenever the
     * header shows a name.
     */
    List<UserInfoBean> user;
    private Call mCall;

    @Override
    protected void onViewCreated(Bundle savedInstanceState) {
        fragmentManager = getSupportFragmentManager();
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            // Only code 18010 has a case in the permission proxy, so the result for this request
            // reaches neither annotated handler here.
            MPermissions.requestPermissions(this, 18016, Manifest.permission.CALL_PHONE);
        }
        // The home tab is shown at once only when location is granted. Otherwise
        // requestSdcardSuccess shows it after the grant.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            MPermissions.requestPermissions(this, 18010, Manifest.permission.ACCESS_COARSE_LOCATION);
        } else {
            showFragment(0);
        }
        // Both calls run whatever the permission outcome; the version check answers later through
        // its listener.
        initLeftList();
        getNewVersion();
    }

    public void initLeftList() {
        // The adapter receives these five fixed labels in this order, so a position in the drawer
        // list maps to an entry here.
        List<String> menu_data = new ArrayList<>();
        menu_data.add("我的妞妞");
        menu_data.add("邀请好友");
        menu_data.add("客服服务");
        menu_data.add("关于我们");
        menu_data.add("清除缓存");

        menu_listView_l.setAdapter(new LeftListAdapter(this, menu_data));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Querying on every resume makes a login or logout done in another activity show as soon
        // as this screen returns.
        user = SQLStored.get(new SQLConfig("userinfo")).query(UserInfoBean.class);
        if (user.size() != 0) {
            Tools.loadImage(MainActivity.this, user.get(0).getAvatar(), left_head);
            left_name.setText(user.get(0).getUsername());
        } else {
            left_head.setImageResource(R.drawable.my_default_head);
            left_name.setText("点击登录");
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Hands the result to the library, which dispatches it through the proxy to the methods
        // annotated with 18010.
        MPermissions.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @PermissionGrant(18010)
    public void requestSdcardSuccess() {
        fragmentManager = getSupportFragmentManager();
        // If the home tab was already created, this call only shows it again instead of adding a
        // second copy.
        showFragment(0);
    }

    /**
     * A denial shows a toast and asks again while the system still shows the prompt. Once the user
     * chose never to be asked again, the system denies at once, so the home tab opens without it.
     */
    @PermissionDenied(18010)
    public void requestSdcardFailed() {
        showToast("请允许此权限来展示您附近的养猪场");
        if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
            requestSdcardSuccess();
            return;
        }
        MPermissions.requestPermissions(MainActivity.this, 18010, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    @Override
    public void things(View v) {
        switch (v.getId()) {
            case R.id.head_view:
                // The login or profile choice rests on the header text, not on the user list;
                // utype 1 opens VillageCooperateAct and any other value opens CustomUserInfoAct.
                if (left_name.getText().toString().equals("点击登录")) {
                    startActivity(new Intent(mContext, LoginAct.class));
                } else {
                    if(user.get(0).getUtype() == 1){
                        startActivity(new Intent(mContext, VillageCooperateAct.class));
                    }else {
                        startActivity(new Intent(mContext, CustomUserInfoAct.class));
                    }
                }
                break;
            case R.id.llHome:
                // The four tab views map to indices 0 to 3 of showFragment.
                showFragment(0);
                break;
            case R.id.llmi:
                showFragment(1);
                break;
            case R.id.llfind:
                showFragment(2);
                break;
            case R.id.llMine:
                showFragment(3);
                break;
        }
    }

    // 获取版本更新
    public void getNewVersion() {
        HttpParams params = new HttpParams("https://app.example/api/mobileclients/getnewversion/");
        params.addParameter("platform", "Android");
        // The running version name is sent so the server can decide whether has_new_version should
        // be true.
        params.addParameter("version", getVersionName(this));
        params.setHeader(getHeader());
        params.noCache();
        request(params, new HttpUtils.OnHttpListener<String>() {
            @Override
            public void onComplete(HttpParams httpParams, Header header, String result, boolean success) {
                // The reply is parsed only when success is true. A parse error or a missing "url" is
                // logged and no dialog is shown.
                if (success) {
                    try {
                        JSONObject response = new JSONObject(result);

                        // A reply without has_new_version makes getBoolean throw, which lands in
                        // the catch below with no dialog.
                        if (response.getBoolean("has_new_version")) {
                            final String url = response.getString("url");
                            InteractionDialog dialog = new InteractionDialog(MainActivity.this);
                            dialog.setLeftBtnText("取消");
                            dialog.setRightBtnText("确定");
                            dialog.setMessageText("检查到最新版本，是否更新？");
                            dialog.setTitle("版本更新");
                            dialog.setOnRightListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                    updateVer(url);
                                }
                            });

                            dialog.setOnLeftListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                }
                            });
                            // With cancel disabled, only the two buttons close the dialog; the
                            // right one starts the download.
                            dialog.setCancelable(false);
                            dialog.show();
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        });
    }

    // 去更新
    public void updateVer(String url) {
        // A null or empty url returns before any dialog or download.
        if (url == null || "".equals(url))
            return;
        final ProgressDialog pd = new ProgressDialog(this);
        pd.setCanceledOnTouchOutside(false);
        // The user cannot close this dialog; only onError or onResponse dismisses it.
        pd.setCancelable(false);
        pd.setMessage("准备下载最新版本安装包 ...");
        pd.show();
        // The package is saved as nnyz.apk in the external storage root, so each download writes
        // to the same name.
        OkHttpUtils.get().url(url).build().execute(new FileCallBack(Environment.getExternalStorageDirectory().getAbsolutePath(), "nnyz.apk") {
            @Override
            public void onError(okhttp3.Call call, Exception e, int id) {
                e.printStackTrace();
                pd.dismiss();
                showToast("下载更新包失败");
            }

            @Override
            public void onResponse(File response, int id) {
                pd.dismiss();
                // A file that fails the signer check is deleted and reported with the same toast
                // as a failed download, so it is never passed to the installer.
                if (!isSignedAsThisApp(response)) {
                    response.delete();
                    showToast("下载更新包失败");
                    return;
                }
                // 调用系统安装
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setDataAndType(apkUri(response), "application/vnd.android.package-archive");
                // The read grant lets the installer open the file behind the Uri built by apkUri.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(intent);
            }

            @Override
            public void inProgress(float progress, long total, int id) {
                super.inProgress(progress, total, id);
                // Progress arrives as a fraction; for example 0.437 times 100 is 43.7, which the
                // cast cuts to 43, showing 43%.
                pd.setMessage("请稍后，已下载: " + (int) (progress * 100) + "%");
            }
        });
    }

    /**
     * Returns true only when the archive parses, names this app's package and has exactly the same
     * set of signatures as the installed app; sets ignore order and repeats, and any exception
     * gives false.
     */
    private boolean isSignedAsThisApp(File apk) {
        try {
            PackageManager pm = getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
            if (archive == null || archive.signatures == null || archive.signatures.length == 0
                    || !getPackageName().equals(archive.packageName)) {
                return false;
            }
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            // Returning false here keeps two empty signature sets from being counted as a match.
            if (installed.signatures == null || installed.signatures.length == 0) {
                return false;
            }
            return new HashSet<Signature>(Arrays.asList(archive.signatures))
                    .equals(new HashSet<Signature>(Arrays.asList(installed.signatures)));
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    // 改变抽屉状态
    public void changeDraw(int i) {
        // 0 closes every drawer; any other value opens the left one.
        if (i == 0) {
            drawer_layout.closeDrawers();
        } else {
            drawer_layout.openDrawer(Gravity.LEFT);
        }
    }

    // 抽屉是否展示
    public boolean drawIsOpen() {
        return drawer_layout.isDrawerOpen(Gravity.LEFT);
    }

    public void showFragment(int index) {
        FragmentTransaction ft = fragmentManager.beginTransaction();
        // Hiding every created tab first leaves at most one visible after commit; for example
        // showFragment(1) with only home created hides home and adds a new MiFrag. An index
        // outside 0 to 3 only hides, leaving no tab visible.
        hideFragment(ft);
        switch (index) {
            case 0:
                if (homeFrag == null) {
                    homeFrag = new NHomeFrag();
                    ft.add(R.id.fragment_layout, homeFrag);
                } else {
                    ft.show(homeFrag);
                }
                break;
            case 1:
                if (miFrag == null) {
                    miFrag = new MiFrag();
                    ft.add(R.id.fragment_layout, miFrag);
                } else {
                    ft.show(miFrag);
                }
                break;
            case 2:
                if (findFrag == null) {
                    findFrag = new FindFrag();
                    ft.add(R.id.fragment_layout, findFrag);
                } else {
                    ft.show(findFrag);
                }
                break;
            case 3:
                if (mineFrag == null) {
                    mineFrag = new MineFrag();
                    ft.add(R.id.fragment_layout, mineFrag);
                } else {
                    ft.show(mineFrag);
                }
                break;
        }
        ft.commit();
    }

    public void hideFragment(FragmentTransaction ft) {
        // Null checks skip tabs never created, since they were never added to the container.
        if (homeFrag != null) {
            ft.hide(homeFrag);
        }
        if (miFrag != null) {
            ft.hide(miFrag);
        }
        if (findFrag != null) {
            ft.hide(findFrag);
        }
        if (mineFrag != null) {
            ft.hide(mineFrag);
        }
    }

    @Override
    public void onBackPressed() {
        // Back always shows this dialog first; leaving happens only through the right button.
        InteractionDialog dialog = new InteractionDialog(this);
        dialog.setLeftBtnText("取消");
        dialog.setRightBtnText("确定");
        dialog.setMessageText("您确定要退出示例应用吗？");
        dialog.setTitle("退出");
        dialog.setOnRightListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The qualified super call runs the activity's default back handling from inside
                // the listener; calling onBackPressed here would show the dialog again.
                MainActivity.super.onBackPressed();
            }
        });
        dialog.show();
    }

    @Override
    public void finish() {
        super.finish();
    }
}
