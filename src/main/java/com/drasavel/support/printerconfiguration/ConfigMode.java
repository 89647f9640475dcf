/*
 * Two modes named by display strings; fromValue matches case-insensitively, so "read" gives READ,
 * and returns null for null or unmatched text.
 */
package com.drasavel.support.printerconfiguration;

public enum ConfigMode {
	LOAD ("Load"),
	READ ("Read");

	private final String value;

	ConfigMode(String newValue) {
		value = newValue;
	}

	public String getValue() {	return value; }

	public static ConfigMode fromValue(String value) {
		for (ConfigMode type : ConfigMode.values()) {
			if (type.getValue().equalsIgnoreCase(value)) {
				return type;
			}
		}
		return null;
	}	
}
