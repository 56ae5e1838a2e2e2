package com.jalnodor.www.bean;

import com.futils.annotation.JSON;
import com.futils.entity.Bean;

/**
 * One payment of an order (fee in fen; pay_method 0 WeChat, else Alipay). An order reply
 * is read through it too, for its id only.
 */
@JSON
public class OrderPayBean extends Bean {
    private int id;
    private int fee;
    private int pay_method;

    public int getId() {
        return id;
    }

    public int getFee() {
        return fee;
    }

    public int getPay_method() {
        return pay_method;
    }
}
