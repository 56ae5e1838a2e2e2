/*
 * Holds one page of farm supplies. The entry type is also reused by MaterialsOrderBean for the
 * item of an order.
 */
package com.jalnodor.www.bean;

import com.futils.annotation.JSON;
import com.futils.entity.Bean;
import java.util.List;

/**
 * Paged list of farm supplies.
 */
@JSON
public class MaterialsListBean extends Bean {
    private List<ResultsBean> results;

    public List<ResultsBean> getResults() {
        return results;
    }

    /**
     * One farm-supply item; unit is the code Tools.getUnit turns into a label.
     */
    public static class ResultsBean extends Bean {
        private int id;
        private String name;
        private String picture;
        /**
         * Kept as the text sent, not a number, so it must be parsed before any sum.
         */
        private String price;
        private int unit;
        /**
         * Whole units in stock; 0 when the key is absent.
         */
        private int stock;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getPicture() {
            return picture;
        }

        public String getPrice() {
            return price;
        }

        public int getUnit() {
            return unit;
        }

        public int getStock() {
            return stock;
        }
    }
}
