/*
 * Checks the reflective lookup of fields marked as generic entry or exit points, and the
 * code-generation markers on two controller enums. A nested fixture class holds fields that differ
 * in being static, final, annotated and of String type. The assertions show which of those the
 * lookups pick up.
 */
package com.fenvetra.ee.util.javaspecific.frameworks;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.dto.UserEmailVerificationStatus;
import com.fenvetra.ee.ui.codegen.annotations.TSCodeGen;
import com.fenvetra.ee.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.util.javaspecific.annotations.GenericEntryPointType;
import com.fenvetra.ee.util.javaspecific.annotations.GenericExitPointType;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import org.junit.jupiter.api.Test;

class PointTypeUtilsTest {

    /**
     * Of the three entry-annotated fields, only the static final one is returned, not the
     * non-final static or the final instance field. Both static final exit fields are returned,
     * including the int one.
     */
    static class Types {
        @GenericEntryPointType(agentTypes = "JAVA", supportedVersion = "4.5")
        static final String GRPC_ENTRY = "GRPC";
        @GenericEntryPointType(agentTypes = "JAVA", supportedVersion = "4.5")
        static String notFinalEntry = "NOT_FINAL";
        @GenericEntryPointType(agentTypes = "JAVA", supportedVersion = "4.5")
        final String instanceEntry = "INSTANCE";
        @GenericExitPointType(delegateClassName = "com.acme.GrpcExit", supportedVersion = "4.6")
        static final String GRPC_EXIT = "GRPC";
        @GenericExitPointType(delegateClassName = "com.acme.Counter", supportedVersion = "4.7")
        static final int NOT_A_NAME = 3;
        static final String UNANNOTATED = "PLAIN";
    }

    private static List<String> names(List<Field> fields) {
        // Names are sorted so the assertions do not depend on the order in which reflection lists
        // fields, which the JDK leaves unspecified.
        return fields.stream().map(Field::getName).sorted().collect(Collectors.toList());
    }

    @Test
    void annotatedFieldsOfAClass() {
        assertEquals(List.of("GRPC_ENTRY"), names(GenericEntryPointTypeUtils.getGenericEntryPointTypeFields(Types.class)));
        List<Field> exits = GenericExitPointTypeUtils.getGenericExitPointTypeFields(Types.class);
        assertEquals(List.of("GRPC_EXIT", "NOT_A_NAME"), names(exits));
        Map<String, String> versions = new HashMap<>();
        for (Field exit : exits) {
            // The helper keys the map by the field's value and stores the annotation's version.
            // "GRPC" maps to "4.6", while the int field adds nothing, which leaves exactly one
            // entry.
            exit.setAccessible(true);
            GenericExitPointTypeUtils.addGenericExitPointSupportedVersionToMap(exit, versions);
        }
        assertEquals(Map.of("GRPC", "4.6"), versions);
    }

    @Test
    void controllerEnums() {
        assertEquals(EntityType.APPLICATION, EntityType.valueOf("APPLICATION"));
        // values() lists constants in declaration order, so this also fixes their order.
        assertEquals(List.of("NOT_STARTED", "STARTED", "COMPLETED"),
                java.util.Arrays.stream(UserEmailVerificationStatus.values()).map(Enum::name).collect(Collectors.toList()));
        // Each enum must carry UiCodeGen and a TSCodeGen whose exclude is true.
        for (Class<?> type : new Class<?>[] {EntityType.class, UserEmailVerificationStatus.class}) {
            assertTrue(type.isAnnotationPresent(UiCodeGen.class));
            assertTrue(type.getAnnotation(TSCodeGen.class).exclude());
        }
    }
}
