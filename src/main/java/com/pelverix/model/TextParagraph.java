package com.pelverix.model;

import java.io.ByteArrayOutputStream;
import java.io.Serializable;
import java.util.zip.Inflater;

public class TextParagraph implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Inflates a zlib-compressed block.
	 */
	public static byte[] inflate(byte[] data) throws java.util.zip.DataFormatException {
		Inflater inflater = new Inflater();
		inflater.setInput(data);
		// Starts at four times the input size. For example, 1000 bytes in reserves 4000, and the
		// buffer grows past that if needed.
		ByteArrayOutputStream out = new ByteArrayOutputStream(data.length * 4);
		byte[] buf = new byte[4096];
		try {
			while (!inflater.finished()) {
				int n = inflater.inflate(buf);
				// Truncated input, or input needing a preset dictionary, yields zero-byte reads
				// forever. Stopping returns whatever was inflated so far.
				if (n == 0 && (inflater.needsInput() || inflater.needsDictionary())) {
					break;
				}
				out.write(buf, 0, n);
			}
		} finally {
			// Frees the inflater's native memory even when inflate throws.
			inflater.end();
		}
		return out.toByteArray();
	}
}
