/*
 * Models a login result: a code plus a Result that nests User details, unique_key and a Rongcloud
 * token holder.
 */
package com.elretor.distribution.entities;

/**
 * 登录成功实体类
 */

public class LoginEntity {
    /**
     * 错误码
     */
    public String code;

    /**
     * Result
     */
    public Result result;

    /**
     * Result, Rongcloud and User are non-static inner classes, so each instance belongs to a
     * LoginEntity instance.
     */
    public class Result {
        /**
         * 用户信息
         */
        public User uinfo;

        /**
         * 用户认证key
         */
        public String unique_key;

        /**
         * 融云
         */
        public Rongcloud rongcloud;
    }

    public class Rongcloud {
        /**
         * 融云token
         */
        public String token;
    }

    public class User {
        /**
         * 用户编号
         */
        public String userid;

        /**
         * 用户名
         */
        public String user_name;

        /**
         * 用户头像
         */
        public String portrait;

        /**
         * 用户真实姓名
         */
        public String real_name;
    }
}
