/*
 * Gson target for a profile reply: the JSON keys id, username and portrait map onto the same-named
 * fields, which only have getters.
 */
package com.elretor.distribution.im.model;

import java.io.Serializable;

/**
 * 融云用户资料（RongIMApi.getUserInfoByUserId，POST http://webim.demo.rong.io/profile，字段 id）
 * JSON: {"id":"...","username":"...","portrait":"http://..."}
 */
public class User implements Serializable {

    private String id;
    private String username;
    private String portrait;

    public String getId() {
        return id;
    }

    public String getUsername() {
        return username;
    }

    public String getPortrait() {
        return portrait;
    }
}
