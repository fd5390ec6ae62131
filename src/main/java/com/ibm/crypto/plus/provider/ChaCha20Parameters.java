package com.ibm.crypto.plus.provider;

import ibm.security.internal.spec.ChaCha20ParameterSpec;

import java.io.IOException;
import java.security.AlgorithmParametersSpi;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidParameterSpecException;

public final class ChaCha20Parameters extends AlgorithmParametersSpi implements
		ChaCha20Constants {

	public ChaCha20Parameters(IBMJCEPlusProvider provider) {
		this.provider = provider;
	}
	private IBMJCEPlusProvider provider = null;

	private byte[] nonce;
	int counter; // Counter taken from the ChaCha20ParameterSpec

	private static final String[] STRINGS;

	// Decodes the masked string table.
	static {
		String[] encoded = { "", "", "", "", "", "", "" };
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
				return 51;
			case 1:
				return 31;
			case 2:
				return 111;
			case 3:
				return 97;
			default:
				return 95;
		}
	}

	/**
	 * This internal spi method initializes this algorithm parameter object with
	 * the appropriate parameter values. The nonce of the given parameter
	 * specification is cloned to protect subsequent modification.
	 *
	 * @param paramSpec
	 *           value to use for parameter
	 *
	 * @exception InvalidParameterSpecException
	 *               if the given parameter specification is inappropriate for
	 *               the initialization of this algorithm parameter object. For
	 *               example, the implementation strategy for a specific
	 *               algorithm might limit the acceptable parameter values.
	 */
	protected void engineInit(AlgorithmParameterSpec paramSpec)
			throws InvalidParameterSpecException {

		if (!(paramSpec instanceof ChaCha20ParameterSpec)) {
			throw new InvalidParameterSpecException(STRINGS[3]);
		}
		byte[] tmpArray = ((ChaCha20ParameterSpec) paramSpec).getNonce();
		if (tmpArray.length != 12) {
			throw new InvalidParameterSpecException(STRINGS[2]);
		}
		this.nonce = tmpArray.clone();

		this.counter = ((ChaCha20ParameterSpec) paramSpec).getCounter();
	}

	/**
	 * Decoding parameters from an encoded form is not supported.
	 *
	 * @param encoded
	 *           the encoded parameters
	 *
	 * @exception IOException
	 *               always
	 */
	protected void engineInit(byte[] encoded) throws IOException {
		throw new IOException(STRINGS[0]);
	}

	/**
	 * Decoding parameters from an encoded form is not supported. The
	 * <code>format</code> argument is ignored.
	 *
	 * @param encoded
	 *           the encoded parameters
	 * @param format
	 *           the name of the encoding format, currently ignored.
	 *
	 * @exception IOException
	 *               always
	 */
	protected void engineInit(byte[] encoded, String format) throws IOException {

		engineInit(encoded);
		return;
	}

	/**
	 * This internal spi method returns a (transparent) specification of this
	 * parameters object.
	 *
	 * @param paramSpec
	 *           the specification class in which the parameters should be
	 *           returned
	 *
	 * @return the transparent parameter specification
	 *
	 * @exception InvalidParameterSpecException
	 *               if this parameters object cannot be returned in the
	 *               specified parameter specification.
	 */
	protected <T extends AlgorithmParameterSpec> T engineGetParameterSpec(
			Class<T> paramSpec) throws InvalidParameterSpecException {
		try {
			if (Class.forName(STRINGS[5])
					.isAssignableFrom(paramSpec)) { 
				return paramSpec.cast(new ChaCha20ParameterSpec(nonce, counter));
			} else {
				throw new InvalidParameterSpecException(STRINGS[6]);
			}
		} catch (ClassNotFoundException e) {
			throw new InvalidParameterSpecException(
					STRINGS[4] + e.getMessage());
		}
	}

	/**
	 * Encoding the parameters is not supported.
	 *
	 * @return never returns normally
	 *
	 * @exception IOException always
	 */
	protected byte[] engineGetEncoded() throws IOException {
		throw new IOException(STRINGS[1]);
	}

	/**
	 * Encoding the parameters is not supported in any format.
	 *
	 * @param format
	 *           the name of the encoding format
	 *
	 * @return never returns normally
	 *
	 * @exception IOException
	 *               always
	 */
	protected byte[] engineGetEncoded(String format) throws IOException {
		return engineGetEncoded();
	}

	/**
	 * This internal spi method returns a formatted string describing the
	 * parameters.
	 *
	 * @return a formatted string describing the parameters, or null if this is
	 *         not supported
	 */
	protected String engineToString() {
		return null;
	}

}
