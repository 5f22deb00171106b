/*
 * Decrypts a file whose settings sit in a companion properties file named after it with .props
 * appended. run reads the algorithms, key lengths and hex-encoded wrapped key and seed from those
 * properties, unwraps the session key with the passphrase, decrypts the seed, derives the IV from
 * it and streams the decrypted data to the output path. If the properties carry a hash of the
 * original file, the output is hashed and compared. The passphrase comes from the constructor, or
 * from standard input when none was given.
 */
package com.renmevex.crypto.ui.threads;

import com.renmevex.crypto.Constants;
import com.renmevex.crypto.CryptoException;
import com.renmevex.crypto.crypt.Decrypt;
import com.renmevex.crypto.hash.Digest;
import com.renmevex.crypto.keygen.KeyGen;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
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
 * Decryption main class.
 */
public class ThreadDecrypt implements Runnable
{
    private static final int BUF_STREAM_SIZE = Constants.BUF_STREAM_SIZE;

    /**
     * args[0] is the encrypted file and args[1] the output file; run reads only these two.
     */
    private String _args[];

    private char _passphrase[];


    /**
     * Command-line use supplies no passphrase, so run prompts for one on standard input.
     */
    public static void main(String args[])
    {
        if (args.length < 2) {
            usage();
            return;
        }

        try {
            Security.addProvider(new BouncyCastleProvider());
        } catch (SecurityException se) {
            se.printStackTrace();
        }

        ThreadDecrypt td = new ThreadDecrypt(args);

        Thread decryption_thread = new Thread(td);
        decryption_thread.start();
    }

    public ThreadDecrypt(String[] args)
    {
        this._args = args;
    }

    /**
     * For callers that already hold the passphrase; run then skips the console prompt.
     */
    public ThreadDecrypt(String[] args, char[] passphrase)
    {
        this._args = args;
        this._passphrase = passphrase;
    }

    public void run()
    {
        try {
            // For example, input secret.bin takes its settings from secret.bin.props.
            Properties props = initialiseProperties(_args[0] + ".props");

            String key_algo = props.getProperty(Constants.PROPS_KEY_ALGO);
            String enc_algo = props.getProperty(Constants.PROPS_ENC_ALGO);
            // A missing or non-numeric length makes parseInt throw, which run turns into a
            // Decryption failed exception.
            int enc_keylen = Integer.parseInt(props.getProperty(Constants.PROPS_ENC_KEY_LENGTH));
            String pbe_algo = props.getProperty(Constants.PROPS_PBE_ALGO);
            int pbe_keylen = Integer.parseInt(props.getProperty(Constants.PROPS_PBE_KEY_LENGTH));

            byte[] pbe_key = unhex(props.getProperty(Constants.PROPS_PBE_KEY));
            byte[] pbe_randomseed = unhex(props.getProperty(Constants.PROPS_RANDOM_SEED));

            char[] passphrase = null;
            if (this._passphrase == null) {
                passphrase = retrievePassphrase();
            } else {
                passphrase = this._passphrase;
            }

            // Prints the same hex MD5 that the encryption window's Hash button shows, so a
            // mistyped passphrase can be spotted.
            System.out.println("Passphrase checksum: " + hexPassphrase(passphrase, "MD5"));

            // The unwrapped key both decrypts the seed, in ECB mode with PKCS5 padding, and
            // decrypts the file.
            Key session_key = KeyGen.unwrapKey(pbe_algo, pbe_keylen, passphrase, key_algo, enc_keylen, pbe_key);
            byte[] decryptedseed = decryptSeed(pbe_randomseed, 
                                               key_algo + "/ECB/PKCS5Padding",
                                               session_key);

            // The IV is not stored in the properties; it is regenerated here from the decrypted
            // seed.
            AlgorithmParameterSpec spec = getIvParameterSpec(decryptedseed, enc_algo);

            FileInputStream fis = new FileInputStream(_args[0]);

            InputStream inptDecrypt = Decrypt.decrypt(new BufferedInputStream(fis,
                                                                              BUF_STREAM_SIZE),
                                                      enc_algo,
                                                      session_key,
                                                      spec);

            byte[] buf = new byte[BUF_STREAM_SIZE];

            // read returns the number of bytes placed in buf, and -1 at end of stream, which ends
            // the loop.
            int decryptedno = inptDecrypt.read(buf);

            FileOutputStream fos = new FileOutputStream(_args[1]);
            BufferedOutputStream bos = new BufferedOutputStream(fos, BUF_STREAM_SIZE);

            while (decryptedno >= 0) {
                bos.write(buf, 0, decryptedno);

                decryptedno = inptDecrypt.read(buf);
            }
            // Closing the buffered stream flushes the last bytes before the output file is hashed
            // below.
            bos.close();
            inptDecrypt.close();
            this._passphrase = null; // clear out from memory

            String hash_algo = props.getProperty(Constants.PROPS_ORIGINAL_FILE_HASH_ALGO);
            // Without a hash algorithm in the properties the output is left unchecked; a mismatch
            // is only reported, and the output file stays.
            if (hash_algo == null) {
                System.out.println("No hash value found. No checks for hash");
            } else {
                byte[] file_hash = unhex(props.getProperty(Constants.PROPS_ORIGINAL_FILE_HASH_VALUE));
                byte[] decfile_hash = calculateHash(_args[1], hash_algo);
                if (hasSameBytes(decfile_hash, file_hash)) {
                    System.out.println("Hash has been verified OK");
                } else {
                    System.out.println("Hash values are different. Decryption failed.");
                }
            }
        } catch (Exception e) {
            this._passphrase = null;
            // Every failure, checked or not, leaves run as a RuntimeException, so a thread running
            // this reaches its uncaught exception handler.
            throw new RuntimeException("Decryption failed", e);
        }
    }

