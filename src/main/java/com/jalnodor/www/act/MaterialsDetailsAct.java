/*
 * Shows one agricultural supply and lets the user order a quantity of it for a chosen villager.
 * The supply id from the intent drives getData, which fills the views and caps the quantity at the
 * stock level. Tapping the village name runs getList, which fetches villages and opens a picker
 * screen for a result, and onActivityResult stores the chosen villager in farmerId. Sending is
 * refused until farmerId is set; after a confirmation dialog, creatOrder posts the supply id,
 * villager id, quantity and a status of 0.
 */
package com.jalnodor.www.act;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.futils.annotation.view.ContentView;
import com.futils.annotation.view.ViewID;
import com.futils.config.SQLConfig;
import com.futils.io.stored.SQLStored;
import com.futils.net.Header;
import com.futils.net.HttpParams;
import com.futils.net.HttpUtils;
import com.futils.ui.window.interaction.InteractionDialog;
import com.jalnodor.www.R;
import com.jalnodor.www.base.BaseAct;
import com.jalnodor.www.bean.HomeListBean;
import com.jalnodor.www.bean.MaterialsListBean;
import com.jalnodor.www.bean.UserInfoBean;
import com.jalnodor.www.util.Tools;

import java.util.List;

import org.json.JSONObject;

/**
 * 物资详情
 */
@ContentView(R.layout.act_materialsdetail)
public class MaterialsDetailsAct extends BaseAct {
    @ViewID(R.id.m_pic)
    ImageView m_pic;
    @ViewID(R.id.m_title)
    TextView m_title;
    @ViewID(R.id.m_price)
    TextView m_price;
    @ViewID(R.id.m_num)
    TextView m_num;
    @ViewID(R.id.m_unit)
    TextView m_unit;
    @ViewID(R.id.order_add)
    ImageView order_add;
    @ViewID(R.id.order_del)
    ImageView order_del;
    @ViewID(R.id.order_num)
    TextView order_num;


    /**
     * Quantity to order; the add and remove buttons keep it between 1 and mMaxNum.
     */
    private int num = 1;
    /**
     * Upper bound for num: 10 until getData replaces it with the supply's stock.
     */
    private int mMaxNum = 10;

    /**
     * Supply id as text from the launching intent; used in the detail URL and parsed to an int
     * when the order is posted.
     */
    String id = "";
    @ViewID(R.id.cnName)
    TextView cnName;

/**
 * Empty until a villager is picked in onActivityResult; the send button checks it to block orders
 * without a villager.
 */
String farmerId = "";

    /**
     * Keeps the last village list from getList so it can be passed to the picker screen.
     */
    HomeListBean homeListBean;
    String farmerName = "";

    @Override
    protected void onViewCreated(Bundle savedInstanceState) {

        setTitle(getIntent().getStringExtra("title"));
        setBackDrawable(getResources().getDrawable(R.drawable.title_back));
        setSlideBack(true);

       id = getIntent().getStringExtra("id");

        getData();

    }

