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
import java.util.Date;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.util.encoders.Hex;

/**
 * 
 * This class allows you to encrypt a file, or in fact, ANY byte stream. A .props file will be generated which contains 
 * all data regarding the encryption, which is required during decryption. 
 *
 */
public class Encrypt {

	/**
	 * This is an estimate of the speed at which files are encrypted
	 */
	private static final long CURRENT_SPEED = 1000;

	/**
	 * Controls efficiency of writing out things
	 */
	private static final int BUF_STREAM_SIZE = Constants.BUF_STREAM_SIZE;


   /**
	* Here's where we do the encryption
	*/
	public static void main(String args[]) {
		if(args.length < 6) {
			usage();
			return;
		}
		try {
			Security.addProvider(new BouncyCastleProvider());
		} catch (SecurityException e) {
			e.printStackTrace();
		}
		encrypt(args, null);
	}

   /**
	* Encrypts as main does, with the given passphrase, or when it is null, the one from args[7] or the console
	*/
	public static void encrypt(String args[], char[] passphrase) {
		try {

			/*
			 * This property contains all the data regarding the encryption
			 */
			Properties props = new Properties();

			/* 
			 * The finest granularity of the cryptographic operation that we want to perform here is the key algorithm, i.e.
			 * "DES"
			 */
			String key_algo_str = new StringTokenizer(args[2], "/").nextToken();
			props.setProperty(Constants.PROPS_ENC_ALGO, args[2]);
			props.setProperty(Constants.PROPS_KEY_ALGO, key_algo_str);
			props.setProperty(Constants.PROPS_PBE_ALGO, args[4]);
			props.setProperty(Constants.PROPS_PBE_KEY_LENGTH, args[5]);

			/* 
			 * Retrieve passphrase, from the command line if given, otherwise from the console
			 */
			if(passphrase == null && args.length <=7)
				passphrase = retrievePassphrase();
			else if(passphrase == null)
				passphrase = args[7].toCharArray();

			System.out.println("Passphrase checksum: " + hex(hashPassphrase(passphrase, "MD5")));

			
			/*
			 * Generate key and stored wrapped in encryptionKeyBytes
			 */
			ByteArrayOutputStream encryptionKeyBytes = new ByteArrayOutputStream();

			/* 
			 * The wrapped key will also be stored in the props, and output to a property file.
			 */
			Key encryption_key =  KeyGen.generateAndWrap(args[4], Integer.parseInt(args[5]), passphrase, key_algo_str, Integer.parseInt(args[3]), encryptionKeyBytes);
			System.out.println("Key has been generated");
			props.setProperty(Constants.PROPS_PBE_KEY, hex(encryptionKeyBytes.toByteArray()));
			props.setProperty(Constants.PROPS_ENC_KEY_LENGTH, args[3]);

			/*
			 * (1) Generate seed that will be given to pseudorandom generator.
			 * (2) The seed then gets encrypted
			 * (3) Output to the props file
			 */
			byte [] random_seed = generateRandomSeed();
			byte [] encrypted_seed = encryptSeed(random_seed, key_algo_str +"/ECB/PKCS5Padding", encryption_key);
			props.setProperty(Constants.PROPS_RANDOM_SEED, hex(encrypted_seed));

			/*
			 * Generate IV to send to cipher from the unencrypted seed
			 */
			AlgorithmParameterSpec aps = getIvParameterSpec(random_seed, args[2]);




			/*
			 * Hash the original file, unless the nohash option is provided
			 */

			if (!tohash(args)) {
				System.out.println("No hash required");
			}else{
				System.out.println("Hashing....");
				String hash_algo_str = "MD5";
				byte [] hashed_bytes = calculateHash(args[0], hash_algo_str);  
				System.out.println("Hash value of the original file calculated.");
				props.setProperty(Constants.PROPS_ORIGINAL_FILE_HASH_ALGO, hash_algo_str);
				props.setProperty(Constants.PROPS_ORIGINAL_FILE_HASH_VALUE, hex(hashed_bytes));
			}



			/*
			 * Obtain the file that is intended to be encrypted, and find its size. Useful information for later
			 */
			File f_tmp = new File(args[0]);
			long file_size_times_1000 = f_tmp.length() * 1000;
			long file_size_in_kb = f_tmp.length() / 1024;


			/*
			 * Before we start, inform user what time the encryption will start, and an estimated time to finish
			 */
			System.out.println("Start time is: " + new Date());
			long estimated_finish_time = System.currentTimeMillis() + (file_size_in_kb / CURRENT_SPEED) * 1000;
			System.out.println("Estimated time to finish: " + new Date(estimated_finish_time));


			long start, time_taken;
			start = System.currentTimeMillis();
  
			/*
			 * Encrypt the file
			 */
			System.out.println("Encrypting.....");
			FileInputStream fisin = new FileInputStream(f_tmp);
			InputStream in = new BufferedInputStream(fisin, BUF_STREAM_SIZE);
			in = com.renmevex.crypto.crypt.Encrypt.encrypt(in, args[2], encryption_key, aps);

			int bytes_read;
			byte buf[] = new byte[BUF_STREAM_SIZE];

			/* 
			 * Save to file
			 */
			bytes_read = in.read(buf);
			FileOutputStream fout = new FileOutputStream(args[1]);
			BufferedOutputStream bout =  new BufferedOutputStream(fout, BUF_STREAM_SIZE);
			while(bytes_read >= 0) {
				bout.write(buf, 0, bytes_read);
				bytes_read = in.read(buf); 
			}

			/*
			 * Remember to close all streams. 
			 */
			bout.close();
			in.close();

			time_taken = System.currentTimeMillis() - start;
			
			/*
			 * This is some information about how long it took to encrypt the file. 
			 */
			System.out.println("Average encryption rate: " + ((float)file_size_times_1000 / (time_taken * 1024)) + " kB/sec");
			storeProperties(args[1] + ".props", props);
			long finish = System.currentTimeMillis();
			System.out.println("Time ends at: " + new Date(finish));
			System.out.println("Encryption time is a mere " + time_taken + " ms.");
			System.out.println();

		}catch (Exception e) {
			throw new RuntimeException("Encryption failed", e);
		}
	}
	
