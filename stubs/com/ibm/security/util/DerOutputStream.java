/*
 * Stand-in for the vendor JDK's com.ibm.security.util.DerOutputStream, which
 * no registry serves: BouncyCastle writes the DER values.
 */
package com.ibm.security.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.bouncycastle.asn1.DEROctetString;

public class DerOutputStream extends ByteArrayOutputStream {

	/**
	 * Writes the bytes as a DER octet string.
	 * 
	 * @param octets
	 *           the bytes to write
	 * @exception IOException
	 *               if the encoding fails
	 */
	public void putOctetString(byte[] octets) throws IOException {
		write(new DEROctetString(octets).getEncoded());
	}
}
