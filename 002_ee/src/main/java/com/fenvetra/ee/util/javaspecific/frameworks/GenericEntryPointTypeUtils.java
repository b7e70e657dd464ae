/*
 * Collects, by reflection, the fields of one class that carry the GenericEntryPointType annotation
 * and are both static and final. It returns them in a new list that the caller owns.
 */
package com.fenvetra.ee.util.javaspecific.frameworks;

import com.fenvetra.ee.util.javaspecific.annotations.GenericEntryPointType;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

public class GenericEntryPointTypeUtils {
    /*
     * Non-public to enforce static.
     */
    private GenericEntryPointTypeUtils() {
    }

    /**
     * Find an returns the Generic Entry Point Type Annotated fields
     * from the supplied class.
     */
    public static List<Field> getGenericEntryPointTypeFields(Class clazz) {
        ArrayList<Field> returnValue = new ArrayList<Field>();

        Field[] declaredFields = clazz.getDeclaredFields();
        if (declaredFields != null) {
            for (Field field : declaredFields) {
                GenericEntryPointType entryTypeAnnotation =
                        field.getAnnotation(GenericEntryPointType.class);

                // Only static final annotated fields qualify, so an annotated instance field or a
                // non-final static field is skipped. Inherited fields are never seen, because
                // getDeclaredFields covers only the given class.
                if (entryTypeAnnotation != null &&
                    Modifier.isStatic(field.getModifiers()) &&
                    Modifier.isFinal(field.getModifiers())) {
                    returnValue.add(field);
                    
                }
            }
        }

        return returnValue;
    }
}
