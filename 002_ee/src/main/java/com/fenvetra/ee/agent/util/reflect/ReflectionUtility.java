package com.fenvetra.ee.agent.util.reflect;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Reads fields and calls methods of the application's objects by name, without linking against
 * their classes. Lookups that failed are remembered, and fail again as cached.
 */
public final class ReflectionUtility {

    public static final Class<?>[] EMPTY_CLASS_ARRAY = Types.EMPTY_CLASS_ARRAY;
    public static final Object[] EMPTY_OBJECT_ARRAY = new Object[0];

    private static final Set<String> failedLookups = ConcurrentHashMap.newKeySet();

    private ReflectionUtility() {
    }

    /** The value of the field declared by the object's class. */
    public static Object getField(Object target, String fieldName) throws ReflectionException {
        return getField(target, fieldName, false);
    }

    /** The value of the field declared by the object's class, or by a superclass when searchSuperclasses. */
    public static Object getField(Object target, String fieldName, boolean searchSuperclasses) throws ReflectionException {
        String lookup = lookupName(target, fieldName);
        try {
            for (Class<?> type = target.getClass(); type != null; type = searchSuperclasses ? type.getSuperclass() : null) {
                for (Field field : type.getDeclaredFields()) {
                    if (field.getName().equals(fieldName)) {
                        field.setAccessible(true);
                        return field.get(target);
                    }
                }
            }
            throw new NoSuchFieldException(fieldName);
        } catch (Exception e) {
            throw failure(lookup, e);
        }
    }

    public static Object invokeMethod(Object target, String methodName) throws ReflectionException {
        return invokeMethod(target, methodName, Types.EMPTY_CLASS_ARRAY, new Object[0]);
    }

    /** Calls the public method of those parameter types, declared by the object's class or a supertype. */
    public static Object invokeMethod(Object target, String methodName, Class<?>[] parameterTypes, Object[] arguments)
            throws ReflectionException {
        String lookup = lookupName(target, methodName);
        try {
            return invoke(target.getClass().getMethod(methodName, parameterTypes), target, arguments);
        } catch (Exception e) {
            throw failure(lookup, e);
        }
    }

    /** Calls the method as the class or interface given declares it. */
    public static Object invokeMethodOnSpecifiedClass(Class<?> declaringType, Object target, String methodName,
            Class<?>[] parameterTypes, Object[] arguments) throws ReflectionException {
        String lookup = declaringType.getName() + "." + methodName;
        try {
            return invoke(declaringType.getMethod(methodName, parameterTypes), target, arguments);
        } catch (Exception e) {
            throw failure(lookup, e);
        }
    }

    /** The class of that name, loaded by the class loader. */
    public static Class<?> classForName(String className, boolean initialize, ClassLoader classLoader)
            throws ClassNotFoundException {
        return Class.forName(className, initialize, classLoader);
    }

    /** Calls the static method of the class of that name, loaded by the class loader. */
    public static Object invokeStaticMethod(String className, ClassLoader classLoader, String methodName,
            Class<?>[] parameterTypes, Object[] arguments) throws ReflectionException, ClassNotFoundException {
        Class<?> type = classForName(className, false, classLoader);
        try {
            return invoke(type.getMethod(methodName, parameterTypes), null, arguments);
        } catch (Exception e) {
            throw failure(className + "." + methodName, e);
        }
    }

    /** Calls the getter with no parameters. */
    public static Object invokeSimpleGetter(Object target, String getterName) throws ReflectionException {
        return invokeMethod(target, getterName);
    }

    /**
     * Follows a chain such as "gState.getRequest()": each step a method call when it ends with
     * "()", else the field of that name, or the getter of that name when there is no such field.
     * Null when a step fails or gives null; failures are not logged.
     */
    public static Object getSimpleGetterChainWithoutLogsRecursive(Object target, String getterChain) {
        Object current = target;
        for (String step : getterChain.split("\\.")) {
            if (current == null) {
                return null;
            }
            try {
                if (step.endsWith("()")) {
                    current = invokeSimpleGetter(current, step.substring(0, step.length() - 2));
                } else if (hasField(current.getClass(), step)) {
                    current = getField(current, step, true);
                } else {
                    current = invokeSimpleGetter(current, step);
                }
            } catch (ReflectionException e) {
                return null;
            }
        }
        return current;
    }

    /** The chain's value as getSimpleGetterChainWithoutLogsRecursive gives it; no exception reaches the caller. */
    public static Object getSimpleGetterChainWithoutExceptionAndLogsRecursive(Object target, String getterChain) {
        return getSimpleGetterChainWithoutLogsRecursive(target, getterChain);
    }

    /**
     * Calls each method of the chain on the previous result: "name" with no argument, "name(value)"
     * with the string value. Null when a step fails or gives null.
     */
    public static Object invokeSimpleGetterRecursiveWithStringParam(Object target, String[] getterChain) {
        Object current = target;
        for (String step : getterChain) {
            if (current == null) {
                return null;
            }
            int open = step.indexOf('(');
            try {
                current = open < 0 ? invokeSimpleGetter(current, step)
                        : invoke(stringParameterMethod(current.getClass(), step.substring(0, open)), current,
                                new Object[] {step.substring(open + 1, step.length() - 1)});
            } catch (Exception e) {
                return null;
            }
        }
        return current;
    }

    private static Method stringParameterMethod(Class<?> type, String methodName) throws NoSuchMethodException {
        for (Method method : type.getMethods()) {
            if (method.getName().equals(methodName) && method.getParameterCount() == 1
                    && method.getParameterTypes()[0].isAssignableFrom(String.class)) {
                return method;
            }
        }
        throw new NoSuchMethodException(methodName);
    }

    private static boolean hasField(Class<?> type, String fieldName) {
        for (; type != null; type = type.getSuperclass()) {
            for (Field field : type.getDeclaredFields()) {
                if (field.getName().equals(fieldName)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static Object invoke(Method method, Object target, Object[] arguments) throws Exception {
        method.setAccessible(true);
        try {
            return method.invoke(target, arguments);
        } catch (InvocationTargetException e) {
            throw e.getCause() instanceof Exception ? (Exception) e.getCause() : e;
        }
    }

    private static String lookupName(Object target, String memberName) {
        return (target == null ? "null" : target.getClass().getName()) + "." + memberName;
    }

    private static ReflectionException failure(String lookup, Exception cause) {
        return new ReflectionException("Reflection failed: " + lookup, cause, !failedLookups.add(lookup));
    }
}
