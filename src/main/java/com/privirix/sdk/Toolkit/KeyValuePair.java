/*
 * Holds one fixed name and value for code that takes Apache HTTP NameValuePair lists, such as
 * MakeSign's parameters.
 */
package com.privirix.sdk.Toolkit;

import org.apache.http.NameValuePair;

public class KeyValuePair implements NameValuePair {
	private final String name;
	private final String value;

	public KeyValuePair(String name, String value) {
		this.name = name;
		this.value = value;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public String getValue() {
		return value;
	}
}
