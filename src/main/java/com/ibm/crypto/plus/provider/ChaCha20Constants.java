package com.ibm.crypto.plus.provider;

/**
 * Marks the classes of the ChaCha20 algorithm.
 */
interface ChaCha20Constants {
}
