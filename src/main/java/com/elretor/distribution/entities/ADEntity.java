/*
 * Holds a code and an ADInfo with a picture URL and a link; ADInfo is a non-static inner class,
 * bound to an ADEntity instance.
 */
package com.elretor.distribution.entities;

/**
 * 广告实体类
 */

public class ADEntity {
    /**
     * code
     */
    public String code;

    /**
     * result
     */
    public ADInfo result;

    public class ADInfo {
        /**
         * 广告图片url
         */
        public String picurl;

        /**
         * 广告链接
         */
        public String url;
    }
}
