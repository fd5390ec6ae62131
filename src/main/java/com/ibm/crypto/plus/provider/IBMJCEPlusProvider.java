package com.ibm.crypto.plus.provider;

import java.security.CodeSource;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.SecureRandom;

/**
 * The Security provider: it registers the key generators, algorithm
 * parameters and parameter generator of this package.
 */
public final class IBMJCEPlusProvider extends Provider {

	private static final long serialVersionUID = 1L;

	/**
	 * This one instance is shared by every service that is given no source of randomness.
	 */
	private final SecureRandom secureRandom = new SecureRandom();

	/**
	 * Creates the provider and registers its services.
	 */
	public IBMJCEPlusProvider() {
		// The name "Security" is what getInstance and removeProvider look the provider up by.
		super("Security", "1.0", "Security provider: ChaCha20, DESede and CCM");
		putService(new ProviderService(this, "KeyGenerator", "ChaCha20", ChaCha20KeyGenerator.class));
		putService(new ProviderService(this, "AlgorithmParameters", "ChaCha20", ChaCha20Parameters.class));
		putService(new ProviderService(this, "AlgorithmParameters", "DESede", DESedeParameters.class));
		putService(new ProviderService(this, "AlgorithmParameterGenerator", "CCM", CCMParameterGenerator.class));
		putService(new ProviderService(this, "KeyGenerator", "DESede", DESedeKeyGenerator.class));
	}

	/**
	 * Tells whether a class comes from this provider's own code source.
	 * 
	 * @param clazz
	 *           the class to check
	 * @return <code>true</code> if it does, and <code>false</code> otherwise
	 */
	static boolean verifySelfIntegrity(Class<?> clazz) {
		CodeSource own = IBMJCEPlusProvider.class.getProtectionDomain().getCodeSource();
		// If the provider's own code source is null, every class gives false. So does a class with
		// a null code source, such as String.
		return own != null && own.equals(clazz.getProtectionDomain().getCodeSource());
	}

	/**
	 * Returns the given source of randomness, or this provider's default one.
	 * 
	 * @param random
	 *           the source of randomness, or null
	 * @return the source of randomness to use
	 */
	SecureRandom getSecureRandom(SecureRandom random) {
		// A null argument gives the provider's own instance, never null.
		return (random != null) ? random : secureRandom;
	}

	/**
	 * A service whose instances are handed this provider.
	 */
	private static final class ProviderService extends Provider.Service {

		private final Class<?> spiClass;

		ProviderService(IBMJCEPlusProvider provider, String type, String algorithm, Class<?> spiClass) {
			// The class name, aliases and attributes only describe the service. Instances come
			// from spiClass in newInstance.
			super(provider, type, algorithm, spiClass.getName(), null, null);
			this.spiClass = spiClass;
		}

		/**
		 * Creates an instance of the service, passing this provider to its
		 * constructor where it takes one.
		 * 
		 * @param constructorParameter
		 *           not used
		 * @return the new instance
		 * @exception NoSuchAlgorithmException
		 *               if the instance cannot be created
		 */
		public Object newInstance(Object constructorParameter) throws NoSuchAlgorithmException {
			// The outer catch also covers a missing no-argument constructor and exceptions thrown
			// inside either constructor, which arrive wrapped as InvocationTargetException.
			try {
				try {
					// The provider constructor is tried first so the instance can use the
					// provider's default randomness. constructorParameter is never passed on.
					return spiClass.getConstructor(IBMJCEPlusProvider.class).newInstance(getProvider());
				} catch (NoSuchMethodException e) {
					return spiClass.getConstructor().newInstance();
				}
			} catch (ReflectiveOperationException e) {
				throw new NoSuchAlgorithmException("Cannot create " + getType() + " " + getAlgorithm(), e);
			}
		}
	}
}
