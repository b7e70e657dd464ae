/*
 * Field annotation, readable by reflection at runtime, carrying agent types and a supported
 * version; auto discovery defaults to on and legacy marking to off.
 */
package com.fenvetra.ee.util.javaspecific.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(value = RetentionPolicy.RUNTIME)
@Target(value = {ElementType.FIELD})
public @interface GenericEntryPointType {
  String agentTypes();
  String supportedVersion();
  boolean isAutoDiscoveryEnabled() default true;
  boolean isLegacyType() default false;
}
