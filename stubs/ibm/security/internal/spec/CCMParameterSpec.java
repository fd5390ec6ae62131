/*
 * Stand-in for the vendor JDK's ibm.security.internal.spec.CCMParameterSpec,
 * which no registry serves: it carries the MAC length and nonce of CCM.
 */
package ibm.security.internal.spec;

import java.security.spec.AlgorithmParameterSpec;

public class CCMParameterSpec implements AlgorithmParameterSpec {

	private final int macLen;

	private final byte[] nonce;

	/**
	 * Creates a CCM parameter specification.
	 * 
	 * @param macLen
	 *           the length of the Message Authentication Code (MAC)
	 * @param nonce
	 *           the nonce, copied to protect it from later changes
	 */
	public CCMParameterSpec(int macLen, byte[] nonce) {
		this.macLen = macLen;
		this.nonce = nonce.clone();
	}
}
