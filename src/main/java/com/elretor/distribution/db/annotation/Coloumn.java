/*
 * Gives the database column name a field maps to; it is kept at runtime so reflection can read
 * value() when copying between beans and rows.
 */
package com.elretor.distribution.db.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 字段通用注解
 */
@Target({ElementType.FIELD})
// 注解可以加在成员变量上
@Retention(RetentionPolicy.RUNTIME)
//指定注解的级别，有SOURCE（只做编译器检查处理，编译成.class文件就被丢弃），CLASS（编译时处理，运行时丢弃），
//RUNTIME（运行时处理，一直不丢弃）
public @interface Coloumn {
	String value();
}
