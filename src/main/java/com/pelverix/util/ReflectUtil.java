package com.pelverix.util;

import java.lang.reflect.Method;

/**
 * 反射方法
 */
public class ReflectUtil {
    /**
     * 调用类 clazzName 的方法 methodName 做调用
     *
     * @param clazzName            类的完全限定名
     * @param methodName           方法名
     * @param parameterTypes       方法的参数类型
     * @param invokeTatgetInstance 执行反射行为的实例
     * @param params               方法参数
     * @throws Exception
     */
    public static Object invokeMethodByClassName( String clazzName, String methodName, Class<?>[] parameterTypes, Object invokeTatgetInstance, Object[] params)
            throws Exception {
        Class<?> clazz = Class.forName(clazzName);
        return invokeMethod(clazz, methodName, parameterTypes, invokeTatgetInstance, params);
    }

    /**
     * 调用类 clazz 的方法 methodName 做调用
     *
     * @param clazz                类
     * @param methodName           方法名
     * @param parameterTypes       方法的参数类型
     * @param invokeTatgetInstance 执行反射行为的实例
     * @param params               方法参数
     * @throws Exception
     */
    public static Object invokeMethod( Class<?> clazz, String methodName, Class<?>[] parameterTypes, Object invokeTatgetInstance, Object[] params)
            throws Exception {
        // getDeclaredMethod sees only methods declared on clazz itself, not inherited ones, and
        // parameter types must match exactly, e.g. int.class versus Integer.class.
        Method m = clazz.getDeclaredMethod(methodName, parameterTypes);
        // Lets private methods be called too.
        m.setAccessible(true);
        // Pass null as target for static methods. Exceptions thrown by the method arrive wrapped
        // in InvocationTargetException.
        return m.invoke(invokeTatgetInstance, params);
    }
}
