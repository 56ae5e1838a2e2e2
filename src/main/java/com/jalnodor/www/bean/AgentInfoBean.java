/*
 * Holds one agent from a reply: the profile text fields plus the villages, which reuse the village
 * entry of HomeListBean and so parse like list items.
 */
package com.jalnodor.www.bean;

import com.futils.annotation.JSON;
import com.futils.entity.Bean;
import java.util.List;

/**
 * One agent (village partner) with the villages he serves.
 */
@JSON
public class AgentInfoBean extends Bean {
    private int id;
    private String avatar;
    private String username;
    private String duty;
    private String intro;
    /**
     * null when the reply has no villages key.
     */
    private List<HomeListBean.ResultsEntity> villages;

    public int getId() {
        return id;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getUsername() {
        return username;
    }

    public String getDuty() {
        return duty;
    }

    public String getIntro() {
        return intro;
    }

    public List<HomeListBean.ResultsEntity> getVillages() {
        return villages;
    }
}
