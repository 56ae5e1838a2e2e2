/*
 * Holds one page of supply orders. Each order embeds the supply item and the farmer it belongs to,
 * parsed as MaterialsListBean and FarmerBean entries.
 */
package com.jalnodor.www.bean;

import com.futils.annotation.JSON;
import com.futils.entity.Bean;
import java.util.List;

/**
 * Paged list of farm-supply orders.
 */
@JSON
public class MaterialsOrderBean extends Bean {
    private List<ResultsEntity> results;

    public List<ResultsEntity> getResults() {
        return results;
    }

    /**
     * One supply order. status: 0 awaiting shipment, 1 shipped, other cancelled.
     */
    public static class ResultsEntity extends Bean {
        private int id;
        /**
         * A missing status parses as 0, which reads as awaiting shipment.
         */
        private int status;
        private int count;
        /**
         * Text as sent, like the item's price, and not recomputed from count here.
         */
        private String total_price;
        private String create_time;
        /**
         * null when the reply omits the item, so readers of its name or picture must check it
         * first.
         */
        private MaterialsListBean.ResultsBean agricultural_resource_info;
        private FarmerBean farmer_info;

        public int getId() {
            return id;
        }

        public int getStatus() {
            return status;
        }

        public int getCount() {
            return count;
        }

        public String getTotal_price() {
            return total_price;
        }

        public String getCreate_time() {
            return create_time;
        }

        public MaterialsListBean.ResultsBean getAgricultural_resource_info() {
            return agricultural_resource_info;
        }

        public FarmerBean getFarmer_info() {
            return farmer_info;
        }
    }
}
