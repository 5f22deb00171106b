package com.renmevex.crypto.crypt;

import com.renmevex.crypto.CryptoException;

import java.io.InputStream;
import java.security.Key;
import java.security.spec.AlgorithmParameterSpec;

/**
 * Possible use of this class:
 * 
 * FileInputStream fis = new FileInputStream("myencryptedfile.bin");
 * InputStream decrypted = Decrypt.decrypt(fis, ...);
 * ...
 */
public class Decrypt {
    public Decrypt() {
    }
    
    public static InputStream decrypt(InputStream in, String algo, Key key, AlgorithmParameterSpec params)
		    throws CryptoException {
	return Crypt.crypt(in, algo, key, params, false);
    }
}
