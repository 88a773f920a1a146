package com.syveza.core.util;

/**
 * ObjectUtilities holds utility methods used among multiple objects
 *
 */
public class ObjectUtilities {
	
	
	
	/**
	 * safeCompare compares two objects considering that either of them could be null
		<table cellspacing="0" cellpadding="0">
		<tr><th>obj1</th><th>&nbsp;obj2&nbsp;</th><th>result</th></tr>
		<tr><td>null</td><td>null</td><td>true</td></tr>
		<tr><td>null</td><td>notnull</td><td>obj2.equals(null)</td></tr>
		<tr><td>notnull</td><td>null</td><td>obj1.equals(null)</td></tr>
		<tr><td>notnull</td><td>notnull</td><td>obj1.equals(obj2)</td></tr>
		</table>
	 * @param obj1 first object
	 * @param obj2 second object
	 * @return true if both objects are equal
	 */
	public static boolean safeCompare(Object obj1, Object obj2) {
		if (obj1 == null && obj2 == null)
			return true;
		// At least one argument is non-null here, so equals is never called on null. Under the
		// Object.equals contract, a null argument gives false.
		if (obj1 != null)
			return obj1.equals(obj2);
		else
			return obj2.equals(obj1);
	}

	
}
