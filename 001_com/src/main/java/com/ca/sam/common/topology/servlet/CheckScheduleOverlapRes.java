/*
 * Returns a success flag and an error message, serialized as a boolean followed by the message in
 * modified UTF-8 through writeUTF and readUTF.
 */
package com.ca.sam.common.topology.servlet;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class CheckScheduleOverlapRes implements Serializable {
	static final long serialVersionUID = 1L;

	boolean bSuccess;
	String errorMsg;

	public CheckScheduleOverlapRes() {
		bSuccess = false;
		// The empty default gives writeUTF a non-null string. writeUTF rejects a message whose
		// encoded form exceeds 65535 bytes with UTFDataFormatException.
		errorMsg = "";
	}

	private void writeObject(ObjectOutputStream out) throws IOException {
		out.writeBoolean(bSuccess);
		out.writeUTF(errorMsg);
	}

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		bSuccess = in.readBoolean();
		errorMsg = in.readUTF();
	}

	public boolean isSuccess() {
		return bSuccess;
	}

	public void setSuccess(boolean success) {
		this.bSuccess = success;
	}

	public String getErrorMsg() {
		return errorMsg;
	}

	public void setErrorMsg(String errorMsg) {
		this.errorMsg = errorMsg;
	}
}
