/*
 * Holds one page of pigs as parsed from a reply. Each pig entry nests the beans of other replies
 * (farmer, user, agent, breed, village and procedures), so a change to any of those types also
 * changes how pig replies parse.
 */
package com.jalnodor.www.bean;

import com.futils.annotation.JSON;
import com.futils.entity.Bean;
import java.util.ArrayList;

/**
 * Paged list of pigs.
 */
@JSON
public class ReserveListBean extends Bean {
    /**
     * Read separately from results; nothing here ties it to results.size().
     */
    private int count;
    private ArrayList<ResultsEntity> results;

    public int getCount() {
        return count;
    }

    public ArrayList<ResultsEntity> getResults() {
        return results;
    }

    /**
     * One pig. status 0-5 (5 slaughtered); uuid is the trace code; piglet_price is in fen.
     * latest_procedure is only sent by /mobile/pig/ and may be null.
     */
    public static class ResultsEntity extends Bean {
        private int id;
        /**
         * A missing status parses as 0, the first status.
         */
        private int status;
        private String uuid;
        private String etag;
        private String created;
        private String birthday;
        private String slaughtered;
        private int age;
        /**
         * In fen: 150000 is 1500.00 yuan.
         */
        private int piglet_price;
        private int purchaser_customer_type;
        /**
         * false when absent, which reads the same as not examined.
         */
        private boolean monthly_examined;
        private FarmerBean farmer;
        private UserInfoBean user;
        private AgentInfoBean agent;
        /**
         * The breed entry of CategoryListBean.
         */
        private CategoryListBean.ResultsEntity category;
        private HomeListBean.ResultsEntity village;
        /**
         * null when the reply has no procedures key, which is not the same as an empty list.
         */
        private ArrayList<FeedingInfo.ResultsBean> procedures;
        /**
         * A single entry, unlike procedures; check it for null before reading its weight or
         * images.
         */
        private FeedingInfo.ResultsBean latest_procedure;

        public int getId() {
            return id;
        }

        /**
         * The setters change this object in place, so any list or adapter that holds it sees the
         * new id, status or uuid.
         */
        public void setId(int id) {
            this.id = id;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public String getUuid() {
            return uuid;
        }

        public void setUuid(String uuid) {
            this.uuid = uuid;
        }

        public String getEtag() {
            return etag;
        }

        public String getCreated() {
            return created;
        }

        public String getBirthday() {
            return birthday;
        }

        public String getSlaughtered() {
            return slaughtered;
        }

        public int getAge() {
            return age;
        }

        public int getPiglet_price() {
            return piglet_price;
        }

        public int getPurchaser_customer_type() {
            return purchaser_customer_type;
        }

        public boolean isMonthly_examined() {
            return monthly_examined;
        }

        public FarmerBean getFarmer() {
            return farmer;
        }

        public UserInfoBean getUser() {
            return user;
        }

        public AgentInfoBean getAgent() {
            return agent;
        }

        public CategoryListBean.ResultsEntity getCategory() {
            return category;
        }

        public HomeListBean.ResultsEntity getVillage() {
            return village;
        }

        public ArrayList<FeedingInfo.ResultsBean> getProcedures() {
            return procedures;
        }

        public FeedingInfo.ResultsBean getLatest_procedure() {
            return latest_procedure;
        }
    }
}
