/*
 * Tags a method with one required int value that reflection can read at runtime; with no default,
 * every use must supply the value.
 */
package com.quaderia.kinth.checkin.permission.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface OnMPermissionDenied {
    /**
     * The int that distinguishes one tagged method from another.
     */
    int value();
}

/**
 * @Target 定义注解修饰什么元素类型
 * ElementType.METHOD表示方法级注解修饰的
 *
 * @Retention定义Annotation的存活生命周期
 * RetentionPolicy.RUNTIME表示Annotation运行期有效
 */
