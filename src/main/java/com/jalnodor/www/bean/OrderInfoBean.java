/*
 * Holds one order as sent: its fees, flags for delivery and packing, the payments made so far and
 * the pigs it covers. Status is the only field that can change after parsing.
 */
package com.jalnodor.www.bean;

import com.futils.annotation.JSON;
import com.futils.entity.Bean;
import com.google.gson.annotations.SerializedName;
import java.util.List;

/**
 * One pig order; fees in fen. status: 0 unpaid, 1 cancelled, 2 paid, 3 deposit paid, 4 refunding,
 * 5 refunded. delivery is set when deliver is true.
 */
@JSON
public class OrderInfoBean extends Bean {
    private int id;
    private int status;
    private String created;
    /**
     * In fen, so 12345 means 123.45 yuan; divide by 100 only when showing it.
     */
    private int item_fee;
    private int paid;
    private int total;
    private boolean deliver;
    private int deliver_fee;
    private int package_fee;
    /**
     * package is a Java keyword and cannot name a field, so the key is mapped to packageX.
     */
    @SerializedName("package")
    private boolean packageX;
    private List<OrderPayBean> payments;
    private AddrListBean.ResultsEntity delivery;
    /**
     * Each item reuses the pig entry of ReserveListBean.
     */
    private List<ReserveListBean.ResultsEntity> items;

    public int getId() {
        return id;
    }

    public int getStatus() {
        return status;
    }

    /**
     * Changes only this object; the server's copy stays as it was.
     */
    public void setStatus(int status) {
        this.status = status;
    }

    public String getCreated() {
        return created;
    }

    public int getItem_fee() {
        return item_fee;
    }

    public int getPaid() {
        return paid;
    }

    public int getTotal() {
        return total;
    }

    public boolean isDeliver() {
        return deliver;
    }

    public int getDeliver_fee() {
        return deliver_fee;
    }

    public int getPackage_fee() {
        return package_fee;
    }

    public boolean isPackageX() {
        return packageX;
    }

    public List<OrderPayBean> getPayments() {
        return payments;
    }

    public AddrListBean.ResultsEntity getDelivery() {
        return delivery;
    }

    public List<ReserveListBean.ResultsEntity> getItems() {
        return items;
    }
}
