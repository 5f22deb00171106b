package com.renmevex.crypto.hash;

import com.renmevex.crypto.Constants;
import com.renmevex.crypto.CryptoException;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.security.Security;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.util.encoders.Hex;

/**
 * There are two basic ways to use this class.
 *
 * 1. call the digest with a given InputStream
 * 
 * 2. Call the static methods with the InputStream.
 */
public class Digest {
    private static final String PROVIDER_ID = Constants.PROVIDER_ID;
	
    /**
     * args[0] = filename to hash
     * args[1] = algorithm to use
     */
    public static void main(String[] args){
	if (args.length != 2) {
	    usage();
	    return;
	}

	try {
	    Security.addProvider(new BouncyCastleProvider());
	} catch (SecurityException se) {
	    se.printStackTrace();
	}

	try {
	    FileInputStream fis = new FileInputStream(args[0]);
	    byte[] hashed = digest(args[1], fis);
	    System.out.println("Length of digest: " + hashed.length);
	    byte[] base16Hash = Hex.encode(hashed);
	    System.out.println("Result is [" + (new String(base16Hash)) + "]");
	} catch (Exception e) {
	    e.printStackTrace();
	}
    }

    public static byte[] digest(String algo, char[] toDigest) throws CryptoException {
	try {
	    byte[] toDigestBytes = new byte[toDigest.length];
	    for (int i = 0; i < toDigest.length; i++) {
		toDigestBytes[i] = (byte) toDigest[i];
	    }

	    InputStream toDigestStream = new ByteArrayInputStream(toDigestBytes);
	    return digest(algo, toDigestStream);
	} catch(Exception e) {
	    e.printStackTrace();
	    throw new CryptoException("Indigestion problem", e);
	}
    }

    /**
     * The core digest algorithm. Pass in the hash algorithm to be used
     * in string form.
     * If an incorrect algo is passed in, a CryptoException will be thrown.
     */
    public static byte[] digest(String algorithm, InputStream toDigestStream) throws CryptoException {
	try {
	    MessageDigest md = MessageDigest.getInstance(algorithm, PROVIDER_ID);
	    DigestInputStream dis = new DigestInputStream(toDigestStream, md);
	    int b = dis.read();
	    while (b >= 0) {
		b = dis.read();
	    }
	    return md.digest();
	} catch (Exception e) {
            e.printStackTrace();
	    throw new CryptoException("Indigestion problem", e);
	}
    }

    private static void usage() {
	System.out.println("<usage>: java com.renmevex.crypto.hash.Digest <filename> <algoName>");
    }
}
