package com.elretor.distribution.entities;

/**
 * 融云用户信息Entity（Userinfo接口返回）
 * JSON: {"code":"1","userid":"...","username":"...","portrait":"http://...","status":"..."}
 * code "1" means the user was found; the other fields are read only then.
 */
public class RongUserInfo {
    /**
     * code
     */
    private String code;

    /**
     * userid
     */
    private String userid;

    /**
     * username
     */
    private String username;

    /**
     * portrait
     */
    private String portrait;

    /**
     * status
     */
    private String status;

    public String getCode() {
        return code;
    }

    public String getUserid() {
        return userid;
    }

    public String getUsername() {
        return username;
    }

    public String getPortrait() {
        return portrait;
    }

    public String getStatus() {
        return status;
    }
}
