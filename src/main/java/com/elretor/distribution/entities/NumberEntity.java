/*
 * Holds a status code and a NumberInfo with three counts, dsh, dfk and dfh, each kept as a String.
 */
package com.elretor.distribution.entities;

/**
 * 订单数量实体类
 */

public class NumberEntity {
    /**
     * 状态码
     */
    public String code;

    /**
     * result
     */
    public NumberInfo result;

    public class NumberInfo {
        /**
         * 待审核
         */
        public String dsh;

        /**
         * 待付款
         */
        public String dfk;

        /**
         * 待发货
         */
        public String dfh;
    }
}
