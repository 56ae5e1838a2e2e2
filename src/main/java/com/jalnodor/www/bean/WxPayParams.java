package com.jalnodor.www.bean;

import com.google.gson.annotations.SerializedName;

/**
 * WeChat app-pay parameters of a payment reply, handed on as JSON to PayUtil.doWXPay.
 * A plain class, so the JSON holds these keys only.
 */
public class WxPayParams {
    private String appid;
    private String partnerid;
    private String prepayid;
    @SerializedName("package")
    private String packageX;
    private String noncestr;
    private String timestamp;
    private String sign;
}
