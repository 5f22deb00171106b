/*
 * Command-line entry point taking exactly one option: v prints the version, while e and d register
 * the BouncyCastle provider and open EncryptGUI or DecryptGUI.
 */
package com.renmevex.crypto.ui.swing;

import java.security.Security;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * Main UI class to be invoked.
 */
public class Main
{
    /** version number */
    private final static String VERSION = "v0.5";

    public static void main(String[] args)
    {
        // Any argument count other than one prints usage and exits with status 0.
        if (args.length != 1) {
            usage();
            System.exit(0);
        }

        // The version option is handled before provider registration.
        if (args[0].equals("v")) {
            System.out.print(VERSION);
            System.out.println(" - by Alex Doe (alex.doe@mail.example)");
            System.exit(0);
        }

        // A provider registration failure exits with status 1.
        try {
            Security.addProvider(new BouncyCastleProvider());
        } catch (SecurityException se) {
            se.printStackTrace();
            System.exit(1);
        }

        if (args[0].equals("e")) {
            new EncryptGUI();
        } else if (args[0].equals("d")) {
            new DecryptGUI();
        } else { // unknown option
            // An unknown option prints usage and main simply returns.
            usage();
        }
    }

    private static void usage()
    {
        System.out.println("<usage> java -jar <jarfilename> [e|d|v]");
        System.out.println("\twhere");
        System.out.println("\t\te - encryption");
        System.out.println("\t\td - decryption");
        System.out.println("\t\tv - version information");
    }
}
