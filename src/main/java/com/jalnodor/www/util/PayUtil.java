package com.jalnodor.www.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.jalnodor.www.bean.BaseEvent;
import com.standin.billing.Billing;

import org.greenrobot.eventbus.EventBus;

/**
 * Hands a payment to the billing service and reports its answer on the main thread, after the
 * call returns: an in-package "payok" broadcast with extra "res" ("ok" when paid, "fail"
 * otherwise) and, when paid, an EventBus BaseEvent carrying eventCode (AppConfig's
 * CREATE_/AFRESH_ORDER_PAY_EVENT_CODE), which the order screens treat as success.
 */
public class PayUtil {

    public void doWXPay(Context context, String payParamsJson, int eventCode) {
        pay(context, "wechat", payParamsJson, eventCode);
    }

    public void doAlipay(Activity activity, String appPayParams, int eventCode) {
        pay(activity, "alipay", appPayParams, eventCode);
    }

    private void pay(final Context context, final String channel, final String params, final int eventCode) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                boolean paid = Billing.pay(channel, params);
                context.sendBroadcast(new Intent("payok").setPackage(context.getPackageName())
                        .putExtra("res", paid ? "ok" : "fail"));
                if (paid) {
                    EventBus.getDefault().post(new BaseEvent(eventCode));
                }
            }
        });
    }
}
