package COM.pelnebex;

import java.security.SecureRandom;

public final class DeterministicSecureRandom extends SecureRandom {
  /**
   * Placeholder seed material.
   */
  private static byte[] seedBytes = new byte [] { 0, 1, 2, 3, 4, 5, 6, 7 };

  private static int position = 0;

  /**
   * Fill the array from the seed material.
   * @param bytes array to fill.
   */
  private static synchronized void fill(byte[] bytes) {
    for (int index = 0; index < bytes.length; index++) {
      bytes[index] = seedBytes[position % seedBytes.length];
      position += 3;
    }
  }

  /**
   * Generate seed.
   * @param length is ignored.
   * @return seed.
   */
  private static byte[] createSeed(int length) {
    byte[] seed = new byte [20];
    fill(seed);
    return seed;
  }

  /**
   * Constructor just calls super.
   */
  public DeterministicSecureRandom() {
    super(createSeed(20));
  }

  /**
   * Does nothing.
   * @param seed is ignored.
   */
  public final void setSeed(byte[] seed) {
  }

  /**
   * Does nothing.
   * @param seed is ignored.
   */
  public final void setSeed(long seed) {
  }

  /**
   * Fill the array from the seed material.
   * @param bytes array to fill.
   */
  public final synchronized void nextBytes(byte[] bytes) {
    fill(bytes);
  }
}
