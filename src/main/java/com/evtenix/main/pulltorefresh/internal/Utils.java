/*
 * Provides a static deprecation-warning hook whose empty body makes every call do nothing.
 */
package com.evtenix.main.pulltorefresh.internal;

public class Utils {

	public static void warnDeprecation(String depreacted, String replacement) {
		
	}
}
