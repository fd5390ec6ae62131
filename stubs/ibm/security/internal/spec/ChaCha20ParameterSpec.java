/*
 * Stand-in for the vendor JDK's ibm.security.internal.spec.ChaCha20ParameterSpec,
 * which no registry serves: it carries a ChaCha20 nonce and initial counter.
 * The nonce length is checked by its users, not here.
 */
package ibm.security.internal.spec;

import java.security.spec.AlgorithmParameterSpec;

public class ChaCha20ParameterSpec implements AlgorithmParameterSpec {

	private final byte[] nonce;

	private final int counter;

	/**
	 * Creates a ChaCha20 parameter specification.
	 * 
	 * @param nonce
	 *           the nonce, copied to protect it from later changes
	 * @param counter
	 *           the initial counter
	 */
	public ChaCha20ParameterSpec(byte[] nonce, int counter) {
		this.nonce = nonce.clone();
		this.counter = counter;
	}

	/**
	 * Returns a copy of the nonce.
	 * 
	 * @return the nonce
	 */
	public byte[] getNonce() {
		return nonce.clone();
	}

	/**
	 * Returns the initial counter.
	 * 
	 * @return the counter
	 */
	public int getCounter() {
		return counter;
	}
}
