/*
 * Plain record of one 融云 user that RongIMContext turns into JSON with Gson and back, keyed by
 * userid. Gson reads and writes the fields by name, so renaming one stops records already saved
 * from loading into it.
 */
package com.elretor.distribution.im.database;

import java.io.Serializable;

/**
 * 本地保存的融云用户信息（RongIMContext存取）
 */
public class UserInfos implements Serializable {

    private String userid;
    private String username;
    private String portrait;
    private String status;

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPortrait() {
        return portrait;
    }

    public void setPortrait(String portrait) {
        this.portrait = portrait;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
