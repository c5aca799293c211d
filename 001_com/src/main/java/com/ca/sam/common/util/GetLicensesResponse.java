package com.ca.sam.common.util;

import com.ca.sam.common.PollerError;

import java.io.Serializable;

/**
 * The server's answer to a GetLicensesRequest: PollerError.NONE when the user is licensed,
 * otherwise why not.
 */
public class GetLicensesResponse implements Serializable {
	private static final long serialVersionUID = 3200L;

	private PollerError errorCode;

	public GetLicensesResponse(PollerError errorCode) {
		this.errorCode = errorCode;
	}

	public PollerError getErrorCode() {
		return errorCode;
	}
}
