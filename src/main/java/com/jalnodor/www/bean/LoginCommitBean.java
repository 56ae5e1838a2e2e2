/*
 * Login request body: cellphone number and password, set by the constructor into public fields.
 */
package com.jalnodor.www.bean;

import com.futils.entity.Bean;

public class LoginCommitBean extends Bean {
    public String cellphone_no;
    public String password;

    public LoginCommitBean(String cellphone_no, String password) {
        this.cellphone_no = cellphone_no;
        this.password = password;
    }
}
