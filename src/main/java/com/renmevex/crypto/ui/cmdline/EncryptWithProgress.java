/*
 * Runs an encryption on one thread while a second thread polls the input and output files and
 * reports progress back to this class. main checks the arguments, registers the Bouncy Castle
 * provider and makes sure the input file exists, then builds a FilePollerThread over the input and
 * output files. The constructor wraps a ThreadEncrypt over the same arguments in its own thread.
 * The poller gets this object as its listener, and commence_encryption starts both threads. Each
 * fileSizeChanged call rubs out the previous status line on the console and prints a new one in
 * its place.
 */
package com.renmevex.crypto.ui.cmdline;

import com.renmevex.crypto.ui.threads.FilePollerThread;
import com.renmevex.crypto.ui.threads.FileSizeChangedEvent;
import com.renmevex.crypto.ui.threads.FileSizeChangedListener;
import com.renmevex.crypto.ui.threads.ThreadEncrypt;

import java.io.File;
import java.io.FileNotFoundException;
import java.security.Security;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

/** 
 * This class will encrypt with progress
 */
public class EncryptWithProgress implements FileSizeChangedListener {

	/**
	 * Runs a ThreadEncrypt built from the full command line; it is created in the constructor and
	 * started in commence_encryption.
	 */
	private Thread encryption_thread;

	/**
	 * Polls on the progress of the output file
	 */
	private Thread filepoller_thread;

	/**
	 * Start time of the encryption
	 */
	private long start_time;

	/**
	 * Holds the length of the status line printed last, so the next update knows how many
	 * characters to erase; it is 0 before the first update, so nothing is erased then.
	 */
	private int output_str_length;

	/**
	 * These control characters are printed to the console to step back over the previous status
	 * line and blank it.
	 */
	private static final char BACKSPACE = (char)8; //ASCII 
	private static final char DEL = (char) 127;
	
	/* 
	 * Start by encrypting
	 */
	public static void main(String[] args) {
		if(args.length < 6) {
			usage();
			return;
		}else{
			try {
				Security.addProvider(new BouncyCastleProvider());
			} catch (SecurityException e) {
				e.printStackTrace();
			}
			try {
				/* The encryption runs in a separate thread while the output file is polled for progress
				 */
				File input, output;
				input = new File(args[0]);
				output = new File(args[1]);
				// A missing input file is reported before any thread is created, and the process
				// exits with status 1.
				if(!input.exists()) {
					throw new FileNotFoundException("File " + args[0] + " does not exist.");
				}else{
					FilePollerThread filepoller_thread = new FilePollerThread(input, output);
					EncryptWithProgress ewp = new EncryptWithProgress(args, filepoller_thread);
					filepoller_thread.addFileSizeChangedListener(ewp);
					ewp.commence_encryption();
				}
			}catch(FileNotFoundException e) {
				e.printStackTrace();
				System.exit(1);
			}
		}
	}

	public EncryptWithProgress(String[] cmdline, FilePollerThread filepoller_thread) {
		ThreadEncrypt encrypt = new ThreadEncrypt(cmdline);
		encryption_thread = new Thread(encrypt);
		// With the poller as its uncaught exception handler, an exception thrown inside the
		// encryption thread is passed to the poller instead of only ending that thread.
		encryption_thread.setUncaughtExceptionHandler(filepoller_thread);
		encryption_thread.setPriority(Thread.MAX_PRIORITY);

		this.filepoller_thread = filepoller_thread;
	}

	/**
	 * Initiate the process of file encryption
	 */
	public void commence_encryption() {
		this.start_time = System.currentTimeMillis();	
		// The encryption thread is started before the poller, so the poller begins watching only
		// after encryption is under way.
		encryption_thread.start();
		filepoller_thread.start();
	}

	public void fileSizeChanged(FileSizeChangedEvent event) {
		float percentage = event.getPercentage();
		float current_speed = event.getCurrentSpeed();
		float estimated_time_to_finish = event.getEstimatedTimeToFinish() / 1000.0F;

		// These loops step back over the old line, overwrite it with as many DEL characters, then
		// step back again so the new text starts at the same column; a 40-character line costs 120
		// control characters.
		for(int i = 0; i < this.output_str_length; i++) {
			System.out.print(BACKSPACE);
		}
		for(int i = 0; i < this.output_str_length; i++) {
			System.out.print(DEL);
		}
		for(int i = 0; i < this.output_str_length; i++) {
			System.out.print(BACKSPACE);
		}

		// The finish estimate from the event is divided by 1000 for display, so 2500 shows as 2.5
		// seconds.
		String outstr = percentage + "% at " + current_speed + "kB/sec. (ETA " + estimated_time_to_finish + " seconds)";
		this.output_str_length = outstr.length();
		System.out.print(outstr);
	}

	private static void usage() {
		System.out.println("<usage> java com.renmevex.crypto.ui.cmdline.EncryptWithProgress <file_to_encrypt> <file_to_save_to> <enc_algo> <enc_key_length> <PBE_algo> <PBE_keylength>");
	}
}
