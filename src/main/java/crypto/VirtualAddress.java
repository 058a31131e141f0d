package crypto;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Security;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.RSAPublicKeySpec;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * A user's virtual address is made from an RSA key pair that the user's
 * name and password give, the same pair for the same name and password
 * in any run.  The address is the public key written as
 * "modulus@exponent" in decimal, so anyone can take the key back from it,
 * and it holds no regular expression metacharacter.
 */
public class VirtualAddress {

	public static final int KEY_SIZE = 1024;
	public static final String SEPARATOR = "@";

	static {
		Security.addProvider(new BouncyCastleProvider());
	}

	/**
	 * @return the key pair made from name and password, or null if no
	 * RSA key pair generator is available
	 */
	public static KeyPair generateKeyPair(String name, char[] password) {
		try {
			// SHA1PRNG seeded before its first use gives the same bytes for the same seed. A tab
			// can not be in a user name, so it keeps name and password apart.
			SecureRandom random = SecureRandom.getInstance("SHA1PRNG", "SUN");
			random.setSeed((name + "\t" + new String(password)).getBytes(StandardCharsets.UTF_8));
			KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA", "BC");
			generator.initialize(KEY_SIZE, random);
			return generator.generateKeyPair();
		} catch (GeneralSecurityException e) {
			e.printStackTrace();
			return null;
		}
	}

	public static String generateVirtualAddress(KeyPair keyPair) {
		RSAPublicKey key = (RSAPublicKey) keyPair.getPublic();
		return key.getModulus() + SEPARATOR + key.getPublicExponent();
	}

	/**
	 * @return the public key in the virtual address, or null if the
	 * address holds none
	 */
	public static PublicKey getKey(String virtualAddress) {
		try {
			String[] parts = virtualAddress.split(SEPARATOR);
			RSAPublicKeySpec spec = new RSAPublicKeySpec(new BigInteger(parts[0]), new BigInteger(parts[1]));
			return KeyFactory.getInstance("RSA", "BC").generatePublic(spec);
		} catch (GeneralSecurityException e) {
			return null;
		} catch (RuntimeException e) {
			return null;
		}
	}
}
