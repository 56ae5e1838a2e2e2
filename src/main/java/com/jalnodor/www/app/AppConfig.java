/*
 * App-wide constants: a default cache directory name and two event codes marking which order flow
 * opens payment.
 */
package com.jalnodor.www.app;

public class AppConfig {
    private static final String APP_CONFIG = "config";
    public static final String DEFAULT_CACHE_DIR = "NNYZ";

    /** 订单支付结果通知 */
    // 创建订单后跳转支付页面的EventCode
    public static final int CREATE_ORDER_PAY_EVENT_CODE = 100;
    // 重新下单后跳转支付页面的EventCode
    public static final int AFRESH_ORDER_PAY_EVENT_CODE = 101;
}
