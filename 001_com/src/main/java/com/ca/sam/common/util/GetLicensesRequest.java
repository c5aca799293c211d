package com.ca.sam.common.util;

import java.io.Serializable;

/**
 * Asks the server (common/isLicensedFor) whether a user holds one of the licenses named.
 */
public class GetLicensesRequest implements Serializable {
	private static final long serialVersionUID = 3200L;

	private String[] licenses;

	private String userName;

	/**
	 * @param licenses the license (role) names, any one of which will do
	 * @param userName the user, or null for the user of the session
	 */
	public GetLicensesRequest(String[] licenses, String userName) {
		this.licenses = licenses;
		this.userName = userName;
	}

	public String[] getLicenses() {
		return licenses;
	}

	public String getUserName() {
		return userName;
	}
}
