/*
 * Shared static values: resource state labels, the dark style name, the application version and an
 * idle time limit; the fields are public and not final.
 */
package es.sellenex.client.util;

public class Constants {

	public static String free = "Free";
	public static String reservedFree = "Reserved Free";
	public static String used = "Used";
	public static String reservedUsed = "Reserved Used";
	public static String notReserved = "Not Reserved";
	public static String notUsed = "Not Used";
	public static String notPresent = "Not Present";
	public static String present = "Present";
	public static String darkModeStyle = "dark";
	/**
	 * substring(1) drops the leading v, so the stored value is 2.1.0.
	 */
	public static String appVersion = "v2.1.0".substring(1);
	public static int maxIdleTime = 31000;
	
}
