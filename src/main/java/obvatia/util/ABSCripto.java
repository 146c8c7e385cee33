/*
 * Turns passwords into Base64 text of their AES ciphertext and back again. The key is derived from
 * a fixed seed, so every call computes the same key. null passes through unchanged in both
 * directions.
 */
package obvatia.util;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public final class ABSCripto {

	private static final String ALGORITHM = "AES/ECB/PKCS5Padding";
	private static final String KEY_SEED = "obvatia.password.transport";

	private ABSCripto() {
	}

	private static SecretKeySpec key() throws GeneralSecurityException {
		// The SHA-256 digest is 32 bytes, and its first 16 bytes form a 128-bit AES key.
		byte[] digest = MessageDigest.getInstance("SHA-256").digest(KEY_SEED.getBytes(StandardCharsets.UTF_8));
		return new SecretKeySpec(Arrays.copyOf(digest, 16), "AES");
	}

	public static String encryptPassword(String password) {
		if (password == null) {
			return null;
		}
		try {
			Cipher cipher = Cipher.getInstance(ALGORITHM);
			cipher.init(Cipher.ENCRYPT_MODE, key());
			return Base64.getEncoder().encodeToString(cipher.doFinal(password.getBytes(StandardCharsets.UTF_8)));
		} catch (GeneralSecurityException ex) {
			// Encryption failures surface as an unchecked IllegalStateException, unlike
			// decryption.
			throw new IllegalStateException("Cannot encrypt", ex);
		}
	}

	public static String decryptPassword(String encrypted) {
		if (encrypted == null) {
			return null;
		}
		try {
			Cipher cipher = Cipher.getInstance(ALGORITHM);
			cipher.init(Cipher.DECRYPT_MODE, key());
			return new String(cipher.doFinal(Base64.getDecoder().decode(encrypted)), StandardCharsets.UTF_8);
		} catch (GeneralSecurityException | IllegalArgumentException ex) {
			// Input that is not valid Base64 or does not decrypt is returned unchanged, so a plain
			// password given here comes back as it was.
			return encrypted;
		}
	}
}
