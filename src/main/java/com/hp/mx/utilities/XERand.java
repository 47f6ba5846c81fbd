package com.hp.mx.utilities;

import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

/**
 * Source of the random number generators used for keys, passwords and session tokens. Every
 * generator it hands out is mixed with the seed material given through updateSeed.
 */
public final class XERand {

    private static final SecureRandom ourSeeder = new SecureRandom();

    private XERand() {
    }

    /**
     * A new generator.
     * @param strong true for the platform's strongest (possibly blocking) generator
     */
    public static SecureRandom newRNG(boolean strong) {
        SecureRandom rng = null;
        if (strong) {
            try {
                rng = SecureRandom.getInstanceStrong();
            } catch (NoSuchAlgorithmException e) {
                rng = null;
            }
        }
        // Used when no strong generator was asked for, or when the platform has none.
        if (null == rng) rng = new SecureRandom();
        // The seeder is shared by every caller and by updateSeed.
        synchronized (ourSeeder) {
            // Adds 20 bytes from the shared seeder to the new generator; setSeed on a SecureRandom
            // adds to its seed rather than replacing it.
            rng.setSeed(ourSeeder.generateSeed(20));
        }
        return rng;
    }

    /**
     * Adds seed material (such as the time) to the generators handed out from now on.
     */
    public static void updateSeed(long seed) {
        synchronized (ourSeeder) {
            ourSeeder.setSeed(seed);
        }
    }
}
