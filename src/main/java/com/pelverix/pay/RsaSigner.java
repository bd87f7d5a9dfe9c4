/*
 * Signs a string with an RSA private key using SHA1withRSA over the string's UTF-8 bytes.
 * ShareDialogHelper converts the key text into PKCS#8 key bytes and the signature bytes back into
 * text. Any exception is printed and the method returns null.
 */
package com.pelverix.pay;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

public class RsaSigner {
	private static final String KEY_ALGORITHM = "RSA";
	private static final String SIGNATURE_ALGORITHM = "SHA1WithRSA";
	private static final String CHARSET = "UTF-8";

	public static String sign(String sortStr, String privateKey) {
		String strSign = null;
		try {
			PKCS8EncodedKeySpec priPKCS8 = new PKCS8EncodedKeySpec(
					ShareDialogHelper.decode(privateKey));
			KeyFactory keyf = KeyFactory.getInstance(KEY_ALGORITHM);
			PrivateKey priKey = keyf.generatePrivate(priPKCS8);
			java.security.Signature signature = java.security.Signature
					.getInstance(SIGNATURE_ALGORITHM);
			signature.initSign(priKey);
			// A verifier must hash the same UTF-8 bytes, or the signature will not match.
			signature.update(sortStr.getBytes(CHARSET));
			byte[] signed = signature.sign();
			strSign = ShareDialogHelper.encode(signed);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return strSign;
	}

}
