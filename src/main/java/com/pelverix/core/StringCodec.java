/*
 * Static string transform declared to throw Exception; it returns null for every input.
 */
package com.pelverix.core;

public class StringCodec {

	public static String transform(String inputStr) throws Exception {
		return null;
	}
}