    /**
     * Makes an IV one cipher block long, for example 16 bytes for a cipher with 16-byte blocks,
     * filled from SHA1PRNG seeded with the decrypted seed.
     */
    private AlgorithmParameterSpec getIvParameterSpec(byte[] seed, String enc_algo)
        throws CryptoException
    {
        try {
        Cipher c = Cipher.getInstance(enc_algo, Constants.PROVIDER_ID);
        byte[] iv_bytes = new byte[c.getBlockSize()];

        SecureRandom sr = SecureRandom.getInstance("SHA1PRNG");
        // Seeding before the first nextBytes call makes the generated bytes depend on the seed
        // alone, so the same seed yields the same IV.
        sr.setSeed(seed);
        sr.nextBytes(iv_bytes);

        return new IvParameterSpec(iv_bytes);
    } catch (Exception e) {
        e.printStackTrace();
        throw new CryptoException("Problem with generation of IV", e);
    }
    }

    /**
     * Calculate hash value for file.
     *
     * @param filename
     * @param algo
     * @return byte value for resultant hash
     * @throws CryptoException
     */
    private byte[] calculateHash(String filename, String algo)
        throws CryptoException
    {
        // The stream is closed in finally whether hashing succeeds or fails; a failure to close is
        // ignored.
        FileInputStream file_input = null;
        try {
            file_input = new FileInputStream(filename);
            return Digest.digest(algo, new BufferedInputStream(file_input));
        } catch (Exception e) {
            e.printStackTrace();
            throw new CryptoException("Problem with hashing file.", e);
        } finally {
            if (file_input != null) {
                try {
                    file_input.close();
                } catch (Exception e2) {
                    // do nothing
                }
            }
        }
    }

    /**
     * Unhex a value (from the properties files).
     */
    private byte[] unhex(String hex)
    {
        // A missing property arrives here as null and the call throws, ending run with Decryption
        // failed.
        return Hex.decode(hex.getBytes());
    }

    private String hexPassphrase(char[] passphrase, String algo)
        throws CryptoException
    {
        return new String(Hex.encode(Digest.digest(algo, passphrase)));
    }


    private static void usage()
    {
        System.out.println("<usage> java com.renmevex.crypto.ui.cmdline.Decrypt " +
                           "<file_to_decrypt> <file_to_save_to> <enc_algo> " +
                           "<enc_key_length> <PBE_algo> <PBE_keylength> <passphrase>");
    }

    /**
     * Handle decryption of seed.
     */
    private byte[] decryptSeed(byte[] to_decrypt, String enc_algo, Key enc_key)
        throws CryptoException
    {
        try {
            InputStream inpt = new ByteArrayInputStream(to_decrypt);
            // A null parameter spec is passed because ECB mode takes no IV.
            InputStream inpt_cipher = Decrypt.decrypt(inpt, enc_algo, enc_key, null);

            ByteArrayOutputStream outp = new ByteArrayOutputStream();

            // Reads one byte at a time until -1, collecting the whole plaintext seed in memory.
            int i = inpt_cipher.read();
            while (i >= 0) {
                outp.write(i);
                i = inpt_cipher.read();
            }
            return outp.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
            throw new CryptoException("Problem with seed encryption", e);
        }
    }

    /**
     * Read in properties from properties file.
     */
    private Properties initialiseProperties(String filename)
        throws IOException
    {
        Properties props = new Properties();
        FileInputStream fis = new FileInputStream(filename);
        props.load(fis);
        fis.close();
        return props;
    }

    private boolean hasSameBytes(byte[] bytes1, byte[] bytes2)
    {
        // Different lengths fail at once; otherwise every byte must match, for example {1,2}
        // against {1,3} fails at index 1.
        if (bytes1.length != bytes2.length) {
            return false;
        }

        for (int i = 0; i < bytes1.length; i ++) {
            if (bytes1[i] != bytes2[i]) {
                return false;
            }
        }

        return true;
    }

    /**
     * @return passphrase
     */
    private char[] retrievePassphrase()
        throws IOException
    {
        System.out.print("Please enter passphrase here: ");
        BufferedReader br = new BufferedReader(new InputStreamReader(System.in));
        // If standard input ends before a line, readLine returns null and this throws, which run
        // reports as Decryption failed.
        return br.readLine().toCharArray();
    }
}
