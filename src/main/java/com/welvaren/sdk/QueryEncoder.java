/*
 * Turns RequestParams into a query string without a leading '?'.
 */
package com.welvaren.sdk;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class QueryEncoder {

	/**
	 * Gives "a=1&b=2" in put order, names and values URL-encoded as UTF-8.
	 */
	public static String encode(RequestParams params) {
		StringBuffer sb = new StringBuffer();
		try {
			// Names and values are read by shared index, so both lists must stay the same length,
			// as put keeps them. Empty params give "".
			for (int i = 0; i < params.names.size(); i ++) {
				if (i > 0) {
					sb.append('&');
				}
				sb.append(URLEncoder.encode((String) params.names.get(i), "UTF-8"));
				sb.append('=');
				sb.append(URLEncoder.encode((String) params.values.get(i), "UTF-8"));
			}
		}
		catch (UnsupportedEncodingException e) {
			// UTF-8 is always supported, so this only turns a checked exception into an unchecked
			// one.
			throw new RuntimeException(e);
		}
		return sb.toString();
	}
}
