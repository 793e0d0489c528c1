/*
 * Stand-in for the Gigya socialize SDK (com.gigya.socialize), which no package registry serves.
 * GSResponse is the answer to a request (0 = success), handed to the GSResponseListener.
 */
package com.gigya.socialize;

public class GSResponse {

	private final String m_method;
	private final int m_errorCode;
	private final String m_errorMessage;

	public GSResponse(String method, int errorCode, String errorMessage) {
		m_method = method;
		m_errorCode = errorCode;
		m_errorMessage = errorMessage;
	}

	public int getErrorCode() {
		return m_errorCode;
	}

	public String getErrorMessage() {
		return m_errorMessage;
	}

	@Override
	public String toString() {
		return m_method + ": " + m_errorCode + " " + m_errorMessage;
	}
}