   /**
	* Do we hash the file or not?
	*/
	private static boolean tohash(String arr[]) {
		if((arr.length == 7) && (arr[6].equals("nohash"))) {
			return false;
		}else if((arr.length == 8) && (arr[6].equals("nohash"))) {
			return false;
		}else
			return true;
	}

   /**
	* Returns the Initialisation vector used by the cryptographic operation
	* @param seed the seed to use to seed the random number generator which ultimately generates the initialisation 
	* vector used by the cryptographic operation
	* @param algo the algorithm that is going to use the Initialisation vector
	*/
	private static AlgorithmParameterSpec getIvParameterSpec(byte[] seed, String algo) throws CryptoException{
		try {
			byte[] ivBytes = new byte [Cipher.getInstance(algo, Constants.PROVIDER_ID).getBlockSize()];

			SecureRandom random = SecureRandom.getInstance("SHA1PRNG");

			random.setSeed(seed);

			random.nextBytes(ivBytes);

			// create the parameters
			return new IvParameterSpec(ivBytes);
		}catch(Exception e) {
			e.printStackTrace();
			throw new CryptoException("Problem with generation of IV", e);
		}
	}

   /**
	* Generate the random seed.
	*/
	private static byte[] generateRandomSeed() throws CryptoException{
		try{

			SecureRandom sr = SecureRandom.getInstance("SHA1PRNG");

			return sr.generateSeed(60);
		}catch(Exception e) {
			e.printStackTrace();
			throw new CryptoException("Problem in generating random seed", e);
		}
	}

   /**
	* Do the hashing, return the hashed bytes.
	*/
	private static byte[] calculateHash(String path, String algorithm) throws CryptoException{
		FileInputStream fis = null;
		try{
			fis = new FileInputStream(path);
			InputStream in = new BufferedInputStream(fis);
			return Digest.digest(algorithm, in);
		}catch(Exception e) {
			e.printStackTrace();
			throw new CryptoException("Problem with hashing file.", e);
		}finally{
			try{fis.close();}
			catch(Exception e){}
		}
	}

   /**
	* Hash the passphrase that was entered.
	*/
	private static byte[] hashPassphrase(char[] passphrase, String algo) throws CryptoException {
		return Digest.digest(algo, passphrase);
	}

	private static String hex(byte[] data) {
		return new String(Hex.encode(data));
	}

   /**
	* This is a convenience method to store the properties to file.
	*/
	private static void storeProperties(String filename, Properties props) throws IOException{
		FileOutputStream fout = new FileOutputStream(filename);
		props.store(fout, null);
		fout.close();
	}

   /**
	* Inform the user of what usage is.
	*/
	private static void usage() {
		System.out.println("<usage> java com.renmevex.crypto.ui.cmdline.Encrypt <file_to_encrypt> <file_to_save_to> <enc_algo> <enc_key_length> <PBE_algo> <PBE_keylength>");
	}

   /** 
	* Encrypt the seed.
	*/
	private static byte[] encryptSeed(byte[] data, String algo, Key key) throws CryptoException{
		try{
			InputStream in = new ByteArrayInputStream(data);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();

			in = com.renmevex.crypto.crypt.Encrypt.encrypt(in, algo, key, null);

			int bytes_read = in.read();
			while(bytes_read >= 0) {
				baos.write(bytes_read);
				bytes_read = in.read();
			}
			return baos.toByteArray();
		} catch(IOException ioex) {
			ioex.printStackTrace();
			throw new CryptoException("Problem with seed encryption", ioex);
		}
	}

   /**
	* Retrieve the passphrase from System.in.
	*/
	private static char[] retrievePassphrase() throws IOException{
		System.out.print("Please enter passphrase here: ");
		BufferedReader br = new BufferedReader(new InputStreamReader(System.in));
		return br.readLine().toCharArray();
	}

}
