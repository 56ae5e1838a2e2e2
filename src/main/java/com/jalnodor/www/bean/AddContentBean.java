/*
 * Record of a pig update holding text, images, videos, weight, two scores, a time string and
 * whether the pig has left the pen. Table and Column annotations map it to a local table, and the
 * JSON annotation maps it to JSON. The pig column is marked as the id. Every field is exposed
 * through a plain getter and setter with no checks.
 */
package com.jalnodor.www.bean;

import com.futils.annotation.JSON;
import com.futils.annotation.sql.Column;
import com.futils.annotation.sql.Table;
import com.futils.entity.Bean;

@Table(name = "addcontent")
@JSON
public class AddContentBean extends Bean{

    /**
     * The id is the pig's string identifier, not a generated number.
     */
    @Column(isId = true,name = "pig")      //猪的id
    private  String pig;
    @Column(name = "content")    //内容
    private  String content;
    @Column(name = "images")   //图片，多个用逗号隔开
    private String images;
    /**
     * Boxed Boolean, so it can be null as well as true or false, unlike the int fields, which read
     * 0 when never set.
     */
    @Column(name = "is_out_of_bars")    //是否出栏
    private Boolean is_out_of_bars;
    @Column(name = "videos")       //视频，多个用逗号隔开
    private String videos;
    @Column(name = "weight")
    private int weight;
    @Column(name = "uptrend_score")
    private int uptrend_score;//成长趋势
    @Column(name = "procedure_time")
    private String procedure_time;//临时存时间的

    @Column(name = "feed_review_score")//饲料评分
    private int feed_review_score;
    public String getPig() {
        return pig;
    }

    public void setPig(String pig) {
        this.pig = pig;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getImages() {
        return images;
    }

    public void setImages(String images) {
        this.images = images;
    }

    public void setIs_out_of_bars(Boolean is_out_of_bars) {
        this.is_out_of_bars = is_out_of_bars;
    }

    public Boolean getIs_out_of_bars() {
        return is_out_of_bars;
    }

    public void setVideos(String videos) {
        this.videos = videos;
    }

    public String getVideos() {
        return videos;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    public int getWeight() {
        return weight;
    }

    public void setUptrend_score(int uptrend_score) {
        this.uptrend_score = uptrend_score;
    }

    public int getUptrend_score() {
        return uptrend_score;
    }

    public int getFeed_review_score() {
        return feed_review_score;
    }

    public void setFeed_review_score(int feed_review_score) {
        this.feed_review_score = feed_review_score;
    }

    public String getProcedure_time() {
        return procedure_time;
    }

    public void setProcedure_time(String procedure_time) {
        this.procedure_time = procedure_time;
    }
}
