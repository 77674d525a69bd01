package com.valtato.idg;

/**
 * Thrown by the IDG client when a job can not be sent or the server answers with an error.
 */
public class IDGClientException extends Exception {
	private static final long serialVersionUID = 1L;

	public IDGClientException(String message) {
		super(message);
	}

	/**
	 * get the error message.
	 * 
	 * @return String
	 */
	public String getErrorMessage() {
		return getMessage();
	}
}
