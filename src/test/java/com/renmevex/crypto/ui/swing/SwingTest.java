/*
 * Builds the encryption and decryption windows on the event thread, fills their fields, clicks
 * their buttons, answers each passphrase prompt with "pw" and waits on the worker thread before
 * comparing the decrypted bytes with the random input.
 */
package com.renmevex.crypto.ui.swing;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.io.File;
import java.nio.file.Files;
import java.security.Security;
import java.util.Random;

import javax.swing.AbstractButton;
import javax.swing.JPasswordField;
import javax.swing.SwingUtilities;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Needs a display: Xvfb on a headless machine. */
public class SwingTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @BeforeClass
    public static void addProvider() {
	Security.addProvider(new BouncyCastleProvider());
    }

    /**
     * Depth-first search for the first component of the given type; a null text matches any,
     * otherwise the component is cast to AbstractButton, so a text only works with button types.
     */
    private static Component find(Container c, Class<?> type, String text) {
	for (Component child : c.getComponents()) {
	    if (type.isInstance(child)
		    && (text == null || text.equals(((AbstractButton) child).getText()))) {
		return child;
	    }
	    if (child instanceof Container) {
		Component found = find((Container) child, type, text);
		if (found != null) {
		    return found;
		}
	    }
	}
	return null;
    }

    private static void click(final Container c, final String text) throws Exception {
	// doClick runs on the event dispatch thread, and invokeAndWait returns only after its
	// listeners have run.
	SwingUtilities.invokeAndWait(new Runnable() {
	    public void run() {
		((AbstractButton) find(c, AbstractButton.class, text)).doClick();
	    }
	});
    }

    /** Types the passphrase into the shown prompt of the given type and presses its OK. */
    private static <T extends Frame> T enterPassphrase(Class<T> type) throws Exception {
	// Searches every open frame for a showing one of the given type, so the prompt must already be
	// visible when the click that opened it returns.
	for (Frame f : Frame.getFrames()) {
	    if (type.isInstance(f) && f.isShowing()) {
		((JPasswordField) find(f, JPasswordField.class, null)).setText("pw");
		click(f, "OK");
		return type.cast(f);
	    }
	}
	throw new AssertionError("no passphrase prompt shown");
    }

    @Test
    public void encryptGuiThenDecryptGuiGiveBackTheFile() throws Exception {
	byte[] data = new byte[20000];
	new Random(1).nextBytes(data);
	File in = tmp.newFile("plain.bin");
	Files.write(in.toPath(), data);
	File enc = new File(tmp.getRoot(), "plain.enc");
	File out = new File(tmp.getRoot(), "plain.out");

	// The one-element array carries the window built inside the Runnable back to the test thread.
	final EncryptGUI[] egui = new EncryptGUI[1];
	SwingUtilities.invokeAndWait(new Runnable() {
	    public void run() {
		egui[0] = new EncryptGUI();
	    }
	});
	egui[0].fileToEncryptTextField.setText(in.getPath());
	egui[0].saveToTextField.setText(enc.getPath());
	egui[0].keysizeTextField.setText("128");
	click(egui[0], "Encrypt");
	// join waits at most 30 seconds and does not fail on timeout; the following checks catch an
	// unfinished run.
	enterPassphrase(EncryptWithProgressBar.class).encryption_thread.join(30000);
	assertTrue(new File(enc.getPath() + ".props").exists());

	final DecryptGUI[] dgui = new DecryptGUI[1];
	SwingUtilities.invokeAndWait(new Runnable() {
	    public void run() {
		dgui[0] = new DecryptGUI();
	    }
	});
	dgui[0].fromTextField.setText(enc.getPath());
	dgui[0].toTextField.setText(out.getPath());
	// The decryption window's button reads "Ok", unlike the prompt's "OK".
	click(dgui[0], "Ok");
	enterPassphrase(DecryptWithProgressBar.class).decryption_thread.join(30000);
	assertArrayEquals(data, Files.readAllBytes(out.toPath()));
    }
}
