package com.elretor.distribution.entities;

/**
 * 公共实体类
 */

public class CommonEntity {
    /**
     * 错误码
     */
    public String code;
}
