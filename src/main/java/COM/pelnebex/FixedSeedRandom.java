package COM.pelnebex;

import java.security.SecureRandom;

/**
 * Random with fixed seed.
 */
public final class FixedSeedRandom extends SecureRandom {

  // Data members --------------------------------------------------------------

  // Pseudorandom seed table (placeholder values)
  static private byte[] seedTable =
  {
      (byte) 0x00
  };

  // Seed table position
  static private int position = 0;

  // Private interface ---------------------------------------------------------

  /**
   * Generates pseudorandom bytes.
   *
   * @param b the bytes to fill
   */
  static private void fillBytes(byte[] b) {
    for (int i = 0; i < b.length; i++) {
      b[i] = seedTable[position % seedTable.length];
      position += 5;
    }
  }

  /**
   * Generates a pseudorandom seed of length 20.
   *
   * @param seedSize unused; the seed is always 20 bytes
   * @return the pseudorandom seed
   */
  static private byte[] generateFixedSeed(int seedSize) {
    byte[] seed = new byte[20];
    fillBytes(seed);
    return seed;
  }
  
  // Public interface ----------------------------------------------------------

  /**
   * Constructor.
   */
  public FixedSeedRandom() {
    super(generateFixedSeed(20));
  }

  /**
   * The setSeed method does nothing.
   *
   * @param seed the seed
   */
  @Override
  public final void setSeed(byte[] seed) {}

  /**
   * The setSeed method does nothing.
   *
   * @param seed the seed
   */
  @Override
  public final void setSeed(long seed) {}

  /**
   * Generates pseudorandom bytes.
   *
   * @param b the bytes to fill
   */
  @Override
  public final synchronized void nextBytes(byte[] b) {
    fillBytes(b);
  }
}
