package crypto;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;

/**
 * Signs the digest of a chat line with the sender's private RSA key, and
 * checks such a signature with the public key in the sender's virtual
 * address.
 */
public class Signatures {

	public static final String DIGEST = "SHA-256";
	public static final String ALGORITHM = "SHA256withRSA";

	public static byte[] generateDigest(byte[] data) {
		try {
			return MessageDigest.getInstance(DIGEST).digest(data);
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * @return the signature of the digest, or null if it can not be made
	 */
	public static byte[] sign(PrivateKey key, byte[] digest) {
		try {
			Signature signature = Signature.getInstance(ALGORITHM);
			signature.initSign(key);
			signature.update(digest);
			return signature.sign();
		} catch (GeneralSecurityException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * @return true only if signature is key's signature of the digest
	 */
	public static boolean verify(PublicKey key, byte[] digest, byte[] signature) {
		try {
			Signature verifier = Signature.getInstance(ALGORITHM);
			verifier.initVerify(key);
			verifier.update(digest);
			return verifier.verify(signature);
		} catch (GeneralSecurityException e) {
			return false;
		} catch (RuntimeException e) {
			return false;
		}
	}
}
