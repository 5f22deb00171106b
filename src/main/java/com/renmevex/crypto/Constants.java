package com.renmevex.crypto;

/**
 * Constant declarations for use by various classes in this package.
 *   
 * 
 */
public class Constants {
    public static final String PROVIDER_ID = "BC";
    
    public static final int BUF_STREAM_SIZE = 2048;

    /* names for the dictionary */
    public static final String PROPS_ENC_ALGO =
        "ENCRYPTION_ALGORITHM"; // name of algorithm for encryption
    public static final String PROPS_ENC_KEY_LENGTH =
        "ENCRYPTION_KEY_LENGTH"; // length of encryption key to generate
    public static final String PROPS_KEY_ALGO =
        "KEY_ALGORITHM"; // algorithm for session key (same as above)
    public static final String PROPS_PBE_ALGO =
        "PBE_ALGORITHM"; // name of algorithm for PBE
    public static final String PROPS_PBE_KEY_LENGTH =
        "PBE_KEY_LENGTH"; // length of the key for PBE
    public static final String PROPS_PBE_KEY =
        "PBE_KEY"; // hex representation of PBE-encrypted key
    public static final String PROPS_RANDOM_SEED =
        "PBE_RANDOM_SEED"; // random seed for generating IV

    public static final String PROPS_ORIGINAL_FILE_HASH_ALGO =
        "FILE_HASH_ALGORITHM"; // name of the algorithm used for output hashing
    public static final String PROPS_ORIGINAL_FILE_HASH_VALUE = 
	"FILE_HASH"; // hex representation of hash value of plaintext 
}
