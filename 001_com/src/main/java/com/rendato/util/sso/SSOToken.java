/*
 * Keeps one token, its name, a parameter name and an enabled flag in static fields, so all callers
 * share and overwrite the same values; hasToken is true once writeToken stores a non-null value.
 */
package com.rendato.util.sso;

public class SSOToken {
	private static String token = null;	
	private static String tokenName = null;
	private static String paramName = null;
	private static boolean enabled = false;

	public static void setEnabled(boolean b) { enabled = b; }
	public static boolean getEnabled() { return enabled; }
	
	public static void setTokenName(String t) { tokenName = t; }
	public static String getTokenName() { return tokenName; }
	
	public static void writeToken(String t) { token = t; }
	public static String getToken() { return token; }
	public static boolean hasToken() { return token != null; }

	public static void setParameterName(String t) { paramName = t; }
	public static String getParameterName() { return paramName; }	
}
