/*
 * Stand-in for the vendor JDK's com.ibm.misc.HexDumpEncoder, which no
 * registry serves: java.util.HexFormat writes the bytes as hex.
 */
package com.ibm.misc;

import java.util.HexFormat;

public class HexDumpEncoder {

	/**
	 * Writes the bytes as hex, 16 to a line.
	 * 
	 * @param buffer
	 *           the bytes to dump
	 * @return the hex dump
	 */
	public String encodeBuffer(byte[] buffer) {
		HexFormat hex = HexFormat.ofDelimiter(" ");
		StringBuilder dump = new StringBuilder();
		for (int offset = 0; offset < buffer.length; offset += 16) {
			dump.append(hex.formatHex(buffer, offset, Math.min(offset + 16, buffer.length)))
					.append(System.lineSeparator());
		}
		return dump.toString();
	}
}
