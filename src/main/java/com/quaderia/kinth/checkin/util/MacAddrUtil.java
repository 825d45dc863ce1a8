/*
 * Declares an empty class with no fields or methods.
 */
package com.quaderia.kinth.checkin.util;

public class MacAddrUtil {
}
