package crypto;

import java.security.Key;
import java.security.NoSuchAlgorithmException;

import javax.crypto.KeyGenerator;

/**
 * Makes the DES keys that neighbors exchange and cipher their packets with.
 */
public class KeyCreator {

	public static Key generateKey() throws NoSuchAlgorithmException {
		return KeyGenerator.getInstance("DES").generateKey();
	}
}
