/*
 * Exercises the provider through the standard JCA factories: registration by name, then, per
 * algorithm, the key generators, the keys they produce, the parameter objects and the CCM
 * parameter generator. Each test builds its factories from one provider instance directly, so only
 * the first test needs the provider added to the global Security list. Apart from the DER layout
 * traced below, the expected sizes, exception types and encodings are what the tests demand of the
 * classes under test.
 */
package com.ibm.crypto.plus.provider;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ibm.security.internal.spec.CCMParameterSpec;
import ibm.security.internal.spec.ChaCha20ParameterSpec;

import java.io.IOException;
import java.security.AlgorithmParameterGenerator;
import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.InvalidParameterException;
import java.security.SecureRandom;
import java.security.Security;
import java.security.spec.InvalidParameterSpecException;
import java.util.HexFormat;

import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

import org.junit.jupiter.api.Test;

class IBMJCEPlusProviderTest {

	private final IBMJCEPlusProvider provider = new IBMJCEPlusProvider();

	@Test
	void registeredProviderServesEveryService() throws Exception {
		// The provider is registered under the name "Security" given in its constructor, so
		// getInstance by that name works only after this call; the finally block removes it so the
		// global list is left as found.
		Security.addProvider(provider);
		try {
			assertNotNull(KeyGenerator.getInstance("ChaCha20", "Security"));
			assertNotNull(KeyGenerator.getInstance("DESede", "Security"));
			assertNotNull(AlgorithmParameters.getInstance("ChaCha20", "Security"));
			assertNotNull(AlgorithmParameters.getInstance("DESede", "Security"));
			assertNotNull(AlgorithmParameterGenerator.getInstance("CCM", "Security"));
		} finally {
			Security.removeProvider("Security");
		}
		assertTrue(IBMJCEPlusProvider.verifySelfIntegrity(ChaCha20KeyGenerator.class));
		// String is loaded by the platform, not from the provider's code source, so the CodeSource
		// comparison in verifySelfIntegrity must fail.
		assertFalse(IBMJCEPlusProvider.verifySelfIntegrity(String.class));
	}

	@Test
	void chaCha20KeyGeneration() throws Exception {
		KeyGenerator generator = KeyGenerator.getInstance("ChaCha20", provider);
		// The first key is made before any init call, so the generator must already have a working
		// source of randomness.
		byte[] first = generator.generateKey().getEncoded();
		generator.init(256);
		byte[] second = generator.generateKey().getEncoded();
		generator.init(256, new SecureRandom());
		assertEquals(32, first.length);
		assertEquals(32, second.length);
		// Two random 256-bit keys colliding is practically impossible, so equal arrays would mean
		// the randomness is not used.
		assertFalse(java.util.Arrays.equals(first, second));
		assertEquals(32, generator.generateKey().getEncoded().length);
		assertThrows(InvalidParameterException.class, () -> generator.init(128));
		assertThrows(InvalidAlgorithmParameterException.class,
				() -> generator.init(new IvParameterSpec(new byte[8])));
	}

	@Test
	void chaCha20Key() throws Exception {
		SecretKey key = KeyGenerator.getInstance("ChaCha20", provider).generateKey();
		ChaCha20Key copy = new ChaCha20Key(key.getEncoded());
		assertEquals(key, copy);
		assertEquals(key.hashCode(), copy.hashCode());
		copy.destroy();
		assertTrue(copy.isDestroyed());
		// After destroy the key must refuse to hand out its material.
		assertThrows(IllegalStateException.class, copy::getEncoded);
		assertThrows(InvalidKeyException.class, () -> new ChaCha20Key(new byte[16]));
	}

	@Test
	void chaCha20Parameters() throws Exception {
		AlgorithmParameters params = AlgorithmParameters.getInstance("ChaCha20", provider);
		params.init(new ChaCha20ParameterSpec(new byte[12], 1));
		// ChaCha20 parameters are expected to have no encoded form, so getEncoded fails even after
		// a valid 12-byte nonce.
		assertThrows(IOException.class, params::getEncoded);
		assertThrows(InvalidParameterSpecException.class, () -> AlgorithmParameters
				.getInstance("ChaCha20", provider).init(new ChaCha20ParameterSpec(new byte[8], 1)));
		assertThrows(InvalidParameterSpecException.class, () -> AlgorithmParameters
				.getInstance("ChaCha20", provider).init(new IvParameterSpec(new byte[12])));
		assertThrows(IOException.class,
				() -> AlgorithmParameters.getInstance("ChaCha20", provider).init(new byte[14]));
	}

