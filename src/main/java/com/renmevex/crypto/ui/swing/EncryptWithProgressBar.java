/*
 * Swing front end that asks for a passphrase, then runs encryption on a background thread while a
 * FilePollerThread watches the output file grow and reports back through fileSizeChanged. The
 * constructor builds the prompt window and the poller. Pressing OK hands the command-line
 * arguments and passphrase to ThreadEncrypt, closes the prompt and calls commence_encryption,
 * which builds the progress window before starting both threads. The poller is also the encryption
 * thread's uncaught-exception handler, so a failed encryption stops the polling.
 */
package com.renmevex.crypto.ui.swing;

import com.renmevex.crypto.CryptoException;
import com.renmevex.crypto.hash.Digest;
import com.renmevex.crypto.ui.threads.FilePollerThread;
import com.renmevex.crypto.ui.threads.FileSizeChangedEvent;
import com.renmevex.crypto.ui.threads.FileSizeChangedListener;
import com.renmevex.crypto.ui.threads.ThreadEncrypt;

import java.awt.BorderLayout;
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

public class EncryptWithProgressBar extends JFrame
    implements FileSizeChangedListener
{
    /**
     * Created by the prompt's OK handler and started by commence_encryption; it is null until OK
     * is pressed.
     */
    Thread encryption_thread;

    private Thread filepoller_thread;

    private long start_time;

    /**
     * bar, okButton and statusBar stay null until generateProgressBarUI runs, so fileSizeChanged
     * must not be called before then.
     */
    private JProgressBar bar;

    private JButton okButton;

    private JLabel statusBar;


    public static void main(String args[])
    {
        // All six arguments are forwarded to ThreadEncrypt; with fewer than six, usage is printed
        // and no window opens.
        if (args.length < 6) {
            usage();
            return;
        }

        try {
            // A failure to register the provider is only printed, and startup continues.
            Security.addProvider(new BouncyCastleProvider());
        } catch (SecurityException se) {
            se.printStackTrace();
        }

        EncryptWithProgressBar epb = new EncryptWithProgressBar(args);
        epb.setSize(300, 150);
        epb.setLocation(200, 200);
        epb.show();
    }

    /**
     * Build the passphrase prompt window.
     */
    public EncryptWithProgressBar(final String args[])
    {
        super("Passphrase Prompt");

        File inputfile = new File(args[0]);
        File savefile = new File(args[1]);

        // Check the file exists before going on any further.
        try {
            // A missing input file ends the JVM with status 1 before any window is shown.
            if (!inputfile.exists()) {
                throw new FileNotFoundException("File " + args[0] + " does not exist.");
            }
        } catch (FileNotFoundException fnfe) {
            fnfe.printStackTrace();
            System.exit(1);
        }

        // The file poller thing.
        FilePollerThread fpt = new FilePollerThread(inputfile, savefile);
        // The poller has already recorded the input length and the output file's current length,
        // at window creation rather than when OK is pressed.
        fpt.addFileSizeChangedListener(this);
        this.filepoller_thread = fpt;
        

        JLabel to_prompt = new JLabel("Enter passphrase");
        final JPasswordField pass2 = new JPasswordField(10);
        pass2.setEchoChar('*');
        pass2.setEditable(true);
        JPanel top = new JPanel();
        top.add(to_prompt);
        top.add(pass2);

        getContentPane().add(top, BorderLayout.NORTH);

        JPanel middle = new JPanel();
        final JButton checkhash = new JButton("Hash");
        final JLabel currenthash = new JLabel();
        middle.add(checkhash);
        middle.add(currenthash);

        getContentPane().add(middle, BorderLayout.CENTER);

        // Shows the hex MD5 of the typed passphrase, the same form ThreadDecrypt prints as its
        // passphrase checksum, so the two can be compared; a CryptoException shows a fixed message
        // instead.
        checkhash.addActionListener(new AbstractAction() {
            public void actionPerformed(ActionEvent ae) {
                try {
                    String md5_hashhex =
                        new String(Hex.encode(Digest.digest("MD5", pass2.getPassword())));

                    currenthash.setText(md5_hashhex);
                } catch (CryptoException ce) {
                    currenthash.setText("NO HASH AVAILABLE");
                }
            }
        });

        JPanel lower = new JPanel();
        JButton ok = new JButton("OK");
        JButton cancel = new JButton("Cancel");
        lower.add(ok);
        lower.add(cancel);

        getContentPane().add(lower, BorderLayout.SOUTH);

        cancel.addActionListener(new AbstractAction() {
            public void actionPerformed(ActionEvent ae)
            {
                System.exit(0);
            }
        });

        ok.addActionListener(new AbstractAction() {
            public void actionPerformed(ActionEvent ae)
            {
                char[] passphrase = pass2.getPassword();

                ThreadEncrypt ct =
                    new ThreadEncrypt(args, passphrase);

                dispose(); // close passphrase window.

                encryption_thread = new Thread(ct);
                // If the encryption thread dies with an uncaught exception, the poller prints it
                // and interrupts itself, which ends its polling loop.
                encryption_thread.setUncaughtExceptionHandler(fpt);
                commence_encryption();
            }
        });
    }

    /**
     * Builds the undecorated progress window; both of its buttons exit the JVM, which also ends a
     * running encryption.
     */
    private void generateProgressBarUI()
    {
        JWindow bar_gui = new JWindow();
        this.bar = new JProgressBar(0, 100);
        bar.setSize(500, 20);
        bar.setStringPainted(true);
        JPanel top = new JPanel();
        top.add(bar);
        bar_gui.getContentPane().add(top, BorderLayout.NORTH);

        this.statusBar = new JLabel();
        bar_gui.getContentPane().add(this.statusBar, BorderLayout.SOUTH);

        JPanel middle = new JPanel();
        this.okButton = new JButton("OK");
        JButton cancel = new JButton("Cancel");
        middle.add(this.okButton);
        middle.add(cancel);
        // Only fileSizeChanged enables this, once progress reaches 100 percent.
        this.okButton.setEnabled(false);
        bar_gui.getContentPane().add(middle, BorderLayout.CENTER);

        bar_gui.setSize(300, 100);
        bar_gui.setLocation(200, 200);

        this.okButton.addActionListener(new AbstractAction() {
            public void actionPerformed(ActionEvent ae)
            {
                System.exit(0);
            }
        });

        cancel.addActionListener(new AbstractAction() {
            public void actionPerformed(ActionEvent ae)
            {
                System.exit(0);
            }
        });

        bar_gui.show();
    }

    public void commence_encryption()
    {
        // The window is built first so the fields fileSizeChanged writes to exist before the
        // poller can report; the encryption thread starts before the poller.
        generateProgressBarUI();
        
        this.start_time = System.currentTimeMillis();
        this.encryption_thread.start();
        this.filepoller_thread.start();
    }


    /**
     * Runs on the poller thread. Example: output at 10240 of 20480 bytes, 5 seconds after the
     * first change, gives 50 percent, 2.0 kB/sec and an ETA of 5.0 seconds.
     */
    public void fileSizeChanged(FileSizeChangedEvent fsce)
    {
        float percent = fsce.getPercentage();
        float speed = fsce.getCurrentSpeed();
        // The event truncates the estimate to whole seconds before converting to milliseconds, so
        // this shows a whole number such as 5.0.
        float time_to_finish = fsce.getEstimatedTimeToFinish()/1000f;

        String status = speed + "kB/sec " + "(ETA " + time_to_finish + " seconds)";

        this.bar.setValue((int) percent);
        this.statusBar.setText(status);
        // The event clamps the output size to the input size, so a finished file gives exactly 1.0
        // times 100 and this exact comparison holds.
        if (percent == 100.0f) {
            this.okButton.setEnabled(true);
        }
    }

    private static void usage()
    {
        System.out.println("<usage> java com.renmevex.crypto.ui.swing.EncryptWithProgressBar " +
                           "<file_to_encrypt> <file_to_save_to> <enc_algo> <enc_key_length> " +
                           "<PBE_algo> <PBE_keylength>");
    }
}
