/*
 * Declares an empty utility class with no fields or methods.
 */
package com.belrero.util;

public class WeiXinUtil {
}
