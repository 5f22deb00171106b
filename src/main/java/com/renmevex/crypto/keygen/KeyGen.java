package com.renmevex.crypto.keygen;

import com.renmevex.crypto.Constants;
import com.renmevex.crypto.CryptoException;
import com.renmevex.crypto.crypt.Decrypt;
import com.renmevex.crypto.crypt.Encrypt;
import com.renmevex.crypto.hash.Digest;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;
import java.security.Security;

import javax.crypto.KeyGenerator;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * This class generates random session keys which will be used to encrypt
 * files (to be sent). These keys will then be wrapped using a PBE key
 * (which must be retrievable using only the specified passphrase by the
 * client).
 *
 * After the key has been wrapped, the wrapped key can be used in various
 * ways - most commonly, we write it to either a printer or a harddisk
 * (obviously obfuscated).
 */
public class KeyGen {
    private static final String PROVIDER_ID = Constants.PROVIDER_ID;

    /**
     * Main test method to test the correctness of the encryption/decryption
     * for keys.
     * <b>
     * <usage>: java com.renmevex.crypto.keygen.KeyGen <filename> <PBEalgoName>
     *           <PBEkeyLength> <password> <algoName> <keyLength>
     * </b>
     */
    public static void main(String[] args) {
	if (args.length < 6) {
	    usage();
	    return;
	}
	try {
	    Security.addProvider(new BouncyCastleProvider());
        } catch (SecurityException se) {
	    se.printStackTrace();
	}

	try {
	    FileOutputStream fos = new FileOutputStream(args[0]);
	    String PBEalgo = args[1];
	    int PBEkeyLength = Integer.parseInt(args[2]);
	    char[] password = args[3].toCharArray();
	    String algorithm = args[4];
	    int keyLength = Integer.parseInt(args[5]);
	    Key key = generateAndWrap(PBEalgo, PBEkeyLength, password, algorithm, keyLength, fos);
	    fos.close();

	    FileInputStream fis = new FileInputStream(args[0]);
	    int b = fis.read();
	    ByteArrayOutputStream baos = new ByteArrayOutputStream();
	    while (b >= 0) {
		baos.write(b);
		b = fis.read();
	    }
	    fis.close();
	    byte[] wrappedPBE = baos.toByteArray();
	    System.out.println("Retrieved PBE key length: " + wrappedPBE.length);
	    byte[] origKey = key.getEncoded();
	    Key retrieved = unwrapKey(PBEalgo, PBEkeyLength, password,
		    algorithm, keyLength, wrappedPBE);
	    byte[] reloadedKey = retrieved.getEncoded();
	    if (hasSameBytes(reloadedKey, origKey)) {
		System.out.println("Has same.");
	    } else {
		System.out.println("Has different.");
	    }
	} catch (Exception e) {
	    e.printStackTrace();
	}
    }

    private static byte[] convertCharsToBytes(char[] chars) {
	byte[] result = new byte[chars.length];
	for (int i = 0; i < chars.length; i++) {
	    result[i] = (byte)chars[i];
	}
	return result;
    }

    private static boolean hasSameBytes(byte[] ori, byte[] retrieved) {
	if (ori.length != retrieved.length) {
	    return false;
	}
	for (int i = 0; i < ori.length; i++) {
	    if (ori[i] != retrieved[i]) {
		return false;
	    }
	}
	return true;
    }

