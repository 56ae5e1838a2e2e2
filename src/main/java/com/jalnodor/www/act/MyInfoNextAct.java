/*
 * Collects a farmer household's family details and three sets of photos, then creates or updates
 * the farmer record on a server, or queues it on the device when there is no usable network.
 * Personal fields arrive as intent extras. Four counters and a household-type picker are edited on
 * screen. Photos picked for three grids are shrunk and uploaded to object storage, and the
 * returned URLs go into parallel lists that feed the payload. The save button starts bound to
 * keepFarmer (POST); a successful create rebinds it to keep2edit, and a record passed in for
 * editing rebinds it to editFarmer (both PUT). All three save paths share the netloading flag and
 * the per-agent offline queue, in which entries are matched by identification number.
 */
package com.jalnodor.www.act;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.futils.annotation.view.ContentView;
import com.futils.annotation.view.ViewID;
import com.futils.entity.Options;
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
import com.jalnodor.www.R;
import com.jalnodor.www.adapter.GvNewAdapter;
import com.jalnodor.www.base.BaseAct;
import com.jalnodor.www.bean.FarmerBean;
import com.jalnodor.www.util.MyLog;
import com.jalnodor.www.util.NoDoubleClickListener;
import com.jalnodor.www.util.PerfHelper;
import com.jalnodor.www.util.Tools;
import com.jalnodor.www.util.okhttp.OkHttpUtils;
import com.jalnodor.www.util.okhttp.callback.StringCallback;
import com.jalnodor.www.view.MyGridView;

import java.io.File;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONObject;

@ContentView(R.layout.act_mineinfonext)
public class MyInfoNextAct extends BaseAct {

    /**
     * Three photo grids, told apart by which payload key their pic list feeds: gridview1 holds
     * contract pictures, gridview2 environment pictures and gridview3 feed pictures.
     */
    @ViewID(R.id.gridview1)
    MyGridView gridview1;
    @ViewID(R.id.gridview2)
    MyGridView gridview2;
    @ViewID(R.id.gridview3)
    MyGridView gridview3;
    /**
     * optionsview is only touched when the type picker opens, where it is hidden so that the two
     * pickers are not shown together.
     */
    @ViewID(R.id.options)
    OptionsPickerView optionsview;
    /**
     * The text of v_sel5 is the only source of the household type. The save methods map its three
     * labels to ftype 0, 1 and 2, and map the text "请选择" to 0.
     */
    @ViewID(R.id.v_sel5)
    TextView v_sel5;
    /**
     * Each order_del icon is selected exactly when its counter is above zero; things and
     * resumeData keep the two in step.
     */
    @ViewID(R.id.order_del)
    ImageView order_del;
    @ViewID(R.id.order_del2)
    ImageView order_del2;
    @ViewID(R.id.order_del3)
    ImageView order_del3;
    @ViewID(R.id.order_del4)
    ImageView order_del4;
    /**
     * Counter displays whose text is parsed on save: order_num gives cap, order_num2 gives size,
     * order_num3 gives pop and order_num4 gives labor.
     */
    @ViewID(R.id.order_num)
    TextView order_num;
    @ViewID(R.id.order_num2)
    TextView order_num2;
    @ViewID(R.id.order_num3)
    TextView order_num3;
    @ViewID(R.id.order_num4)
    TextView order_num4;
    @ViewID(R.id.typeoptions)
    OptionsPickerView typeoptions;

    /**
     * IMG_COUNT - 2, that is 7, is handed to every grid adapter. removeItem also leaves a list of
     * exactly IMG_COUNT (9) entries untouched.
     */
    private static final int IMG_COUNT = 9;
    /**
     * Marker entry kept last in a grid list for the add-photo cell. It is never passed to
     * uploadPic, so it never reaches a pic list.
     */
    private static final String IMG_ADD_TAG = "a";
    GvNewAdapter adapter1;
    GvNewAdapter adapter2;
    GvNewAdapter adapter3;
    /**
     * Grid contents: picked paths, local or remote, followed by IMG_ADD_TAG while room remains.
     * Each list is the one given to its adapter, so a change shows once refreshAdapter notifies
     * that adapter.
     */
    private ArrayList<String> list1;
    private ArrayList<String> list2;
    private ArrayList<String> list3;
    /**
     * Payload lists filled by uploadPic with uploaded URLs or raw paths. Entries starting with
     * "/storage/" are dropped when the contract, environment and feed strings are built. Entries
     * are appended in upload completion order, and removeList indexes them by grid position.
     */
    ArrayList<String> list1_pic = new ArrayList<String>();
    ArrayList<String> list2_pic = new ArrayList<String>();
    ArrayList<String> list3_pic = new ArrayList<String>();
    /**
     * Record passed in as the "bean" extra when editing. editFarmer reads its id through this.data
     * because a local JSONObject there has the same name.
     */
    FarmerBean data = null;

    /**
     * Personal fields copied from intent extras by getIntentData. gender and village_id are parsed
     * as integers when a save builds its payload.
     */
    String name ;
    String gender ;
    String village_id ;
    String card ;
    String address ;
    String phone ;
    String tel ;
    /**
     * Set to 1 only while resumeData restores stored pictures, so that uploadPic keeps already
     * remote paths as they are instead of uploading them.
     */
    int resumeCheck = 0;
    /**
     * Taken from the "agent_id" extra, which defaults to 0. It picks both the POST URL and the
     * offline queue key; for example, agent 12 uses queue "agent12".
     */
    int agent_id = 4;
    ArrayList<String> headlist ;
    /**
     * Integer mirrors of the four counter texts, used for stepping up and down. The save methods
     * read the text, not these fields.
     */
    int se1 = 0;
    int se2 = 0;
    int se3 = 0;
    int se4 = 0;
    /**
     * Becomes "defult" when that extra is present. uploadPic then uploads every path whenever a
     * network exists, and resumeData leaves the save button on keepFarmer.
     */
    String defult = "";
    /**
     * Blocks overlapping saves. It is set before a save is built and cleared by the offline branch
     * or by the request callbacks.
     */
    boolean netloading = false;
    /**
     * Server id parsed from the create response. keep2edit sends its PUT to this id; the value is
     * 0 until a create succeeds.
     */
    int farmerid = 0;
    /**
     * Holds the type code between the label match and the parse. It keeps its last value from one
     * save to the next.
     */
    String ftype="";
    /**
     * Path of the picture currently being added to a grid. resumeData and onPictureSelected both
     * reuse it.
     */
    String avatarUrl="";