    @Override
    public void things(View v) {
        switch (v.getId()) {
            case R.id.to_send:
                // Checked before the dialog is built, so the confirmation never appears without a
                // chosen villager.
                if ("".equals(farmerId)) {
                    showToast("请选择村民");

                    return;
                }
                InteractionDialog dialog = new InteractionDialog(this);

                dialog.setLeftBtnText("取消");
                //替换右侧按钮文字
                dialog.setRightBtnText("确定");

                //修改文本
                dialog.setMessageText("您确定要添加农资吗？");

                //修改标题
                dialog.setTitle("添加农资");

                //响应右边按钮点击时间
                dialog.setOnRightListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The dialog is dismissed before the order request starts, so it does not
                        // stay on screen while the request runs.
                        dialog.dismiss();
                        creatOrder();
                    }
                });

                //相应左边按钮点击时间
                dialog.setOnLeftListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });

                //当点击返回键或点击屏幕空白处不会取消
                dialog.setCancelable(false);
                dialog.show();
                break;
            case R.id.order_add:
                // For example, with a stock of 3, two taps raise num from 1 to 3, and a third tap
                // shows the limit toast without changing num.
                if (num >= mMaxNum) {
                    showToast("添加数量最多只能到" + num + "了！");
                } else {
                    num++;
                    // The selected state of the minus button marks whether num can still go down;
                    // it turns on whenever num rises above 1.
                    order_del.setSelected(true);
                    order_num.setText(String.valueOf(num));
                }
                break;
            case R.id.order_del:
                if (num == 1) {
                    showToast("不能再减了！");
                } else {
                    num--;
                    // Back at 1 the minus button is unselected, matching the guard above that
                    // refuses to go lower.
                    if (num == 1) {
                        order_del.setSelected(false);
                    }
                    order_num.setText(String.valueOf(num));
                }

                break;
            case R.id.village_name:
                // Opens the villager picker by first loading the village list.
                getList();
                break;
        }
    }

    public void getData() {
        HttpParams httpParams = new HttpParams("https://farm-api.example/mobile/agriculture_resource/" + id + "/");
        httpParams.setHeader(getHeader());
        httpParams.noCache();
        request(httpParams, new HttpUtils.OnHttpListener<MaterialsListBean.ResultsBean>() {
            @Override
            public void onComplete(HttpParams httpParams, Header header, MaterialsListBean.ResultsBean materialsBean, boolean success) {
                if (success) {

                    // Any exception while binding, such as a null bean or a missing field, is
                    // handled like a failed request: a toast is shown and the screen closes.
                    try {
                            Tools.loadImage(mContext, materialsBean.getPicture(), m_pic);
                            m_title.setText(materialsBean.getName());
                            String price = "<font color=\"#D64445\">￥" + materialsBean.getPrice() + "</font>" + "/" + Tools.getUnit(materialsBean.getUnit());
                            m_price.setText(Html.fromHtml(price));
                            m_num.setText(materialsBean.getStock() + Tools.getUnit(materialsBean.getUnit()));
                            m_unit.setText("数量(" + Tools.getUnit(materialsBean.getUnit()) +")");
                            // From here the add button's limit is the supply's stock instead of
                            // the default 10.
                            mMaxNum = materialsBean.getStock();
                    } catch (Exception e) {
                        e.printStackTrace();
                        showToast("获取农资详情失败");
                        finish();

                    }


                }else {
                    showToast("获取农资详情失败");
                    finish();
                }

            }
        });
    }



    public void getList() {
        Header header = new Header();
        // This request carries only an "authentication" header built from getAuth(), not the
        // header from getHeader().
        header.addHeader("authentication", getAuth());
        HttpParams httpParams = new HttpParams("https://farm-api.example/api/villages/");
        // Asks for page 1 with a size of 1000, so up to 1000 villages come back in a single
        // response.
        httpParams.addParameter("page", "1");
        httpParams.addParameter("size", "1000");

        httpParams.setRequestHint("正在请求数据 ...");
        httpParams.setHeader(header);
        request(httpParams, new HttpUtils.OnHttpListener<HomeListBean>() {
            @Override
            public void onComplete(HttpParams httpParams, Header header, HomeListBean homeListBean, boolean success) {

                if (success) {
                    try {
                        MaterialsDetailsAct.this.homeListBean = homeListBean;
                        // The admin id comes from the first row of the local userinfo table. If
                        // that table is empty, get(0) throws, the catch below absorbs it, and the
                        // picker does not open.
                        List<UserInfoBean> userInfoBeen = SQLStored.get(new SQLConfig("userinfo")).query(UserInfoBean.class);

                        // Request code 10001 ties the picker's reply to the case handled in
                        // onActivityResult.
                        MaterialsDetailsAct.this.startActivityForResult(new Intent(mContext, NNMoreVillageAct.class).putExtra("bean", MaterialsDetailsAct.this.homeListBean).putExtra("moreVillageType", "0").putExtra("v_id", "").putExtra("admin_id", userInfoBeen.get(0).getId()), 10001);

                    }catch (Exception e) {
                        e.printStackTrace();
                    }

                }

            }

        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A picker closed without a reply intent carries no data, so the current selection is
        // kept.
        if (data == null) {
            return;
        }
        switch (requestCode) {
            case 10001:// 选择村民后返回
                // The picker returns the villager id as a String; creatOrder parses it to an int.
                farmerId = data.getStringExtra("id");
                farmerName = data.getStringExtra("name");
                cnName.setText(farmerName);
                break;
        }
    }

    public void creatOrder() {
        HttpParams httpParams = new HttpParams("https://farm-api.example/mobile/agriculture_resource_order/");
        httpParams.setHeader(getHeader());
        httpParams.noCache();
        // Both ids are parsed from strings here; the send button has already made sure farmerId is
        // not empty.
        httpParams.addParameter("agricultural_resource", Integer.parseInt(id));
        httpParams.addParameter("farmer", Integer.parseInt(farmerId));
        httpParams.addParameter("count", num);
        // Every new order is sent with status 0.
        httpParams.addParameter("status", 0);
        httpParams.post();
        request(httpParams, new HttpUtils.OnHttpListener<String>() {
            @Override
            public void onComplete(HttpParams httpParams, Header header, String result, boolean success) {
                if (success) {
                    try {

                        JSONObject json = new JSONObject(result);


                        //通过json数据对象中的属性名 拿到属性值，未获取到时为0
                        int orderId = json.optInt("id");
                        // The response counts as success only when it holds a nonzero id, for
                        // example {"id": 42}; a reply without an id shows the failure toast and
                        // keeps the screen open.
                        if (orderId != 0) {
                            showToast("创建订单成功！");
                            // The screen closes only after a confirmed order, so on failure the
                            // user can retry with the same quantity and villager.
                            finish();
                        }else {
                                showToast("创建订单失败");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        showToast( "创建订单失败" );
                    }
                }else {
                    showToast( "创建订单失败" );
                }

            }
        });
    }

}
