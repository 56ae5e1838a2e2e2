/*
 * Holds one page of news. A detail reply is read into the same entry type, so it carries
 * web_address where list entries do not.
 */
package com.jalnodor.www.bean;

import com.futils.annotation.JSON;
import com.futils.entity.Bean;
import java.util.List;

/**
 * Paged list of news.
 */
@JSON
public class NewsListBean extends Bean {
    private List<ResultsEntity> results;

    public List<ResultsEntity> getResults() {
        return results;
    }

    /**
     * One news item; the detail reply adds web_address.
     */
    public static class ResultsEntity extends Bean {
        private int id;
        private String title;
        private String source;
        private String image;
        /**
         * Publication time as the text the server sends.
         */
        private String pub_time;
        /**
         * null for entries from the list reply, since only the detail reply sends it.
         */
        private String web_address;

        public int getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getSource() {
            return source;
        }

        public String getImage() {
            return image;
        }

        public String getPub_time() {
            return pub_time;
        }

        public String getWeb_address() {
            return web_address;
        }
    }
}
