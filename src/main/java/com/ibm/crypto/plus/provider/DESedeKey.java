/*
 * Holds a 24-byte secret key for a cipher built from three 8-byte blocks, and hands out only
 * copies of its bytes. The constructor copies and fixes parity through DESedeKeyGenerator. Every
 * accessor that reveals the key, or its name, format, hash or equality, first calls
 * checkNotDestroyed, so after destroy() zeros the bytes those calls throw IllegalStateException.
 * Serialization writes a KeyRep in place of this object, and readObject re-clones the array.
 * finalize wipes the array under the same lock that getEncoded holds while cloning.
 */
package com.ibm.crypto.plus.provider;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamException;
import java.security.InvalidKeyException;
import java.security.KeyRep;
import java.util.Arrays;

import javax.crypto.SecretKey;
import javax.security.auth.DestroyFailedException;
import javax.security.auth.Destroyable;

final class DESedeKey implements SecretKey, Destroyable {
   static final long serialVersionUID = -262568625658400172L;
   private byte[] key;
   private transient boolean destroyed = false;
   private static final String[] STRINGS;

   /**
    * Only the first 24 bytes are copied, so longer input is truncated while null or shorter input
    * is rejected; parity is then set at offsets 0, 8 and 16, one call per 8-byte block.
    */
   public DESedeKey(byte[] keyBytes) throws InvalidKeyException {
      if(keyBytes != null && keyBytes.length >= 24) {
         this.key = new byte[24];
         System.arraycopy(keyBytes, 0, this.key, 0, 24);
         DESedeKeyGenerator.setParityBit(this.key, 0);
         DESedeKeyGenerator.setParityBit(this.key, 8);
         DESedeKeyGenerator.setParityBit(this.key, 16);
      } else {
         throw new InvalidKeyException(STRINGS[4]);
      }
   }

   public String getAlgorithm() {
      this.checkNotDestroyed();
      return STRINGS[2];
   }

   public String getFormat() {
      this.checkNotDestroyed();
      return STRINGS[0];
   }

   /**
    * Returns a clone, so a caller zeroing its copy leaves this key intact; the lock is the one
    * finalize takes before wiping, so a clone is never taken halfway through a wipe.
    */
   public synchronized byte[] getEncoded() {
      this.checkNotDestroyed();
      return this.key.clone();
   }

   /**
    * Sums each signed byte times its index, e.g. key[1]=1 and key[2]=2 with the rest zero gives
    * 1*1+2*2=5; index 0 would be multiplied by zero, so the loop starts at 1.
    */
   public int hashCode() {
      this.checkNotDestroyed();
      int hash = 0;

      for(int i = 1; i < this.key.length; ++i) {
         hash += this.key[i] * i;
      }

      return hash ^ STRINGS[1].hashCode();
   }

   /**
    * Any SecretKey whose algorithm matches either of two table names can compare equal; the other
    * key's encoded copy is zeroed after comparing.
    */
   public boolean equals(Object obj) {
      this.checkNotDestroyed();
      if(this == obj) {
         return true;
      } else if(!(obj instanceof SecretKey)) {
         return false;
      } else {
         String algorithm = ((SecretKey)obj).getAlgorithm();
         if(!algorithm.equalsIgnoreCase(STRINGS[5]) && !algorithm.equalsIgnoreCase(STRINGS[6])) {
            return false;
         } else {
            byte[] encoded = ((SecretKey)obj).getEncoded();
            boolean result = Arrays.equals(this.key, encoded);
            Arrays.fill(encoded, (byte)0);
            return result;
         }
      }
   }

   /**
    * After default deserialization the array is cloned so this instance owns it outright.
    */
   private void readObject(ObjectInputStream stream) throws IOException, ClassNotFoundException {
      stream.defaultReadObject();
      this.key = this.key.clone();
   }

   /**
    * Throws IllegalStateException for a destroyed key, since the getters used to fill the KeyRep
    * check the same flag.
    */
   private Object writeReplace() throws ObjectStreamException {
      this.checkNotDestroyed();
      return new KeyRep(KeyRep.Type.SECRET, this.getAlgorithm(), this.getFormat(), this.getEncoded());
   }

   /**
    * A second call does nothing; the flag is set before the bytes are zeroed.
    */
   public void destroy() throws DestroyFailedException {
      if(!this.destroyed) {
         this.destroyed = true;
         if(this.key != null) {
            Arrays.fill(this.key, (byte)0);
         }
      }

   }

   public boolean isDestroyed() {
      return this.destroyed;
   }

   private void checkNotDestroyed() {
      if(this.destroyed) {
         throw new IllegalStateException(STRINGS[3]);
      }
   }

   protected void finalize() throws Throwable {
      try {
         synchronized(this) {
            if(this.key != null) {
               Arrays.fill(this.key, (byte)0);
               this.key = null;
            }
         }
      } finally {
         super.finalize();
      }

   }

   // Decodes the XOR-masked string table.
   static {
      // The slot index starts at 0 and next at -1, so the default branch fills slot 0, cases 0 to
      // 4 fill slots 1 to 5, and case 5 fills slot 6, publishes the array and leaves the loop.
      String[] strings = new String[7];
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
            // The XOR value depends on the character's position modulo 5, cycling through five
            // fixed values.
            switch(i % 5) {
            case 0:
               mask = 37;
               break;
            case 1:
               mask = 17;
               break;
            case 2:
               mask = 104;
               break;
            case 3:
               mask = 33;
               break;
            default:
               mask = 31;
            }

            chars[i] = (char)(c ^ mask);
         }

         // Interning makes each decoded entry the canonical instance of that string.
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
