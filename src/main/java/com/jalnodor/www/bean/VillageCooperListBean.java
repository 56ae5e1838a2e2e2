/*
 * One page of the agent list reply; results holds that page's agents as AgentInfoBean objects.
 */
package com.jalnodor.www.bean;

import com.futils.annotation.JSON;
import com.futils.entity.Bean;
import java.util.ArrayList;

/**
 * Paged list of agents.
 */
@JSON
public class VillageCooperListBean extends Bean {
    private ArrayList<AgentInfoBean> results;

    public ArrayList<AgentInfoBean> getResults() {
        return results;
    }
}
