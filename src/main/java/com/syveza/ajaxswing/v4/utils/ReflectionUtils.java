package com.syveza.ajaxswing.v4.utils;

import java.lang.reflect.Field;

/**
 * Reads fields that classes of an application keep to themselves.
 */
public class ReflectionUtils {

	/**
	 * The value of the named field, declared by the object's class or a superclass; null when
	 * there is no such field or it cannot be read.
	 */
	public static Object getField(Object object, String name) {
		for (Class c = object.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field field = c.getDeclaredField(name);
				field.setAccessible(true);
				return field.get(object);
			} catch (NoSuchFieldException e) {
				// look in the superclass
			} catch (Exception e) {
				return null;
			}
		}
		return null;
	}

}
