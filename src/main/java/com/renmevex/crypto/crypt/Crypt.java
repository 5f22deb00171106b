/*
 * Wraps an input stream in a cipher stream that encrypts or decrypts as bytes are read. The crypt
 * method picks the mode from a flag and builds the cipher from the provider id in Constants. It
 * seeds the cipher with a fresh SHA1PRNG instance and turns every setup failure into a
 * CryptoException.
 */
package com.renmevex.crypto.crypt;

import com.renmevex.crypto.Constants;
import com.renmevex.crypto.CryptoException;

import java.io.InputStream;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;

public class Crypt {
    private static final String PROVIDER_ID = Constants.PROVIDER_ID;

    /**
     * Returns an encrypted or decrypted InputStream which is easy to work with.
     * To determine if you wish to encrypt or decrypt, please
     * refer to the mode field in the parameter.
     */
    public static InputStream crypt(InputStream in, String algo, Key key, AlgorithmParameterSpec params,
            boolean wantEncrypt)
	    throws CryptoException {
	SecureRandom prng = getPRNG();
	int mode = Cipher.DECRYPT_MODE;
	if (wantEncrypt) {
	    mode = Cipher.ENCRYPT_MODE;
	}

	try {
	    Cipher cipher = Cipher.getInstance(algo, PROVIDER_ID);
	    // When params is null, the cipher is initialised from the key and prng alone; otherwise
	    // the caller's parameters, such as an IV or PBE salt, are used.
	    if (params == null) {
		cipher.init(mode, key, prng);
	    } else {
		cipher.init(mode, key, params, prng);
	    }
	    // No bytes are processed here; encryption or decryption happens as the caller reads the
	    // returned stream.
	    return new CipherInputStream(in, cipher);
	} catch (NoSuchAlgorithmException nsae) {
	    throw new CryptoException("Algorithm not found", nsae);
	} catch (NoSuchProviderException nspe) {
	    throw new CryptoException("Provider not found.", nspe);
	} catch (Exception e) {
	    e.printStackTrace();
	    throw new CryptoException("Other exceptions", e);
	}
    }

    private static SecureRandom getPRNG()
	    throws CryptoException {
	try {
	    return SecureRandom.getInstance("SHA1PRNG");
	} catch (NoSuchAlgorithmException e) {
	    throw new CryptoException("No such algorithm", e);
	}
    }
}
