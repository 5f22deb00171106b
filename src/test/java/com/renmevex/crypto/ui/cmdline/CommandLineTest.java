/*
 * Drives the command-line Encrypt and Decrypt entry points on random files in a temporary folder,
 * in-process with System.in and System.out swapped and in a child JVM, and checks the restored
 * bytes, the ".props" file beside the ciphertext and the printed messages.
 */
package com.renmevex.crypto.ui.cmdline;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Properties;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CommandLineTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The seed is the size, so a given size always gives the same bytes; newFile fails if
     * "plain.bin" already exists, so each test may call this only once.
     */
    private File input(int size) throws Exception {
	byte[] data = new byte[size];
	new Random(size).nextBytes(data);
	File f = tmp.newFile("plain.bin");
	Files.write(f.toPath(), data);
	return f;
    }

    /**
     * Reads the properties file stored beside the ciphertext under its name plus ".props".
     */
    private static Properties props(File f) throws Exception {
	Properties p = new Properties();
	try (InputStream in = new FileInputStream(f.getPath() + ".props")) {
	    p.load(in);
	}
	return p;
    }

    /** Runs Decrypt.main with the passphrase on System.in and returns what it printed. */
    private static String decrypt(File enc, File out, String passphrase) {
	InputStream oldIn = System.in;
	PrintStream oldOut = System.out;
	ByteArrayOutputStream printed = new ByteArrayOutputStream();
	try {
	    // The passphrase is fed as one line on standard input and output is captured through an
	    // autoflushing stream; the finally block restores both streams even when Decrypt throws.
	    System.setIn(new ByteArrayInputStream((passphrase + "\n").getBytes()));
	    System.setOut(new PrintStream(printed, true));
	    Decrypt.main(new String[] {enc.getPath(), out.getPath()});
	} finally {
	    System.setIn(oldIn);
	    System.setOut(oldOut);
	}
	return printed.toString();
    }

    private void roundTrip(String scheme) throws Exception {
	File in = input(5000);
	File enc = new File(tmp.getRoot(), "plain.enc");
	File out = new File(tmp.getRoot(), "plain.out");
	// Arguments in order: input, output, cipher transformation, 128, PBE algorithm, 256, "hash",
	// passphrase.
	Encrypt.main(new String[] {in.getPath(), enc.getPath(), scheme, "128",
		"PBEWithSHAAndTwofish-CBC", "256", "hash", "pw"});
	assertNotNull(props(enc).getProperty("FILE_HASH"));
	assertFalse(Arrays.equals(Files.readAllBytes(in.toPath()), Files.readAllBytes(enc.toPath())));

	assertTrue(decrypt(enc, out, "pw").contains("Hash has been verified OK"));
	assertArrayEquals(Files.readAllBytes(in.toPath()), Files.readAllBytes(out.toPath()));
    }

    @Test
    public void encryptThenDecryptGivesBackTheFileInEcbMode() throws Exception {
	roundTrip("Blowfish/ECB/PKCS5Padding");
    }

    @Test
    public void encryptThenDecryptGivesBackTheFileInCbcMode() throws Exception {
	roundTrip("AES/CBC/PKCS5Padding");
    }

    @Test
    public void nohashLeavesTheHashOutAndAWrongHashIsReported() throws Exception {
	File in = input(100);
	File enc = new File(tmp.getRoot(), "plain.enc");
	Encrypt.main(new String[] {in.getPath(), enc.getPath(), "Blowfish/CBC/PKCS5Padding", "128",
		"PBEWithMD5AndDES", "64", "nohash", "pw"});
	Properties p = props(enc);
	// With "nohash" no hash algorithm is stored, and Decrypt reports that it made no hash check.
	assertEquals(null, p.getProperty("FILE_HASH_ALGORITHM"));
	assertTrue(decrypt(enc, new File(tmp.getRoot(), "a.out"), "pw").contains("No checks for hash"));

	// Writing an MD5 name and a made-up hash into the file makes Decrypt compute and compare a
	// digest, which should then report a mismatch.
	p.setProperty("FILE_HASH_ALGORITHM", "MD5");
	p.setProperty("FILE_HASH", "00000000000000000000000000000000");
	try (FileOutputStream fos = new FileOutputStream(enc.getPath() + ".props")) {
	    p.store(fos, null);
	}
	assertTrue(decrypt(enc, new File(tmp.getRoot(), "b.out"), "pw").contains("Hash values are different"));
    }

    /** Runs a program in a child JVM, as its users start it, and returns what it printed. */
    private String java(String stdin, String... args) throws Exception {
	// The three leading slots hold the current JVM's java binary, "-cp" and this test's class
	// path, so the child runs with the same classes.
	String[] cmd = new String[args.length + 3];
	cmd[0] = System.getProperty("java.home") + "/bin/java";
	cmd[1] = "-cp";
	cmd[2] = System.getProperty("java.class.path");
	System.arraycopy(args, 0, cmd, 3, args.length);
	File printed = new File(tmp.getRoot(), "printed.txt");
	// Running in the temporary folder makes relative paths such as "plain.enc" land there, and
	// stderr is merged into the captured file.
	Process p = new ProcessBuilder(cmd).directory(tmp.getRoot()).redirectErrorStream(true)
		.redirectOutput(printed).start();
	p.getOutputStream().write(stdin.getBytes());
	// Closing stdin lets a program that reads a passphrase see end of input instead of blocking.
	p.getOutputStream().close();
	boolean ended = p.waitFor(60, TimeUnit.SECONDS);
	// The child is killed whether or not it ended, and only then does the test fail if the 60
	// seconds ran out.
	p.destroyForcibly();
	assertTrue("still running", ended);
	return new String(Files.readAllBytes(printed.toPath()));
    }

    @Test
    public void progressProgramsRoundTripAFile() throws Exception {
	File in = input(300000);
	String printed = java("", EncryptWithProgress.class.getName(), in.getPath(), "plain.enc",
		"AES/CBC/PKCS5Padding", "128", "PBEWithSHAAnd3-KeyTripleDES-CBC", "192", "hash", "pw");
	// Progress output must reach "100.0%"; the printed text doubles as the failure message.
	assertTrue(printed, printed.contains("100.0%"));
	java("pw\n", DecryptWithProgress.class.getName(), "plain.enc", "plain.out");
	assertArrayEquals(Files.readAllBytes(in.toPath()),
		Files.readAllBytes(new File(tmp.getRoot(), "plain.out").toPath()));
    }

    @Test
    public void progressDecryptionEndsWhenThePassphraseIsWrong() throws Exception {
	// Encryption runs in-process with "pw", and the child decryption is then given "wrong" on
	// stdin.
	Encrypt.main(new String[] {input(1000).getPath(), new File(tmp.getRoot(), "plain.enc").getPath(),
		"Blowfish/ECB/PKCS5Padding", "128", "PBEWithMD5AndDES", "64", "nohash", "pw"});
	String printed = java("wrong\n", DecryptWithProgress.class.getName(), "plain.enc", "plain.out");
	assertTrue(printed, printed.contains("Decryption failed"));
    }

    @Test
    public void mainPrintsItsVersion() throws Exception {
	// Passing "v" makes Main print its version string first.
	assertTrue(java("", "com.renmevex.crypto.ui.swing.Main", "v").startsWith("v0.5"));
    }
}
