package com.renmevex.crypto.ui.threads;

public interface FileSizeChangedListener
{
    /**
     * Notify any listeners that the filesize has changed.
     */
    public void fileSizeChanged(FileSizeChangedEvent fsce);
}
