package com.jalnodor.www.bean;

import com.futils.annotation.JSON;
import com.futils.annotation.sql.Column;
import com.futils.annotation.sql.Table;
import com.futils.entity.Bean;

/**
 * The signed-in user from the login reply, kept as the one row of the local table userinfo.
 * utype: 0 customer, 1 agent, 2 no slaughter fee, 3 staff. An unbound phone is "".
 */
@Table(name = "userinfo")
@JSON
public class UserInfoBean extends Bean {
    @Column(isId = true, name = "id")
    private String id;
    @Column(name = "username")
    private String username;
    @Column(name = "avatar")
    private String avatar;
    @Column(name = "gender")
    private int gender;
    @Column(name = "cellphone_no")
    private String cellphone_no;
    @Column(name = "utype")
    private int utype;

    public String getId() {
        return id;
    }

    public String getUsername() {
        return username;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public int getGender() {
        return gender;
    }

    public String getCellphone_no() {
        return cellphone_no;
    }

    public void setCellphone_no(String cellphone_no) {
        this.cellphone_no = cellphone_no;
    }

    public int getUtype() {
        return utype;
    }
}
