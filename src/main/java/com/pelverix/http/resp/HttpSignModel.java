package com.pelverix.http.resp;

import com.pelverix.util.PathUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.ByteArrayOutputStream;
import java.security.MessageDigest;
import java.util.Map;
import java.util.TreeMap;

/**
 * The stored sign of a request's last answer and that answer's data: two files in the cache
 * directory named by the md5 of the url and its parameters. Sent back to the server, the sign lets
 * it answer 304 (unchanged), and the stored data is used instead.
 */
public class HttpSignModel {

	private final String signValuePath;
	private final String signDataPath;

	public HttpSignModel(String signValuePath, String signDataPath) {
		this.signValuePath = signValuePath;
		this.signDataPath = signDataPath;
	}

	/**
	 * The sign files of a url with its parameters (in key order; a "sign" key is ignored).
	 */
	public static HttpSignModel create(String url, Map<String, ?> params) {
		StringBuilder sb = new StringBuilder(url);
		if (params != null) {
			// TreeMap sorts the keys, so the same parameters in any order give the same files; a
			// null key throws NullPointerException.
			for (Map.Entry<String, ?> e : new TreeMap<String, Object>(params).entrySet()) {
				if (!"sign".equals(e.getKey())) {
					// Values go in as String.valueOf, so null becomes "null". E.g. "u" with {b=2,
					// a=1} hashes "u&a=1&b=2".
					sb.append('&').append(e.getKey()).append('=').append(e.getValue());
				}
			}
		}
		String key = md5(sb.toString());
		// Joined without a separator, so getCacheDir is expected to end with one.
		String dir = PathUtil.getCacheDir() + "sign/";
		return new HttpSignModel(dir + key + ".sign", dir + key + ".data");
	}

	public String getSignValuePath() {
		return signValuePath;
	}

	public String getSignDataPath() {
		return signDataPath;
	}

	/**
	 * The stored sign, or null when there is none.
	 */
	public String getSignValue() {
		String v = read(signValuePath);
		// without the data a 304 could not be answered from the cache
		return v == null || !new File(signDataPath).isFile() ? null : v.trim();
	}

	public String getSignData() {
		return read(signDataPath);
	}

	private static String read(String path) {
		File f = new File(path);
		if (!f.isFile()) {
			return null;
		}
		try (InputStream in = new FileInputStream(f)) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			return out.toString("UTF-8");
		} catch (Exception e) {
			// Any read failure counts as no stored file.
			return null;
		}
	}

	private static String md5(String s) {
		try {
			byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : d) {
				// Two lowercase hex digits per byte: 32 characters for the 16 bytes of MD5.
				sb.append(String.format("%02x", b));
			}
			return sb.toString();
		} catch (Exception e) {
			// Fallback key is the decimal hashCode, which can be negative and collides more easily
			// than the digest.
			return String.valueOf(s.hashCode());
		}
	}
}
