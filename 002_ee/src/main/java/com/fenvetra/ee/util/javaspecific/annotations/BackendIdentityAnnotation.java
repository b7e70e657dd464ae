/*
 * Tags methods with a backend identity option; SOURCE retention drops it at compile time, so
 * reflection never sees it.
 */
package com.fenvetra.ee.util.javaspecific.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(value = RetentionPolicy.SOURCE)
@Target(value = ElementType.METHOD)
public @interface BackendIdentityAnnotation {
  String backendIdentityOption();
}
