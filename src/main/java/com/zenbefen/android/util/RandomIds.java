/*
 * Draws random integer ids and codes from fixed ranges through one shared helper.
 */
package com.zenbefen.android.util;

import java.util.Random;

public final class RandomIds {

    private static final Random RANDOM = new Random();

    public static int randomLowId() {
        //0...100 000
        return randomInRange(0, 100000);
    }

    public static int randomMidId() {
        //200 000...300 000
        return randomInRange(200000, 300000);
    }

    public static int randomLowCode() {
        //0...100 000
        return randomInRange(0, 100000);
    }

    public static int randomPositiveInt() {
        //0...Integer.MAX_VALUE
        return randomInRange(0, Integer.MAX_VALUE);
    }

    /**
     * Results lie in [minInclusive, maxExclusive), so randomLowId gives 0 to 99999 and
     * randomPositiveInt never returns Integer.MAX_VALUE. The span must be positive for nextInt.
     */
    private static int randomInRange(int minInclusive, int maxExclusive) {
        // All calls share one generator, seeded once when the class loads.
        return minInclusive + RANDOM.nextInt(maxExclusive - minInclusive);
    }

    public static int randomHighId() {
        //100 000...200 000
        return randomInRange(100000, 200000);
    }

    public static int randomId200k() {
        //0...200 000
        return randomInRange(0, 200000);
    }
}
