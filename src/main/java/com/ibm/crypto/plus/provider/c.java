package com.ibm.crypto.plus.provider;

/**
 * Marker interface of CCMParameterGenerator.
 */
interface c {
}
