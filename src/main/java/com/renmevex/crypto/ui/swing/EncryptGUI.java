/*
 * Collects encryption settings from the user and hands them to an EncryptWithProgressBar window.
 * The constructor builds three panels: the cipher, mode, padding and PBE combo boxes with a
 * key-size field; the input and output file fields with Browse buttons; and the Encrypt and Cancel
 * buttons. The static tables supply the key-size hints shown beside the block cipher and PBE
 * choices. Pressing Encrypt reads every widget, packs the values into a seven-element argument
 * array, builds an EncryptWithProgressBar from it, disposes this frame and shows the new window.
 */
package com.renmevex.crypto.ui.swing;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.security.Security;
import java.util.HashMap;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 *
 * User-interface for file encryption.
 *
 *
 */
public class EncryptGUI extends JFrame {


	// Drop down lists for block ciphers
	private static final String[] BLOCK_CIPHERS = { "AES", "AESWrap", "Blowfish", "CAST5", "CAST6", "DES", "DESede", "DESedeWrap", "IDEA",
	"RC2", "RC5", "RC5-64", "RC6", "Rijndael", "Skipjack", "Twofish", "Serpent" };

	/**
	 * Parallel to BLOCK_CIPHERS: entry i is the key-size hint for cipher i, either a range such as
	 * "0..448" or a list such as "128,192".
	 */
	private static final String[] BLOCK_CIPHERS_KEYSIZE = {"0..256", "0..256", "0..448", "0..128", "0..256", "64", "128,192", "128,192", "128",
			"0..1024", "0..128", "0..256", "0..256", "0..256", "0..128", "128,192,256", "128,192,256" };

	private static final String[] CIPHER_MODE = {"ECB", "CBC"};

	private static final String[] BLOCK_CIPHER_PADDING = { "NoPadding", "PKCS5Padding", "PKCS7Padding", "ISO10126Padding", "ISO10126-2Padding",
			"X9.23", "X923", "CTS" };

	/**
	 * Each scheme name must match a PBE algorithm the registered provider recognises, because the
	 * selected name is passed on unchanged.
	 */
	private static final String[] PBE_SCHEMES = {"PBEWithMD5AndDES", "PBEWithMD5AndRC2", "PBEWithSHA1AndDES",
			"PBEWithSHA1AndRC2",
			"PBEWithSHAAnd2-KeyTripleDES-CBC", "PBEWithSHAAnd3-KeyTripleDES-CBC",
			"PBEWithSHAAnd128BitRC2-CBC", "PBEWithSHAAnd40BitRC2-CBC",
			"PBEWithSHAAnd128BitRC4", "PBEWithSHAAnd40BitRC4",
			"PBEWithSHAAndTwofish-CBC", "PBEWithSHAAndIDEA-CBC"};

	/**
	 * Parallel to PBE_SCHEMES, in the same order: for example, index 10,
	 * "PBEWithSHAAndTwofish-CBC", maps to "256".
	 */
	private static final String[] PBE_KEYSIZE = {"64", "128", "64", "128", "128", "192",
			"128", "40", "128", "40", "256", "128"};

	static final HashMap BLOCK_CIPHERS_KEYSIZE_MAP = new HashMap();
	static final HashMap PBE_KEYSIZE_MAP = new HashMap();

	static{
		// The loops run to the length of the name arrays, so a size array shorter than its names
		// would throw during class initialisation, and a longer one would leave extra entries
		// unused.
		for (int i = 0; i < BLOCK_CIPHERS.length; i++){
			BLOCK_CIPHERS_KEYSIZE_MAP.put(BLOCK_CIPHERS[i], BLOCK_CIPHERS_KEYSIZE[i]);
		}

		for (int i = 0; i < PBE_SCHEMES.length; i++){
			PBE_KEYSIZE_MAP.put(PBE_SCHEMES[i], PBE_KEYSIZE[i]);
		}
	}

	// GUI drop down boxes
	JComboBox cipherlist;
	JComboBox ciphermodelist;
	JComboBox paddinglist;
	JComboBox pbelist;

	// GUI text field
	JTextField keysizeTextField;
	JTextField fileToEncryptTextField;
	JTextField saveToTextField;

