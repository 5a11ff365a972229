package com.elretor.distribution.db.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 用户自定义类型
 * 用于标识一个字段的类型，该类型是一个自定义类，需要在自定义类中，
 * 将相关字段进行标识，其字段会与所属对象的字段存入同一行
 */
@Target({ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
public @interface UserDefineType {
	
}
