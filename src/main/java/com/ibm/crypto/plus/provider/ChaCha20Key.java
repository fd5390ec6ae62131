package com.ibm.crypto.plus.provider;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamException;
import java.security.InvalidKeyException;
import java.security.KeyRep;

import javax.crypto.SecretKey;
import javax.security.auth.DestroyFailedException;
import javax.security.auth.Destroyable;

final class ChaCha20Key implements SecretKey, Destroyable, ChaCha20Constants {

	private byte[] key;

	static final long serialVersionUID = -8899864838936117258L;

	// will be set to true via a call to destroy()
	private transient boolean destroyed = false;

	private static final String[] STRINGS;

	// Decodes the masked string table.
	static {
		String[] encoded = { "", "", "", "", "", "" };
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
				return 71;
			case 1:
				return 52;
			case 2:
				return 25;
			case 3:
				return 107;
			default:
				return 67;
		}
	}

	/**
	 * Create a ChaCha20Key.
	 *
	 * @param keyBytes
	 *           the keying material
	 * @throws InvalidKeyException
	 */
	public ChaCha20Key(byte[] keyBytes) throws InvalidKeyException {
		if ((keyBytes == null) || (keyBytes.length != 32)) {
			throw new InvalidKeyException(STRINGS[0]);
		}

		key = new byte[keyBytes.length];
		System.arraycopy(keyBytes, 0, key, 0, keyBytes.length);
	}

	/**
	 * Returns the algorithm name.
	 * 
	 * @return the algorithm name of this key.
	 */
	public String getAlgorithm() {
		ensureNotDestroyed();
		return STRINGS[5];
	}

	/**
	 * Gets the encoded key material.
	 *
	 * @return the encoded key material
	 */
	public synchronized byte[] getEncoded() {
		ensureNotDestroyed();
		return key.clone();
	}

	/**
	 * Returns the name of the primary encoding format of the ChaCha20 key
	 *
	 * @return the name of the encoding format of this key
	 */
	public String getFormat() {
		ensureNotDestroyed();
		return STRINGS[3];
	}

	/**
	 * Returns a hashcode for the ChaCha20 key, computed from the position
	 * weighted sum of the key bytes.
	 */
	public int hashCode() {
		ensureNotDestroyed();
		int retval = 0;
		for (int i = 1; i < this.key.length; i++) {
			retval += this.key[i] * i;
		}
		return (retval ^ STRINGS[2].hashCode());

	}

	/**
	 * Compares this key with another secret key of the same algorithm by
	 * their encoded key material.
	 */
	public boolean equals(Object obj) {
		ensureNotDestroyed();

		if (this == obj)
			return true;
		if (!(obj instanceof SecretKey))
			return false;
		SecretKey that = (SecretKey) obj;
		if (! that.getAlgorithm().equalsIgnoreCase(STRINGS[4]))
			return false;
		byte[] thatKey = that.getEncoded();
		boolean ret = java.util.Arrays.equals(this.key, thatKey);
		java.util.Arrays.fill(thatKey, (byte)0x00);
		return ret;
	}

	private void readObject(ObjectInputStream s) throws IOException,
			ClassNotFoundException {

		// re-read the unprotected key material
		s.defaultReadObject();

		this.key = this.key.clone();

		return;
	}

	/**
	 * Replace the ChaCha20 key with a KeyRep for serialization.
	 * 
	 */
	private Object writeReplace() throws ObjectStreamException {
		ensureNotDestroyed();
		return new KeyRep(KeyRep.Type.SECRET, this.getAlgorithm(),
				this.getFormat(), this.getEncoded());
	}

	/**
	 * Erase a ChaCha20 key.
	 *
	 * @exception javax.security.auth.DestroyFailedException
	 *               if key erasure fails.
	 */
	public void destroy() throws DestroyFailedException {
		// Only do the following if not already called.
		if (!destroyed) {
			destroyed = true;
			if (key != null)
				java.util.Arrays.fill(key, (byte) 0);
		}
	}

	/**
	 * Checks if the ChaCha20 key has been erased.
	 *
	 * @return <code>true</code> if it has been erased, and
	 *         <code>false</code> otherwise.
	 */
	public boolean isDestroyed() {
		return destroyed;
	}

	/**
	 * Make sure the key is not destroyed. If it is, throw an
	 * IllegalStateException.
	 *
	 * @exception java.lang.IllegalStateException
	 *               This key is destroyed.
	 */
	private void ensureNotDestroyed() {
		if (destroyed) {
			throw new IllegalStateException(STRINGS[1]);
		}
	}

	/**
	 * Finalize the key. Zeroes and releases the key material if it is
	 * still present.
	 */
	protected void finalize() throws Throwable {
		try {
			synchronized (this) {
				if (key != null) {
					java.util.Arrays.fill(key, (byte) 0x00);
					key = null;
				}
			}
		} finally {
			super.finalize();
		}
	}

}
