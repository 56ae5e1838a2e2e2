/*
 * Edits one farmer's basic profile for the signed-in agent: name, gender, ID card number, village,
 * address, phones and up to eight cropped photos. On start it reads the agent id from the local
 * user table and fills the village picker from the passed village list. If a farmer bean is
 * passed, it also restores that farmer into the form. The title-bar save button posts a new
 * farmer, or puts an edited one, when the network is usable and not 2G. Otherwise it writes the
 * JSON into a per-agent local cache keyed by ID card number, which later online saves clear.
 * Photos go through uCrop, then upload to Tencent COS, and the returned URLs become the
 * semicolon-joined avatar field.
 */
package com.jalnodor.www.act;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.futils.annotation.view.ContentView;
import com.futils.annotation.view.ViewID;
import com.futils.config.SQLConfig;
import com.futils.data.FPath;
import com.futils.entity.Options;
import com.futils.io.stored.SQLStored;
import com.futils.ui.view.pickerview.wheel.OptionsPickerView;
import com.tencent.cos.xml.CosXmlService;
import com.tencent.cos.xml.CosXmlServiceConfig;
import com.tencent.cos.xml.exception.CosXmlClientException;
import com.tencent.cos.xml.exception.CosXmlServiceException;
import com.tencent.cos.xml.listener.CosXmlResultListener;
import com.tencent.cos.xml.model.CosXmlRequest;
import com.tencent.cos.xml.model.CosXmlResult;
import com.tencent.cos.xml.model.object.PutObjectRequest;
import com.tencent.qcloud.core.auth.ShortTimeCredentialProvider;
import com.yalantis.ucrop.UCrop;
import com.jalnodor.www.R;
import com.jalnodor.www.adapter.GvNewAdapter;
import com.jalnodor.www.base.BaseAct;
import com.jalnodor.www.bean.FarmerBean;
import com.jalnodor.www.bean.UserInfoBean;
import com.jalnodor.www.bean.HomeListBean;
import com.jalnodor.www.util.FileUtils;
import com.jalnodor.www.util.MyLog;
import com.jalnodor.www.util.NoDoubleClickListener;
import com.jalnodor.www.util.PerfHelper;
import com.jalnodor.www.util.Tools;
import com.jalnodor.www.util.okhttp.OkHttpUtils;
import com.jalnodor.www.util.okhttp.callback.StringCallback;
import com.jalnodor.www.view.MyGridView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONObject;

/**
 * Screen with the basic-info form; the views are bound by id through the annotations, and click
 * handling arrives through things(View).
 */
@ContentView(R.layout.act_mineinfo)
public class MineInfoAct extends BaseAct {
    @ViewID(R.id.v_sex1)
    TextView v_sex1;
    @ViewID(R.id.v_sex2)
    TextView v_sex2;
    @ViewID(R.id.v_name)
    EditText v_name;
    @ViewID(R.id.v_card)
    EditText v_card;
    @ViewID(R.id.v_des)
    EditText v_des;
    @ViewID(R.id.v_phone)
    EditText v_phone;
    @ViewID(R.id.v_tel)
    EditText v_tel;
    @ViewID(R.id.options)
    OptionsPickerView optionsview;
    @ViewID(R.id.v_vname)
    TextView v_vname;


    @ViewID(R.id.gridview)
    MyGridView gridView;
    /**
     * Grid adapter over list, created in initData and refreshed after every change to list.
     */
    GvNewAdapter adapter;
    /**
     * Photo references sent as the avatar: COS URLs after an upload, stored URLs during a restore,
     * or raw local paths when there is no network. Entries under /storage/ are skipped when the
     * avatar string is built.
     */
    ArrayList<String> headlist = new ArrayList<>();
    /**
     * Grid items: picked photo paths followed by IMG_ADD_TAG while there is still room for another
     * photo.
     */
    private ArrayList<String> list;
    /**
     * Marker entry for the grid's add button; it is kept as the last item until the grid is full.
     */
    private static final String IMG_ADD_TAG = "a";
    /**
     * SelectPicResult compares the list size with IMG_COUNT - 1 (8). The grid therefore holds at
     * most 8 photos, and the add tag is dropped once it does.
     */
    private static final int IMG_COUNT = 9;

