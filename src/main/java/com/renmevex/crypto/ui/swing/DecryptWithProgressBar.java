package com.renmevex.crypto.ui.swing;

import com.renmevex.crypto.CryptoException;
import com.renmevex.crypto.hash.Digest;
import com.renmevex.crypto.ui.threads.FilePollerThread;
import com.renmevex.crypto.ui.threads.FileSizeChangedEvent;
import com.renmevex.crypto.ui.threads.FileSizeChangedListener;
import com.renmevex.crypto.ui.threads.ThreadDecrypt;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileNotFoundException;
import java.security.Security;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JProgressBar;
import javax.swing.JWindow;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.util.encoders.Hex;

/**
 *
 * GUI-based class that prompts for a passphrase, and decrypts that file. A
 * progress bar is displayed to track the progress of the decryption.
 * 
 */
public class DecryptWithProgressBar extends JFrame implements
		FileSizeChangedListener {
	private JLabel statusBar;
	private JProgressBar bar;
	private JButton okButton;
	private long start_time;

	private Thread filepoller_thread;
	Thread decryption_thread;

	/**
	 *
	 * Main driver for the class.
	 *
	 * @param args
	 *            The program arguments. args[0] is the file to decrypt. args[1]
	 *            is the file to save to.
	 */
	public static void main(String[] args) {
		if (args.length < 2) {
			usage();
			return;
		}

		try {
			Security.addProvider(new BouncyCastleProvider());
		} catch (SecurityException e) {
			e.printStackTrace();
		}
		DecryptWithProgressBar d = new DecryptWithProgressBar(args);
		d.setSize(300, 150);
		d.setLocation(200, 200);
		d.show();
	}

	/**
	 * Constructor for the Swing UI. Prompts user for the passphrase and then
	 * proceeds with the decryption.
	 *
	 * @param args
	 */
	public DecryptWithProgressBar(final String[] args) {
		super("Passphrase Prompt");

		File fileToDecrypt = new File(args[0]);
		File fileToSaveTo = new File(args[1]);

		// Start up the file poller which will track the progress of the program

		try {
			if (!fileToDecrypt.exists()) {
				throw new FileNotFoundException("File " + args[0]
						+ " does not exist.");
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			System.exit(1);
		}

		FilePollerThread f = new FilePollerThread(fileToDecrypt, fileToSaveTo);
		f.addFileSizeChangedListener(this);
		filepoller_thread = f;

		// Generate the UI
		JLabel label = new JLabel("Enter passphrase");
		final JPasswordField field = new JPasswordField(10);
		field.setEchoChar('*');
		field.setEditable(true);
		final JLabel label1 = new JLabel();
		final JButton b1 = new JButton("Hash");

		JPanel p1 = new JPanel();
		p1.add(label);
		p1.add(field);
		getContentPane().add(p1,"North"); //$NON-NLS-1$

		JPanel p3 = new JPanel();
		p3.add(b1);
		p3.add(label1);
		getContentPane().add(p3, "Center"); //$NON-NLS-1$

		b1.addActionListener(new AbstractAction() {
			public void actionPerformed(ActionEvent event){
			    try {
					String hashedValue = new String(Hex
							.encode(Digest.digest("MD5", field.getPassword()))); //$NON-NLS-1$
					label1.setText(hashedValue);
				} catch (CryptoException e) {
					label1.setText("NO HASH AVAILABLE"); //$NON-NLS-1$
				}
			}
		});

		JPanel p2 = new JPanel();
		JButton b = new JButton("OK"); //$NON-NLS-1$
		JButton b2 = new JButton("Cancel"); //$NON-NLS-1$
		p2.add(b);
		p2.add(b2);
		getContentPane().add(p2,"South"); //$NON-NLS-1$

		b2.addActionListener(new AbstractAction() {
			public void actionPerformed(ActionEvent event){
			    System.exit(0);
			}
		});

		b.addActionListener(new AbstractAction() {
			public void actionPerformed(ActionEvent event){
				char[] passphrase = field.getPassword();

				ThreadDecrypt t = new ThreadDecrypt(args, passphrase);

				DecryptWithProgressBar.this.dispose();
				decryption_thread = new Thread(t);
				decryption_thread.setUncaughtExceptionHandler(f);
				commence_decryption();
			}
		});

	}

	/**
	 * Open up the progress bar UI and display it
	 */
	private void generateProgressBarUI() {
		final JWindow window = new JWindow();

		// Generate the progress bar
		bar = new JProgressBar(0, 100);
		bar.setSize(500, 20);
		bar.setStringPainted(true);

		// Create the progress bar panel
		JPanel progressBarPanel = new JPanel();
		progressBarPanel.add(bar);

		window.getContentPane().add(progressBarPanel, "North");

		// Generate status bar
		statusBar = new JLabel();
		window.getContentPane().add(statusBar, "South");

		// Generate OK and cancel button
		JPanel buttonPanel = new JPanel();
		okButton = new JButton("OK");
		JButton cancelButton = new JButton("Cancel");

		buttonPanel.add(okButton);
		buttonPanel.add(cancelButton);

		okButton.setEnabled(false);

		window.getContentPane().add(buttonPanel, "Center");

		window.setSize(300, 100);
		window.setLocation(200, 200);

		okButton.addActionListener(new AbstractAction() {
			public void actionPerformed(ActionEvent event){
			    System.exit(0);
			}
		});

		cancelButton.addActionListener(new AbstractAction() {
			public void actionPerformed(ActionEvent event){
			    System.exit(0);
			}
		});

		window.show();

	}

	/**
	 * Command to trigger decryption
	 */
	public void commence_decryption() {
		generateProgressBarUI();
		start_time = System.currentTimeMillis();
		decryption_thread.start();
		filepoller_thread.start();
	}


	/**
	 * Event handler for when the file size changes
	 *
	 * @param evt
	 */
	public void fileSizeChanged(FileSizeChangedEvent evt){

		float percentage = ((float)Math.round(evt.getPercentage()*1000))/1000;
		float currentSpeed = evt.getCurrentSpeed();
		float timeRemaining = evt.getEstimatedTimeToFinish()/1000.0F;
		String statusString = currentSpeed + "kB/sec" + " (ETA " + timeRemaining + " seconds)"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		bar.setValue((int)percentage);
		statusBar.setText(statusString);

		if (percentage == 100)
			okButton.setEnabled(true);
	}

	/**
	 * prints the usage of the command line version of the application.
	 *
	 */
	private static void usage(){
		System.out.println("<usage> java " + DecryptWithProgressBar.class.getName() //$NON-NLS-1$
				+ " <file_to_decrypt> <file_to_save_to>"); //$NON-NLS-1$
	}

}
