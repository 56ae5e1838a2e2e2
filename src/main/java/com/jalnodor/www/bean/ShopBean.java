/*
 * Holds one store from a list or detail reply: name, address, opening hours, phone, map position
 * and a list of videos.
 */
package com.jalnodor.www.bean;

import com.futils.annotation.JSON;
import com.futils.entity.Bean;
import java.util.List;

/**
 * One store; images are ";"-separated. The list reply leaves out the detail keys.
 */
@JSON
public class ShopBean extends Bean {
    private int id;
    private String name;
    private String address;
    private String images;
    private String opening_hours;
    private String phone;
    /**
     * A reply without these keys leaves both at 0.0, which is a real point on the map.
     */
    private double lat;
    private double lon;
    /**
     * null when the reply omits it.
     */
    private List<VideosEntity> videos;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public String getImages() {
        return images;
    }

    public String getOpening_hours() {
        return opening_hours;
    }

    public String getPhone() {
        return phone;
    }

    public double getLat() {
        return lat;
    }

    public double getLon() {
        return lon;
    }

    public List<VideosEntity> getVideos() {
        return videos;
    }

    /**
     * One store video; only its url is read.
     */
    public static class VideosEntity extends Bean {
        private String url;

        public String getUrl() {
            return url;
        }
    }
}
