/*
 * Checks Digest.digest against fixed hex results for the input "abc", and expects a
 * CryptoException for an algorithm name that no registered provider knows.
 */
package com.renmevex.crypto.hash;

import static org.junit.Assert.assertEquals;

import com.renmevex.crypto.CryptoException;

import java.security.Security;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.util.encoders.Hex;
import org.junit.BeforeClass;
import org.junit.Test;

public class DigestTest {
    @BeforeClass
    public static void addProvider() {
	// Registers Bouncy Castle once for the whole class, so the digest lookups can reach its
	// algorithms too.
	Security.addProvider(new BouncyCastleProvider());
    }

    @Test
    public void knownDigestsOfAShortInput() throws Exception {
	// Each expected string is the lowercase hex of the digest of the three characters "abc".
	assertEquals("900150983cd24fb0d6963f7d28e17f72",
		new String(Hex.encode(Digest.digest("MD5", "abc".toCharArray()))));
	assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d",
		new String(Hex.encode(Digest.digest("SHA1", "abc".toCharArray()))));
    }

    @Test(expected = CryptoException.class)
    public void unknownAlgorithmEndsInCryptoException() throws Exception {
	Digest.digest("NoSuchHash", "abc".toCharArray());
    }
}
