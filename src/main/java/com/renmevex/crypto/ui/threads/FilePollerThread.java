package com.renmevex.crypto.ui.threads;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Yet another file poller thread. This one polls the progress of a file.
 */
public class FilePollerThread extends Thread implements Thread.UncaughtExceptionHandler
{
    private static final long SLEEP_TIME = 1200;

    /** start time in milliseconds */
    private long start_time = 0;

    private File to_file;

    private long current_filesize;

    /** Final filesize when activity is finished. */
    private long frm_filesize;

    private List listeners;

    private FileSizeChangedEvent event;

    /**
     * Number of times the poller tries before thread gives up.
     */
    private final int max_tries = 1;
    

    public FilePollerThread(File frm_file, File to_file)
    {
        this.to_file = to_file;

        this.frm_filesize = frm_file.length();

        if (this.to_file.exists()) {
            this.current_filesize = this.to_file.length();
        } else {
            this.current_filesize = 0;
        }
        this.listeners = new ArrayList();

        // initial event
        this.event = new FileSizeChangedEvent(this.current_filesize, 0, this.frm_filesize);
    }

    /**
     * Add a file size changed listener to be notified.
     */
    public void addFileSizeChangedListener(FileSizeChangedListener fsc_listener)
    {
        this.listeners.add(fsc_listener);
    }

    /**
     * Poll the 'to' file. If there are any changes, notify the listeners.
     */
    public void run()
    {
        int tries = 0;

        while (this.current_filesize < this.frm_filesize) {

            // file does not exist: sleep for a while
            if (!this.to_file.exists()) {
                try {
                    Thread.sleep(SLEEP_TIME);
                    continue; // continue so 'to_filesize' does not need to be checked below.
                } catch (InterruptedException ie) {
                    return; // stopped: the file will not appear
                }
            }

            long to_filesize = this.to_file.length();
            if (this.current_filesize != to_filesize) { // if changed size
                fireFileSizeChanged(to_filesize);
                tries = 0;
            } else {
                if (tries == this.max_tries) {
                    break; // end
                } else {
                    tries ++;
                }
            }
            try {
                Thread.sleep(SLEEP_TIME);
            } catch (InterruptedException ie) {
                return; // stopped
            }
        }
    }

    /**
     * The thread writing the 'to' file has failed: show why and stop polling.
     */
    public void uncaughtException(Thread writer, Throwable failure)
    {
        failure.printStackTrace();
        interrupt();
    }

    private synchronized void fireFileSizeChanged(long to_file_size)
    {
        if (this.start_time == 0) {         // first time thru
            this.start_time = System.currentTimeMillis(); // in milliseconds
            this.event.setStartTime(this.start_time);
        }

        // freeze time so can all be calculated from the one time.
        this.event.freezetime();
        this.event.setFrom(this.current_filesize);
        this.event.setTo(to_file_size);

        Iterator i_listeners = this.listeners.iterator();
        // Notify all listeners that there has been some change in the file size.
        while (i_listeners.hasNext()) {
            FileSizeChangedListener fsci = (FileSizeChangedListener) i_listeners.next();
            fsci.fileSizeChanged(this.event);
        }
        this.current_filesize = to_file_size;
    }
}
