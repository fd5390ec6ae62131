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
 * This class defines a KeyGenerator for the ChaCha20 algorithm.
 * 
 * 
 */
public final class ChaCha20KeyGenerator extends KeyGeneratorSpi implements ChaCha20Constants {

	public ChaCha20KeyGenerator(IBMJCEPlusProvider provider) {
		if (!IBMJCEPlusProvider.verifySelfIntegrity(this.getClass())) {
            throw new SecurityException(STRINGS[1] + provider.getName());
         }
		this.provider=provider;
	}
	private IBMJCEPlusProvider provider = null;
		
	private SecureRandom random;

	private int keyLength = 32;

	private static final String[] STRINGS;

	// Decodes the masked string table.
	static {
		String[] encoded = { "", "", "" };
		STRINGS = new String[encoded.length];
		for (int index = 0; index < encoded.length; index++) {
			char[] chars = encoded[index].toCharArray();
			for (int pos = 0; pos < chars.length; pos++) {
				chars[pos] = (char) (chars[pos] ^ mask(pos));
			}
			STRINGS[index] = new String(chars).intern();
		}
	}

	private static int mask(int position) {
		switch (position % 5) {
			case 0:
				return 112;
			case 1:
				return 103;
			case 2:
				return 15;
			case 3:
				return 83;
			default:
				return 76;
		}
	}

	/**
	 * Generates a ChaCha20 key. This is called by KeyGenerator objects.
	 * 
	 * @return the new ChaCha20 key.
	 * 
	 */
	protected javax.crypto.SecretKey engineGenerateKey() {
		byte[] keyBytes;

		if (this.random == null) {
			this.random = provider.getSecureRandom(null);
		}
		keyBytes = new byte[this.keyLength];
		random.nextBytes(keyBytes);
		try {
			return new ChaCha20Key(keyBytes);
		} catch (InvalidKeyException e) {
			throw new ProviderException(e.getMessage());
		} finally {
			Arrays.fill(keyBytes, (byte) 0x00);
		}
	}

	/**
	 * Initializes this KeyGenerator with a source of randomness.
	 * 
	 * @param r
	 *           the source of randomness for this generator.
	 */
	protected void engineInit(java.security.SecureRandom r) {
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
	 *               if a parameter is invalid.
	 */
	protected void engineInit(AlgorithmParameterSpec c,
			java.security.SecureRandom r)
			throws java.security.InvalidAlgorithmParameterException {

		// Parameter specs are not supported.
		throw new InvalidAlgorithmParameterException(STRINGS[2]);

	}

	/**
	 * Initializes this KeyGenerator.
	 * 
	 * @param r
	 *           the source of randomness for this generator.
	 * @param keyBit
	 *           the length in bits of the key to generate
	 * @exception java.security.InvalidParameterException
	 *               if the keybit value is invalid.
	 */
	protected void engineInit(int keyBit, java.security.SecureRandom r) {
		int tmpLength = keyBit / 8;

		if ((tmpLength != 32)) {
			throw new InvalidParameterException(STRINGS[0]);
		}

		this.keyLength = tmpLength;

		engineInit(r);

	}

}
