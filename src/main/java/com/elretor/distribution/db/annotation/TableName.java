/*
 * Names the table a bean class is stored in; runtime retention lets reflection read value() from
 * the class to choose that table.
 */
package com.elretor.distribution.db.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 数据库通用注解
 * 作用于类
 */
@Target({ElementType.TYPE})
// 注解加在类上
@Retention(RetentionPolicy.RUNTIME)
// @Retention：一般都是RUNTIME，因为咱们需要反射去获取
public @interface TableName {
	String value();
}