	/**
	 * Driver for the class.
	 *
	 * @param args
	 * The arguments. None expected.
	 */
	public static void main(String[] args){

		// Register the BouncyCastle security provider
		try {
			// The provider must be registered before any frame is built; if registration is
			// refused, the program exits with status 1.
			Security.addProvider(new BouncyCastleProvider());
		} catch (SecurityException e) {
			e.printStackTrace();
			System.exit(1);
		}

		// The constructor builds, sizes and shows the frame itself, so no reference needs to be
		// kept.
		new EncryptGUI();

	}

	/**
	 * Constructor.
	 *
	 */
	public EncryptGUI(){
		super("Encryption GUI"); //$NON-NLS-1$
		generateGUI();
		setSize(450,200);
		setLocation(200,200);


		// Closing the window ends the whole JVM, not just this frame.
		this.addWindowListener(new WindowAdapter(){
			public void windowClosing(WindowEvent e){
				System.exit(1);
			}
		});

		show();
	}

	/**
	 * Draw the GUI.
	 *
	 */
	private void generateGUI(){

		getContentPane().add(getCipherPanel(),"North"); //$NON-NLS-1$
		getContentPane().add(getFilePanel(),"Center"); //$NON-NLS-1$
		getContentPane().add(getButtonPanel(),"South"); //$NON-NLS-1$

	}

	/**
	 * Generate the cipher sub-panel
	 *
	 */
	private JPanel getCipherPanel(){

		JPanel p = new JPanel(new BorderLayout());

		JPanel p1 = new JPanel();

		cipherlist = new JComboBox(BLOCK_CIPHERS);
		ciphermodelist = new JComboBox(CIPHER_MODE);
		paddinglist = new JComboBox(BLOCK_CIPHER_PADDING);

		// The defaults are Blowfish and PKCS5Padding. The mode list has no explicit selection, so
		// it starts on its first entry, ECB.
		cipherlist.setSelectedItem(BLOCK_CIPHERS[2]);
		paddinglist.setSelectedItem(BLOCK_CIPHER_PADDING[1]);

		p1.add(cipherlist);
		p1.add(ciphermodelist);
		p1.add(paddinglist);

		// The first label is computed once here, before the listener is attached. Later changes go
		// through the listener below, and both use the same map lookup.
		String max_key_size = (String)BLOCK_CIPHERS_KEYSIZE_MAP.get(cipherlist.getSelectedItem());
		String keysize = "Select keysize (" + max_key_size + "):"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		JPanel p2 = new JPanel();
		final JLabel label = new JLabel(keysize);
		keysizeTextField = new JTextField(5);

		p2.add(label);
		p2.add(keysizeTextField);

		JPanel p3 = new JPanel();

		pbelist = new JComboBox(PBE_SCHEMES);
		// The default PBE scheme is index 10, "PBEWithSHAAndTwofish-CBC", so the label starts as
		// "PBE keysize is 256".
		pbelist.setSelectedItem(PBE_SCHEMES[10]);

		String pbe_size = (String)PBE_KEYSIZE_MAP.get(pbelist.getSelectedItem());

		String pbe_size_text = "PBE keysize is " + pbe_size; //$NON-NLS-1$
		final JLabel label1 = new JLabel(pbe_size_text);

		p3.add(pbelist);
		p3.add(label1);


		p.add(p1, "North"); //$NON-NLS-1$
		p.add(p2, "Center"); //$NON-NLS-1$
		p.add(p3, "South"); //$NON-NLS-1$

		// Rewrites the PBE key-size label whenever a different scheme is chosen.
		pbelist.addActionListener(new AbstractAction(){
			public void actionPerformed(ActionEvent e){
				JComboBox source = (JComboBox) e.getSource();
				String key = (String)PBE_KEYSIZE_MAP.get(source.getSelectedItem());
				String pbe_size_text = "PBE keysize is " + key; //$NON-NLS-1$
				label1.setText(pbe_size_text);
			}
		});

		cipherlist.addActionListener(new AbstractAction(){
			public void actionPerformed(ActionEvent e){
				JComboBox source = (JComboBox)e.getSource();
				String max_key_size = (String)BLOCK_CIPHERS_KEYSIZE_MAP.get(source.getSelectedItem());
				String keysize = "Select keysize (" + max_key_size + "):"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				label.setText(keysize);
			}
		});

		return p;
	}