    /**
     * Gender value sent to the server: 1 when v_sex1 is selected, 0 when v_sex2 is.
     */
    int sexCheck = 1;
    /**
     * Id of the selected village, kept as a string. It stays empty when the village list is empty,
     * and every save then fails at Integer.parseInt.
     */
    String village_id = "";
    /**
     * Village list passed in the intent; initData and resumeData both read its results without a
     * null check, so the extra is required.
     */
    HomeListBean villageListBean;
    /**
     * Farmer being edited, or null when a new one is added; editFarmer reads its second-page
     * fields and id.
     */
    FarmerBean data = null;
    /**
     * COS client built in onViewCreated from serviceConfig and a short-time credential provider;
     * uploadPic uses it.
     */
    CosXmlService cosXmlService;
    /**
     * COS client configuration from the app id and region, built when the field is initialised.
     */
    CosXmlServiceConfig serviceConfig = new CosXmlServiceConfig.Builder()
            .setAppidAndRegion(appid, region)
            .setDebuggable(true)
            .builder();
    int resumeCheck = 0;//数据恢复赋值时不进行网络加载图片
    /**
     * Placeholder only: onViewCreated replaces it with the id of the first stored user row, and
     * that id keys the local cache as "agent" + agent_id.
     */
    int agent_id = 4;
    /**
     * Either "" or "defult", set when the intent carries a "defult" extra. A non-empty value keeps
     * the save button on keepFarmer and makes uploadPic upload even during a restore.
     */
    String defult = "";
    /**
     * Guard against a second submit while one is running. Each save method sets it first and
     * clears it on every validation exit, callback and exception.
     */
    boolean netloading = false;
    /**
     * Server id returned by the add request; keep2edit uses it in its update request and in
     * offline cache entries, and it is 0 until an add succeeds.
     */
    int farmerid = 0; //farmer id

    /**
     * Click dispatcher switched on the view id: gender toggles, village picker visibility, and the
     * step to the second page.
     */
    @Override
    public void things(View v) {
        switch (v.getId()) {
            case R.id.v_sex1://男
                sexCheck = 1;
                v_sex2.setSelected(false);
                v_sex1.setSelected(true);
                break;
            case R.id.v_sex2://女
                sexCheck = 0;
                v_sex2.setSelected(true);
                v_sex1.setSelected(false);
                break;
            case R.id.v_vname:
                // Tapping the village name toggles the picker, so a second tap closes it without a
                // choice.
                if (optionsview.isShow()) {
                    optionsview.hide();
                } else {
                    optionsview.show();
                }
                break;
            // Uses the same checks as the save methods before the step to the second page. A
            // missing mobile number is accepted when a landline is given.
            case R.id.next_go://跳转下一页
                if ("".equals(v_name.getText().toString())) {
                    showToast("请输入姓名");
                    return;
                }
                if ("".equals(v_card.getText().toString())) {
                    showToast("请输入正确的身份证号");
                    return;
                }
                if (!Tools.isIDCard(v_card.getText().toString())) {
                    showToast("请输入正确的身份证号");
                    return;
                }
                if (!isPhoneNumber(v_phone.getText().toString()) && "".equals(v_tel.getText().toString())) {
                    showToast("请输入手机号或者座机号");
                    return;
                }
                // Carries all first-page values plus the photo list to MyInfoNextAct; gender is
                // sent as a string such as "1".
                Intent intent = new Intent(this, MyInfoNextAct.class);

                intent.putExtra("list", headlist);
                intent.putExtra("name", v_name.getText().toString());
                intent.putExtra("gender", sexCheck + "");
                intent.putExtra("village_id", village_id);
                intent.putExtra("card", v_card.getText().toString());
                intent.putExtra("address", v_des.getText().toString());
                intent.putExtra("phone", v_phone.getText().toString());
                intent.putExtra("tel", v_tel.getText().toString());
                intent.putExtra("agent_id", agent_id);
                // The "defult" flag is passed on only when this screen received it, so the next
                // page sees the same mode.
                if (!defult.equals("")) {
                    intent.putExtra("defult", "defult");
                }
                // When editing, the full farmer bean goes along so the second page can start from
                // its stored values.
                if (data != null) {//如果有数据 携带给下一页
                    intent.putExtra("bean", data);
                }
                // Request code 10001 identifies this step; onActivityResult handles only crop
                // results, so it takes no action on this code.
                startActivityForResult(intent, 10001);

                break;

        }
    }

