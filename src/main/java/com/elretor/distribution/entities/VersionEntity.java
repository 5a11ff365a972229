/*
 * Holds a code and a VersionInfo with version and downloadurl strings; VersionInfo is a non-static
 * inner class.
 */
package com.elretor.distribution.entities;

/**
 * 版本信息实体类
 */

public class VersionEntity {
    /**
     * code
     */
    public String code;

    /**
     * result
     */
    public VersionInfo result;

    public class VersionInfo {
        /**
         * version
         */
        public String version;

        /**
         * downloadurl
         */
        public String downloadurl;
    }
}
