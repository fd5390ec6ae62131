package com.ibm.crypto.plus.provider;

/**
 * Marks the classes of the AES algorithm.
 */
interface AESConstants {
}
