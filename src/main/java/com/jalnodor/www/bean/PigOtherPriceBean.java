/*
 * Price breakdown for a pig order, read from JSON; the class computes nothing itself. In the
 * sample above, deposit plus final equals total (15721000 + 8583500 = 24304500), while delivery
 * and cleaning are listed on their own.
 */
package com.jalnodor.www.bean;

import com.futils.annotation.JSON;
import com.futils.entity.Bean;
import com.google.gson.annotations.SerializedName;

@JSON
public class PigOtherPriceBean extends Bean{

    /**
     * total : 24304500
     * deposit : 15721000
     * final : 8583500
     * delivery : 3000
     * cleaning : 4000
     * max_count : 99
     */

    private String description_url;
    private int total;//总计
    private int deposit;
    /**
     * final is a Java keyword, so the field is finalX and SerializedName maps it to the final key.
     */
    @SerializedName("final")
    private int finalX;
    private int delivery; // 送货费
    private int cleaning; // 上门服务费
    /**
     * Upper bound on the order count, 99 in the sample; nothing in this class enforces it.
     */
    private int max_count;

    public String getDescription_url() {
        return description_url;
    }

    public void setDescription_url(String description_url) {
        this.description_url = description_url;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public int getDeposit() {
        return deposit;
    }

    public void setDeposit(int deposit) {
        this.deposit = deposit;
    }

    public int getFinalX() {
        return finalX;
    }

    public void setFinalX(int finalX) {
        this.finalX = finalX;
    }

    public int getDelivery() {
        return delivery;
    }

    public void setDelivery(int delivery) {
        this.delivery = delivery;
    }

    public int getCleaning() {
        return cleaning;
    }

    public void setCleaning(int cleaning) {
        this.cleaning = cleaning;
    }

    public int getMax_count() {
        return max_count;
    }

    public void setMax_count(int max_count) {
        this.max_count = max_count;
    }

}
