package com.ibm.crypto.plus.provider;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.InvalidParameterException;
import java.security.ProviderException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Arrays;

import javax.crypto.KeyGeneratorSpi;

/**
 * This class defines a KeyGenerator for the DESede algorithm.
 * 
 */
public final class DESedeKeyGenerator extends KeyGeneratorSpi {

	public DESedeKeyGenerator(IBMJCEPlusProvider provider) {
		this.provider = provider;
	}
	private IBMJCEPlusProvider provider = null;

	private SecureRandom random;

	/**
	 * Sets odd parity on the 8 bytes of a DES key.
	 * 
	 * @param key
	 *           the array holding the key
	 * @param offset
	 *           the offset of the key in the array
	 */
	static void setParityBit(byte[] key, int offset) {
		// Keeps the top 7 bits of each byte and sets the low bit so the byte has an odd number of
		// ones. For example, 0x03 keeps 0x02, which has one bit set, so the result is 0x02.
		for (int i = offset; i < offset + 8; i++) {
			int high = key[i] & 0xFE;
			key[i] = (byte) (high | (~Integer.bitCount(high) & 1));
		}
	}

	/**
	 * Generates a DESede key. This is called by KeyGenerator objects.
	 * 
	 * @return the new DESede key.
	 * 
	 */
	protected javax.crypto.SecretKey engineGenerateKey() {
		// When no engineInit call came first, the provider's shared default source of randomness
		// is used.
		if (this.random == null) {
			this.random = provider.getSecureRandom(null);
		}
		// DESede takes three 8-byte DES keys. Each byte carries 7 key bits, so 3 * 8 * 7 = 168
		// bits.
		byte[] keyBytes = new byte[24];
		random.nextBytes(keyBytes);
		try {
			return new DESedeKey(keyBytes);
		} catch (InvalidKeyException e) {
			// engineGenerateKey cannot throw checked exceptions, so the failure is rethrown
			// unchecked.
			throw new ProviderException(e.getMessage());
		} finally {
			// This runs on success and on failure alike, so the raw key bytes do not outlive the
			// call.
			Arrays.fill(keyBytes, (byte) 0x00);
		}
	}

	/**
	 * Initializes this KeyGenerator with a source of randomness.
	 * 
	 * @param r
	 *           the source of randomness for this generator.
	 */
	protected void engineInit(SecureRandom r) {
		this.random = provider.getSecureRandom(r);
	}

	/**
	 * Initializes this KeyGenerator.
	 * 
	 * @param c
	 *           the parameter to initialize this generator.
	 * @param r
	 *           the source of randomness for this generator.
	 * @exception java.security.InvalidAlgorithmParameterException
	 *               always, as parameter specs are not supported.
	 */
	protected void engineInit(AlgorithmParameterSpec c, SecureRandom r)
			throws InvalidAlgorithmParameterException {
		// Every parameter spec is rejected, whatever its type.
		throw new InvalidAlgorithmParameterException("DESede key generation does not take parameters");
	}

	/**
	 * Initializes this KeyGenerator.
	 * 
	 * @param keyBit
	 *           the length in bits of the key to generate, which must be 168
	 * @param r
	 *           the source of randomness for this generator.
	 * @exception java.security.InvalidParameterException
	 *               if the keybit value is invalid.
	 */
	protected void engineInit(int keyBit, SecureRandom r) {
		if (keyBit != 168) {
			throw new InvalidParameterException("DESede key size must be 168 bits");
		}
		// A null r falls back to the provider's default source of randomness.
		engineInit(r);
	}

}
