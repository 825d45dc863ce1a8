/*
 * Same shape as OnMPermissionDenied: a runtime-visible method tag carrying one required int value.
 */
package com.quaderia.kinth.checkin.permission.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface OnMPermissionGranted {
    int value();
}
