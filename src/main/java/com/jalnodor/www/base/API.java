/*
 * Backend endpoint addresses, each built by string concatenation when the class loads: root
 * address, then the api segment, then a resource path.
 */
package com.jalnodor.www.base;

public class API {
    // 服务器根地址
    public static final String SERVERIP = "https://farm-service.example/";   //接口地址
    /**
     * Appended to SERVERIP to form URL, so changing it moves every endpoint built from URL, but
     * not GETCODE, which spells out the same segment itself.
     */
    public static final String SERVERPORT = "api/";

    public static final String URL = SERVERIP + SERVERPORT;
    public static final String NURL = SERVERIP;

    /** 服务器测试地址 */
    public static final String Test_URL = "https://test.farm-service.example/";
    /**  注册 */
    public static final String register = URL + "users/register/";
    /** 用户登录 */
    public static final String login = URL + "users/login/";

    /** 忘记密码 */
    public static final String forgetPassword = URL + "login/forgetPassword";

    /** 获取验证码 */
    public static final String GETCODE = SERVERIP + "api/verification/";

    /** 首页列表 */
    public static final String homelist = URL + "villages/";

    /** 农户 */
    public static final String farmers = URL + "farmers/";

    /** 获取好友列表 */
    public static final String friendList = URL + "user/friendList.do";

    /** 个人中心 */
    public static final String personalCenter = URL + "user/personalCenter";

    /** 修改密码 */
    public static final String modifyPassword = URL + "user/modifyPassword";


}
