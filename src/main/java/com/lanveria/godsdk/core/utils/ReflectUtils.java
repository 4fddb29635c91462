/*
 * Thin reflection helpers that load classes by name, build objects and call public methods. Every
 * failure is passed on to the caller as an exception.
 */
package com.lanveria.godsdk.core.utils;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

/**
 * 反射工具；参数类型数组为 null 时表示无参
 */
public class ReflectUtils {

	public static Class getClass(String className) throws ClassNotFoundException {
		// Class.forName uses the caller's class loader and runs the class's static initializers.
		return Class.forName(className);
	}

	public static Object constructObject(Class clazz, Class[] paramTypes, Object[] args) throws Exception {
		Constructor constructor = clazz.getDeclaredConstructor(paramTypes);
		// Lets non-public constructors run as well.
		constructor.setAccessible(true);
		return constructor.newInstance(args);
	}

	/** 取类的公有方法（含继承的），没有时抛 NoSuchMethodException */
	public static Method getMethod(String className, String methodName, Class[] paramTypes) throws Exception {
		return getClass(className).getMethod(methodName, paramTypes);
	}

	public static Object invokeMethod(String className, String methodName, Class[] paramTypes, Object target,
			Object[] args) throws Exception {
		return invokeMethod(getClass(className), methodName, paramTypes, target, args);
	}

	public static Object invokeMethod(Class clazz, String methodName, Class[] paramTypes, Object target,
			Object[] args) throws Exception {
		// getMethod finds only public methods. A null target works for static methods, and an
		// exception thrown inside the method comes back wrapped in an InvocationTargetException.
		return clazz.getMethod(methodName, paramTypes).invoke(target, args);
	}
}
