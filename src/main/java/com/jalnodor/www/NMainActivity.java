/*
 * Hosts the main screen, made of four bottom tabs and an update check that can download an APK and
 * hand it to the installer; the tabs' icons, labels and fragments depend on the stored user type.
 * Start-up first needs coarse location under code 18010, and MPermissions routes the answer
 * through the generated proxy to requestSdcardSuccess or requestSdcardFailed, which then show the
 * home tab. cheType sets pageType, and showFragment reads it to pick the fragment for each tab
 * index; it creates each fragment once and afterwards toggles it with hide and show. The update
 * path runs getNewVersion, then checkIsAndroidO, then possibly the install-permission request or
 * the settings screen, and finally updateVer, with apkUrl carrying the URL across those callbacks.
 */
package com.jalnodor.www;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.jalnodor.www.base.BaseAct;
import com.jalnodor.www.bean.UserInfoBean;
import com.jalnodor.www.frag.MangeHomeFrag;
import com.jalnodor.www.frag.MaterialsFrag;
import com.jalnodor.www.frag.MineFrag;
import com.jalnodor.www.frag.NHomeFrag;
import com.jalnodor.www.frag.SourceFrag;
import com.jalnodor.www.frag.VillagerFrag;
import com.jalnodor.www.util.StatusBarUtil;
import com.jalnodor.www.util.okhttp.OkHttpUtils;
import com.jalnodor.www.util.okhttp.callback.FileCallBack;
import com.zhy.m.permission.MPermissions;
import com.zhy.m.permission.PermissionDenied;
import com.zhy.m.permission.PermissionGrant;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

/**
 * 新的主界面
 */
@ContentView(R.layout.act_nmainactivity)
public class NMainActivity extends BaseAct {


    /**
     * things switches on these four container ids to pick a tab.
     */
    @ViewID(R.id.llHome)
    LinearLayout llHome;
    @ViewID(R.id.llMine)
    LinearLayout llMine;
    @ViewID(R.id.llfind)
    LinearLayout llfind;
    @ViewID(R.id.llmi)
    LinearLayout llmi;

    /**
     * Icon and label pairs for the four tabs; selecting both marks the active tab, and clearText
     * unsets all eight.
     */
    @ViewID(R.id.tvChat)
    TextView tvChat;
    @ViewID(R.id.ivChat)
    ImageView ivChat;

    /**
     * cheType rewrites this pair and the tvdy/ivdy pair to match pageType, so their text names the
     * fragment that showFragment picks for index 1 and index 2.
     */
    @ViewID(R.id.tvFriends)
    TextView tvFriends;
    @ViewID(R.id.ivFriends)
    ImageView ivFriends;

    @ViewID(R.id.tvdy)
    TextView tvdy;
    @ViewID(R.id.ivdy)
    ImageView ivdy;

    @ViewID(R.id.tvOrder)
    TextView tvOrder;
    @ViewID(R.id.ivOrder)
    ImageView ivOrder;

    /**
     * Set first in onViewCreated, so a tab tapped before the location answer can be shown.
     */
    FragmentManager fragmentManager;
    /**
     * Each fragment is created on first use by showFragment and then kept, so later tab switches
     * only hide and show it. villagerFrag serves index 1 for user types 1 and 3 but index 2
     * otherwise.
     */
    NHomeFrag nHomeFrag;
    SourceFrag sourceFrag;
    VillagerFrag villagerFrag;
    MangeHomeFrag mangeHomeFrag;
    MaterialsFrag materialsFrag;

    MineFrag mineFrag;
    private Call mCall;
    /**
     * Set by cheType to "0", "1" or "3". For indices 0 to 2, "1" and "3" select MangeHomeFrag,
     * VillagerFrag and MaterialsFrag, and anything else selects NHomeFrag, SourceFrag and
     * VillagerFrag.
     */
    String pageType = "0";
    /**
     * Holds the update URL once the user accepts the update dialog, because the install-permission
     * answer arrives later in onRequestPermissionsResult or onActivityResult, which read it from
     * here.
     */
    String apkUrl = "";

    @Override
    public void things(View view) {
        // Each tab clears every selection, highlights its own pair, then shows its fragment. The
        // home tab leaves the status bar to showFragment, which picks it by pageType; the other
        // three set fullScreen(true, true) after the switch.
        switch (view.getId()) {
            case R.id.llHome:
                clearText();
                ivChat.setSelected(true);
                tvChat.setSelected(true);
                showFragment(0);
                break;
            case R.id.llmi:
                clearText();
                ivFriends.setSelected(true);
                tvFriends.setSelected(true);
                showFragment(1);
                                    StatusBarUtil.fullScreen(this, true, true);


                break;
            case R.id.llfind:
                clearText();
                ivdy.setSelected(true);
                tvdy.setSelected(true);
                showFragment(2);
                                    StatusBarUtil.fullScreen(this, true, true);

                break;
            case R.id.llMine:
                clearText();
                ivOrder.setSelected(true);
                tvOrder.setSelected(true);
                showFragment(3);
                                    StatusBarUtil.fullScreen(this, true, true);

                break;
        }
    }

