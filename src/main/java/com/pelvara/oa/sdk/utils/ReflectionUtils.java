package com.pelvara.oa.sdk.utils;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Reflection helpers for classes known only by name.
 */
public class ReflectionUtils {

    /**
     * Reads a static field; a missing class or field gives null.
     */
    public static Object getStaticProperty(String className, String fieldName) {
        try {
            Class<?> clazz = Class.forName(className);
            return clazz.getField(fieldName).get(null);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Builds an instance with the given constructor and calls one of its methods on it. An
     * exception thrown inside the constructor or the method comes out as
     * InvocationTargetException; a missing class, constructor or method as IllegalArgumentException.
     */
    public static Object invokeMethod(String className, Class<?>[] constructorTypes, Object[] constructorArgs,
                                      String methodName, Class<?>[] methodTypes, Object[] methodArgs)
            throws InvocationTargetException {
        try {
            Class<?> clazz = Class.forName(className);
            Constructor<?> constructor = clazz.getConstructor(constructorTypes);
            Object instance = constructor.newInstance(constructorArgs);
            Method method = clazz.getMethod(methodName, methodTypes);
            return method.invoke(instance, methodArgs);
        } catch (ClassNotFoundException | NoSuchMethodException | InstantiationException
                | IllegalAccessException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
