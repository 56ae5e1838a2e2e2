/*
 * Lets the user pick a video for the order passed in as the "bean" extra, uploads it to COS object
 * storage, and then posts its URL and the file's time to the server. Tapping sel_video opens a
 * picker. onActivityResult turns the result into a file path, starts uploadPic and records the
 * file's last-modified time, and the upload callback fills video_url. Tapping video_go calls
 * updateVideo, which posts nothing until video_url is non-empty, so the upload must have succeeded
 * first. cosXmlService is built in onViewCreated and must exist before any upload starts.
 */
package com.jalnodor.www.act;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.futils.annotation.view.ContentView;
import com.futils.annotation.view.ViewID;
import com.futils.ui.window.interaction.InteractionDialog;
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
import com.jalnodor.www.base.BaseAct;
import com.jalnodor.www.bean.ReserveListBean;
import com.jalnodor.www.util.GetPathFromUri;
import com.jalnodor.www.util.MyLog;
import com.jalnodor.www.util.okhttp.OkHttpUtils;
import com.jalnodor.www.util.okhttp.callback.StringCallback;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import okhttp3.Call;
import okhttp3.MediaType;

import org.json.JSONException;
import org.json.JSONObject;

@ContentView(R.layout.act_outvideo)
public class OutVideoActivity extends BaseAct {
    @ViewID(R.id.sel_video)
    ImageView sel_video;
    /**
     * onActivityResult matches this code to pick out the picker's result from any other result.
     */
    int REQUEST_VIDEO_CODE = 10001;
    /**
     * Built when the field is initialised, with debug logging on; onViewCreated pairs it with a
     * credential provider to create cosXmlService.
     */
    CosXmlServiceConfig serviceConfig = new CosXmlServiceConfig.Builder()
            .setAppidAndRegion(appid, region)
            .setDebuggable(true)
            .builder();
    /**
     * Stays empty until an upload succeeds; updateVideo treats an empty value as no video chosen.
     */
    String video_url = "";
    /**
     * Holds the file's last-modified time as "yyyy-MM-dd HH:mm:ss" and is sent as shoot_time; it
     * stays empty if reading the picked file fails before it is set.
     */
    String video_time = "";
    ReserveListBean.ResultsEntity mOrderBean;
    CosXmlService cosXmlService;

    @Override
    public void things(View v) {
        switch (v.getId()) {
            case R.id.sel_video:

                    if(isMIUI()){
                        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "video/*");
                        startActivityForResult(Intent.createChooser(intent, "选择要导入的视频"), REQUEST_VIDEO_CODE);
                    }else{
                        Intent intent = new Intent();
                        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT){
                            intent.setAction(Intent.ACTION_GET_CONTENT);
                            intent.setType("video/*");
                        }else {
                            intent.setAction(Intent.ACTION_OPEN_DOCUMENT);
                            intent.addCategory(Intent.CATEGORY_OPENABLE);
                            intent.setType("video/*");
                        }
                        startActivityForResult(Intent.createChooser(intent, "选择要导入的视频"), REQUEST_VIDEO_CODE);
                    }