    @Override
    protected void onViewCreated(Bundle savedInstanceState) {
        fragmentManager = getSupportFragmentManager();
        // Without location permission, no fragment is shown here; requestSdcardSuccess builds the
        // first screen once MPermissions reports the grant (or a denial for good).
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {

            // Only coarse location is checked, yet it and phone state are requested together under
            // 18010, the code the proxy maps to the two callbacks below.
            String[] permissions = new String[]{android.Manifest.permission.ACCESS_COARSE_LOCATION, android.Manifest.permission.READ_PHONE_STATE};
            MPermissions.requestPermissions(this, 18010, permissions);
        } else {
            tvChat.setSelected(true);
            ivChat.setSelected(true);
            // cheType runs before showFragment here so that index 0 resolves against the stored
            // user type rather than the initial "0".
            cheType();
            showFragment(0);

        }

        // The update check and the user lookup run on both branches, without waiting for the
        // permission answer.
        getNewVersion();

        List<UserInfoBean> list = SQLStored.get(new SQLConfig("userinfo")).query(UserInfoBean.class);
        // An empty userinfo table skips initXG; otherwise only the first row's type and id are
        // passed.
        if (list.size() > 0){
            initXG(list.get(0).getUtype() + "",list.get(0).getId());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Re-reads the user row on every resume so that pageType and the tab labels follow any
        // change to it; the fragment on screen is not swapped until the next showFragment call.
        cheType();

    }

    public void cheType(){
        List<UserInfoBean> list = SQLStored.get(new SQLConfig("userinfo")).query(UserInfoBean.class);
        if (list.size()>0) {
            // Types 3 and 1 get the same labels and differ only in the index 2 icon (b_btn6 versus
            // b_btn5). Example: utype 1 sets pageType "1", so tab 1 reads 村民 and showFragment(1)
            // shows VillagerFrag; utype 2 falls to the else branch, so tab 1 reads 溯源 and shows
            // SourceFrag.
            if (3 == (list.get(0).getUtype())) {
                pageType = "3";
                ivFriends.setImageResource(R.drawable.b_btn4);
                tvFriends.setText("村民");
                ivdy.setImageResource(R.drawable.b_btn6);
                tvdy.setText("农产品");
            } else if (1 == (list.get(0).getUtype())) {
                pageType = "1";
                ivFriends.setImageResource(R.drawable.b_btn4);
                tvFriends.setText("村民");
                ivdy.setImageResource(R.drawable.b_btn5);
                tvdy.setText("农产品");
            } else {
                pageType = "0";
                ivFriends.setImageResource(R.drawable.b_btn2);
                tvFriends.setText("溯源");
                ivdy.setImageResource(R.drawable.b_btn4);
                tvdy.setText("村民");
            }
        }else {
            // With no stored user, the tabs get the same default as any type other than 1 or 3.
            pageType = "0";
            ivFriends.setImageResource(R.drawable.b_btn2);
            tvFriends.setText("溯源");
            ivdy.setImageResource(R.drawable.b_btn4);
            tvdy.setText("村民");
        }

    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // MPermissions is handed every result first so that 18010 reaches the proxy; only 10010,
        // the install-packages request from checkIsAndroidO, is handled here.
        MPermissions.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case 10010:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    //请求到权限进行操作
                    updateVer(apkUrl);
                } else {
                    // On refusal the unknown-sources settings screen opens under 10012, and on
                    // return onActivityResult runs checkIsAndroidO again to re-test
                    // canRequestPackageInstalls.
                    startActivityForResult(new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES), 10012);
                }
                break;
        }
    }


    @PermissionGrant(18010)
    public void requestSdcardSuccess() {
        // Unlike the granted branch of onViewCreated, this path does not call cheType, so index 0
        // uses whatever pageType was last set.
        fragmentManager = getSupportFragmentManager();
        tvChat.setSelected(true);
        ivChat.setSelected(true);
        showFragment(0);
    }

    @PermissionDenied(18010)
    public void requestSdcardFailed() {
        showToast("请允许此权限来展示您附近的养猪场");
        // Denial asks again straight away with the same code, so the prompt repeats while the
        // system still shows it. After "never ask again" it denies at once: the tabs open without it.
        String[] permissions = new String[]{android.Manifest.permission.ACCESS_COARSE_LOCATION, android.Manifest.permission.READ_PHONE_STATE};
        // Asking stops only when neither permission can still prompt; if either one can, the pair
        // is requested again.
        if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0])
                && !ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[1])) {
            requestSdcardSuccess();
            return;
        }
        MPermissions.requestPermissions(this, 18010, permissions);
    }

    public void showFragment(int index) {
        // Each transaction first hides all created fragments, then adds or shows the one for index
        // and commits once, so only that fragment is left visible. An index outside 0 to 3 just
        // hides everything.
        FragmentTransaction ft = fragmentManager.beginTransaction();
        hideFragment(ft);
        switch (index) {
            case 0:
                // The first call for an index adds the fragment to frame_view; later calls only
                // show it, which keeps its state. Home also sets the status bar: fullScreen(true,
                // true) for MangeHomeFrag and fullScreen(true, false) for NHomeFrag.
                if (pageType.equals("3") || pageType.equals("1")) {
                    if (mangeHomeFrag == null) {
                        mangeHomeFrag = new MangeHomeFrag();
                        ft.add(R.id.frame_view, mangeHomeFrag);
                    } else {
                        ft.show(mangeHomeFrag);
                    }
                    StatusBarUtil.fullScreen(this, true, true);
                } else {
                    if (nHomeFrag == null) {
                        nHomeFrag = new NHomeFrag();
                        ft.add(R.id.frame_view, nHomeFrag);
                    } else {
                        ft.show(nHomeFrag);
                    }
                    StatusBarUtil.fullScreen(this, true, false);
                }
                break;
            case 1:
                if (pageType.equals("3") || pageType.equals("1")) {
                    if (villagerFrag == null) {
                        villagerFrag = new VillagerFrag();
                        ft.add(R.id.frame_view, villagerFrag);
                    } else {
                        ft.show(villagerFrag);
                    }
                } else {
                    if (sourceFrag == null) {
                        sourceFrag = new SourceFrag();
                        ft.add(R.id.frame_view, sourceFrag);
                    } else {
                        ft.show(sourceFrag);
                    }
                }


              
                break;
            case 2:
                if (pageType.equals("3") || pageType.equals("1")) {
                    if (materialsFrag == null) {
                        materialsFrag = new MaterialsFrag();
                        ft.add(R.id.frame_view, materialsFrag);

                    } else {
                        ft.show(materialsFrag);

                    }
                } else {
                    // Reuses the same VillagerFrag instance that index 1 uses for types 1 and 3,
                    // so a pageType change still leaves only one copy.
                    if (villagerFrag == null) {
                        villagerFrag = new VillagerFrag();
                        ft.add(R.id.frame_view, villagerFrag);
                    } else {
                        ft.show(villagerFrag);
                    }
                }
              
                break;
            case 3:
                // MineFrag is the same for every pageType and sets no status bar here; things does
                // that after the call.
                if (mineFrag == null) {
                    mineFrag = new MineFrag();
                    ft.add(R.id.frame_view, mineFrag);
                } else {
                    ft.show(mineFrag);
                }
               
                break;
        }

        ft.commit();
    }


    public void hideFragment(FragmentTransaction ft) {//隐藏本地的fragment一个个判断隐藏
        // Fragments made under an earlier pageType stay added after cheType changes it, so all six
        // are hidden rather than only the current type's three.
        if (nHomeFrag != null) ft.hide(nHomeFrag);
        if (sourceFrag != null) ft.hide(sourceFrag);
        if (villagerFrag != null) ft.hide(villagerFrag);
        if (mineFrag != null) ft.hide(mineFrag);
        if (mangeHomeFrag != null) ft.hide(mangeHomeFrag);
        if (materialsFrag != null) ft.hide(materialsFrag);


    }

    @Override
    public void onBackPressed() {
        // Back does not exit directly: only the right (确定) button's listener dismisses the dialog
        // and calls the default back handling.
        final InteractionDialog dialog = new InteractionDialog(this);
        dialog.setLeftBtnText("取消");
        dialog.setRightBtnText("确定");
        dialog.setMessageText("您确定要退出岫云村吗？");
        dialog.setTitle("退出");
        dialog.setOnRightListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // NMainActivity.super reaches the inherited handler and skips this override, so
                // the dialog is not shown again.
                NMainActivity.super.onBackPressed();
            }
        });
        dialog.show();
    }


    public void clearText() {
        // Unsets all four tabs so the caller can then mark exactly one.
        ivChat.setSelected(false);
        tvChat.setSelected(false);

        ivFriends.setSelected(false);
        tvFriends.setSelected(false);

        ivdy.setSelected(false);
        tvdy.setSelected(false);

        ivOrder.setSelected(false);
        tvOrder.setSelected(false);
    }


    public void getNewVersion() {
        HttpParams params = new HttpParams("https://app.example/api/mobileclients/getnewversion/");
        // Sends the platform and the installed version name with the shared header, bypassing the
        // cache.
        params.addParameter("platform", "Android");
        params.addParameter("version", getVersionName(this));
        params.setHeader(getHeader());
        params.noCache();
        request(params, new HttpUtils.OnHttpListener<String>() {
            @Override
            public void onComplete(HttpParams httpParams, Header header, String strResult, boolean success) {
                // A failed request does nothing, and a missing or mistyped has_new_version or url
                // throws a JSONException that is caught below, so no dialog appears.
                if (success) {
                    try {
                        JSONObject jsonObject = new JSONObject(strResult);
                        if (jsonObject.getBoolean("has_new_version")) {
                            final String url = jsonObject.getString("url");

                            final InteractionDialog dialog = new InteractionDialog(NMainActivity.this);
                            dialog.setLeftBtnText("取消");
                            dialog.setRightBtnText("确定");
                            dialog.setMessageText("检查到最新版本，是否更新？");
                            dialog.setTitle("版本更新");
                            dialog.setOnRightListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                    // The URL goes into apkUrl rather than a parameter because
                                    // checkIsAndroidO may finish in later callbacks that only see
                                    // fields.
                                    apkUrl = url;
                                    checkIsAndroidO();
                                }
                            });
                            dialog.setOnLeftListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    dialog.dismiss();
                                }
                            });
                            // The dialog cannot be cancelled, so the user must pick one of the two
                            // buttons.
                            dialog.setCancelable(false);
                            dialog.show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * 检查安卓版本是否为8.0，如果是，判断是否获取了安装未知来源程序的权限
     */
    private void checkIsAndroidO() {
        // From API 26 installing needs the per-app unknown-sources grant. If
        // canRequestPackageInstalls is true the download starts at once; otherwise 10010 is
        // requested and answered in onRequestPermissionsResult. Older versions download directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (getPackageManager().canRequestPackageInstalls()) {
                updateVer(apkUrl);
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.REQUEST_INSTALL_PACKAGES}, 10010);
            }
        } else {
            updateVer(apkUrl);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // 10012 is the return from the unknown-sources settings screen opened on refusal.
            case 10012:
                checkIsAndroidO();
                break;
        }
    }


    public void updateVer(String url) {
        // A null or empty URL does nothing, not even the progress dialog.
        if (url != null && !"".equals(url)) {
            final ProgressDialog pd = new ProgressDialog(this); //进度条
            pd.setCanceledOnTouchOutside(false);
            // The user cannot dismiss the dialog; only the error or response callback closes it.
            pd.setCancelable(false);
            pd.setMessage("准备下载最新版本安装包 ...");
            pd.show();
            // The file is saved as nnyz.apk in the root of external storage.
            OkHttpUtils.get().url(url).build().execute(new FileCallBack(Environment.getExternalStorageDirectory().getAbsolutePath(), "nnyz.apk") {
                @Override
                public void onError(okhttp3.Call call, Exception e, int id) {
                    pd.dismiss();
                    showToast("下载更新包失败");
                }

                @Override
                public void onResponse(File response, int id) {
                    pd.dismiss();
                    // A file that does not parse, or that has another package name or another
                    // signing set, is deleted and reported with the same message as a failed
                    // download.
                    if (!isSignedLikeThisApp(response)) {
                        response.delete();
                        showToast("下载更新包失败");
                        return;
                    }
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    // The read-URI grant lets the receiving installer open the file behind the URI
                    // that apkUri builds.
                    intent.setDataAndType(apkUri(response), "application/vnd.android.package-archive");
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    startActivity(intent);
                }

                @Override
                public void inProgress(float progress, long total, int id) {
                    super.inProgress(progress, total, id);
                    // progress is scaled by 100 and the int cast truncates, so 0.437 shows as 43%.
                    pd.setMessage("请稍后，已下载: " + (int) ((progress) * 100) + "%");
                }
            });
        }
    }

    /**
     * True only when the APK parses, names this app's package, and carries a signature array
     * equal, element by element and in order, to the installed app's. Null or empty arrays on
     * either side, or any exception, give false. Example: an APK with the same package name but a
     * different signer fails the Arrays.equals test.
     */
    private boolean isSignedLikeThisApp(File apk) {
        try {
            PackageManager pm = getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            if (archive == null || archive.signatures == null || archive.signatures.length == 0
                    || installed.signatures == null || installed.signatures.length == 0) {
                return false;
            }
            return getPackageName().equals(archive.packageName)
                    && Arrays.equals(archive.signatures, installed.signatures);
        } catch (Exception e) {
            return false;
        }
    }
}
