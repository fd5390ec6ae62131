package com.ibm.crypto.plus.provider;

/**
 * Marks the classes of the CCM mode.
 */
interface CCMConstants {
}
