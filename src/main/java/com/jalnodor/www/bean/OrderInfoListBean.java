/*
 * Holds one page of orders; results is null when the reply has no results key.
 */
package com.jalnodor.www.bean;

import com.futils.annotation.JSON;
import com.futils.entity.Bean;
import java.util.ArrayList;

/**
 * Paged list of orders.
 */
@JSON
public class OrderInfoListBean extends Bean {
    private ArrayList<OrderInfoBean> results;

    public ArrayList<OrderInfoBean> getResults() {
        return results;
    }
}
