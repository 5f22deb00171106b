/*
 * Thin entry point that always asks Crypt for encrypt mode, so the returned stream yields
 * ciphertext as it is read.
 */
package com.renmevex.crypto.crypt;

import com.renmevex.crypto.CryptoException;

import java.io.InputStream;
import java.security.Key;
import java.security.spec.AlgorithmParameterSpec;

public class Encrypt {
    public static InputStream encrypt(InputStream in, String algo, Key key, AlgorithmParameterSpec params)
            throws CryptoException {
	return Crypt.crypt(in, algo, key, params, true);
    }
}
