/*
 * Wraps Java reflection to load classes by name, call static or instance methods, read fields and
 * build instances, including through non-public members. Each member access turns on the
 * accessible flag only for the call and puts the old value back in a finally block. Argument
 * checks go through Assert, which only logs, so bad arguments then fail in the reflection call
 * itself.
 */
package san.ab;

import android.text.TextUtils;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import san.log.Logger;

public final class Reflector {
    /**
     * Calls a static method on a class named by a string. An unknown class name is logged and
     * gives null, while a missing method or a failing call still throws.
     */
    public static Object invoke(String className, String methodName, Class<?>[] parameterTypes, Object[] args) throws NoSuchMethodException, IllegalAccessException, InvocationTargetException {
        Assert.notNull(className);
        Assert.hasText(methodName);

        Class clazz;
        try {
            clazz = loadClass(className);
        } catch (ClassNotFoundException e) {
            Logger.error("Reflector", "createInstanceOfClassByClazzName name = " + className + ",  exception = " + e.getMessage());
            clazz = null;
        }

        return clazz == null ? null : invokeStatic(clazz, methodName, parameterTypes, args);
    }

    public static Class<?> loadClass(String className) throws ClassNotFoundException {
        return Class.forName(className);
    }

    public static Object getFieldValue(Object target, String fieldName) throws NoSuchFieldException, IllegalAccessException {
        Assert.notNull(target);
        Assert.hasText(fieldName);
        // getDeclaredField looks only at the object's runtime class, so a field declared in a
        // superclass gives NoSuchFieldException.
        Field field = target.getClass().getDeclaredField(fieldName);
        boolean accessible = field.isAccessible();

        Object value;
        try {
            if (!accessible) {
                field.setAccessible(true);
            }

            value = field.get(target);
        } finally {
            // The finally block puts the old flag back even when get throws, so the access
            // override never outlasts the call.
            field.setAccessible(accessible);
        }

        return value;
    }

    public static Object invokeStatic(Class<?> clazz, String methodName, Class<?>[] parameterTypes, Object[] args) throws NoSuchMethodException, IllegalAccessException, InvocationTargetException {
        Method method = clazz.getDeclaredMethod(methodName, parameterTypes);
        boolean accessible = method.isAccessible();

        Object result;
        try {
            if (!accessible) {
                method.setAccessible(true);
            }

            // The receiver is null, so a non-static method makes Method.invoke throw
            // NullPointerException.
            result = method.invoke(null, args);
        } finally {
            method.setAccessible(accessible);
        }

        return result;
    }

    public static boolean classExists(String className) {
        try {
            loadClass(className);
            return true;
        } catch (Throwable e) {
            return false;
        }
    }

    public static Object invokeMethod(Object target, String methodName, Class<?>[] parameterTypes, Object[] args) throws NoSuchMethodException, IllegalAccessException, InvocationTargetException {
        Assert.notNull(target);
        Assert.hasText(methodName);
        // Only methods declared on the runtime class are found. Inherited methods give
        // NoSuchMethodException.
        Method method = target.getClass().getDeclaredMethod(methodName, parameterTypes);
        boolean accessible = method.isAccessible();

        Object result;
        try {
            if (!accessible) {
                method.setAccessible(true);
            }

            result = method.invoke(target, args);
        } finally {
            method.setAccessible(accessible);
        }

        return result;
    }

    /**
     * When args is null, the no-argument constructor runs through newInstance. Otherwise the
     * declared constructor matching parameterTypes runs, even if it is private. An empty name or
     * an unknown class gives null.
     */
    public static Object createInstance(String className, Object[] args, Class<?>... parameterTypes) {
        if (TextUtils.isEmpty(className)) {
            return null;
        } else {
            Class clazz = null;

            try {
                clazz = loadClass(className);
            } catch (ClassNotFoundException e) {
                Logger.error("Reflector", "createInstanceOfClassByClazzName name = " + className + ",  exception = " + e.getMessage());
            }

            if (clazz == null) {
                return null;
            } else {
                try {
                    Object instance;
                    if (args == null) {
                        instance = clazz.newInstance();
                    } else {
                        Constructor constructor = clazz.getDeclaredConstructor(parameterTypes);
                        boolean accessible = constructor.isAccessible();

                        try {
                            if (!accessible) {
                                constructor.setAccessible(true);
                            }

                            instance = constructor.newInstance(args);
                        } finally {
                            constructor.setAccessible(accessible);
                        }
                    }

                    return instance;
                } catch (Exception e) {
                    return null;
                }
            }
        }
    }
}
