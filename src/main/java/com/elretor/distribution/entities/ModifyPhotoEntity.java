package com.elretor.distribution.entities;

/**
 * 修改用户头像实体类
 */

public class ModifyPhotoEntity {
    /**
     * code
     */
    public String code;

    /**
     * result
     */
    public String result;
}
