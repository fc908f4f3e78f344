/*
 * Declares an empty utility class that has no members.
 */
package com.easemob.lennon.util;

public class StringUtil {
}
