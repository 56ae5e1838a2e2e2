/*
 * Holds one page of a farmer reply; results is null when the reply has no results key.
 */
package com.jalnodor.www.bean;

import com.futils.annotation.JSON;
import com.futils.entity.Bean;
import java.util.ArrayList;

/**
 * Paged list of farmers.
 */
@JSON
public class FarmerListBean extends Bean {
    private ArrayList<FarmerBean> results;

    public ArrayList<FarmerBean> getResults() {
        return results;
    }
}
