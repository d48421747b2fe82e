package j$.time.temporal;

/**
 * The exact and floor arithmetic that Duration calls: addExact and multiplyExact throw
 * ArithmeticException on long overflow, floorDiv and floorMod round toward negative infinity.
 */
public final class TemporalQueries {

    private TemporalQueries() {
    }

    public static long addExact(long x, long y) {
        return Math.addExact(x, y);
    }

    public static long floorMod(long x, long y) {
        return Math.floorMod(x, y);
    }

    public static long floorDiv(long x, long y) {
        return Math.floorDiv(x, y);
    }

    public static long multiplyExact(long x, long y) {
        return Math.multiplyExact(x, y);
    }
}
