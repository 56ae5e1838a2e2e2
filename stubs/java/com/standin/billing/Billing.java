// Stand-in for the WeChat Pay and Alipay SDKs: billing services are not rebuilt, so every
// payment answers unpaid. Only test code may make it answer paid, by replacing Billing.hook.
package com.standin.billing;

public final class Billing {

    /** Decides whether a payment went through. */
    public interface Hook {
        boolean pay(String channel, String payParams);
    }

    /** The default answers unpaid; tests replace it to simulate a completed payment. */
    public static Hook hook = new Hook() {
        @Override
        public boolean pay(String channel, String payParams) {
            return false;
        }
    };

    private Billing() {
    }

    /** channel is "wechat" or "alipay". */
    public static boolean pay(String channel, String payParams) {
        return hook.pay(channel, payParams);
    }
}
