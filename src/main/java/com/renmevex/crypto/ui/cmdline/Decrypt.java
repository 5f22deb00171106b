package com.renmevex.crypto.ui.cmdline;

import com.renmevex.crypto.Constants;
import com.renmevex.crypto.CryptoException;
import com.renmevex.crypto.hash.Digest;
import com.renmevex.crypto.keygen.KeyGen;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.Key;
import java.security.SecureRandom;
import java.security.Security;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Properties;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.util.encoders.Hex;

/**
 * One pieces of additional information are assumed to be available - the
 * original passphrase - which will then be used to decrypt the PBE key which
 * in turn is used to decrypt the IV which in turn is used to decrypt the ciphertext!
 * In other words, all recipients are assumed to know the passphrase.
 *
 * File format of the output
 * =========================
 * Filename_at_sender_point.props - the props file AT THE SENDER POINT.
 * Filename_at_sender_point - the file at the sender point.
 *
 * For instance:
 * "myfirstopenssl.bin.props"
 * "myfirstopenssl.bin"
 */
public class Decrypt {
    private static final int BUF_STREAM_SIZE = Constants.BUF_STREAM_SIZE;

    public static void main(String[] args) {
	if (args.length < 2) {
	    usage();
	    return;
	}

	try {
	    Security.addProvider(new BouncyCastleProvider());
	} catch (SecurityException se) {
	    se.printStackTrace();
	}

	try {
	    Properties propertiesMap = initialiseProperties(args[0] + ".props");

	    String keyAlgorithm = propertiesMap.getProperty(Constants.PROPS_KEY_ALGO);
	    String encryptionAlgo = propertiesMap.getProperty(Constants.PROPS_ENC_ALGO);
	    int encKeyLength = Integer.parseInt(
		    propertiesMap.getProperty(Constants.PROPS_ENC_KEY_LENGTH));
	    String PBEalgorithm = propertiesMap.getProperty(Constants.PROPS_PBE_ALGO);
	    int PBEkeyLength = Integer.parseInt(
		    propertiesMap.getProperty(Constants.PROPS_PBE_KEY_LENGTH));
	    byte[] PBEKeyWrapped = unhex(propertiesMap.getProperty(Constants.PROPS_PBE_KEY));
	    byte[] randomSeed = unhex(propertiesMap.getProperty(Constants.PROPS_RANDOM_SEED));

	    char[] password = retrievePassphrase();
	    System.out.println("Passphrase checksum: " + hexPassphrase(password, "MD5"));
	    Key sessionKey = KeyGen.unwrapKey(PBEalgorithm, PBEkeyLength, password, keyAlgorithm, encKeyLength, PBEKeyWrapped);
	    byte[] seed = decryptSeed(randomSeed,
		    keyAlgorithm + "/ECB/PKCS5Padding", sessionKey);

	    AlgorithmParameterSpec params = getIvParameterSpec(seed,
		    encryptionAlgo);

	    /* decryption */
	    System.out.println("Decrypting...");
	    long timeStart = System.currentTimeMillis();
	    FileInputStream fis = new FileInputStream(args[0]);
	    BufferedInputStream bufin = new BufferedInputStream(fis, BUF_STREAM_SIZE);
	    InputStream decryptedStream = com.renmevex.crypto.crypt.Decrypt.decrypt(bufin, encryptionAlgo, sessionKey, params);
            int r;
            byte[] buf = new byte[BUF_STREAM_SIZE];
            r = decryptedStream.read(buf);
	    FileOutputStream fos = new FileOutputStream(args[1]);
	    BufferedOutputStream bufos = new BufferedOutputStream(fos, BUF_STREAM_SIZE);
	    while (r >= 0) {
		bufos.write(buf, 0, r);
		r = decryptedStream.read(buf);
	    }
	    bufos.close();
	    decryptedStream.close();
	    long timeEnd = System.currentTimeMillis();

	    long timeTaken = timeEnd - timeStart;
	    System.out.print("Decryption done. Time taken is a mere " + timeTaken + " ms");
	    float fileSizeKB = (new File(args[0])).length() / (1024.0f);
	    float timeTakenSecs = timeTaken / (1000.0f);
	    System.out.println(" at " + (fileSizeKB / timeTakenSecs) + "kb/sec.");

	    String hashAlgorithm = propertiesMap.getProperty(
		    Constants.PROPS_ORIGINAL_FILE_HASH_ALGO);
	    if (hashAlgorithm == null) {
		System.out.println("No hash value found. No checks for hash");
		return;
	    }
	    byte[] originalHash = unhex(propertiesMap.getProperty(Constants.PROPS_ORIGINAL_FILE_HASH_VALUE));
	    byte[] retrievedHash = calculateHash(args[1], hashAlgorithm);
	    if (hasSameBytes(retrievedHash, originalHash)) {
		System.out.println("Hash has been verified OK");
	    } else {
		System.out.println("Hash values are different. Decryption failed.");
	    }
	} catch(Exception e) {
	    e.printStackTrace();
	}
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

    private static AlgorithmParameterSpec getIvParameterSpec(byte[] seed,
	    String encryptionAlgo) throws CryptoException {
	AlgorithmParameterSpec params = null;
	try {
	    Cipher cipher = Cipher.getInstance(encryptionAlgo, Constants.PROVIDER_ID);
	    byte[] iv = new byte[cipher.getBlockSize()];
	    SecureRandom rand = SecureRandom.getInstance("SHA1PRNG");
	    rand.setSeed(seed);
	    rand.nextBytes(iv);
	    params = new IvParameterSpec(iv);
	} catch (Exception e) {
	    e.printStackTrace();
	    throw new CryptoException("Problem with generation of IV", e);
	}

	return params;
    }

    private static byte[] calculateHash(String filename, String hashAlgo)
	    throws CryptoException {
	FileInputStream fis = null;
	try {
	    fis = new FileInputStream(filename);
	    return Digest.digest(hashAlgo, new BufferedInputStream(fis));
	} catch (Exception ioe) {
	    ioe.printStackTrace();
	    throw new CryptoException("Problem with hashing file.", ioe);
	} finally {
	    try {
		fis.close();
	    } catch (Exception e) {
		//..ignore!
	    }
	}
    }

    /**
     * Returns a byte-array information on the hex string passed in.
     */
    private static byte[] unhex(String base16text) {
	return Hex.decode(base16text.getBytes());
    }

    /**
     * Takes in the passphrase and generates the hash of the given passphrase. Returns
     * the result in string form.
     */
    private static String hexPassphrase(char[] passphrase, String hashAlgorithm)
	    throws CryptoException {
	return new String(Hex.encode(Digest.digest(hashAlgorithm, passphrase)));
    }

    /**
     * This expects the following input parameters from the user:
     * - filename to decrypt
     * - where to store the decrypted file
     * - name of algorithm for encryption
     * - keylength for encryption to use
     * - name of algorithm for PBE
     * - keylength for PBE to use
     * - passphrase
     */
    private static void usage() {
	System.out.println("<usage> java com.renmevex.crypto.ui.cmdline.Decrypt <file_to_decrypt> <file_to_save_to> <enc_algo> <enc_key_length> <PBE_algo> <PBE_keylength> <passphrase>");
    }

    private static byte[] decryptSeed(byte[] randomSeed, String algo, Key key) throws CryptoException {
	try {
	    ByteArrayInputStream bais = new ByteArrayInputStream(randomSeed);
	    InputStream in = com.renmevex.crypto.crypt.Decrypt.decrypt(bais, algo, key, null);
            int b = in.read();
	    ByteArrayOutputStream baos = new ByteArrayOutputStream();
	    while (b >= 0) {
		baos.write(b);
		b = in.read();
	    }
	    return baos.toByteArray();
	} catch (IOException ioe) {
	    ioe.printStackTrace();
	    throw new CryptoException("Problem with seed encryption", ioe);
	}
    }

    /**
     * Returns a loaded properties file given the filename for reading.
     */
    private static Properties initialiseProperties(String filename) throws IOException {
	Properties p = new Properties();
	FileInputStream fis = new FileInputStream(filename);
	p.load(fis);
	fis.close();
	return p;
    }

    private static char[] retrievePassphrase() throws IOException {
	System.out.print("Please enter passphrase here: ");
	BufferedReader br = new BufferedReader(new InputStreamReader(System.in));
	String line = br.readLine();
	return line.toCharArray();
    }
}
