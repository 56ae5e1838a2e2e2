/*
 * One page of the store list reply; results holds the stores on that page.
 */
package com.jalnodor.www.bean;

import com.futils.annotation.JSON;
import com.futils.entity.Bean;
import java.util.List;

/**
 * Paged list of stores.
 */
@JSON
public class ShopListBean extends Bean {
    private List<ShopBean> results;

    public List<ShopBean> getResults() {
        return results;
    }
}
