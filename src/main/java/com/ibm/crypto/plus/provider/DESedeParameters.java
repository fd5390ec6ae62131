/*
 * Keeps an 8-byte initialization vector for an AlgorithmParameters object and converts it between
 * three forms: an IvParameterSpec, a DER OCTET STRING encoding and a hex-dump text. Either
 * engineInit overload sets iv and rejects any length other than 8; the getters read it back. The
 * format arguments are ignored, so every format uses the one DER encoding. Until one of the init
 * methods succeeds, iv is null.
 */
package com.ibm.crypto.plus.provider;

import com.ibm.misc.HexDumpEncoder;
import com.ibm.security.util.DerInputStream;
import com.ibm.security.util.DerOutputStream;

import java.io.IOException;
import java.security.AlgorithmParametersSpi;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidParameterSpecException;

import javax.crypto.spec.IvParameterSpec;

public final class DESedeParameters extends AlgorithmParametersSpi {
   private byte[] iv;
   private static final String[] STRINGS;

   /**
    * The spec's bytes are cloned, so later changes to the caller's array do not reach this object;
    * a wrong spec type is reported before the length is checked.
    */
   protected void engineInit(AlgorithmParameterSpec paramSpec) throws InvalidParameterSpecException {
      if(!(paramSpec instanceof IvParameterSpec)) {
         throw new InvalidParameterSpecException(STRINGS[8]);
      } else {
         byte[] ivBytes = ((IvParameterSpec)paramSpec).getIV();
         if(ivBytes.length != 8) {
            throw new InvalidParameterSpecException(STRINGS[7]);
         } else {
            this.iv = ivBytes.clone();
         }
      }
   }

   /**
    * A parser ArrayIndexOutOfBoundsException becomes an IOException; bytes left after the OCTET
    * STRING are rejected before the 8-byte length check.
    */
   protected void engineInit(byte[] encoded) throws IOException {
      DerInputStream derIn;
      try {
         derIn = new DerInputStream(encoded);
      } catch (ArrayIndexOutOfBoundsException e) {
         throw new IOException(e.getMessage());
      }

      byte[] octets = derIn.getOctetString();
      if(derIn.available() != 0) {
         throw new IOException(STRINGS[4]);
      } else if(octets.length != 8) {
         throw new IOException(STRINGS[3]);
      } else {
         this.iv = octets;
      }
   }

   /**
    * The format name is not consulted.
    */
   protected void engineInit(byte[] encoded, String format) throws IOException {
      this.engineInit(encoded);
   }

   /**
    * The requested type must be the class named by the table entry or a supertype of it; a fresh
    * IvParameterSpec over iv is returned, and a ClassNotFoundException becomes an
    * InvalidParameterSpecException with its message appended.
    */
   protected <T extends AlgorithmParameterSpec> T engineGetParameterSpec(Class<T> paramSpec) throws InvalidParameterSpecException {
      try {
         if(Class.forName(STRINGS[2]).isAssignableFrom(paramSpec)) {
            return paramSpec.cast(new IvParameterSpec(this.iv));
         } else {
            throw new InvalidParameterSpecException(STRINGS[1]);
         }
      } catch (ClassNotFoundException e) {
         throw new InvalidParameterSpecException(STRINGS[0] + e.getMessage());
      }
   }

   /**
    * An 8-byte IV encodes as a 10-byte DER OCTET STRING: tag 0x04, length 0x08, then the eight
    * bytes.
    */
   protected byte[] engineGetEncoded() throws IOException {
      DerOutputStream out = new DerOutputStream();
      out.putOctetString(this.iv);
      return out.toByteArray();
   }

   protected byte[] engineGetEncoded(String format) throws IOException {
      return this.engineGetEncoded();
   }

   /**
    * The hex dump of iv is placed between two fixed table strings.
    */
   protected String engineToString() {
      String result = STRINGS[5];
      HexDumpEncoder encoder = new HexDumpEncoder();
      result = result + encoder.encodeBuffer(this.iv);
      result = result + STRINGS[6];
      return result;
   }

   // Decodes the XOR-masked string table.
   static {
      // Slots fill in order: the default branch (next = -1) writes slot 0, cases 0 to 6 write
      // slots 1 to 7, and case 7 writes slot 8, assigns STRINGS and exits.
      String[] strings = new String[9];
      String[] target = strings;
      int index = 0;
      String encoded = "";
      byte next = -1;

      while(true) {
         char[] chars = encoded.toCharArray();
         int length = chars.length;

         for(int i = 0; length > i; ++i) {
            char c = chars[i];
            byte mask;
            // The XOR value cycles through five fixed values by character position modulo 5.
            switch(i % 5) {
            case 0:
               mask = 67;
               break;
            case 1:
               mask = 98;
               break;
            case 2:
               mask = 114;
               break;
            case 3:
               mask = 43;
               break;
            default:
               mask = 38;
            }

            chars[i] = (char)(c ^ mask);
         }

         String decoded = (new String(chars)).intern();
         switch(next) {
         case 0:
            target[index] = decoded;
            target = strings;
            index = 2;
            encoded = "";
            next = 1;
            continue;
         case 1:
            target[index] = decoded;
            target = strings;
            index = 3;
            encoded = "";
            next = 2;
            continue;
         case 2:
            target[index] = decoded;
            target = strings;
            index = 4;
            encoded = "";
            next = 3;
            continue;
         case 3:
            target[index] = decoded;
            target = strings;
            index = 5;
            encoded = "";
            next = 4;
            continue;
         case 4:
            target[index] = decoded;
            target = strings;
            index = 6;
            encoded = "";
            next = 5;
            continue;
         case 5:
            target[index] = decoded;
            target = strings;
            index = 7;
            encoded = "";
            next = 6;
            continue;
         case 6:
            target[index] = decoded;
            target = strings;
            index = 8;
            encoded = "";
            next = 7;
            continue;
         case 7:
            target[index] = decoded;
            STRINGS = strings;
            break;
         default:
            target[index] = decoded;
            target = strings;
            index = 1;
            encoded = "";
            next = 0;
            continue;
         }
         break;
      }
   }
}
