/*
 * Holds one page of villages. The village entry is also reused by AgentInfoBean for an agent's
 * villages and by ReserveListBean for a pig's village, so a change here reaches all three replies.
 */
package com.jalnodor.www.bean;

import com.futils.annotation.JSON;
import com.futils.entity.Bean;
import java.util.ArrayList;

/**
 * Paged list of villages.
 */
@JSON
public class HomeListBean extends Bean {
    private ArrayList<ResultsEntity> results;

    public ArrayList<ResultsEntity> getResults() {
        return results;
    }

    /**
     * One village. The server sends the farmer count under both farmer_cnt and farmer_count.
     */
    public static class ResultsEntity extends Bean {
        private int id;
        private String name;
        private String image;
        private String address;
        /**
         * The two keys are kept as separate fields; a reply that sends only one leaves the other
         * at 0.
         */
        private int farmer_cnt;
        private int farmer_count;
        private int pig_count;
        /**
         * Counts missing from a reply parse as 0, which reads the same as a real zero.
         */
        private int monthly_not_examined_pig_count;
        private int to_out_bar_pig_count;
        private int total_to_out_bar_pig_count;
        /**
         * Reuses FarmerBean's location type; null when absent.
         */
        private FarmerBean.LocationBean location;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getImage() {
            return image;
        }

        public String getAddress() {
            return address;
        }

        public int getFarmer_cnt() {
            return farmer_cnt;
        }

        public int getFarmer_count() {
            return farmer_count;
        }

        public int getPig_count() {
            return pig_count;
        }

        public int getMonthly_not_examined_pig_count() {
            return monthly_not_examined_pig_count;
        }

        public int getTo_out_bar_pig_count() {
            return to_out_bar_pig_count;
        }

        public int getTotal_to_out_bar_pig_count() {
            return total_to_out_bar_pig_count;
        }

        public FarmerBean.LocationBean getLocation() {
            return location;
        }
    }
}
