/*
 * Shows a small Swing window for choosing an encrypted file and a destination path, then hands
 * both over to a progress window that does the decryption. main registers the Bouncy Castle
 * provider before building the frame. getFilePanel lays out two rows, each with a label, a text
 * field and a browse button. Each browse button writes the canonical path of the chosen file into
 * its row's field. Ok copies the two fields into a two-element argument array, opens a
 * DecryptWithProgressBar with it and disposes this window. Cancel or closing the window ends the
 * process.
 */
package com.renmevex.crypto.ui.swing;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.security.Security;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

/** 
 * This will be the main class of our swing gui application
 */

public class DecryptGUI extends JFrame {

	/**
	 * Both fields are created in getFilePanel and read by the Ok listener, so the constructor must
	 * call generateUI before the window is shown.
	 */
	JTextField fromTextField;
	JTextField toTextField;
	
	public static void main(String [] args) {
		try {
			// If the provider cannot be registered, the process exits with status 1 and no window
			// appears.
			Security.addProvider(new BouncyCastleProvider());
		} catch(SecurityException ex) {
			ex.printStackTrace();
			System.exit(1);
		}
		new DecryptGUI();
	}

	public DecryptGUI() {
		super("Decryption GUI");
		generateUI();
		this.setSize(440, 105);
		this.setLocation(200, 200);

		// Closing the window ends the whole process with status 1, while Cancel exits with status
		// 0.
		this.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent evt) {
				System.exit(1);
			}
		});
		// Makes the frame visible only after the layout, size and position are set.
		this.show();
	}

	private void generateUI() {
		this.getContentPane().add(getFilePanel(), BorderLayout.CENTER);
		this.getContentPane().add(getButtonPanel(), BorderLayout.SOUTH);
	}

	private JPanel getFilePanel() {
		// The grid fills row by row in the order components are added, so the six add calls below
		// give one row for the source and one for the destination.
		JPanel tmp = new JPanel(new GridLayout(2,3));
		JLabel f_to_decrypt = new JLabel("File to decrypt:");
		JLabel save_to = new JLabel("Save to:");

		this.fromTextField = new JTextField(25);
		this.toTextField = new JTextField(25);
		JButton fileBrowseButton_from = new JButton("Browse..");
		JButton fileBrowseButton_to = new JButton("Browse..");
		
		tmp.add(f_to_decrypt);
		tmp.add(this.fromTextField);
		tmp.add(fileBrowseButton_from);
		tmp.add(save_to);
		tmp.add(this.toTextField);
		tmp.add(fileBrowseButton_to);  

		/*
		 * Now to the actionListeners for both the buttons:
		 */

		/*
		 * Listener to the button that selects files to decrypt
		 */

		fileBrowseButton_from.addActionListener(new AbstractAction() {
			public void actionPerformed(ActionEvent ae) {
				// The chooser opens in the working directory; if the canonical path cannot be
				// resolved, the process exits with status 1.
				JFileChooser jfc = new JFileChooser(System.getProperty("user.dir"));	
				if (jfc.showOpenDialog(DecryptGUI.this) == JFileChooser.APPROVE_OPTION) {
					try {
					String path_in = jfc.getSelectedFile().getCanonicalPath();
					DecryptGUI.this.fromTextField.setText(path_in);
					} catch(IOException ioex) {
						ioex.printStackTrace();
						System.exit(1);
					}
				}
			}
		});

		/*
		 * Listener to the button that selects save path of decrypted files. 
		 */
		fileBrowseButton_to.addActionListener(new AbstractAction() {
			public void actionPerformed(ActionEvent ae) {
				// Works like the source button, except that the chosen path goes into the
				// destination field.
				JFileChooser jfc = new JFileChooser(System.getProperty("user.dir"));
				if (jfc.showOpenDialog(DecryptGUI.this) == JFileChooser.APPROVE_OPTION) {
					try {
					String path_in = jfc.getSelectedFile().getCanonicalPath();
					DecryptGUI.this.toTextField.setText(path_in);
					} catch(IOException ioex) {
						ioex.printStackTrace();
						System.exit(1);
					}
				}
			}
		});

		return tmp;
		
	}

	private JPanel getButtonPanel() {
		JPanel tmp = new JPanel();

		JButton okButton = new JButton("Ok");
		JButton cancelButton = new JButton("Cancel");

		tmp.add(okButton);
		tmp.add(cancelButton);

		okButton.addActionListener(new AbstractAction() {
			public void actionPerformed(ActionEvent evt) {
				// The field text is passed as it stands, so an empty field becomes an empty string
				// in the argument array.
				String args[] = new String[2];
				args[0] = DecryptGUI.this.fromTextField.getText();
				args[1] = DecryptGUI.this.toTextField.getText();

				DecryptWithProgressBar frame1 = new DecryptWithProgressBar(args);
				frame1.setSize(300, 150);
				frame1.setLocation(200, 200);

				// This window is disposed before the new 300 by 150 frame is shown at the same
				// screen position.
				DecryptGUI.this.dispose();
				frame1.show();
			}
		});

		cancelButton.addActionListener(new AbstractAction() {
			public void actionPerformed(ActionEvent evt) {
				System.exit(0);
			}
		});


		return tmp;

	}


}
