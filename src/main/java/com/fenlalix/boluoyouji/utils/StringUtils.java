/*
 * Empty class with no members.
 */
package com.fenlalix.boluoyouji.utils;

public class StringUtils {
}
