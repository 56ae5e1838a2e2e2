package com.jalnodor.www.bean;

import com.futils.annotation.JSON;
import com.futils.entity.Bean;
import java.util.List;

/**
 * Pig breeds. Callers size arrays by count, so count must equal the number of results.
 */
@JSON
public class CategoryListBean extends Bean {
    private int count;
    private List<ResultsEntity> results;

    public int getCount() {
        return count;
    }

    public List<ResultsEntity> getResults() {
        return results;
    }

    /**
     * One pig breed.
     */
    public static class ResultsEntity extends Bean {
        private int id;
        private String name;
        private String img;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getImg() {
            return img;
        }
    }
}