    /**
     * Setup order matters. villageListBean must be read before initData fills the picker, and
     * initData must create list before resumeData adds restored photos through SelectPicResult.
     * The save listener is then bound, and it may be replaced for edit mode.
     */
    @Override
    protected void onViewCreated(Bundle savedInstanceState) {
        setTitle("基本资料");
        setBackDrawable(getResources().getDrawable(R.drawable.title_back));
        setSlideBack(true);
        v_sex2.setSelected(false);
        v_sex1.setSelected(true);
        // Reads the stored user rows; the first row's id becomes agent_id, so an empty table
        // throws here.
        List<UserInfoBean> user = SQLStored.get(new SQLConfig("userinfo")).query(UserInfoBean.class);
        agent_id = Integer.parseInt(user.get(0).getId());
        // Any non-null "defult" extra switches the screen into that mode, whatever its value.
        if (getIntent().getStringExtra("defult") != null) {
            defult = "defult";
        }
        villageListBean = (HomeListBean) getIntent().getSerializableExtra("bean");
        // Credentials come from secretId, secretKey and keyDuration; the provider is created once
        // per screen and shared by every upload.
        ShortTimeCredentialProvider credentialProvider = new ShortTimeCredentialProvider(secretId, secretKey, keyDuration);
        cosXmlService = new CosXmlService(getApplicationContext(), serviceConfig, credentialProvider);
        initData();
        resumeData();
        getRightA().setText("保存");
        // Default save action adds a new farmer; NoDoubleClickListener filters rapid repeat taps
        // on top of the netloading guard.
        getRightA().setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View view) {
                keepFarmer();
            }
        });

        //传入农户数据且非默认模式时，改为执行编辑方法
        MyLog.loge("-----步骤2-----" + getIntent().getStringExtra("defult"));
        // With a farmer passed and no "defult" flag, the add listener is replaced, so save sends
        // an update for data's id instead.
        if (getIntent().getSerializableExtra("farmerbean") != null && "".equals(defult)) {
            getRightA().setOnClickListener(new NoDoubleClickListener() {
                @Override
                public void onNoDoubleClick(View view) {
                    editFarmer();
                }
            });
        }
    }

    //添加养殖户接口
    public void keepFarmer() {
        // Any exception, including a bad cached JSON entry or an empty village_id, lands in the
        // outer catch. It clears netloading and shows the failure toast.
        try {
            // The flag is set before validation, so each early return below has to clear it again.
            if (!netloading) {
                netloading = true;
                //姓名
                if ("".equals(v_name.getText().toString())) {
                    showToast("请输入姓名");
                    netloading = false;
                    return;
                }
                //身份证
                if ("".equals(v_card.getText().toString())) {
                    showToast("请输入正确的身份证号");
                    netloading = false;
                    return;
                }
                if (!Tools.isIDCard(v_card.getText().toString())) {
                    showToast("请输入正确的身份证号");
                    netloading = false;
                    return;
                }
                //手机号
                if (!isPhoneNumber(v_phone.getText().toString())) {
                    //座机号
                    if ("".equals(v_tel.getText().toString())) {
                        showToast("请输入手机号或者座机号");
                        netloading = false;
                        return;
                    }
                }
                // Starts from a cached entry for the same ID card when one exists. That keeps any
                // second-page fields (cap, size, location and so on) saved offline earlier.
                JSONObject obj = null;


                //从本地缓存中获取有无该农户信息
                ArrayList<String> list = new ArrayList<>();
                // The cache is a string array of farmer JSON objects stored under "agent" +
                // agent_id, one array per agent.
                PerfHelper.loadArray("agent" + agent_id, list);//获取本地列表缓存
                for (int i = 0; i < list.size(); i++) {
                    JSONObject object = new JSONObject(list.get(i));
                    // The ID card number is the match key, so at most one cached entry per person
                    // is used.
                    if (object.getString("identification_no").equals(v_card.getText().toString())) {//说明本地缓存有这个人
                        obj = new JSONObject(list.get(i));
                        break;
                    }
                }
                // No cached entry, so second-page fields get zero or empty defaults and the
                // location gets lat 0.0 and lon 0.0.
                if (obj == null) {//本地缓存没有信息
                    MyLog.loge("---第二页为null----");
                    obj = new JSONObject();
                    obj.put("cap", 0);
                    obj.put("size", 0);
                    obj.put("pop", 0);
                    obj.put("labor", 0);
                    obj.put("ftype", 0);
                    obj.put("contract", "");
                    obj.put("environment", "");
                    obj.put("feed", "");
                    JSONObject location = new JSONObject();
                    location.put("lat", 0.0);
                    location.put("lon", 0.0);
                    obj.put("location", location);
                }
                String avatar = "";
                if (headlist.size() > 0) {
                    for (int i = 0; i < headlist.size(); i++) {
                        // Paths under /storage/ are local files that never reached COS; they are
                        // left out because the server could not resolve them.
                        if (headlist.get(i).startsWith("/storage/")) {//本地文件

                        } else {//网络文件
                            avatar = avatar + headlist.get(i) + ";";
                        }
                    }
                }
                // Removes the separator added after the last entry; an empty avatar stays "".
                if (avatar.length() > 0) {
                    avatar = avatar.substring(0, avatar.length() - 1);
                }
                obj.put("avatar", avatar);//头像
                obj.put("name", v_name.getText().toString());//养殖户名称
                obj.put("gender", sexCheck);//性别
                // Throws NumberFormatException when no village was ever selected (empty
                // village_id); the outer catch handles it.
                obj.put("village_id", Integer.parseInt(village_id));//行政村
                obj.put("identification_no", v_card.getText().toString());//身份证
                obj.put("address", v_des.getText().toString());//详细信息
                obj.put("cellphone_no", v_phone.getText().toString());//手机号
                obj.put("telephone_no", v_tel.getText().toString());//座机号
                MyLog.loge("--提交保存数据---" + obj.toString());
                //先添加基本信息表
                if (Tools.isNetworkAvailable(this) && !"2G".equals(Tools.getNetworkType(this))) {
                    showNetLoadingDialog();
                    // POST creates the farmer under the agent; the auth header value comes from
                    // getAuth().
                    OkHttpUtils.postString().url("https://farm.example/api/agents/" + agent_id + "/farmers/")
                            .content(obj.toString())
                            .addHeader("authentication", getAuth())
                            .mediaType(MediaType.parse("application/json; charset=utf-8"))
                            .build()
                            .execute(new StringCallback() {
                                @Override
                                public void onError(Call call, Exception e, int id) {
                                    e.printStackTrace();
                                    // 隐藏转场动画
                                    hideNetLoadingDialog();
                                    showToast("新增失败");
                                    netloading = false;
                                }

                                @Override
                                public void onResponse(String response, int id) {
                                    // The guard is cleared on success too. After this point save
                                    // is rebound to keep2edit, so a repeat tap updates instead of
                                    // adding a duplicate.
                                    netloading = false;
                                    // 隐藏转场动画
                                    hideNetLoadingDialog();
                                    //   刷新首页的数据
                                    sendBroadcastMessage("flush");
                                    showToast("新增成功!");
                                    MyLog.loge("------新增成功-------" + response);
                                    // The new server id is kept for later updates; if parsing
                                    // fails, farmerid stays 0.
                                    try {
                                        JSONObject jsonObject = new JSONObject(response);
                                        farmerid = jsonObject.getInt("id");
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    //从本地缓存中删除本地信息
                                    ArrayList<String> list = new ArrayList<>();
                                    // The farmer is now on the server, so the cached offline copy
                                    // for this ID card is dropped.
                                    PerfHelper.loadArray("agent" + agent_id, list);//获取本地列表缓存
                                    for (String entry : list) {
                                        try {
                                            JSONObject object = new JSONObject(entry);
                                            if (object.getString("identification_no").equals(v_card.getText().toString())) {//说明本地缓存有这个人
                                                // Removing during the for-each is followed at once
                                                // by break, so the iterator never advances past the
                                                // change and throws no
                                                // ConcurrentModificationException.
                                                list.remove(entry);
                                                break;
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    // Writes the pruned array back, then rebinds save to keep2edit
                                    // for further saves on this screen.
                                    PerfHelper.saveArray("agent" + agent_id, list);

                                    //新增成功后，点击右上角保存改为执行修改
                                    getRightA().setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            keep2edit();
                                        }
                                    });
                                }
                            });
                    // Returns before the offline branch; the request result is handled only in the
                    // callbacks.
                    return;
                }
                //从本地缓存中获取有无该农户信息
                ArrayList<String> list2 = new ArrayList<>();
                // Offline path: replaces any older cached entry for the same ID card with the new
                // JSON, so the cache holds one entry per person.
                PerfHelper.loadArray("agent" + agent_id, list2);//获取本地列表缓存
                for (String entry : list2) {
                    try {
                        JSONObject object = new JSONObject(entry);
                        if (object.getString("identification_no").equals(v_card.getText().toString())) {//说明本地缓存有这个人
                            list2.remove(entry);
                            break;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // The entry has no "id", which marks it as not yet created on the server.
                list2.add(obj.toString());
                PerfHelper.saveArray("agent" + agent_id, list2);
                showToast("已保存本地");
                netloading = false;
            }
        } catch (Exception e) {
            // The failure toast is shown here too, so a parse or JSON error reads the same as a
            // network failure.
            e.printStackTrace();
            netloading = false;
            showToast("新增失败");
        }
    }

    //添加之后保存本地信息，点击保存变为修改提交模式
    public void keep2edit() {
        // Update path after a successful add on this screen. It follows keepFarmer's structure but
        // sends a PUT to farmerid.
        try {
            if (!netloading) {
                netloading = true;
                //姓名
                if ("".equals(v_name.getText().toString())) {
                    showToast("请输入姓名");
                    netloading = false;
                    return;
                }
                //身份证
                if ("".equals(v_card.getText().toString())) {
                    showToast("请输入正确的身份证号");
                    netloading = false;
                    return;
                }
                if (!Tools.isIDCard(v_card.getText().toString())) {
                    showToast("请输入正确的身份证号");
                    netloading = false;
                    return;
                }
                //手机号
                if (!isPhoneNumber(v_phone.getText().toString())) {
                    //座机号
                    if ("".equals(v_tel.getText().toString())) {
                        showToast("请输入手机号或者座机号");
                        netloading = false;
                        return;
                    }
                }
                // Unlike keepFarmer, the cache is not read here: second-page fields are always
                // reset to zero or empty defaults.
                JSONObject obj = new JSONObject();
                obj.put("cap", 0);
                obj.put("size", 0);
                obj.put("pop", 0);
                obj.put("labor", 0);
                obj.put("ftype", 0);
                obj.put("contract", "");
                obj.put("environment", "");
                obj.put("feed", "");
                JSONObject location = new JSONObject();
                location.put("lat", 0.0);
                location.put("lon", 0.0);
                obj.put("location", location);
                String avatar = "";
                if (headlist.size() > 0) {
                    for (int i = 0; i < headlist.size(); i++) {
                        if (headlist.get(i).startsWith("/storage/")) {//本地文件

                        } else {//网络文件
                            avatar = avatar + headlist.get(i) + ";";
                        }
                    }
                }
                if (avatar.length() > 0) {
                    avatar = avatar.substring(0, avatar.length() - 1);
                }
                obj.put("avatar", avatar);//头像
                obj.put("name", v_name.getText().toString());//养殖户名称
                obj.put("gender", sexCheck);//性别
                obj.put("village_id", Integer.parseInt(village_id));//行政村
                obj.put("identification_no", v_card.getText().toString());//身份证
                obj.put("address", v_des.getText().toString());//详细信息
                obj.put("cellphone_no", v_phone.getText().toString());//手机号
                obj.put("telephone_no", v_tel.getText().toString());//座机号
                MyLog.loge("--提交编辑数据---" + obj.toString());
                //网络可用时提交，否则把数据保存到本地
                if (Tools.isNetworkAvailable(this) && !"2G".equals(Tools.getNetworkType(this))) {
                    showNetLoadingDialog();
                    // PUT replaces the farmer record at farmerid with the JSON body.
                    OkHttpUtils.put().url("https://farm.example/api/farmers/" + farmerid + "/")
                            .requestBody(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), obj.toString()))
                            .addHeader("authentication", getAuth())
                            .build()
                            .execute(new StringCallback() {
                                @Override
                                public void onError(Call call, Exception e, int id) {
                                    // 隐藏转场动画
                                    hideNetLoadingDialog();
                                    showToast("保存失败");
                                    e.printStackTrace();
                                    netloading = false;
                                }

                                @Override
                                public void onResponse(String response, int id) {
                                    // 隐藏转场动画
                                    hideNetLoadingDialog();
                                    MyLog.loge(response);
                                    //从本地缓存中删除本地信息
                                    ArrayList<String> list = new ArrayList<>();
                                    // After a successful update, any offline copy for this ID card
                                    // is removed so it cannot be sent again later.
                                    PerfHelper.loadArray("agent" + agent_id, list);//获取本地列表缓存
                                    for (String entry : list) {
                                        try {
                                            JSONObject object = new JSONObject(entry);
                                            if (object.getString("identification_no").equals(v_card.getText().toString())) {//说明本地缓存有这个人
                                                list.remove(entry);
                                                break;
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    PerfHelper.saveArray("agent" + agent_id, list);
                                    //   刷新首页的数据
                                    sendBroadcastMessage("flush");
                                    showToast("保存成功！");
                                    netloading = false;
                                }
                            });
                    return;
                }
                //从本地缓存中获取有无该农户信息
                ArrayList<String> list2 = new ArrayList<>();
                PerfHelper.loadArray("agent" + agent_id, list2);//获取本地列表缓存
                for (String entry : list2) {
                    try {
                        JSONObject object = new JSONObject(entry);
                        if (object.getString("identification_no").equals(v_card.getText().toString())) {//说明本地缓存有这个人
                            list2.remove(entry);
                            break;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // The offline entry carries the server id, which separates it from entries still
                // waiting to be created.
                obj.put("id", farmerid);
                list2.add(obj.toString());
                PerfHelper.saveArray("agent" + agent_id, list2);
                showToast("已保存本地");
                netloading = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Unlike keepFarmer, no toast is shown on an exception here; only the guard is reset.
            netloading = false;
        }
    }

    //编辑农户信息接口
    public void editFarmer() {
        // Edit path for a farmer passed in the intent. It is bound only when that bean exists, and
        // resumeData has already set data from it, so data is non-null here.
        try {
            if (!netloading) {
                netloading = true;
                //姓名
                if ("".equals(v_name.getText().toString())) {
                    showToast("请输入姓名");
                    netloading = false;
                    return;
                }
                //身份证
                if ("".equals(v_card.getText().toString())) {
                    showToast("请输入正确的身份证号");
                    netloading = false;
                    return;
                }
                if (!Tools.isIDCard(v_card.getText().toString())) {
                    showToast("请输入正确的身份证号");
                    netloading = false;
                    return;
                }
                //手机号
                if (!isPhoneNumber(v_phone.getText().toString())) {
                    //座机号
                    if ("".equals(v_tel.getText().toString())) {
                        showToast("请输入手机号或者座机号");
                        netloading = false;
                        return;
                    }
                }
                JSONObject obj = null;
                //从本地缓存中获取有无该农户信息
                ArrayList<String> list = new ArrayList<>();
                PerfHelper.loadArray("agent" + agent_id, list);//获取本地列表缓存
                for (int i = 0; i < list.size(); i++) {
                    JSONObject object = new JSONObject(list.get(i));
                    if (object.getString("identification_no").equals(v_card.getText().toString())) {//说明本地缓存有这个人
                        obj = new JSONObject(list.get(i));
                        break;
                    }
                }
                // Without a cached copy, second-page fields and location come from the farmer as
                // loaded, so an edit of page one keeps them.
                if (obj == null) {//本地缓存没有信息
                    obj = new JSONObject();
                    obj.put("cap", data.getCap());
                    obj.put("size", data.getSize());
                    obj.put("pop", data.getPop());
                    obj.put("labor", data.getLabor());
                    obj.put("ftype", data.getFtype());
                    obj.put("contract", data.getContract());
                    obj.put("environment", data.getEnvironment());
                    obj.put("feed", data.getFeed());
                    JSONObject location = new JSONObject();
                    location.put("lat", data.getLocation().getLat());
                    location.put("lon", data.getLocation().getLon());
                    obj.put("location", location);
                }

                String avatar = "";
                if (headlist.size() > 0) {
                    for (int i = 0; i < headlist.size(); i++) {
                        if (headlist.get(i).startsWith("/storage/")) {//本地文件

                        } else {//网络文件
                            avatar = avatar + headlist.get(i) + ";";
                        }
                    }
                }
                if (avatar.length() > 0) {
                    avatar = avatar.substring(0, avatar.length() - 1);
                }
                obj.put("avatar", avatar);//头像
                obj.put("name", v_name.getText().toString());//养殖户名称
                obj.put("gender", sexCheck);//性别
                obj.put("village_id", Integer.parseInt(village_id));//行政村
                obj.put("identification_no", v_card.getText().toString());//身份证
                obj.put("address", v_des.getText().toString());//详细信息
                obj.put("cellphone_no", v_phone.getText().toString());//手机号
                obj.put("telephone_no", v_tel.getText().toString());//座机号
                MyLog.loge("--提交编辑数据---" + obj.toString());
                //网络可用时提交，否则把数据保存到本地
                if (Tools.isNetworkAvailable(this) && !"2G".equals(Tools.getNetworkType(this))) {
                    showNetLoadingDialog();
                    // Updates the record at the passed farmer's id.
                    OkHttpUtils.put().url("https://farm.example/api/farmers/" + data.getId() + "/")
                            .requestBody(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), obj.toString()))
                            .addHeader("authentication", getAuth())
                            .build()
                            .execute(new StringCallback() {
                                @Override
                                public void onError(Call call, Exception e, int id) {
                                    // 隐藏转场动画
                                    hideNetLoadingDialog();
                                    showToast("保存失败");
                                    e.printStackTrace();
                                    netloading = false;
                                }

                                @Override
                                public void onResponse(String response, int id) {
                                    // 隐藏转场动画
                                    hideNetLoadingDialog();
                                    MyLog.loge(response);
                                    //从本地缓存中删除本地信息
                                    ArrayList<String> list = new ArrayList<>();
                                    PerfHelper.loadArray("agent" + agent_id, list);//获取本地列表缓存
                                    for (String entry : list) {
                                        try {
                                            JSONObject object = new JSONObject(entry);
                                            if (object.getString("identification_no").equals(v_card.getText().toString())) {//说明本地缓存有这个人
                                                list.remove(entry);
                                                break;
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    PerfHelper.saveArray("agent" + agent_id, list);
                                    //   刷新首页的数据
                                    sendBroadcastMessage("flush");
                                    showToast("保存成功！");
                                    netloading = false;
                                }
                            });
                    return;
                }
                //从本地缓存中获取有无该农户信息
                ArrayList<String> list2 = new ArrayList<>();
                PerfHelper.loadArray("agent" + agent_id, list2);//获取本地列表缓存
                for (String entry : list2) {
                    try {
                        JSONObject object = new JSONObject(entry);
                        if (object.getString("identification_no").equals(v_card.getText().toString())) {//说明本地缓存有这个人
                            list2.remove(entry);
                            break;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // The offline entry keeps the farmer's server id so the cache can tell it is an
                // update.
                obj.put("id", data.getId());
                list2.add(obj.toString());
                PerfHelper.saveArray("agent" + agent_id, list2);
                showToast("已保存本地");
                netloading = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            netloading = false;
        }
    }


    /**
     * Fills the form from the "farmerbean" extra when present. resumeCheck is 1 while photos are
     * replayed, so stored avatar URLs go straight into headlist instead of being uploaded again.
     */
    public void resumeData() {//数据恢复
        if (getIntent().getSerializableExtra("farmerbean") != null) {
            resumeCheck = 1;
            data = (FarmerBean) getIntent().getSerializableExtra("farmerbean");
            v_name.setText(data.getName());
            if (data.getGender() == 0) {
                sexCheck = 0;
                v_sex2.setSelected(true);
                v_sex1.setSelected(false);
            } else {
                sexCheck = 1;
                v_sex2.setSelected(false);
                v_sex1.setSelected(true);
            }
            v_card.setText(data.getIdentification_no());
            village_id = data.getVillage_id() + "";
            // Looks up the village name by id; if the id is missing from the list, v_vname keeps
            // the first village from initData but village_id still holds the farmer's id.
            for (int i = 0; i < villageListBean.getResults().size(); i++) {
                if (villageListBean.getResults().get(i).getId() == data.getVillage_id()) {
                    v_vname.setText(villageListBean.getResults().get(i).getName());
                    break;
                }
            }
            v_des.setText(data.getAddress());
            v_phone.setText(data.getCellphone_no());
            v_tel.setText(data.getTelephone_no());
            // Avatar strings are ";"-joined; for example, "u1;u2" is split into two
            // SelectPicResult calls, each adding a grid item and a headlist entry.
            if (!data.getAvatar().equals("")) {
                if (!data.getAvatar().contains(";")) {//只有一张图片
                    SelectPicResult(data.getAvatar());
                } else {
                    String[] avatars = data.getAvatar().split(";");
                    for (int i = 0; i < avatars.length; i++) {
                        SelectPicResult(avatars[i]);
                    }
                }
            }
            // Cleared so later picks are uploaded normally.
            resumeCheck = 0;

        }
    }

    //初始化行政村数据，选取第一个行政村
    public void initData() {
        // Each picker option holds the village name and its id as a string code.
        ArrayList<Options> optionsList = new ArrayList<>();
        for (int i = 0; i < villageListBean.getResults().size(); i++) {
            Options options = new Options();
            options.setName(villageListBean.getResults().get(i).getName());
            options.setCode(villageListBean.getResults().get(i).getId() + "");
            optionsList.add(options);
        }
        // The first village is preselected; with no villages, the picker gets no data and
        // village_id stays empty.
        if (villageListBean.getResults().size() > 0) {
            v_vname.setText(villageListBean.getResults().get(0).getName());
            village_id = villageListBean.getResults().get(0).getId() + "";
            optionsview.setCyclic(true);
            optionsview.setPicker(optionsList);
            // A confirmed choice hides the picker and stores the village.
            optionsview.setOnOptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
                @Override
                public void onOptionsSelected(ArrayList<Options> options) {
                    optionsview.hide();
                    v_vname.setText(options.get(0).getName());
                    village_id = options.get(0).getCode();
                }
            });
            // Scrolling also updates the shown name and id, so a value is taken even if the picker
            // is closed without confirming.
            optionsview.setOnOptionsScrollListener(new OptionsPickerView.OnOptionsSelectListener() {
                @Override
                public void onOptionsSelected(ArrayList<Options> options) {
                    v_vname.setText(options.get(0).getName());
                    village_id = options.get(0).getCode();
                }
            });
        }

        // Seeds the grid with only the add tag; SelectPicResult relies on list being non-null.
        if (list == null) {
            list = new ArrayList<>();
            list.add(IMG_ADD_TAG);
        }
        // The 7 and "" arguments are passed to GvNewAdapter as they stand.
        adapter = new GvNewAdapter(this, list, 7, IMG_ADD_TAG, "");
        gridView.setAdapter(adapter);
        refreshAdapter();
    }

    /**
     * Creates list or adapter if either is missing, then redraws the grid from list.
     */
    private void refreshAdapter() {
        if (list == null) {
            list = new ArrayList<>();
        }
        if (adapter == null) {
            adapter = new GvNewAdapter(this, list, 7, IMG_ADD_TAG, "");
        }
        adapter.notifyDataSetChanged();
    }


    /***************************************************************************************************************
     * 选择图片后进行裁剪
     ***************************************************************************************************************/
    @Override
    public void onPictureSelected(String outPath, String bizzType) {
        // Only the "avatar" type is cropped; other types stop after the base handling.
        super.onPictureSelected(outPath, bizzType);
        switch (bizzType) {
            case "avatar":
                // Crops to 32:25, capped at 1080 x 844 (1080 × 25 / 32 = 843.75, rounded up), into
                // a new file from getCacheImagePath; the result returns through onActivityResult.
                UCrop.of(Uri.fromFile(new File(outPath)), Uri.fromFile(new File(getCacheImagePath())))
                        .withAspectRatio(32, 25)
                        .withMaxResultSize(1080, 844)
                        .start(MineInfoAct.this);
                break;
        }
    }

    /**
     * Names the crop output by the time to the second in yyyyMMdd_HHmmss form, so two crops in the
     * same second share a file name.
     */
    public String getCacheImagePath() {
        return FPath.get().SDCARD_CAMERA + "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(System.currentTimeMillis()) + ".jpg";
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent result) {
        super.onActivityResult(requestCode, resultCode, result);
        // Returns early when no intent came back, so neither the crop result nor a crop error is
        // handled.
        if (result == null)
            return;
        // A successful crop is turned into a file path and added as a photo.
        if (resultCode == RESULT_OK && requestCode == UCrop.REQUEST_CROP) {
            try {
                final Uri resultUri = UCrop.getOutput(result);
                // A failure to resolve the path is caught and the photo is not added.
                String path = FileUtils.getFilePathByUri(this, resultUri);
                SelectPicResult(path);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Crop errors are only logged.
        if (resultCode == UCrop.RESULT_ERROR) {
            handleCropError(result);
        }
    }

    private void handleCropError(@NonNull Intent result) {
        final Throwable cropError = UCrop.getError(result);
        if (cropError != null) {
            MyLog.loge("handleCropError: " + cropError);
        }
    }

    /**
     * Last picked photo path; it is overwritten on each pick.
     */
    String avatarUrl = ""; //头像

    /**
     * Adds a photo to the grid and starts its upload. For example, ["a"] becomes [path, "a"]; at 8
     * items (7 photos plus the tag) the tag is dropped and the eighth photo fills the grid with no
     * add button.
     */
    public void SelectPicResult(String outPath) {
        avatarUrl = outPath;
        // removeItem drops the last item, which is the add tag while the grid is not full.
        if (list.size() == IMG_COUNT - 1) {//图片数量已满，不再保留添加按钮
            removeItem();
            list.add(avatarUrl);
            refreshAdapter();
            uploadPic(avatarUrl);
        } else {

            removeItem();
            list.add(avatarUrl);
            list.add(IMG_ADD_TAG);
            refreshAdapter();
            uploadPic(avatarUrl);
        }
    }

    //删除添加按钮的图标
    private void removeItem() {
        // Drops the last item unless the list is empty or has IMG_COUNT items.
        if (list.size() != IMG_COUNT && list.size() != 0) {
            list.remove(list.size() - 1);
        }
    }

    /**
     * Decides what goes into headlist for one photo. During a restore or without a network, a
     * non-local URL is stored as it is. With a network, the file is compressed and uploaded.
     * Without a network, a local path is stored as it is and later left out of the avatar.
     */
    public void uploadPic(String url) {//图片上传
        // The "defult" flag disables the shortcut, so in that mode every photo is uploaded when a
        // network is available.
        if (defult.equals("") && (resumeCheck == 1 || !Tools.isNetworkAvailable(this)) && !url.startsWith("/storage/")) {//恢复数据或无网络时，非本地文件直接保存url
            headlist.add(url);
        } else if (Tools.isNetworkAvailable(this)) {
            showNetLoadingDialog();
            //压缩文件
            String newurl = new Tools().getSmallPath(url, 600, 1080);
            // The object key is getTime() plus the file name, which lowers the chance of
            // overwriting an earlier upload with the same name.
            PutObjectRequest putObjectRequest = new PutObjectRequest(bucket, getTime() + (new File(newurl).getName()), newurl);
            //设置签名的时间
            putObjectRequest.setSign(600, null, null);
            cosXmlService.putObjectAsync(putObjectRequest, new CosXmlResultListener() {
                @Override
                public void onSuccess(CosXmlRequest request, CosXmlResult result) {
                    MyLog.loge("-----------上传成功----success =" + result.accessUrl);
                    headlist.add("http://" + result.accessUrl);
                    hideNetLoadingDialog();
                }

                @Override
                public void onFail(CosXmlRequest cosXmlRequest, CosXmlClientException
                        clientException, CosXmlServiceException serviceException) {
                    MyLog.loge("-----------图片上传失败----");
                    //具体错误
                    String errorMsg = clientException != null ? clientException.toString() : serviceException.toString();
                    Log.w("TEST", errorMsg);
                    hideNetLoadingDialog();
                    showToast("图片上传失败，请重新选择");
                    try {
                        // Takes the failed picture back out of the grid. Without the add tag (a
                        // full grid) the last entry goes; otherwise the entry just before the
                        // trailing add tag goes. A one-entry list holds only the tag and is kept.
                        if (list.size() > 1) {
                            if (!list.contains(IMG_ADD_TAG)) {
                                list.remove(list.size() - 1);
                            } else {
                                list.remove(list.size() - 2);
                            }
                        }
                        refreshAdapter();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } else {//无网络时直接保存url
            // No network and a local path: the path is kept so the grid and headlist stay in step,
            // but keepFarmer and the other save methods leave it out of the avatar.
            headlist.add(url);
        }

    }

    /**
     * Removes a headlist entry by index; an index outside the list throws
     * IndexOutOfBoundsException.
     */
    public void removeHeadList(int location) {
        headlist.remove(location);
    }

}
