/*
 * Runs ThreadEncrypt and ThreadDecrypt back to back on the test thread, checks
 * FileSizeChangedEvent's percentage and capping, and watches FilePollerThread report a copied
 * file's size to its listener.
 */
package com.renmevex.crypto.ui.threads;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.security.Security;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ThreadsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @BeforeClass
    public static void addProvider() {
	Security.addProvider(new BouncyCastleProvider());
    }

    private File randomFile(String name, int size) throws Exception {
	byte[] data = new byte[size];
	new Random(size).nextBytes(data);
	File f = new File(tmp.getRoot(), name);
	Files.write(f.toPath(), data);
	return f;
    }

    @Test
    public void threadEncryptThenThreadDecryptRoundTripAFile() throws Exception {
	File in = randomFile("plain.bin", 4000);
	String enc = new File(tmp.getRoot(), "plain.enc").getPath();
	String out = new File(tmp.getRoot(), "plain.out").getPath();
	// run is called directly rather than through a Thread, so encryption has finished before
	// decryption starts; the passphrase travels apart from the seven arguments.
	new ThreadEncrypt(new String[] {in.getPath(), enc, "Blowfish/ECB/PKCS5Padding", "128",
		"PBEWithSHAAndTwofish-CBC", "256", "nohash"}, "pw".toCharArray()).run();
	new ThreadDecrypt(new String[] {enc, out}, "pw".toCharArray()).run();
	assertArrayEquals(Files.readAllBytes(in.toPath()), Files.readAllBytes(new File(out).toPath()));
    }

    @Test
    public void eventGivesThePercentageAndCapsTheSizeAtTheFinalSize() {
	// With a final size of 200, setTo(50) gives 50/200 = 25%, and setTo(216) is held at 200,
	// giving 100%.
	FileSizeChangedEvent event = new FileSizeChangedEvent(0, 0, 200);
	event.freezetime();
	event.setTo(50);
	assertEquals(25.0f, event.getPercentage(), 0.001f);
	event.freezetime();
	event.setTo(216);
	assertEquals(200, event.getTo());
	assertEquals(100.0f, event.getPercentage(), 0.001f);
    }

    @Test
    public void pollerTellsItsListenerWhenTheWatchedFileGrows() throws Exception {
	File from = randomFile("from.bin", 1000);
	File to = new File(tmp.getRoot(), "to.bin");
	// sizes is filled on the poller thread and read only after join.
	final List<Long> sizes = new ArrayList<Long>();
	// The poller compares the growing "to" file with "from"; the assertion expects exactly one
	// listener call, carrying 1000.
	FilePollerThread poller = new FilePollerThread(from, to);
	poller.addFileSizeChangedListener(new FileSizeChangedListener() {
	    public void fileSizeChanged(FileSizeChangedEvent fsce) {
		sizes.add(fsce.getTo());
	    }
	});
	poller.start();
	Files.copy(from.toPath(), to.toPath());
	poller.join(10000);
	assertEquals(List.of(1000L), sizes);
    }
}
