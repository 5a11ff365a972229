/*
 * Holds a code and a ShopInfo with storename, storelogo and storeurl; ShopInfo is a non-static
 * inner class bound to its ShopEntity.
 */
package com.elretor.distribution.entities;

/**
 * 店铺信息实体类
 */

public class ShopEntity {
    /**
     * code
     */
    public String code;

    /**
     * result
     */
    public ShopInfo result;

    public class ShopInfo {
        /**
         * storename
         */
        public String storename;

        /**
         * storelogo
         */
        public String storelogo;

        /**
         * storeurl
         */
        public String storeurl;
    }
}
