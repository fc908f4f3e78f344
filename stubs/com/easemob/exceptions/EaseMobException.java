// Stand-in for the outside chat SDK's exception (com.easemob): the chat service can't be had here.
package com.easemob.exceptions;

public class EaseMobException extends Exception {
	private int errorCode = -1;

	public EaseMobException(int errorCode, String message) {
		super(message);
		this.errorCode = errorCode;
	}

	public EaseMobException(String message) {
		super(message);
	}

	public int getErrorCode() {
		return errorCode;
	}
}
