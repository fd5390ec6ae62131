/*
 * Stand-in for the vendor JDK's com.ibm.security.util.DerInputStream, which
 * no registry serves: BouncyCastle's ASN1InputStream reads the DER values.
 */
package com.ibm.security.util;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Primitive;

public class DerInputStream {

	private final ByteArrayInputStream data;

	/**
	 * Creates a stream that reads DER values from the given bytes.
	 * 
	 * @param encoded
	 *           the DER encoded values
	 */
	public DerInputStream(byte[] encoded) {
		this.data = new ByteArrayInputStream(encoded);
	}

	/**
	 * Reads the next value, which must be an octet string.
	 * 
	 * @return the octets
	 * @exception IOException
	 *               if the next value is missing, malformed or of another type
	 */
	public byte[] getOctetString() throws IOException {
		ASN1Primitive value = new ASN1InputStream(data).readObject();
		if (!(value instanceof ASN1OctetString)) {
			throw new IOException("DER octet string expected");
		}
		return ((ASN1OctetString) value).getOctets();
	}

	/**
	 * Returns the number of bytes not yet read.
	 * 
	 * @return the count of bytes left
	 */
	public int available() {
		return data.available();
	}
}
