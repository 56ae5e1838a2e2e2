/*
 * Farmer record received from the server through the JSON annotation, with no table mapping.
 * Beyond the profile, contact and farm-capacity fields, it nests a location, an agent with id and
 * username, and a village of type HomeListBean.ResultsEntity. The agent appears three times, as
 * agent_id, agent__username and the agent object, and nothing here keeps them consistent.
 * full_address is public with no accessor, while agent is public and also has a getter and setter.
 */
package com.jalnodor.www.bean;

import com.futils.annotation.JSON;
import com.futils.entity.Bean;

@JSON
public class FarmerBean extends Bean {
    private int id;// 农户ID
    private String name;// 农户姓名
    private int gender;// 商户性别 1男，2女 3其他
    private String avatar; // 头像
    private String identification_no; // 身份证号
    private String address; //住址
    private String agent__username;// 经纪人
    private String cellphone_no; // 手机号
    private String telephone_no; // 座机号
    private int ftype;// 饲养方式
    private int pop;// 分娩栏 母猪存栏量
    private int labor;// 劳动力
    private int size;// 猪圈面积
    private int cap;// 可容纳猪
    private String contract;// 承包情况
    private String environment;// 环保情况
    private String feed;// 猪吃的东西
    private int agent_id;//拥有该经纪人的ID
    private int age;   //年龄
    private int village_id;//包含村
    private int order_size;//订单数（只显示）
    /**
     * No getter or setter exists, so callers read and write the field directly.
     */
    public String full_address;//完整地址
    public AgentBean agent;//经纪人

    public AgentBean getAgent() {
        return agent;
    }

    public void setAgent(AgentBean agent) {
        this.agent = agent;
    }

    public int getOrder_size() {
        return order_size;
    }

    public void setOrder_size(int order_size) {
        this.order_size = order_size;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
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

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public LocationBean getLocation() {
        return location;
    }

    public void setLocation(LocationBean location) {
        this.location = location;
    }

    public String getAgent__username() {
        return agent__username;
    }

    public void setAgent__username(String agent__username) {
        this.agent__username = agent__username;
    }

    /**
     * village has a getter but no setter, and being private it can only be filled by the parser or
     * other reflective code.
     */
    private LocationBean location;
    private HomeListBean.ResultsEntity village;// village object; sent inside a pig's farmer

    public HomeListBean.ResultsEntity getVillage() {
        return village;
    }

    /**
     * Static nested coordinate type, also used by DefultFarmerBean for its location field.
     */
    public static class LocationBean extends Bean{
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

    /**
     * Minimal agent view holding only id and username; static, so it is created without a
     * FarmerBean instance.
     */
    public static class AgentBean extends Bean {
        private int id;
        private String username;

        public void setId(int id) {
            this.id = id;
        }

        public int getId() {
            return id;
        }

        public void setUsername(String username) {
            this.username = username;
        }

        public String getUsername() {
            return username;
        }
    }
}
