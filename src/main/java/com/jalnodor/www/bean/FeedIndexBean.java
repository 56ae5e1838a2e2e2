/*
 * Holds the feed-review criteria reply; each entry has an id, a name, a status and an importance
 * score.
 */
package com.jalnodor.www.bean;

import com.futils.annotation.JSON;
import com.futils.entity.Bean;
import java.util.List;

/**
 * Feed-review criteria.
 */
@JSON
public class FeedIndexBean extends Bean {
    private List<ResultsEntity> results;

    public List<ResultsEntity> getResults() {
        return results;
    }

    /**
     * One feed-review criterion; only status 1 is shown.
     */
    public static class ResultsEntity extends Bean {
        private int id;
        /**
         * A reply without status leaves 0, so that criterion is not among the shown status-1 ones.
         */
        private int status;
        private String index_name;
        private int importance_score;

        public int getId() {
            return id;
        }

        public int getStatus() {
            return status;
        }

        public String getIndex_name() {
            return index_name;
        }

        public int getImportance_score() {
            return importance_score;
        }
    }
}
