package obvatia.util;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.HexFormat;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

/**
 * The stored form of a password: PBKDF2 (HMAC-SHA256) under a new random salt, written
 * pbkdf2$salt$hash in hexadecimal. A bare SHA-256 hash in hexadecimal, as kept before, still matches.
 */
public final class ABSPasswordUtils {

	private ABSPasswordUtils() {
	}

	/** The stored form of the text under a new random salt. */
	public static String hash(String text) {
		byte[] salt = new byte[16];
		new SecureRandom().nextBytes(salt);
		return "pbkdf2$" + HexFormat.of().formatHex(salt) + "$" + HexFormat.of().formatHex(hash(text, salt));
	}

	/** Whether the text is the one whose stored form is given (either form); false for anything else. */
	public static boolean matches(String text, String stored) {
		String[] parts = stored.split("\\$");
		try {
			byte[] expected = HexFormat.of().parseHex(parts[parts.length - 1]);
			return MessageDigest.isEqual(expected, hash(text, parts.length == 3 ? HexFormat.of().parseHex(parts[1]) : null));
		} catch (IllegalArgumentException e) {
			return false;
		}
	}

	/** PBKDF2 of the text under the salt; with no salt its SHA-256 hash. */
	private static byte[] hash(String text, byte[] salt) {
		try {
			if (salt == null) {
				return MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
			}
			return SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(new PBEKeySpec(text.toCharArray(), salt, 600000, 256))
					.getEncoded();
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}
}
