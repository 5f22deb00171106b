package com.renmevex.crypto.ui.threads;

import com.renmevex.crypto.ui.cmdline.Encrypt;

/**
 * Encryption to be run in a thread of its own.
 */
public class ThreadEncrypt implements Runnable
{
    private String _args[];

    private char _passphrase[];


    public ThreadEncrypt(String[] args)
    {
        this._args = args;
    }

    public ThreadEncrypt(String[] args, char[] passphrase)
    {
        this._args = args;
        this._passphrase = passphrase;
    }

    public void run()
    {
        try {
            Encrypt.encrypt(_args, this._passphrase);
        } finally {
            this._passphrase = null; // clear out from memory
        }
    }
}