                break;
            case R.id.video_go:
                updateVideo();
                break;
        }
    }

    @Override
    protected void onViewCreated(Bundle savedInstanceState) {
        setTitle("出栏视频");
        setBackDrawable(getResources().getDrawable(R.drawable.title_back));
        setSlideBack(true);
        // The order comes from the caller; updateVideo sends its id as the "pig" field.
        mOrderBean = (ReserveListBean.ResultsEntity) getIntent().getSerializableExtra("bean");
        if (mOrderBean == null) {
            showToast("订单错误...");
            finish();
        }


        // Short-lived credentials made from the key pair, valid for keyDuration; the service uses
        // them together with serviceConfig to sign its requests.
        ShortTimeCredentialProvider credentialProvider = new ShortTimeCredentialProvider(
                secretId, secretKey, keyDuration);


        cosXmlService = new CosXmlService(getApplicationContext(), serviceConfig, credentialProvider);

    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_VIDEO_CODE) {
            if (resultCode == RESULT_OK) {
                try {
                    String path;

                    // The thumbnail and the last-modified time are both read from this resolved
                    // path. Any exception, for example when data is null, goes to the catch block,
                    // which shows a toast asking the user to retry.
                    path = GetPathFromUri.getPath(this, data.getData());
                    // The upload runs asynchronously, so video_url is not set yet when the
                    // following lines run.
                    uploadPic(path);
                    sel_video.setImageBitmap(GetPathFromUri.getVideoThumb(path));
                    // lastModified is in milliseconds since the epoch; the format below prints it
                    // in the device's default time zone.
                    Long time = new File(path).lastModified();
                    Date date = new Date(time);
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    MyLog.loge(sdf.format(date));
                    video_time = sdf.format(date);
                } catch (Exception e) {
                    e.printStackTrace();
                    showToast("选择文件失败！请重试");
                }
            }
            // super is called only for this request code.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void updateVideo() {
        // An empty URL covers three cases: no video picked, an upload still running, and a failed
        // upload.
        if (video_url.equals("")) {
            showToast("请选择出栏视频");
        } else {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("pig", mOrderBean.getId());
                jsonObject.put("url", video_url);
                jsonObject.put("vtype", 0);
                jsonObject.put("shoot_time", video_time);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            MyLog.logi(jsonObject.toString());
            // Posts the JSON with the authentication header from getAuth; both callbacks hide the
            // loading dialog.
            OkHttpUtils
                    .postString()
                    .url("https://app.example/mobile/video/")
                    .mediaType(MediaType.parse("application/json; charset=utf-8"))
                    .content(jsonObject.toString())
                    .addHeader("authentication", getAuth())
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            hideNetLoadingDialog();
                            e.printStackTrace();
                            showToast("发布失败");
                        }

                        @Override
                        public void onResponse(final String response, int id) {
                            // The response body is only logged. Reaching this callback shows the
                            // success dialog, and its confirm button closes both the dialog and
                            // this page. No listener is set here for the cancel button.
                            hideNetLoadingDialog();
                            MyLog.loge(response);
                            final InteractionDialog dialog = new InteractionDialog(OutVideoActivity.this);
                            dialog.setLeftBtnText("取消");
                            dialog.setRightBtnText("确定");
                            dialog.setMessageText("点击确定返回上一个页面");
                            dialog.setTitle("发布成功");
                            dialog.setOnRightListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                    finish();
                                }
                            });
                            dialog.show();
                        }
                    });
        }

    }

    public void uploadPic(String path) {
        // The loading dialog stays up until one of the upload callbacks hides it.
        showNetLoadingDialog();
        // 初始化 PutObjectRequest 请求
        PutObjectRequest putObjectRequest = new PutObjectRequest(bucket, getTime() + new File(path).getName(), path);
        // The request is signed with a validity of 600 seconds.
        putObjectRequest.setSign(600, null, null);
        cosXmlService.putObjectAsync(putObjectRequest, new CosXmlResultListener() {
            @Override
            public void onSuccess(CosXmlRequest request, CosXmlResult result) {
                MyLog.loge("-----------上传成功----success =" + result.accessUrl);
                video_url = "http://"+result.accessUrl;
                hideNetLoadingDialog();
            }

            @Override
            public void onFail(CosXmlRequest cosXmlRequest,
                               CosXmlClientException clientException,
                               CosXmlServiceException serviceException) {
                MyLog.loge("-----------上传失败----");
                // Clears the URL of an earlier upload, so it is not posted for this video.
                video_url = "";
                // Only one exception is logged; the client exception is preferred when both are
                // present.
                if (clientException != null) {

                    Log.w("TEST", clientException.toString());
                } else {

                    Log.w("TEST", serviceException.toString());
                }
                hideNetLoadingDialog();

            }
        });
    }
}
