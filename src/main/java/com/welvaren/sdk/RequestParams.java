package com.welvaren.sdk;

import java.util.ArrayList;

/**
 * Name/value pairs, kept in the order they were put.
 */
public class RequestParams {

	ArrayList names = new ArrayList();
	ArrayList values = new ArrayList();

	public void put(String name, String value) {
		names.add(name);
		values.add(value);
	}
}
