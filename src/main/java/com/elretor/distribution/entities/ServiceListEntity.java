package com.elretor.distribution.entities;

import java.util.List;

/**
 * 当前商家多个客服实体类
 */

public class ServiceListEntity {
    /**
     * code
     */
    public String code;

    /**
     * result
     */
    public List<RongUserEntity> result;
}
