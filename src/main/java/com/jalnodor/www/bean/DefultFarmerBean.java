/*
 * Farmer profile stored in a local farmer table and read from JSON, keyed on the identification
 * number rather than a numeric id. It holds contact data, farm capacity figures and the owning
 * agent and village as plain int ids. Getters and setters copy values in and out with no checks.
 * The location field's type is FarmerBean.LocationBean, not the LocationEntity nested here, and
 * unlike the fields above it has no Column annotation.
 */
package com.jalnodor.www.bean;

import com.futils.annotation.JSON;
import com.futils.annotation.sql.Column;
import com.futils.annotation.sql.Table;
import com.futils.entity.Bean;

@Table(name = "farmer")
@JSON
public class DefultFarmerBean extends Bean {
    /**
     * The identification number string, not a numeric server id, identifies each stored farmer;
     * this bean has no int id field like FarmerBean's.
     */
    @Column(isId = true, name = "identification_no")//身份证号
    private String identification_no;

    @Column(name = "name")
    private String name;// 姓名

    @Column(name = "avatar")
    private String avatar; // 头像

    @Column(name = "address")
    private String address; //住址

    @Column(name = "cellphone_no")
    private String cellphone_no; // 手机号
    @Column(name = "telephone_no")
    private String telephone_no; // 座机号
    @Column(name = "ftype")
    private int ftype;// 体系
    @Column(name = "pop")
    private int pop;// 猪存栏量
    @Column(name = "labor")
    private int labor;// 劳动力
    @Column(name = "size")
    private int size;// 猪圈面积
    @Column(name = "cap")
    private int cap;// 可容纳猪
    @Column(name = "contract")
    private String contract;// 承包情况
    @Column(name = "environment")
    private String environment;// 环保情况
    @Column(name = "feed")
    private String feed;// 猪吃的东西
    /**
     * Only ids are kept here; FarmerBean additionally carries agent__username and an AgentBean for
     * the same agent.
     */
    @Column(name = "agent_id")
    private int agent_id;//拥有该经纪人

    @Column(name = "village_id")
    private int village_id;//包含村

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getIdentification_no() {
        return identification_no;
    }

    public void setIdentification_no(String identification_no) {
        this.identification_no = identification_no;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getCellphone_no() {
        return cellphone_no;
    }

    public void setCellphone_no(String cellphone_no) {
        this.cellphone_no = cellphone_no;
    }

    public String getTelephone_no() {
        return telephone_no;
    }

    public void setTelephone_no(String telephone_no) {
        this.telephone_no = telephone_no;
    }

    public int getFtype() {
        return ftype;
    }

    public void setFtype(int ftype) {
        this.ftype = ftype;
    }

    public int getPop() {
        return pop;
    }

    public void setPop(int pop) {
        this.pop = pop;
    }

    public int getLabor() {
        return labor;
    }

    public void setLabor(int labor) {
        this.labor = labor;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public int getCap() {
        return cap;
    }

    public void setCap(int cap) {
        this.cap = cap;
    }

    public String getContract() {
        return contract;
    }

    public void setContract(String contract) {
        this.contract = contract;
    }

    public String getEnvironment() {
        return environment;
    }

    public void setEnvironment(String environment) {
        this.environment = environment;
    }

    public String getFeed() {
        return feed;
    }

    public void setFeed(String feed) {
        this.feed = feed;
    }

    public int getAgent_id() {
        return agent_id;
    }

    public void setAgent_id(int agent_id) {
        this.agent_id = agent_id;
    }

    public int getVillage_id() {
        return village_id;
    }

    public void setVillage_id(int village_id) {
        this.village_id = village_id;
    }

    /**
     * Because the type is shared with FarmerBean, a location can be assigned between the two
     * farmer beans directly.
     */
    public FarmerBean.LocationBean getLocation() {
        return location;
    }

    public void setLocation(FarmerBean.LocationBean location) {
        this.location = location;
    }

    private FarmerBean.LocationBean location;

    /**
     * Latitude and longitude pair shaped like FarmerBean.LocationBean; both coordinates read 0.0
     * when never set.
     */
    public static class LocationEntity extends Bean{
        private double lat;
        private double lon;

        public double getLat() {
            return lat;
        }

        public void setLat(double lat) {
            this.lat = lat;
        }

        public double getLon() {
            return lon;
        }

        public void setLon(double lon) {
            this.lon = lon;
        }
    }
}
