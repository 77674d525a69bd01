package com.valtato.idg;

/**
 * Reply of the IDGServer operations, sent as an Axis bean. A message code of 0 means success;
 * any other code comes with the server's message.
 */
public class IDGResult implements java.io.Serializable {
	private static final long serialVersionUID = 1L;
	private int messagecode;
	private String message;

	public int getMessagecode() {
		return messagecode;
	}

	public void setMessagecode(int messagecode) {
		this.messagecode = messagecode;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
