/*
 * Finds static fields marked with GenericExitPointType and maps each field's String value to the
 * annotation's supportedVersion. Callers list the fields with getGenericExitPointTypeFields, then
 * pass each one with a shared map to addGenericExitPointSupportedVersionToMap.
 */
package com.fenvetra.ee.util.javaspecific.frameworks;

import com.fenvetra.ee.util.javaspecific.annotations.GenericExitPointType;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GenericExitPointTypeUtils {
    public static final String BACKENDRESOLVER_SUFFIX = "BackendResolver";

    public static List<Field> getGenericExitPointTypeFields(Class clazz) {
        ArrayList<Field> returnValue = new ArrayList<Field>();

        // Look for fields static fields annotated with
        // @GenericExitPointType()
        Field[] declaredFields = clazz.getDeclaredFields();
        if (declaredFields  != null) {
            for (Field field : declaredFields) {
                GenericExitPointType exitTypeAnnotation = field.getAnnotation(GenericExitPointType.class);
                if (exitTypeAnnotation != null) {
                    // Unlike the entry-point variant, final is not required; static is enough
                    // because the value is later read with a null receiver.
                    if (Modifier.isStatic(field.getModifiers())) {
                        returnValue.add(field);
                    }
                }
            }
        }

        return returnValue;
    }

    public static void addGenericExitPointSupportedVersionToMap(Field field, Map<String, String> agentCompatibilityVersionMap) {
        try {
            // The null receiver works only because the field is static. The field is not made
            // accessible here, so a failed read is rethrown as RuntimeException.
            Object fieldValue = field.get(null);

            if (fieldValue instanceof String) {
                String genericExitPointType = (String) fieldValue;

                GenericExitPointType annotation = field.getAnnotation(GenericExitPointType.class);
                // A later field with the same String value replaces the earlier entry, and
                // non-String values never reach this line.
                agentCompatibilityVersionMap.put(genericExitPointType, annotation.supportedVersion());
            }
        } catch (IllegalAccessException e) {
            throw new RuntimeException("Could not access GenericExitPointTypes fields", e);
        }
    }
}