	@Test
	void desedeKeyGenerationAndKey() throws Exception {
		KeyGenerator generator = KeyGenerator.getInstance("DESede", provider);
		generator.init(168);
		SecretKey key = generator.generateKey();
		byte[] bytes = key.getEncoded();
		assertEquals(24, bytes.length);
		// Every byte must have odd parity; DESedeKeyGenerator passes raw random bytes to
		// DESedeKey, so the key must apply it.
		for (byte b : bytes) {
			assertEquals(1, Integer.bitCount(b & 0xFF) % 2);
		}
		assertFalse(java.util.Arrays.equals(bytes, generator.generateKey().getEncoded()));
		// engineInit(int, SecureRandom) accepts only 168, so 112 is rejected.
		assertThrows(InvalidParameterException.class, () -> generator.init(112));
		assertThrows(InvalidAlgorithmParameterException.class,
				() -> generator.init(new IvParameterSpec(new byte[8])));

		byte[] even = new byte[24];
		DESedeKey copy = new DESedeKey(even);
		// The caller's array must stay unchanged, so the key adjusts a copy.
		assertArrayEquals(new byte[24], even);
		// setParityBit on 0x00: high is 0, bitCount 0, ~0 & 1 is 1, giving 0x01.
		assertEquals(1, copy.getEncoded()[0]);
		assertEquals(key, new DESedeKey(bytes));
		assertEquals(key.hashCode(), new DESedeKey(bytes).hashCode());
		copy.destroy();
		assertTrue(copy.isDestroyed());
		assertThrows(IllegalStateException.class, copy::getEncoded);
		assertThrows(InvalidKeyException.class, () -> new DESedeKey(new byte[16]));
	}

	@Test
	void desedeParameters() throws Exception {
		byte[] iv = HexFormat.of().parseHex("0102030405060708");
		AlgorithmParameters params = AlgorithmParameters.getInstance("DESede", provider);
		params.init(new IvParameterSpec(iv));
		byte[] encoded = params.getEncoded();
		// The DER octet string is tag 04, length 08, then the eight IV bytes.
		assertArrayEquals(HexFormat.of().parseHex("04080102030405060708"), encoded);
		assertTrue(params.toString().contains("01 02 03 04 05 06 07 08"));

		AlgorithmParameters decoded = AlgorithmParameters.getInstance("DESede", provider);
		decoded.init(encoded);
		assertArrayEquals(encoded, decoded.getEncoded());

		// One byte follows the complete octet string, and trailing data must be rejected.
		assertThrows(IOException.class, () -> AlgorithmParameters.getInstance("DESede", provider)
				.init(HexFormat.of().parseHex("0408010203040506070800")));
		// A well-formed octet string of only 7 bytes is still an invalid IV length.
		assertThrows(IOException.class, () -> AlgorithmParameters.getInstance("DESede", provider)
				.init(HexFormat.of().parseHex("040701020304050607")));
		assertThrows(InvalidParameterSpecException.class, () -> AlgorithmParameters
				.getInstance("DESede", provider).init(new IvParameterSpec(new byte[7])));
	}

	@Test
	void ccmParameterGeneration() throws Exception {
		// A one-element array lets the anonymous class below update the count it captures.
		int[] drawn = new int[1];
		SecureRandom random = new SecureRandom() {
			public void nextBytes(byte[] bytes) {
				drawn[0] += bytes.length;
				super.nextBytes(bytes);
			}
		};
		AlgorithmParameterGenerator generator = AlgorithmParameterGenerator.getInstance("CCM", provider);
		generator.init(128, random);
		// Initializing by size must draw exactly 13 random bytes, the nonce length the test
		// expects.
		assertEquals(13, drawn[0]);
		generator.init(new CCMParameterSpec(128, new byte[13]));
		assertThrows(InvalidAlgorithmParameterException.class,
				() -> generator.init(new IvParameterSpec(new byte[13])));
	}
}
