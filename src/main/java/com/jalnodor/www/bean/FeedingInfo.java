/*
 * Holds the procedure reply of one pig as a list. ReserveListBean reuses the entry type for a
 * pig's procedures and its latest_procedure.
 */
package com.jalnodor.www.bean;

import com.futils.annotation.JSON;
import com.futils.entity.Bean;
import java.util.ArrayList;

/**
 * Procedures of one pig.
 */
@JSON
public class FeedingInfo extends Bean {
    private ArrayList<ResultsBean> results;

    public ArrayList<ResultsBean> getResults() {
        return results;
    }

    /**
     * One procedure (feeding or inspection record) of a pig. images and videos are ";"-separated.
     */
    public static class ResultsBean extends Bean {
        private int id;
        private String content;
        /**
         * "".split(";") gives one empty element, not none; HomeShopAdapter draws an empty URL as
         * its default picture.
         */
        private String images;
        private String videos;
        /**
         * Kept as the text the server sends; this class does not parse it.
         */
        private String procedure_time;
        private int weight;
        private int uptrend_score;
        private int feed_review_score;
        /**
         * false when the reply leaves the key out.
         */
        private boolean is_out_of_bars;

        public int getId() {
            return id;
        }

        public String getContent() {
            return content;
        }

        public String getImages() {
            return images;
        }

        public String getVideos() {
            return videos;
        }

        public String getProcedure_time() {
            return procedure_time;
        }

        public int getWeight() {
            return weight;
        }

        public int getUptrend_score() {
            return uptrend_score;
        }

        public int getFeed_review_score() {
            return feed_review_score;
        }

        public boolean isIs_out_of_bars() {
            return is_out_of_bars;
        }
    }
}
