/*
 * Tests that a key pair derived from a user name and password is the same in every run, that the
 * address made from it gives its public key back, and that a signature verifies only for the
 * signed digest and the signer's key. ALICE is made once and shared by both tests.
 */
package crypto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.security.KeyPair;

import org.junit.Test;

public class CryptoTest {

    private static final KeyPair ALICE = VirtualAddress.generateKeyPair("alice", "pa".toCharArray());

    @Test
    public void theSameNameAndPasswordGiveTheSameAddressInEveryRun() {
        String address = VirtualAddress.generateVirtualAddress(ALICE);
        // Written down from an earlier run: a key pair made anew each run would not give it.
        assertTrue(address.startsWith("11757275405808641794293372386392087944018874296437790803744870"));
        assertTrue(address.endsWith("@65537"));
        // The same name and password give the same address again, while changing only the password
        // gives a different one.
        assertEquals(address, VirtualAddress.generateVirtualAddress(VirtualAddress.generateKeyPair("alice", "pa".toCharArray())));
        assertNotEquals(address, VirtualAddress.generateVirtualAddress(VirtualAddress.generateKeyPair("alice", "pb".toCharArray())));

        assertTrue("a network node matches the address against itself", address.matches(address));
        // getKey rebuilds the public key from the address, and returns null rather than throwing
        // for text that is not in address form.
        assertEquals(ALICE.getPublic(), VirtualAddress.getKey(address));
        assertNull(VirtualAddress.getKey("not an address"));
    }

    @Test
    public void aSignatureVerifiesOnlyForTheSignedTextAndTheSignersKey() {
        byte[] digest = Signatures.generateDigest("hello".getBytes());
        byte[] signature = Signatures.sign(ALICE.getPrivate(), digest);
        KeyPair bob = VirtualAddress.generateKeyPair("bob", "pb".toCharArray());

        assertTrue(Signatures.verify(ALICE.getPublic(), digest, signature));
        assertFalse(Signatures.verify(ALICE.getPublic(), Signatures.generateDigest("hullo".getBytes()), signature));
        assertFalse(Signatures.verify(bob.getPublic(), digest, signature));
        // verify answers false rather than throwing for a null key or for bytes that are not a
        // valid signature.
        assertFalse(Signatures.verify(null, digest, signature));
        assertFalse(Signatures.verify(ALICE.getPublic(), digest, new byte[] {1, 2, 3}));
    }
}