    /**
     * Built in onViewCreated from serviceConfig and a short-time credential provider. It has to
     * exist before resumeData runs, because restoring pictures can start uploads.
     */
    CosXmlService cosXmlService;
    /**
     * 高级配置
     */
    CosXmlServiceConfig serviceConfig = new CosXmlServiceConfig.Builder()
            .setAppidAndRegion(appid, region)
            .setDebuggable(true)
            .builder();

    /**
     * Dispatches on the id of the given view. Each add button increments its counter and selects
     * the matching delete icon. Each delete button decrements only when the counter is above zero,
     * and deselects the icon on reaching 0; for example, order_num at 1 becomes 0 and order_del is
     * deselected. The text is rewritten after every change because the save methods read the text.
     */
    @Override
    public void things(View v) {
        switch (v.getId()) {
            case R.id.order_add:
                se1++;
                order_del.setSelected(true);
                order_num.setText(String.valueOf(se1));
                break;
            case R.id.order_del:
                // The decrement stops at 0, so a counter never goes negative and the parsed value
                // on save is never below 0.
                if (se1 != 0) {
                    se1--;
                    if (se1 == 0) {
                        order_del.setSelected(false);
                    }
                    order_num.setText(String.valueOf(se1));
                }
                break;
            case R.id.order_add2:
                se2++;
                order_del2.setSelected(true);
                order_num2.setText(String.valueOf(se2));
                break;
            case R.id.order_del2:
                if (se2 != 0) {
                    se2--;
                    if (se2 == 0) {
                        order_del2.setSelected(false);
                    }
                    order_num2.setText(String.valueOf(se2));
                }
                break;
            case R.id.order_add3:
                se3++;
                order_del3.setSelected(true);
                order_num3.setText(String.valueOf(se3));
                break;
            case R.id.order_del3:
                if (se3 != 0) {
                    se3--;
                    if (se3 == 0) {
                        order_del3.setSelected(false);
                    }
                    order_num3.setText(String.valueOf(se3));
                }
                break;
            case R.id.order_add4:
                se4++;
                order_del4.setSelected(true);
                order_num4.setText(String.valueOf(se4));
                break;
            case R.id.order_del4:
                if (se4 != 0) {
                    se4--;
                    if (se4 == 0) {
                        order_del4.setSelected(false);
                    }
                    order_num4.setText(String.valueOf(se4));
                }
                break;
            // Toggles the household-type picker. When opening it, the other options picker is
            // hidden first if it is visible.
            case R.id.v_sel5:
                if (typeoptions.isShow()) {
                    typeoptions.hide();
                } else {
                    if (optionsview.getVisibility() == View.VISIBLE)
                        optionsview.setVisibility(View.GONE);
                    typeoptions.show();
                }

                break;
            default:
                break;
        }
    }

