package COM.pelnebex;

/**
 * Signature provider.<BR> 
 */
public class SignatureProvider {
  /**
   * Classes to require on client.
   */
  private static final String[]
  requiredClasses = new String[] {
    "java.security.SecureRandom"
  };

  /**
   * Signature provider.
   */
  private static SignatureProvider instance = null;

  /**
   * Fetch the singleton.
   * @return singleton.
   */
  public static synchronized SignatureProvider getInstance() {
    if (instance == null) {
      try {
	for (int index = 0; index < requiredClasses.length; index++) {
	  Class.forName(requiredClasses[index]);
	}
	instance = (SignatureProvider)Class.forName("COM.pelnebex.Q".replace('/', '.')).newInstance();
      }
      catch (ClassNotFoundException e) {
	// Falls back to the provider without signatures.
      }
      catch (Exception e) {
	System.err.println(e);
      } finally {
	if (instance == null) {
	  instance = new SignatureProvider();
	}
      }
    }
    return instance;
  }

  /**
   * Does nothing.
   */
  public void init() {
  }

  /**
   * Returns an empty signature.
   * @param data is ignored.
   * @return signature digest.
   */
  public byte[] sign(byte[] data) {
    return new byte [0];
  }
}
