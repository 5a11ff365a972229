package com.elretor.distribution.entities;

import java.util.List;

/**
 * 当前登录商家实体类
 */

public class ServiceEntity {
    /**
     * 错误码
     */
    public String code;

    /**
     * List
     */
    public List result;
}
