/*
 * Holds the banner reply as a list of entries, each with a picture, a link target, a title and a
 * type.
 */
package com.jalnodor.www.bean;

import com.futils.annotation.JSON;
import com.futils.entity.Bean;
import java.util.List;

/**
 * Home banners.
 */
@JSON
public class BannerBean extends Bean {
    private List<ResultsEntity> results;

    public List<ResultsEntity> getResults() {
        return results;
    }

    /**
     * One banner; type 0 opens url.
     */
    public static class ResultsEntity extends Bean {
        private String image;
        private String url;
        /**
         * May be missing; WebAct turns a null title extra into an empty title.
         */
        private String title;
        /**
         * A missing type parses as 0, the value that opens url.
         */
        private int type;

        public String getImage() {
            return image;
        }

        public String getUrl() {
            return url;
        }

        public String getTitle() {
            return title;
        }

        public int getType() {
            return type;
        }
    }
}
