package com.renmevex.crypto.ui.threads;

/**
 * File size changed event.
 */
public class FileSizeChangedEvent
{
    /** Previous size of the file. */
    private long from;

    /** Which size the file is now. */
    private long to;

    /** Numeric value for final filesize */
    private long finalsize;


    /** Speed is measured in kilobytes per second */
    private long start_time;

    private long current_time;

    private float currentspeed;

    /** Estimated time to finish in millisconds. */
    private long etf;

    /** Percentage copied. */
    private float currentpercentage;


    public FileSizeChangedEvent(long from_size, long to_size, long finalsize)
    {
        super();
        this.from = from_size;
        this.to = to_size;
        this.finalsize = finalsize;
    }

    /*
     * Getter methods.
     */

    /**
     * Get the From size.
     */
    public long getFrom()
    {
        return this.from;
    }

    /**
     * Get the To size.
     */
    public long getTo()
    {
        return this.to;
    }

    /**
     * Get the To size in kilobytes.
     */
    public float getTo_KB()
    {
        return ((float) this.to) / 1024;
    }

    /**
     * Get the final size.
     */
    public long getFinalSize()
    {
        return this.finalsize;
    }

    /**
     * get the final size in kilobytes.
     */
    public float getFinalSize_KB()
    {
        return ((float) this.finalsize) / 1024;
    }

    /**
     * Get the estimated percentage.
     */
    public float getPercentage()
    {
        if (this.currentpercentage == 0) {
            currentpercentage = ((float) this.to / this.finalsize) * 100;
        }
        return this.currentpercentage;
    }

    /**
     * Get the speed.
     */
    public float getCurrentSpeed()
    {
        if (this.currentspeed == 0) {
            float ms_spenttime = this.current_time - this.start_time;
            float seconds_spent = ms_spenttime/1000;
            float this_filesize_kb = ((float) this.to) / 1024;
            currentspeed = this_filesize_kb/seconds_spent;
        }
        return this.currentspeed;
    }

    /**
     * Get the estimated time to finish in milliseconds.
     */
    public long getEstimatedTimeToFinish()
    {
        if (etf == 0) {
            long bytes_left = this.finalsize - this.to;

            float kb_left = ((float) bytes_left) / 1024;
            float speed_in_seconds = this.getCurrentSpeed();
            float etf_inseconds = kb_left/speed_in_seconds;
            etf = ((long) etf_inseconds) * 1000;
        }
        return etf;
    }

    /*
     * Setter methods
     */

    void setFrom(long from_size)
    {
        this.from = from_size;
    }

    void setTo(long to_size)
    {
        if (to_size > this.finalsize) {
            this.to = this.finalsize;
        } else {
            this.to = to_size;
        }
    }

    void setStartTime(long start_time)
    {
        this.start_time = start_time;        
    }

    /**
     * To keep all calculations to be based on the current time.
     */
    void freezetime()
    {
        this.current_time = System.currentTimeMillis();
        this.currentspeed = 0;
        this.currentpercentage = 0;
        this.etf = 0;
    }
}
