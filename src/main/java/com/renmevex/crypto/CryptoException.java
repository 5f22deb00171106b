/*
 * Checked exception with an optional message; the two-argument constructor keeps the cause in its
 * own field, which getNestedException returns.
 */
package com.renmevex.crypto;

/**
 * Custom-defined exception class for cryptography related exceptions.
 *
 * 
 */
public class CryptoException
 extends Exception
{
    private Throwable nested;

    public CryptoException() {
        super();
    }

    public CryptoException(String msg) {
        super (msg);
    }

    public CryptoException(String msg, Throwable nested) {
	super(msg);
	this.nested = nested;
    }

    /**
     * Null unless the exception was built with the constructor that takes a cause.
     */
    public Throwable getNestedException() {
	return this.nested;
    }
}
