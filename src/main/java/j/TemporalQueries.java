package j$.time.temporal;

/**
 * The exact and floor arithmetic that Duration calls: m adds, m$3 multiplies (both throw
 * ArithmeticException on long overflow), m$2 divides and m$1 takes the modulo, both rounding
 * toward negative infinity.
 */
public final class TemporalQueries {

    private TemporalQueries() {
    }

    public static long m(long x, long y) {
        return Math.addExact(x, y);
    }

    public static long m$1(long x, long y) {
        return Math.floorMod(x, y);
    }

    public static long m$2(long x, long y) {
        return Math.floorDiv(x, y);
    }

    public static long m$3(long x, long y) {
        return Math.multiplyExact(x, y);
    }
}
