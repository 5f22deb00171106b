/*
 * Generates a Blowfish key wrapped under a password, then unwraps the same bytes with that
 * password and with another, expecting the original key back only in the first case.
 */
package com.renmevex.crypto.keygen;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;

import com.renmevex.crypto.CryptoException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.Key;
import java.security.Security;
import java.util.Arrays;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.junit.BeforeClass;
import org.junit.Test;

public class KeyGenTest {
    private static final String PBE = "PBEWithSHAAndTwofish-CBC";

    @BeforeClass
    public static void addProvider() {
	Security.addProvider(new BouncyCastleProvider());
    }

    @Test
    public void unwrapGivesBackTheKeyOnlyForTheSamePassword() throws Exception {
	ByteArrayOutputStream wrapped = new ByteArrayOutputStream();
	// generateAndWrap returns the new key and writes its wrapped form into the stream, whose bytes
	// feed both unwrap calls.
	Key key = KeyGen.generateAndWrap(PBE, 256, "secret".toCharArray(), "Blowfish", 128, wrapped);

	Key same = KeyGen.unwrapKey(PBE, 256, "secret".toCharArray(), "Blowfish", 128, wrapped.toByteArray());
	assertArrayEquals(key.getEncoded(), same.getEncoded());

	// A wrong password either unwraps to different key bytes or throws IOException or
	// CryptoException, and the test accepts both outcomes.
	try {
	    Key other = KeyGen.unwrapKey(PBE, 256, "other".toCharArray(), "Blowfish", 128, wrapped.toByteArray());
	    assertFalse(Arrays.equals(key.getEncoded(), other.getEncoded()));
	} catch (IOException | CryptoException refused) {
	    // a bad padding is the other way of not giving the key back
	}
    }
}
