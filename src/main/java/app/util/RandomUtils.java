/*
 * Picks a random integer between two bounds, both included, given in either order.
 */
package app.util;

import java.util.Random;

/**
 * Random-number helpers.
 */
public class RandomUtils {

    /**
     * Returns a random integer in an inclusive range.
     */
    public static int randomInRange(int start, int end) {
        int min = start;
        int max = end;
        if (min > max) {
            int temporary = max;
            max = min;
            min = temporary;
        } else if (min == max) {
            return min;
        }

        Random random = new Random();
        // Bounds 3 and 5 give nextInt(3) plus 3, so 3, 4 or 5.
        return random.nextInt(max + 1 - min) + min;
    }
}
