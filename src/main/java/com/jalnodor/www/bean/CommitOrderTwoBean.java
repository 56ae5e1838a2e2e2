/*
 * Gson-shaped order submission carrying delivery and packaging choices with their fees, an item
 * fee, an order type, a total and the ordered items. The class computes nothing; callers set each
 * amount. In the sample above, total equals item_fee plus deliver_fee plus package_fee (14293500 +
 * 3000 + 2000 = 14298500), even though package is false.
 */
package com.jalnodor.www.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CommitOrderTwoBean {

    /**
     * deliver : true
     * deliver_fee : 3000
     * item_fee : 14293500
     * otype : 1
     * package : false
     * package_fee : 2000
     * total : 14298500
     * items : [{"count":5,"id":50,"price":285870}]
     */

    private boolean deliver;
    private int deliver_fee;
    private int item_fee;
    private int otype;
    /**
     * package is a Java reserved word, so the field is named packageX and SerializedName maps it
     * to the package key in both directions.
     */
    @SerializedName("package")
    private boolean packageX;
    private int package_fee;
    /**
     * Amounts are plain ints, so any sum computed from them in int arithmetic wraps past
     * 2147483647.
     */
    private int total;
    /**
     * The items list uses the ItemsBean nested below.
     */
    private List<ItemsBean> items;

    public boolean isDeliver() {
        return deliver;
    }

    public void setDeliver(boolean deliver) {
        this.deliver = deliver;
    }

    public int getDeliver_fee() {
        return deliver_fee;
    }

    public void setDeliver_fee(int deliver_fee) {
        this.deliver_fee = deliver_fee;
    }

    public int getItem_fee() {
        return item_fee;
    }

    public void setItem_fee(int item_fee) {
        this.item_fee = item_fee;
    }

    public int getOtype() {
        return otype;
    }

    public void setOtype(int type) {
        this.otype = type;
    }

    public boolean isPackageX() {
        return packageX;
    }

    public void setPackageX(boolean packageX) {
        this.packageX = packageX;
    }

    public int getPackage_fee() {
        return package_fee;
    }

    public void setPackage_fee(int package_fee) {
        this.package_fee = package_fee;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }


    public List<ItemsBean> getItems() {
        return items;
    }

    public void setItems(List<ItemsBean> items) {
        this.items = items;
    }

    /**
     * One order line holding product id, quantity and unit price; being static, it can be
     * instantiated by Gson without an enclosing order.
     */
    public static class ItemsBean {
        private int count;
        private int id;
        private int price;

        public int getCount() {
            return count;
        }

        public void setCount(int count) {
            this.count = count;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public int getPrice() {
            return price;
        }

        public void setPrice(int price) {
            this.price = price;
        }
    }

}
