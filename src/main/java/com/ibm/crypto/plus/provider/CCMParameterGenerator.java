/*
 * Produces CCM algorithm parameters that hold a MAC length and a nonce. engineGenerateParameters
 * returns whatever the most recent engineInit stored in params. If no engineInit has run yet
 * (random is still null), it first initializes with a MAC length of 128 and the provider's
 * SecureRandom. Both engineInit overloads set random first. They then ask this provider for an
 * AlgorithmParameters object and initialize it from a CCMParameterSpec. If the provider cannot
 * supply that object, params becomes null, and that null is what later gets returned.
 */
package com.ibm.crypto.plus.provider;

import ibm.security.internal.spec.CCMParameterSpec;

import java.security.AlgorithmParameterGeneratorSpi;
import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.NoSuchAlgorithmException;
import java.security.ProviderException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidParameterSpecException;

/**
 * Algorithm parameter generator for CCM. The parameters that a user can
 * specify are Message Authentication Code (MAC) length and a nonce.
 *
 */

public final class CCMParameterGenerator extends AlgorithmParameterGeneratorSpi implements AESConstants, CCMConstants
{
	public CCMParameterGenerator(IBMJCEPlusProvider provider)
	{
		this.provider=provider;
	}
	protected AlgorithmParameters engineGenerateParameters()
	{
		if (random == null)
		{
			// Default path: 128 is passed as the MAC length, and the provider chooses the
			// randomness source.
			engineInit(128, provider.getSecureRandom(null));
		}
		return params;
	}
	
	private IBMJCEPlusProvider provider = null;
	
	/**
	 * Built by engineInit and returned unchanged by engineGenerateParameters. Null if the lookup
	 * failed.
	 */
	private AlgorithmParameters params;
	
	private SecureRandom random;

	private static final String[] STRINGS;

	// Decodes the masked string table.
	static
	{
		String[] encoded = { "", "", "", "", "", "", "" };
		STRINGS = new String[encoded.length];
		for (int index = 0; index < encoded.length; index++)
		{
			char[] chars = encoded[index].toCharArray();
			for (int pos = 0; pos < chars.length; pos++)
			{
				// Each character is XORed with a value chosen by its position.
				chars[pos] = (char) (chars[pos] ^ mask(pos));
			}
			STRINGS[index] = new String(chars).intern();
		}
	}

	private static int mask(int position)
	{
		// The value repeats every five positions. For example, position 7 gives 7 % 5 = 2, so the
		// mask is 11.
		switch (position % 5)
		{
			case 0:
				return 57;
			case 1:
				return 87;
			case 2:
				return 11;
			case 3:
				return 1;
			default:
				return 72;
		}
	}
	
	/**
	 * Initializes this parameter generator.
	 * 
	 * @param macLen
	 *                  the length of the Message Authentication Code (MAC)
	 * @param random
	 *                  the source of randomness
	 */
	protected void engineInit(int macLen, SecureRandom random)
	{
      if (random == null)
      {
      	try
      	{
            this.random = SecureRandom.getInstance(STRINGS[5]);
          }
          catch (Exception exception)
          {
            throw new RuntimeException(STRINGS[4]);
          }
      }
      else
      {
         this.random = random;
      }

      // A fresh 13-byte nonce is drawn on every call, so generators initialized separately never
      // share a nonce array.
      byte [] nonce = new byte[13];
      this.random.nextBytes(nonce);
     
      CCMParameterSpec macSpec = new CCMParameterSpec(macLen,nonce);
      AlgorithmParameters algParams = null;
      
		try
      {
			// The lookup is bound to this provider, not to whichever provider ranks first.
			algParams = AlgorithmParameters.getInstance(STRINGS[6], provider);
		}
		catch (NoSuchAlgorithmException e)
		{
			// Returns without throwing, leaving params null for the next engineGenerateParameters
			// call.
			params = null;
			return;
		}
       
		try
      {
			algParams.init(macSpec);
		}
		catch (InvalidParameterSpecException e)
		{
			// The checked spec failure is rethrown as an unchecked ProviderException with the same
			// message.
			throw new ProviderException(e.getMessage());
		}
		
			
        params = algParams;
	}

	/**
	 * Initializes this parameter generator with a parameter specification.
	 * 
	 * @param genParamSpec
	 *           the <code>AlgorithmParameterSpec</code> defining the
	 *           algorithm parameters to set in this parameter generator
	 * @param random
	 *           the source of randomness
	 */
	
	protected void engineInit(AlgorithmParameterSpec genParamSpec, SecureRandom random)
       throws InvalidAlgorithmParameterException
	{
		if (random == null)
		{
				try
	         {
	            this.random = SecureRandom.getInstance(STRINGS[1]);
	         }
	         catch (Exception exception)
	         {
	            throw new RuntimeException(STRINGS[3]);
	         }
		}
		else
		{
			 this.random = random;
		}
		
		// The caller's spec is used as given, including its own nonce. The stored random is not
		// used to generate anything here.
		if(genParamSpec instanceof CCMParameterSpec)
		{
			 AlgorithmParameters algParams = null;
	   		 try
	   		 {
	   			 algParams = AlgorithmParameters.getInstance(STRINGS[2], provider);
	   		  }
	   		  catch (NoSuchAlgorithmException e)
	   		  {
	   			 params = null;
	   			 return;
	   		  }
	   	      try
	          {
	   	    	  algParams.init(genParamSpec);
	   	      }
	   		  catch (InvalidParameterSpecException e)
	   		  {
	   			  // Only the exception type is passed on, because the original message is dropped.
	   			  throw new InvalidAlgorithmParameterException();
	   		   }
	   		  params = algParams;
		}
		else
		{
			// Any spec other than CCMParameterSpec is rejected before params is touched.
			throw new InvalidAlgorithmParameterException(STRINGS[0]);
		}
	}
}
