/*
 * Error codes whose keys are their own ordinal as text. fromKey parses the key and indexes
 * values(), so "3" yields EXPIRED_LICENSE, while a non-numeric, null or out-of-range key such as
 * "9" is caught and gives null. getResourceKey appends the key to a fixed prefix.
 */
package com.ca.sam.common;

import javax.annotation.Nullable;

public enum PollerError {
	NONE("0"), MAX_LICENSES_REACHED("1"), INVALID_LICENSE("2"), EXPIRED_LICENSE("3"), LOGGED_OFF_BY_ADMIN("4"), MAX_CONCURRENT_LICENSE(
			"5"), USER_MODEL_DELETED("6"),NO_VALID_LICENSES("7"),SESSION_USER_MISMATCH("8");

	private final static String RESOURCE_PREFIX = "com.rendato.spectrum.app.client.util.ClientUpdatePoller.";

	String errKey;

	public static @Nullable PollerError fromKey(String errKey) {
		try {
			return values()[Integer.valueOf(errKey)];
		} catch (Exception e) {
			// ignore
		}

		return null;
	}

	private PollerError(String key) {
		errKey = key;
	}

	public String getErrorKey() {
		return errKey;
	}

	public @Nullable String getResourceKey() {
		return RESOURCE_PREFIX + getErrorKey();
	}

}
