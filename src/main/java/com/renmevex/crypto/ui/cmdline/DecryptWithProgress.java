/*
 * Runs a command-line decryption through ThreadDecrypt on its own thread while a FilePollerThread,
 * built from the input and output files, reports size changes back to this object. Each report
 * redraws a single console line in place. main checks that the input file exists, registers this
 * instance as the poller's listener and then starts both threads.
 */
package com.renmevex.crypto.ui.cmdline;

import com.renmevex.crypto.ui.threads.FilePollerThread;
import com.renmevex.crypto.ui.threads.FileSizeChangedEvent;
import com.renmevex.crypto.ui.threads.FileSizeChangedListener;
import com.renmevex.crypto.ui.threads.ThreadDecrypt;

import java.io.File;
import java.io.FileNotFoundException;
import java.security.Security;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * This is similar to the Decrypt class in the main package except that this
 * gives a progress report of the decryption!
 *
 * This shares minimal similarities to the Decrypt class in the crypt package.
 */
public class DecryptWithProgress implements FileSizeChangedListener {
    private Thread decryption_thread;
    private Thread filepoller_thread;
    private long start_time;
    private int output_str_length;

    /**
     * Control characters written to the console to wipe out the previous progress text.
     */
    private static final char BACKSPACE = (char)8;
    private static final char DEL = (char)127;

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

	File in, out;

	try {
	    in = new File(args[0]);
	    out = new File(args[1]);
	    if (!in.exists()) {
		throw new FileNotFoundException("File " + args[0] + " does not exist.");
	    }
	    FilePollerThread filePoller = new FilePollerThread(in, out);

            DecryptWithProgress thread_starter =
		new DecryptWithProgress(args, filePoller);
	    filePoller.addFileSizeChangedListener(thread_starter);
	    thread_starter.commence_decryption();
	} catch(FileNotFoundException e) {
	    e.printStackTrace();
            System.exit(1);
	}
    }

    public DecryptWithProgress(String[] args, FilePollerThread filepoller_thread) {
	ThreadDecrypt threaded_dec = new ThreadDecrypt(args);
	this.decryption_thread = new Thread(threaded_dec);
	// The poller doubles as the uncaught-exception handler, so any exception escaping the
	// decryption run is passed to it.
	this.decryption_thread.setUncaughtExceptionHandler(filepoller_thread);
	this.decryption_thread.setPriority(Thread.MAX_PRIORITY);

	this.filepoller_thread = filepoller_thread;
    }

    public void commence_decryption() {
	this.start_time = System.currentTimeMillis();

	decryption_thread.start();
	filepoller_thread.start();
    }

    public void fileSizeChanged(FileSizeChangedEvent event) {
	// Rounds to three decimals, e.g. 42.12345 gives round(42123.45) = 42123, shown as 42.123.
	float percentageFinish = Math.round(event.getPercentage() * 1000) / 1000.0f;
	float current_speed = event.getCurrentSpeed();
	// The estimate is in milliseconds, so dividing by 1000 shows 2500 as 2.5 seconds.
	float estimatedCountdown = event.getEstimatedTimeToFinish() / 1000f;

	/* prints a backspace number of times equal to output_str_length */
	for (int i = 0; i < output_str_length; i++) {
	    // Backspace, then DEL, then backspace again, each repeated for the previous text's length,
	    // so the new text overwrites it; on the first call the length is zero and nothing is
	    // erased.
	    System.out.print(BACKSPACE);
	}

	/* prints a delete number of times equal to output_str_length */
	for (int i = 0; i < output_str_length; i++) {
	    System.out.print(DEL);
	}

	/* prints a backspace number of times equal to output_str_length */
	for (int i = 0; i < output_str_length; i++) {
	    System.out.print(BACKSPACE);
	}

	String output_str = percentageFinish + "% " + "at " + current_speed + "kB/sec. (ETA " + estimatedCountdown + " seconds)";
	// Stored so the next event knows how many characters to erase; no newline is printed, which
	// keeps the cursor on this line.
	output_str_length = output_str.length();

	System.out.print(output_str);
    }

    private static void usage() {
	System.out.println("<usage> java com.renmevex.crypto.ui.cmdline.DecryptWithProgress <file_to_encrypt> <file_to_save_to> <enc_algo> <enc_key_length> <PBE_algo> <PBE_keylength>");
    }
}
