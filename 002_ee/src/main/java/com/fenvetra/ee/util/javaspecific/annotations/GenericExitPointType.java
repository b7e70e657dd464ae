/*
 * Field annotation, visible at runtime, naming a delegate class and a supported version;
 * isSynchronous is true unless set otherwise.
 */
package com.fenvetra.ee.util.javaspecific.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(value = RetentionPolicy.RUNTIME)
@Target(value = {ElementType.FIELD})
public @interface GenericExitPointType {
  String delegateClassName();
  String supportedVersion();
  boolean isSynchronous() default true;
}
