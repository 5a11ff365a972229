/*
 * Holds a code and a Result with newphone and real_name; Result is a non-static inner class, so
 * each instance needs an enclosing BindMobileEntity.
 */
package com.elretor.distribution.entities;

/**
 * 修改手机号码实体类
 */

public class BindMobileEntity {
    /**
     * code
     */
    public String code;

    /**
     * result
     */
    public Result result;

    public class Result {
        /**
         * 用户电话号码
         */
        public String newphone;

        /**
         * 推广者姓名
         */
        public String real_name;
    }
}