    /**
     * Generates and wraps a random key. This method accepts an output stream
     * to be passed in (for writing the wrapped key to) which allows this to
     * be persisted to the harddisk.
     * Note that the output stream must not be null.
     */
    public static Key generateAndWrap(String PBEalgo, int PBEkeyLength, char[] password,
            String algorithm, int keyLength, OutputStream out) throws CryptoException, IOException {
	Key PBEKey = generatePBEKey(PBEalgo, password, PBEkeyLength);

	Key sessionKey = generateSessionKey(algorithm, keyLength);
	byte[] sessionCode = sessionKey.getEncoded();
	ByteArrayInputStream bais = new ByteArrayInputStream(sessionCode);
	byte[] passwordBytes = convertCharsToBytes(password);
	ByteArrayInputStream passwordStream = new ByteArrayInputStream(passwordBytes);
	byte[] PBEParamHash = Digest.digest("MD5", passwordStream);
	int iterationCount = PBEParamHash.length;
	InputStream wrappedStream = Encrypt.encrypt(bais, PBEalgo, PBEKey, new PBEParameterSpec(PBEParamHash, iterationCount));

	int x = wrappedStream.read();
	while (x >= 0) {
	    out.write(x);
	    x = wrappedStream.read();
	}
	/* We don't return the wrapped stream! */
	return sessionKey;
    }

    /**
     * Reconstructs a wrapped key. Requires the PBE algorithm and its keyLength
     * to be used. Also needs the password and the wrapped key to be passed in
     * as byte[].
     */
    public static Key unwrapKey(String PBEalgo, int PBEkeyLength, char[] password,
	    String algorithm, int keyLength, byte[] wrapped) throws CryptoException, IOException {
	Key PBEKey = generatePBEKey(PBEalgo, password, PBEkeyLength);
	byte[] passwordBytes = convertCharsToBytes(password);
	ByteArrayInputStream passwordStream = new ByteArrayInputStream(passwordBytes);
	ByteArrayInputStream bais = new ByteArrayInputStream(wrapped);
	byte[] PBEParamHash = Digest.digest("MD5", passwordStream);
	int iterationCount = PBEParamHash.length;
	InputStream in = Decrypt.decrypt(bais, PBEalgo, PBEKey, new PBEParameterSpec(PBEParamHash, iterationCount));
	int b = in.read();
	ByteArrayOutputStream baos = new ByteArrayOutputStream();
	while (b >= 0) {
	    baos.write(b);
	    b = in.read();
	}
	byte[] rebuiltBytes = baos.toByteArray();
	return reconstructKey(algorithm, rebuiltBytes);
    }

    /**
     * This allows one to reconstruct a key using the given bytearray.
     */
    public static Key reconstructKey(String algorithm, byte[] encoded) {
	return new SecretKeySpec(encoded, algorithm);
    }

    public static Key generateSessionKey(String algorithm, int keyLength) throws CryptoException {
	SecureRandom prng = getPRNG();
	KeyGenerator kgen = null;
	try {
	    kgen = KeyGenerator.getInstance(algorithm, PROVIDER_ID);
	} catch (NoSuchAlgorithmException nsae) {
            throw new CryptoException("Algorithm not found", nsae);
	} catch (NoSuchProviderException nspe) {
	    throw new CryptoException("Provider not found.", nspe);
	}
	
	kgen.init(keyLength, prng);
        return kgen.generateKey();
    }

    /**
     * Derives a PBE key from the given password. The key length is not used.
     */
    public static Key generatePBEKey(String algorithm, char[] password, int keyLength) throws CryptoException {
	try {
	    PBEKeySpec spec = new PBEKeySpec(password);
	    SecretKeyFactory skf = SecretKeyFactory.getInstance(algorithm, PROVIDER_ID);
	    return skf.generateSecret(spec);
	} catch (Exception e) {
	    throw new CryptoException("Error in PBEKeyGen", e);
	}
    }

    private static void usage() {
	System.out.println("<usage> java com.renmevex.crypto.keygen.KeyGen <filename> <PBEalgoName> <PBEkeyLength> <password> <algoName> <keyLength>");
    }

    private static SecureRandom getPRNG() throws CryptoException {
	try {
	    return SecureRandom.getInstance("SHA1PRNG");
	} catch (NoSuchAlgorithmException e) {
	    throw new CryptoException("No such algorithm", e);
	}
    }
}
