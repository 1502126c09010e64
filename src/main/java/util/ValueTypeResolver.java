/*
 * Converts between the 1-based values of an enumeration and its 0-based wire codes.
 */
package util;

/**
 * The values of the TOI enumerations that OrcaService checks replies against, as ints: values(n)
 * gives those of an enumeration of n constants (1 to n), and code(value) a value's code on the wire
 * (its ordinal, 0 to n - 1).
 */
public final class ValueTypeResolver {
    private ValueTypeResolver() {
    }

    /**
     * For example, values(3) is [1, 2, 3] and code(3) is 2. A negative count throws
     * NegativeArraySizeException, and a count of zero gives an empty array.
     */
    public static int[] values(int count) {
        int[] values = new int[count];
        for (int i = 0; i < count; i++) values[i] = i + 1;
        return values;
    }

    public static int code(int value) {
        return value - 1;
    }
}