    /**
     * Sets up the title and the save button, creates the storage client, then runs initData,
     * getIntentData and resumeData in that order. The grids and adapters must exist before
     * resumeData appends restored pictures, and cosXmlService must exist before those pictures
     * upload.
     */
    @Override
    protected void onViewCreated(Bundle savedInstanceState) {
        setTitle("家庭信息");
        setBackDrawable(getResources().getDrawable(R.drawable.title_back));
        setSlideBack(true);
        // Without the extra this is 0, which addresses agent 0 in the POST URL and the queue
        // "agent0".
        agent_id = getIntent().getIntExtra("agent_id",0);
        // Only the presence of the extra matters; its value is never read.
        if (getIntent().getStringExtra("defult") != null) {
            defult = "defult";
        }
        getRightA().setText("保存");
        // The first binding posts a new farmer. A successful create, or resumeData, may replace
        // this listener later.
        getRightA().setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                keepFarmer();
            }
        });

        ShortTimeCredentialProvider credentialProvider = new ShortTimeCredentialProvider(secretId,
                secretKey, keyDuration);

        /**
         * 创建 CosXmlService 对象，实现对象存储服务各项操作.
         */
        cosXmlService = new CosXmlService(getApplicationContext(), serviceConfig, credentialProvider);

        initData();
        getIntentData();
        resumeData();

    }

    /**
     * Creates a farmer by POST. The JSON is assembled from the intent fields, the counter texts,
     * the household type and the three pic lists. With no network, or on a 2G connection, it is
     * queued under "agent" + agent_id instead. On success the returned id is stored, any queued
     * copy with the same identification number is removed, "flush" is broadcast, and the save
     * button is rebound to keep2edit so later saves update rather than create.
     */
    public void keepFarmer() {
        // A second tap while a save is running returns at once; the flag is cleared by the offline
        // branch and by both callbacks.
        if (netloading) {
            return;
        }
        netloading = true;

        JSONObject data = null;
        try {
            String avatar="";
            // Joins headlist with ";"; for example, ["u1", "u2"] gives "u1;u2" once the substring
            // step drops the trailing separator. An empty list gives "". headlist must not be null
            // here, since its size is read first.
            if(headlist.size()>0){
                for(int i=0;i<headlist.size();i++){
                    avatar=avatar+headlist.get(i)+";";
                }
            }
            if(avatar.length()>0){
                avatar=avatar.substring(0,avatar.length()-1);
            }
            data = new JSONObject();

            data.put("address",address);
            data.put("avatar", avatar);
            // A text other than "0" is parsed, so the counter text must stay numeric; "0" goes
            // straight to 0.
            if(!"0".equals(order_num.getText().toString())){
                data.put("cap", Integer.parseInt(order_num.getText().toString()));
            }else{
                data.put("cap", 0);
            }
            data.put("cellphone_no",phone);
            String contract="";
            if(list1_pic.size()>0){
                for(int i=0;i<list1_pic.size();i++){
                    if(!list1_pic.get(i).startsWith("/storage/")){
                        contract=contract+list1_pic.get(i)+";";
                    }
                }
            }
            if(contract.length()>0){
                contract=contract.substring(0,contract.length()-1);
            }
            data.put("contract", contract);
            String environment="";
            if(list2_pic.size()>0){
                for(int i=0;i<list2_pic.size();i++){
                    if(!list2_pic.get(i).startsWith("/storage/")){
                        environment=environment+list2_pic.get(i)+";";
                    }
                }
            }
            if(environment.length()>0){
                environment=environment.substring(0,environment.length()-1);
            }
            data.put("environment", environment);
            String feed="";
            if(list3_pic.size()>0){
                for(int i=0;i<list3_pic.size();i++){
                    if(!list3_pic.get(i).startsWith("/storage/")){
                        feed=feed+list3_pic.get(i)+";";
                    }
                }
            }
            if(feed.length()>0){
                feed=feed.substring(0,feed.length()-1);
            }
            data.put("feed", feed);
            // Maps the label to a code: 留守户 to 0, 贫困户 to 1 and 特困户 to 2. These strings must match
            // the options built in typeOption.
            if(!"请选择".equals(v_sel5.getText().toString())){
                if(v_sel5.getText().toString().equals("留守户")){
                    ftype="0";
                }
                else if(v_sel5.getText().toString().equals("贫困户")){
                    ftype="1";
                }
                else if(v_sel5.getText().toString().equals("特困户")){
                    ftype="2";
                }
                data.put("ftype", Integer.parseInt(ftype));
            }else{
                data.put("ftype", 0);
            }
            data.put("identification_no",card);
            if(!"0".equals(order_num4.getText().toString())){
                data.put("labor", Integer.parseInt(order_num4.getText().toString()));
            }else{
                data.put("labor", 0);
            }
            data.put("name",name);
            if(!"0".equals(order_num3.getText().toString())){
                data.put("pop",Integer.parseInt(order_num3.getText().toString()));
            }else{
                data.put("pop", 0);
            }
            if(!"0".equals(order_num2.getText().toString())){
                data.put("size", Integer.parseInt(order_num2.getText().toString()));
            }else{
                data.put("size", 0);
            }
            data.put("telephone_no",tel);
            // village_id and gender arrive as strings and are parsed here. A parse failure jumps
            // to the catch below, so the keys after it are not added.
            data.put("village_id", Integer.parseInt(village_id));
            JSONObject location=new JSONObject();
            location.put("lat", 0.0);
            location.put("lon", 0.0);
            data.put("location", location);
            data.put("gender",Integer.parseInt(gender));
        } catch (Exception e) {
            e.printStackTrace();
        }
        MyLog.loge("--提交保存数据---"+data.toString());

        // A 2G connection counts as offline: the payload is queued on the device and no request is
        // sent.
        if (!Tools.isNetworkAvailable(this) || "2G".equals(Tools.getNetworkType(this))) {
            ArrayList<String> list = new ArrayList<String>();
            // The queue is a string array per agent. The first earlier entry with the same
            // identification_no is removed before the new JSON is appended.
            PerfHelper.loadArray("agent" + agent_id, list);
            for (String string : list) {
                try {
                    JSONObject object = new JSONObject(string);
                    if (object.getString("identification_no").equals(card)) {
                        // Breaking right after the removal ends the enhanced for loop before it
                        // steps on the changed list, which would otherwise throw
                        // ConcurrentModificationException.
                        list.remove(string);
                        break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            list.add(data.toString());
            PerfHelper.saveArray("agent" + agent_id, list);
            showToast("当前网络无效，已保存成功");
            netloading = false;
            return;
        }
        // The loading dialog is hidden again in both callbacks.
        showNetLoadingDialog();
        OkHttpUtils
                .postString()
                .addHeader("authentication", getAuth())
                .url("https://farm-service.example/api/agents/" + agent_id + "/farmers/")
                .content(data.toString())
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .build()
                .execute(new StringCallback() {
                    // A failed create is only reported and is not queued. netloading is cleared so
                    // the user can save again.
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        e.printStackTrace();
                        hideNetLoadingDialog();
                        showToast("新增失败");
                        netloading = false;
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        hideNetLoadingDialog();
                        showToast("新增成功!");
                        sendBroadcastMessage("flush");
                        try{
                            JSONObject obj = new JSONObject(response);
                            // The new record's id feeds keep2edit's URL. If parsing fails,
                            // farmerid keeps its earlier value.
                            farmerid=obj.getInt("id");
                        }catch (Exception e){
                            e.printStackTrace();
                        }

                        // Once the server has accepted the record, the queued copy with the same
                        // identification number is removed.
                        ArrayList<String> list = new ArrayList<String>();
                        PerfHelper.loadArray("agent" + agent_id, list);
                        for (String string : list) {
                            try {
                                JSONObject object = new JSONObject(string);
                                if (object.getString("identification_no").equals(card)) {
                                    list.remove(string);
                                    break;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        PerfHelper.saveArray("agent" + agent_id, list);

                        MyLog.loge("------新增成功-------" + response);
                        netloading = false;
                        // From here on the save button sends a PUT for farmerid instead of a
                        // second POST. The new listener is a plain OnClickListener, so netloading
                        // is the only guard against repeat taps.
                        getRightA().setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                keep2edit();
                            }
                        });
                    }
                });
    }

    /**
     * Restores an existing farmer passed as the "bean" extra: counters, delete-icon states, the
     * type label and the three picture grids. resumeCheck is 1 throughout, so uploadPic records
     * remote URLs as they are and uploads only local paths. Afterwards, unless the "defult" extra
     * was given, the save button is rebound to editFarmer, which updates the record with
     * this.data's id.
     */
    public void resumeData(){
        if(getIntent().getSerializableExtra("bean")!=null){
            resumeCheck = 1;
            data=(FarmerBean)getIntent().getSerializableExtra("bean");
            // Text and integer counters are set together, so the next add or delete continues from
            // the restored value.
            order_num.setText(""+data.getCap());
            order_num2.setText(""+data.getSize());
            order_num3.setText(""+data.getPop());
            order_num4.setText(""+data.getLabor());
            se1=data.getCap();
            se2=data.getSize();
            se3=data.getPop();
            se4=data.getLabor();
            if(se1>0){
                order_del.setSelected(true);
            }else{
                order_del.setSelected(false);
            }
            if(se2>0){
                order_del2.setSelected(true);
            }else{
                order_del2.setSelected(false);
            }
            if(se3>0){
                order_del3.setSelected(true);
            }else{
                order_del3.setSelected(false);
            }
            if(se4>0){
                order_del4.setSelected(true);
            }else{
                order_del4.setSelected(false);
            }
            // An ftype other than 0, 1 or 2 leaves the label as it was.
            if(data.getFtype()==0){
                v_sel5.setText("留守户");
            }else if(data.getFtype()==1){
                v_sel5.setText("贫困户");
            }else if(data.getFtype()==2){
                v_sel5.setText("特困户");
            }

            // Stored pictures are a ";"-joined string, and each one goes through the same add
            // steps as a newly picked picture. For example, with defult empty, "u1;u2" turns list1
            // ["a"] into [u1, u2, "a"] and list1_pic into [u1, u2].
            if(!data.getContract().equals("")){
                if(data.getContract().contains(";")){
                    String[] contract=data.getContract().split(";");
                    for(int i=0;i<contract.length;i++){
                        avatarUrl=contract[i];
                        // 8 entries means 7 pictures plus the add tag. The tag is replaced by this
                        // picture and is not re-added, and the break ends this grid's restore here.
                        if(list1.size()==8){
                            removeItem(1);
                            list1.add(avatarUrl);
                            uploadPic(avatarUrl,list1_pic,1);
                            refreshAdapter();
                            break;
                        }
                        removeItem(1);
                        list1.add(avatarUrl);
                        list1.add(IMG_ADD_TAG);
                        uploadPic(avatarUrl,list1_pic,1);
                        refreshAdapter();
                    }
                }else{
                    // A single picture without ";" takes this branch. When the grid already has 8
                    // entries, the return leaves resumeData, so the environment and feed grids,
                    // the resumeCheck reset and the button rebinding below are skipped.
                    avatarUrl=data.getContract();
                    if(list1.size()==8){
                        removeItem(1);
                        list1.add(avatarUrl);
                        refreshAdapter();
                        return;
                    }
                    removeItem(1);
                    list1.add(avatarUrl);
                    list1.add(IMG_ADD_TAG);
                    uploadPic(avatarUrl,list1_pic,1);
                    refreshAdapter();
                }


            }
            // Environment pictures follow the same steps as contract pictures, into list2 and
            // list2_pic.
            if(!data.getEnvironment().equals("")){
                if(data.getEnvironment().contains(";")){
                    String[] environment=data.getEnvironment().split(";");
                    for(int i=0;i<environment.length;i++){
                        avatarUrl=environment[i];
                        if(list2.size()==8){
                            removeItem(2);
                            list2.add(avatarUrl);
                            uploadPic(avatarUrl,list2_pic,2);
                            refreshAdapter();
                            break;
                        }
                        removeItem(2);
                        list2.add(avatarUrl);
                        list2.add(IMG_ADD_TAG);
                        uploadPic(avatarUrl,list2_pic,2);
                        refreshAdapter();
                    }
                }else{
                    avatarUrl=data.getEnvironment();
                    if(list2.size()==8){
                        removeItem(2);
                        list2.add(avatarUrl);
                        refreshAdapter();
                        return;
                    }
                    removeItem(2);
                    list2.add(avatarUrl);
                    list2.add(IMG_ADD_TAG);
                    uploadPic(avatarUrl,list2_pic,2);
                    refreshAdapter();
                }


            }
            // Feed pictures follow the same steps, into list3 and list3_pic.
            if(!data.getFeed().equals("")){
                if(data.getFeed().contains(";")){
                    String[] feed=data.getFeed().split(";");
                    for(int i=0;i<feed.length;i++){
                        avatarUrl=feed[i];
                        if(list3.size()==8){
                            removeItem(3);
                            list3.add(avatarUrl);
                            uploadPic(avatarUrl,list3_pic,3);
                            refreshAdapter();
                            break;
                        }
                        removeItem(3);
                        list3.add(avatarUrl);
                        list3.add(IMG_ADD_TAG);
                        uploadPic(avatarUrl,list3_pic,3);
                        refreshAdapter();
                    }
                }else{
                    avatarUrl=data.getFeed();
                    if(list3.size()==8){
                        removeItem(3);
                        list3.add(avatarUrl);
                        refreshAdapter();
                        return;
                    }
                    removeItem(3);
                    list3.add(avatarUrl);
                    list3.add(IMG_ADD_TAG);
                    uploadPic(avatarUrl,list3_pic,3);
                    refreshAdapter();
                }


            }


            // Reset before leaving, so pictures the user adds afterwards take uploadPic's normal
            // path.
            resumeCheck = 0;
            // When the "defult" extra is present the button keeps keepFarmer, so the passed-in
            // data is saved as a new farmer.
            if("".equals(defult)){
                getRightA().setText("保存");
                getRightA().setOnClickListener(new NoDoubleClickListener() {
                    @Override
                    public void onNoDoubleClick(View v) {
                        editFarmer();
                    }
                });
            }

        }
    }
    /**
     * Updates the farmer created earlier on this screen with a PUT to farmers/{farmerid}, using
     * the same payload as keepFarmer. Offline or on 2G it queues the JSON with an added "id" of
     * farmerid, replacing the earlier queued entry that has the same identification number. On
     * success the queue entry is removed and "flush" is broadcast. The save button binding is left
     * unchanged, so repeated saves keep updating the same id.
     */
    public void keep2edit() {
        if (netloading) {
            return;
        }

        netloading = true;
        // Building and sending share one try block, so a parse error in a counter, gender or
        // village_id skips the request altogether.
        try {
            String avatar="";
            if(headlist.size()>0){
                for(int i=0;i<headlist.size();i++){
                    avatar=avatar+headlist.get(i)+";";
                }
            }
            if(avatar.length()>0){
                avatar=avatar.substring(0,avatar.length()-1);
            }

            JSONObject data = new JSONObject();

            data.put("address",address);
            data.put("avatar", avatar);
            if(!"0".equals(order_num.getText().toString())){
                data.put("cap", Integer.parseInt(order_num.getText().toString()));
            }else{
                data.put("cap", 0);
            }
            data.put("cellphone_no",phone);
            String contract="";
            if(list1_pic.size()>0){
                for(int i=0;i<list1_pic.size();i++){
                    if(!list1_pic.get(i).startsWith("/storage/")){
                        contract=contract+list1_pic.get(i)+";";
                    }
                }
            }
            if(contract.length()>0){
                contract=contract.substring(0,contract.length()-1);
            }
            data.put("contract", contract);
            String environment="";
            if(list2_pic.size()>0){
                for(int i=0;i<list2_pic.size();i++){
                    if(!list2_pic.get(i).startsWith("/storage/")){
                        environment=environment+list2_pic.get(i)+";";
                    }
                }
            }
            if(environment.length()>0){
                environment=environment.substring(0,environment.length()-1);
            }
            data.put("environment", environment);
            String feed="";
            if(list3_pic.size()>0){
                for(int i=0;i<list3_pic.size();i++){
                    if(!list3_pic.get(i).startsWith("/storage/")){
                        feed=feed+list3_pic.get(i)+";";
                    }
                }
            }
            if(feed.length()>0){
                feed=feed.substring(0,feed.length()-1);
            }
            data.put("feed", feed);
            if(!"请选择".equals(v_sel5.getText().toString())){
                if(v_sel5.getText().toString().equals("留守户")){
                    ftype="0";
                }
                else if(v_sel5.getText().toString().equals("贫困户")){
                    ftype="1";
                }
                else if(v_sel5.getText().toString().equals("特困户")){
                    ftype="2";
                }
                data.put("ftype", Integer.parseInt(ftype));
            }else{
                data.put("ftype", 0);
            }
            data.put("identification_no",card);
            if(!"0".equals(order_num4.getText().toString())){
                data.put("labor", Integer.parseInt(order_num4.getText().toString()));
            }else{
                data.put("labor", 0);
            }
            data.put("gender",Integer.parseInt(gender));
            data.put("name",name);
            if(!"0".equals(order_num3.getText().toString())){
                data.put("pop",Integer.parseInt(order_num3.getText().toString()));
            }else{
                data.put("pop", 0);
            }
            if(!"0".equals(order_num2.getText().toString())){
                data.put("size", Integer.parseInt(order_num2.getText().toString()));
            }else{
                data.put("size", 0);
            }
            data.put("telephone_no",tel);
            data.put("village_id", Integer.parseInt(village_id));
            JSONObject location=new JSONObject();
            location.put("lat", 0.1);
            location.put("lon", 0.1);
            data.put("location", location);
            MyLog.loge("--提交编辑数据---"+data.toString());
            if (!Tools.isNetworkAvailable(this) || "2G".equals(Tools.getNetworkType(this))) {
                ArrayList<String> list = new ArrayList<String>();
                PerfHelper.loadArray("agent" + agent_id, list);
                for (String string : list) {
                    try {
                        JSONObject object = new JSONObject(string);
                        if (object.getString("identification_no").equals(card)) {
                            list.remove(string);
                            break;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Unlike a queued create, a queued update carries the record id.
                data.put("id", farmerid);
                list.add(data.toString());
                PerfHelper.saveArray("agent" + agent_id, list);
                showToast("当前网络无效，已保存成功");
                netloading = false;
                return;
            }
            OkHttpUtils
                    .put()
                    .url("https://farm-service.example/api/farmers/" + farmerid + "/")
                    .addHeader("authentication", getAuth())
                    .requestBody(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), data.toString()))
                    .build()
                    .execute(new StringCallback() {
                        // A failed update is only reported and is not queued.
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            showToast("修改失败");
                            e.printStackTrace();
                            netloading = false;
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            // No loading dialog is shown or hidden in this method; only netloading
                            // is reset.
                            netloading = false;
                            MyLog.loge(response);
                            ArrayList<String> list = new ArrayList<String>();
                            PerfHelper.loadArray("agent" + agent_id, list);
                            for (String string : list) {
                                try {
                                    JSONObject object = new JSONObject(string);
                                    if (object.getString("identification_no").equals(card)) {
                                        list.remove(string);
                                        break;
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            PerfHelper.saveArray("agent" + agent_id, list);
                            showToast("修改成功！");
                            sendBroadcastMessage("flush");
                        }


                    });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    /**
     * The same update as keep2edit, except that the target id comes from the FarmerBean passed in.
     * It therefore depends on resumeData having set this.data. The local JSONObject named data
     * hides the field, which is why the id is read through this.data.
     */
    public void editFarmer() {
        if (netloading) {
            return;
        }

        netloading = true;
        try {

            String avatar="";
            if(headlist.size()>0){
                for(int i=0;i<headlist.size();i++){
                    avatar=avatar+headlist.get(i)+";";
                }
            }
            if(avatar.length()>0){
                avatar=avatar.substring(0,avatar.length()-1);
            }

            JSONObject data = new JSONObject();

            data.put("address",address);
            data.put("avatar", avatar);
            if(!"0".equals(order_num.getText().toString())){
                data.put("cap", Integer.parseInt(order_num.getText().toString()));
            }else{
                data.put("cap", 0);
            }
            data.put("cellphone_no",phone);
            String contract="";
            if(list1_pic.size()>0){
                for(int i=0;i<list1_pic.size();i++){
                    if(!list1_pic.get(i).startsWith("/storage/")){
                        contract=contract+list1_pic.get(i)+";";
                    }
                }
            }
            if(contract.length()>0){
                contract=contract.substring(0,contract.length()-1);
            }
            data.put("contract", contract);
            String environment="";
            if(list2_pic.size()>0){
                for(int i=0;i<list2_pic.size();i++){
                    if(!list2_pic.get(i).startsWith("/storage/")){
                        environment=environment+list2_pic.get(i)+";";
                    }
                }
            }
            if(environment.length()>0){
                environment=environment.substring(0,environment.length()-1);
            }
            data.put("environment", environment);
            String feed="";
            if(list3_pic.size()>0){
                for(int i=0;i<list3_pic.size();i++){
                    if(!list3_pic.get(i).startsWith("/storage/")){
                        feed=feed+list3_pic.get(i)+";";
                    }
                }
            }
            if(feed.length()>0){
                feed=feed.substring(0,feed.length()-1);
            }
            data.put("feed", feed);
            if(!"请选择".equals(v_sel5.getText().toString())){
                if(v_sel5.getText().toString().equals("留守户")){
                    ftype="0";
                }
                else if(v_sel5.getText().toString().equals("贫困户")){
                    ftype="1";
                }
                else if(v_sel5.getText().toString().equals("特困户")){
                    ftype="2";
                }
                data.put("ftype", Integer.parseInt(ftype));
            }else{
                data.put("ftype", 0);
            }
            data.put("identification_no",card);
            if(!"0".equals(order_num4.getText().toString())){
                data.put("labor", Integer.parseInt(order_num4.getText().toString()));
            }else{
                data.put("labor", 0);
            }
            data.put("gender",Integer.parseInt(gender));
            data.put("name",name);
            if(!"0".equals(order_num3.getText().toString())){
                data.put("pop",Integer.parseInt(order_num3.getText().toString()));
            }else{
                data.put("pop", 0);
            }
            if(!"0".equals(order_num2.getText().toString())){
                data.put("size", Integer.parseInt(order_num2.getText().toString()));
            }else{
                data.put("size", 0);
            }
            data.put("telephone_no",tel);
            data.put("village_id", Integer.parseInt(village_id));
            JSONObject location=new JSONObject();
            location.put("lat", 0.1);
            location.put("lon", 0.1);
            data.put("location", location);
            MyLog.loge("--提交编辑数据---"+data.toString());
            if (!Tools.isNetworkAvailable(this) || "2G".equals(Tools.getNetworkType(this))) {
                ArrayList<String> list = new ArrayList<String>();
                PerfHelper.loadArray("agent" + agent_id, list);
                for (String string : list) {
                    try {
                        JSONObject object = new JSONObject(string);
                        if (object.getString("identification_no").equals(card)) {
                            list.remove(string);
                            break;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // this.data is the restored bean; the plain name data here is the outgoing JSON.
                data.put("id", this.data.getId());
                list.add(data.toString());
                PerfHelper.saveArray("agent" + agent_id, list);
                showToast("当前网络无效，已保存成功");
                netloading = false;
                return;
            }
            OkHttpUtils
                    .put()
                    .url("https://farm-service.example/api/farmers/" + this.data.getId() + "/")
                    .addHeader("authentication", getAuth())
                    .requestBody(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), data.toString()))
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            showToast("修改失败");
                            e.printStackTrace();
                            netloading = false;
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            netloading = false;
                            MyLog.loge(response);
                            ArrayList<String> list = new ArrayList<String>();
                            PerfHelper.loadArray("agent" + agent_id, list);
                            for (String string : list) {
                                try {
                                    JSONObject object = new JSONObject(string);
                                    if (object.getString("identification_no").equals(card)) {
                                        list.remove(string);
                                        break;
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            PerfHelper.saveArray("agent" + agent_id, list);
                            showToast("修改成功！");
                            sendBroadcastMessage("flush");
                        }


                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies the avatar URL list and the personal fields from intent extras, all read as strings.
     * The save methods use them without defaults, so headlist, gender and village_id must be
     * present before a save runs.
     */
    public void getIntentData() {
        headlist=getIntent().getStringArrayListExtra("list");
        name=getIntent().getStringExtra("name");
        gender=getIntent().getStringExtra("gender");
        village_id=getIntent().getStringExtra("village_id");
        card=getIntent().getStringExtra("card");
        address=getIntent().getStringExtra("address");
        phone=getIntent().getStringExtra("phone");
        tel =getIntent().getStringExtra("tel");

    }

    /**
     * Builds the type picker, then gives each grid a list holding only the add tag, for example
     * list1 = ["a"], and binds one GvNewAdapter per grid with the tag strings "1", "2" and "3". It
     * runs before resumeData, which appends to these lists.
     */
    public void initData() {
        typeOption();
        if (list1 == null) {
            list1 = new ArrayList<>();
            list1.add(IMG_ADD_TAG);
        }
        if (list2 == null) {
            list2 = new ArrayList<>();
            list2.add(IMG_ADD_TAG);
        }
        if (list3 == null) {
            list3 = new ArrayList<>();
            list3.add(IMG_ADD_TAG);
        }
        adapter1 = new GvNewAdapter(this, list1, IMG_COUNT - 2, IMG_ADD_TAG,"1");
        gridview1.setAdapter(adapter1);
        adapter2 = new GvNewAdapter(this, list2, IMG_COUNT - 2, IMG_ADD_TAG,"2");
        gridview2.setAdapter(adapter2);
        adapter3 = new GvNewAdapter(this, list3, IMG_COUNT - 2, IMG_ADD_TAG,"3");
        gridview3.setAdapter(adapter3);
        refreshAdapter();
    }

    /**
     * Handles a picture returned with tag "avatar". The target grid is read from the stored
     * "initTag" string; values other than 1, 2 or 3 drop the picture. The picture replaces the add
     * tag at the end of the grid, and the tag is appended again while room remains: for example,
     * [p1, "a"] becomes [p1, p2, "a"]. At 8 entries the tag is not restored, which leaves 8
     * pictures. The path is then passed to uploadPic for that grid's pic list.
     */
    @Override
    public void onPictureSelected(String outPath, String tags) {
        super.onPictureSelected(outPath, tags);
        if (tags != null) {
            switch (tags) {
                case "avatar":
                    avatarUrl=outPath;
                    // initTag comes from a stored string, so the grid is whatever was last saved
                    // there. The string must hold a number, or parseInt throws.
                    int initTag=Integer.parseInt(PerfHelper.getStringData("initTag"));
                    if(initTag==1){
                        if(list1.size()==8){
                            removeItem(1);
                            list1.add(avatarUrl);
                            uploadPic(avatarUrl,list1_pic,1);
                            refreshAdapter();
                            // This break leaves the whole switch, not just the grid branch.
                            break;
                        }
                        removeItem(1);
                        list1.add(avatarUrl);
                        list1.add(IMG_ADD_TAG);
                        uploadPic(avatarUrl,list1_pic,1);
                        refreshAdapter();
                    }else if(initTag==2){
                        if(list2.size()==8){
                            removeItem(2);
                            list2.add(avatarUrl);
                            uploadPic(avatarUrl,list2_pic,2);
                            refreshAdapter();

                            break;
                        }
                        removeItem(2);
                        list2.add(avatarUrl);
                        list2.add(IMG_ADD_TAG);
                        uploadPic(avatarUrl,list2_pic,2);
                        refreshAdapter();
                    }else if(initTag==3){
                        if(list3.size()==8){
                            removeItem(3);
                            list3.add(avatarUrl);
                            uploadPic(avatarUrl,list3_pic,3);
                            refreshAdapter();
                            break;
                        }
                        removeItem(3);
                        list3.add(avatarUrl);
                        list3.add(IMG_ADD_TAG);
                        uploadPic(avatarUrl,list3_pic,3);
                        refreshAdapter();
                    }
                    break;
            }

        }
    }

    /**
     * Notifies all three adapters that their lists changed. Any null list or adapter is recreated
     * first, so the notify calls never hit null.
     */
    private void refreshAdapter() {
        if (list1 == null) {
            list1 = new ArrayList<>();
        }
        if (list2 == null) {
            list2 = new ArrayList<>();
        }
        if (list3 == null) {
            list3 = new ArrayList<>();
        }
        if (adapter1 == null) {
            adapter1 = new GvNewAdapter(this, list1, IMG_COUNT - 2, IMG_ADD_TAG,"1");
        }
        adapter1.notifyDataSetChanged();
        if (adapter2 == null) {
            adapter2 = new GvNewAdapter(this, list2, IMG_COUNT - 2, IMG_ADD_TAG,"2");
        }
        adapter2.notifyDataSetChanged();
        if (adapter3 == null) {
            adapter3 = new GvNewAdapter(this, list3, IMG_COUNT - 2, IMG_ADD_TAG,"3");
        }
        adapter3.notifyDataSetChanged();
    }

    /**
     * Drops the last entry of the chosen grid list, normally the add tag, unless the list is empty
     * or holds exactly IMG_COUNT (9) entries. For example, ["a"] becomes [] and [p1, "a"] becomes
     * [p1]. Callers then append the new picture and, while room remains, the tag.
     */
    private void removeItem(int initTag){
        if(initTag==1){
            if (list1.size() != IMG_COUNT && list1.size() != 0) {
                list1.remove(list1.size() - 1);
            }
        }else if(initTag==2){
            if (list2.size() != IMG_COUNT && list2.size() != 0) {
                list2.remove(list2.size() - 1);
            }
        }else if(initTag==3){
            if (list3.size() != IMG_COUNT && list3.size() != 0) {
                list3.remove(list3.size() - 1);
            }
        }
    }

    public void uploadPic(String pic, final ArrayList<String> list,final int check){
        if(defult.equals("")){
            // Either condition is enough to keep a remote URL without uploading it.
            if(resumeCheck ==1||!Tools.isNetworkAvailable(this)){
                if(!pic.startsWith("/storage/")){
                    list.add(pic);
                }else{
                    // Network is checked again here because resumeCheck being 1 also leads to this
                    // branch.
                    if (Tools.isNetworkAvailable(this)) {
                        showNetLoadingDialog();
                        String filepath = new Tools().getSmallPath(pic,600,1080);
                        PutObjectRequest putObjectRequest = new PutObjectRequest(bucket,getTime() + new File(filepath).getName(), filepath);
                        putObjectRequest.setSign(600,null,null);
                        cosXmlService.putObjectAsync(putObjectRequest, new CosXmlResultListener() {
                            @Override
                            public void onSuccess(CosXmlRequest request, CosXmlResult result) {
                                MyLog.loge("-----------上传成功----" + "success =" + result.accessUrl);
                                // The upload finishes asynchronously, so list order follows
                                // completion order, not pick order.
                                list.add("http://"+result.accessUrl);
                                hideNetLoadingDialog();
                            }

                            @Override
                            public void onFail(CosXmlRequest cosXmlRequest,
                                               CosXmlClientException clientException,
                                               CosXmlServiceException serviceException) {
                                MyLog.loge("-----------上传失败----");
                                // The log text uses clientException when it is present, otherwise
                                // serviceException.
                                String errorMsg =
                                        clientException != null ? clientException.toString() : serviceException.toString();
                                Log.w("TEST", errorMsg);
                                hideNetLoadingDialog();
                                showToast("图片上传失败，请重新选择");
                                try{
                                    // check names the grid to roll back: 1 for list1, 2 for list2,
                                    // 3 for list3.
                                    if(check==1){
                                        // Rolls back the grid entry for the failed picture. Without
                                        // the add tag (a full grid) the picture is last.
                                        // Otherwise it sits just before the tag, e.g. [p1, p2,
                                        // "a"] removes p2. A list holding only the tag is left
                                        // alone.
                                        if(list1.size()>1){
                                            if(!list1.contains(IMG_ADD_TAG)){
                                                list1.remove(list1.size()-1);
                                            }else{
                                                list1.remove(list1.size()-2);
                                            }

                                        }
                                    }
                                    if(check==2){
                                        if(list2.size()>1){
                                            if(!list2.contains(IMG_ADD_TAG)){
                                                list2.remove(list2.size()-1);
                                            }else{
                                                list2.remove(list2.size()-2);
                                            }

                                        }
                                    }
                                    if(check==3){
                                        if(list3.size()>1){
                                            if(!list3.contains(IMG_ADD_TAG)){
                                                list3.remove(list3.size()-1);
                                            }else{
                                                list3.remove(list3.size()-2);
                                            }
                                        }
                                    }
                                    refreshAdapter();
                                }catch (Exception e){
                                    e.printStackTrace();
                                }
                            }
                        });
                    }else{
                        list.add(pic);
                    }
                }
            }else{
                // Reached when resumeCheck is not 1 and the device was online at the check above,
                // so remote paths are uploaded here too.
                if (Tools.isNetworkAvailable(this)) {
                    showNetLoadingDialog();
                    String filepath = new Tools().getSmallPath(pic,600,1080);
                    PutObjectRequest putObjectRequest = new PutObjectRequest(bucket,getTime() + new File(filepath).getName(), filepath);
                    putObjectRequest.setSign(600,null,null);
                    cosXmlService.putObjectAsync(putObjectRequest, new CosXmlResultListener() {
                        @Override
                        public void onSuccess(CosXmlRequest request, CosXmlResult result) {
                            MyLog.loge("-----------上传成功----" + "success =" + result.accessUrl);
                            list.add("http://"+result.accessUrl);
                            hideNetLoadingDialog();
                        }

                        @Override
                        public void onFail(CosXmlRequest cosXmlRequest,
                                           CosXmlClientException clientException,
                                           CosXmlServiceException serviceException) {
                            MyLog.loge("-----------上传失败----");
                            String errorMsg =
                                    clientException != null ? clientException.toString() : serviceException.toString();
                            Log.w("TEST", errorMsg);
                            hideNetLoadingDialog();
                            showToast("图片上传失败，请重新选择");
                            try{
                                // The same rollback as in the other failure handlers, applied to
                                // the grid named by check.
                                if(check==1){
                                    if(list1.size()>1){
                                        if(!list1.contains(IMG_ADD_TAG)){
                                            list1.remove(list1.size()-1);
                                        }else{
                                            list1.remove(list1.size()-2);
                                        }

                                    }
                                }
                                if(check==2){
                                    if(list2.size()>1){
                                        if(!list2.contains(IMG_ADD_TAG)){
                                            list2.remove(list2.size()-1);
                                        }else{
                                            list2.remove(list2.size()-2);
                                        }

                                    }
                                }
                                if(check==3){
                                    if(list3.size()>1){
                                        if(!list3.contains(IMG_ADD_TAG)){
                                            list3.remove(list3.size()-1);
                                        }else{
                                            list3.remove(list3.size()-2);
                                        }
                                    }
                                }
                                refreshAdapter();
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                    });
                }else{
                    list.add(pic);
                }
            }
        }else{
            // With defult set, every path, local or remote, is uploaded when online.
            if (Tools.isNetworkAvailable(this)) {
                showNetLoadingDialog();
                String filepath = new Tools().getSmallPath(pic,600,1080);
                PutObjectRequest putObjectRequest = new PutObjectRequest(bucket,getTime() + new File(filepath).getName(), filepath);
                putObjectRequest.setSign(600,null,null);
                cosXmlService.putObjectAsync(putObjectRequest, new CosXmlResultListener() {
                    @Override
                    public void onSuccess(CosXmlRequest request, CosXmlResult result) {
                        MyLog.loge("-----------上传成功----" + "success =" + result.accessUrl);
                        list.add("http://"+result.accessUrl);
                        hideNetLoadingDialog();
                    }

                    @Override
                    public void onFail(CosXmlRequest cosXmlRequest,
                                       CosXmlClientException clientException,
                                       CosXmlServiceException serviceException) {
                        MyLog.loge("-----------上传失败----");
                        String errorMsg =
                                clientException != null ? clientException.toString() : serviceException.toString();
                        Log.w("TEST", errorMsg);
                        hideNetLoadingDialog();
                        showToast("图片上传失败，请重新选择");
                        try{
                            // The same rollback as above; a list holding only the add tag is left
                            // unchanged.
                            if(check==1){
                                if(list1.size()>1){
                                    if(!list1.contains(IMG_ADD_TAG)){
                                        list1.remove(list1.size()-1);
                                    }else{
                                        list1.remove(list1.size()-2);
                                    }

                                }
                            }
                            if(check==2){
                                if(list2.size()>1){
                                    if(!list2.contains(IMG_ADD_TAG)){
                                        list2.remove(list2.size()-1);
                                    }else{
                                        list2.remove(list2.size()-2);
                                    }

                                }
                            }
                            if(check==3){
                                if(list3.size()>1){
                                    if(!list3.contains(IMG_ADD_TAG)){
                                        list3.remove(list3.size()-1);
                                    }else{
                                        list3.remove(list3.size()-2);
                                    }
                                }
                            }
                            refreshAdapter();
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                });
            }else{
                // Offline, the raw path is stored; local paths are later skipped by the payload
                // builders.
                list.add(pic);
            }
        }

    }

    /**
     * Fills the type picker with the three household labels that the save methods map to ftype 0
     * to 2, and makes it cyclic. Both confirming and scrolling write the first selected option's
     * name into v_sel5, so the label follows the wheel even before confirmation; only confirming
     * hides the picker.
     */
    public void typeOption() {
        //选项1
        ArrayList<Options> mOptions = new ArrayList<>();
        mOptions.add(new Options("留守户"));
        mOptions.add(new Options("贫困户"));
        mOptions.add(new Options("特困户"));
        typeoptions.setCyclic(true);
        typeoptions.setPicker(mOptions);
        //监听确定选择按钮
        typeoptions.setOnOptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelected(ArrayList<Options> options) {
                typeoptions.hide();
                v_sel5.setText(options.get(0).getName());

            }
        });

        typeoptions.setOnOptionsScrollListener(new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelected(ArrayList<Options> options) {
                v_sel5.setText(options.get(0).getName());
            }
        });
    }
    /**
     * Removes the payload entry at position from the pic list of the grid named by the stored
     * "initTag"; any value other than 1 or 2 selects list3_pic. position is a grid index, so this
     * relies on the pic list lining up with the grid and on position being within the pic list's
     * size.
     */
    public void removeList(int position){
        int initTag=Integer.parseInt(PerfHelper.getStringData("initTag"));
        if(initTag==1){
            list1_pic.remove(position);
        }else if(initTag==2){
            list2_pic.remove(position);
        }else{
            list3_pic.remove(position);
        }
    }
}
