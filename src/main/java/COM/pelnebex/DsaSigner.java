package COM.pelnebex;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.Signature;

/**
 * Signer using the Digital Signature Algorithm (DSA).
 */
public class DsaSigner extends SignatureProvider {

  // Data members --------------------------------------------------------------

  // The private key
  private PrivateKey privateKey = null;

  // Public interface ----------------------------------------------------------

  /**
   * Multi-thread safe creation of the private key, done only once
   * per instance.
   */
  @Override
  public synchronized final void init() {
    if (privateKey == null) {
      try {
        // Initialize the key pair generator with a 2048-bit size and a random seed.
        KeyPairGenerator keyGen = KeyPairGenerator.getInstance("DSA");
        keyGen.initialize(2048, new SecureRandom());
        KeyPair keyPair = keyGen.generateKeyPair();
        // Set the data.
        privateKey = keyPair.getPrivate();
      }
      catch (NoSuchAlgorithmException e) {
        System.err.println(e);
      }
    }
  }

  /**
   * Signs data using Digital Signature Algorithm (DSA).
   *
   * @param data the data to sign
   * @return the signature, or an empty byte array if there is no key
   *         or signing fails
   */
  @Override
  public final byte[] sign(byte[] data) {
    byte[] signedData = new byte[0];
    if (privateKey != null) {
      try {
        Signature sig = Signature.getInstance("SHA256withDSA");
        sig.initSign(privateKey);
        sig.update(data);
        signedData = sig.sign();
      }
      catch (Exception e) {
        System.err.println(e);
      }
    }
    return signedData;
  }
}