	/**
	 * Generate the files sub-panel
	 *
	 */
	private JPanel getFilePanel(){
		JPanel p = new JPanel(new GridLayout(2,3));

		JLabel label = new JLabel("File to encrypt:"); //$NON-NLS-1$
		JLabel label1 = new JLabel("Save to: "); //$NON-NLS-1$
		fileToEncryptTextField = new JTextField(25);
		saveToTextField = new JTextField(25);
		JButton b = new JButton("Browse..."); //$NON-NLS-1$
		JButton b1 = new JButton("Browse..."); //$NON-NLS-1$

		p.add(label);
		p.add(fileToEncryptTextField);
		p.add(b);

		p.add(label1);
		p.add(saveToTextField);
		p.add(b1);

		b.addActionListener(new AbstractAction(){
			public void actionPerformed(ActionEvent e){

				// Each dialog opens in the JVM's working directory. If the user cancels, the text
				// field keeps its current value.
				JFileChooser f = new JFileChooser(System.getProperty("user.dir"));
				if (f.showOpenDialog(EncryptGUI.this) == JFileChooser.APPROVE_OPTION){

					try{
						// getCanonicalPath resolves relative parts and can throw IOException, and
						// that exception ends the program with status 1.
						String filename = f.getSelectedFile().getCanonicalPath();
						fileToEncryptTextField.setText(filename);
					} catch (IOException ex){
						ex.printStackTrace();
						System.exit(1);
					}

				}

			}
		});

		b1.addActionListener(new AbstractAction(){
			public void actionPerformed(ActionEvent e){
				JFileChooser f = new JFileChooser(System.getProperty("user.dir"));
				if (f.showSaveDialog(EncryptGUI.this) == JFileChooser.APPROVE_OPTION){

					try{
						String filename = f.getSelectedFile().getCanonicalPath();
						saveToTextField.setText(filename);
					} catch (IOException ex){
						ex.printStackTrace();
						System.exit(1);
					}
				}

			}
		});



		return p;
	}

	/**
	 * Generate the button panel
	 *
	 */
	private JPanel getButtonPanel(){
		JPanel p = new JPanel();

		JButton b = new JButton("Encrypt"); //$NON-NLS-1$
		JButton b1 = new JButton("Cancel"); //$NON-NLS-1$

		p.add(b);
		p.add(b1);

		b1.addActionListener(new AbstractAction(){
			public void actionPerformed(ActionEvent e){
				System.exit(0);
			}
		});

		b.addActionListener(new AbstractAction(){
			public void actionPerformed(ActionEvent e){

				String cipher = (String)cipherlist.getSelectedItem();
				String cipherMode = (String)ciphermodelist.getSelectedItem();
				String padding = (String)paddinglist.getSelectedItem();

				// With the defaults, this gives the transformation string
				// "Blowfish/ECB/PKCS5Padding".
				String cipherScheme = cipher + '/' + cipherMode + '/' + padding;
				String pbescheme = (String)pbelist.getSelectedItem();
				// The PBE key size comes from the table, not from the user, so it always matches
				// the selected scheme.
				String pbekeysize = (String)PBE_KEYSIZE_MAP.get(pbescheme);

				// The positions are fixed: input file, output file, cipher transformation, key
				// size, PBE scheme, PBE key size and "nohash". The text fields go in as typed,
				// including empty strings, with no check made here.
				String[] args = new String[]{fileToEncryptTextField.getText(),
						saveToTextField.getText(),
						cipherScheme,
						keysizeTextField.getText(),
						pbescheme,
						pbekeysize,
						"nohash"
				};

				EncryptWithProgressBar encryptor = new EncryptWithProgressBar(args);

				// The encryptor is built from the argument array before this frame is disposed.
				// The new window is shown only after the old one is gone.
				EncryptGUI.this.dispose();

				encryptor.setSize(300,150);
				encryptor.setLocation(200,200);
				encryptor.show();
			}
		});

		return p;
	}

	/**
	 * Print GUI version usage.
	 *
	 */
	private static final void usage(){
		System.out.println("<usage> java " + EncryptGUI.class.getName()); //$NON-NLS-1$
	}
}
