package com.pellevo.sdk.utils;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public class SDKRSAUtils {

	/**
	 * The platform's RSA public key (Base64 X.509); passwords are sent encrypted with it.
	 */
	public static String publicKeys = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDaWqQ2kFhHsqns9h+/OCIEvS4BZ+OOkSq8sQJ665sfyuunHs/dL8V6mEkA6AxlHseiB5iDvUAGWqR+hdoHq9x48TJBTjlfVhG3Abz9DY8GT7KvI5WHf1eTSJG7NA7KO7tTF6KjOIMeJyJ3PUk4oFWZgFOnVDEY+/8TznvOVLWAgwIDAQAB";

	private static PublicKey publicKey = null;

	public static void loadPublicKey(String publicKeyStr) throws Exception {
		byte[] buffer = Base64.decode(publicKeyStr, Base64.DEFAULT);
		publicKey = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(buffer));
	}

	/**
	 * Base64 of the RSA/ECB/PKCS1Padding encryption of the UTF-8 text with the loaded key.
	 */
	public static String encryptWithRSA(String plainText) throws Exception {
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(Cipher.ENCRYPT_MODE, publicKey);
		return Base64.encodeToString(cipher.doFinal(plainText.getBytes("UTF-8")), Base64.NO_WRAP);
	}
}
