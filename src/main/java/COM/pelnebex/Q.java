/*
 * Makes a 512-bit DSA key pair once, seeded by DeterministicSecureRandom, and keeps its private
 * key to sign challenge bytes; sign returns an empty array when no key exists or signing fails.
 */
package COM.pelnebex;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.Signature;

/**
 * DSA signature provider.<BR> 
 */
public class Q extends SignatureProvider {
  /**
   * Private key to use for signing.
   */
  private PrivateKey privateKey = null;

  /**
   * {@inheritDoc}
   */
  public synchronized final void init() {
    // Later calls keep the first key, so every signature uses one key.
    if (privateKey != null) return;
    try {
      KeyPairGenerator generator = KeyPairGenerator.getInstance("DSA");
      generator.initialize(512,new DeterministicSecureRandom());
      KeyPair keyPair = generator.generateKeyPair();
      privateKey = keyPair.getPrivate();
    }
    catch (NoSuchAlgorithmException e) {
      System.err.println(e);
    }
  }

  /**
   * {@inheritDoc}
   */
  public final byte[] sign(byte[] data) {
    byte[] signature = new byte [0];
    // An empty result tells the caller that signing failed.
    if (privateKey == null) return signature;
    try {
      Signature signer = Signature.getInstance("DSA");
      signer.initSign(privateKey);
      signer.update(data);
      signature = signer.sign();
    }
    catch (Exception e) {
      System.err.println(e);
    }
    return signature;
  }
}
