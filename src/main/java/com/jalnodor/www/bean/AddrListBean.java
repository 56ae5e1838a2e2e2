/*
 * Holds the parsed address list reply. Each ResultsEntity is one address with recipient, phone,
 * address text and whether it is the primary one.
 */
package com.jalnodor.www.bean;

import com.futils.annotation.JSON;
import com.futils.entity.Bean;
import com.google.gson.annotations.SerializedName;
import java.util.List;

/**
 * Delivery addresses of the user.
 */
@JSON
public class AddrListBean extends Bean {
    private List<ResultsEntity> results;

    public List<ResultsEntity> getResults() {
        return results;
    }

    /**
     * One delivery address.
     */
    public static class ResultsEntity extends Bean {
        private int id;
        private String name;
        private String cellphone_no;
        private String address;
        /**
         * The reply key is is_primary; Gson fills primary from it, and a reply without the key
         * leaves it false.
         */
        @SerializedName("is_primary")
        private boolean primary;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getCellphone_no() {
            return cellphone_no;
        }

        public String getAddress() {
            return address;
        }

        public boolean isPrimary() {
            return primary;
        }
    }
}
