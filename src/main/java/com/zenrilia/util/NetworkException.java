/*
 * Checked exception carrying an HTTP status code or an underlying error message from
 * Utils.getContent.
 */
package com.zenrilia.util;

public class NetworkException extends Exception {

	private static final long serialVersionUID = 8425539046099910548L;
	public static String ERROR = "网络连接异常，请检查网络后重试";

	public NetworkException(String message) {
		super(message);
	}
}
