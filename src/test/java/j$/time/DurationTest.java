/*
 * Checks the time-span value type: its factories fold any nanosecond adjustment into a
 * whole-second count plus a nano part kept between 0 and 999,999,999. Its ISO-8601 text splits
 * hours and minutes out of the seconds, and ordering and hashing follow that normalised pair.
 * Exact conversions and factories throw ArithmeticException when a long would overflow.
 */
package j$.time;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

public class DurationTest {

    @Test
    public void factoriesNormaliseNanosAndPrintIso() {
        // Minus half a second normalises to seconds -1 and nano +500,000,000, because the nano
        // part never goes negative; the text still prints the signed total.
        Duration minusHalf = Duration.ofNanos(-500_000_000L);
        assertEquals(-1, minusHalf.getSeconds());
        assertEquals(500_000_000, minusHalf.getNano());
        assertEquals("PT-0.5S", minusHalf.toString());

        Duration d = Duration.ofSeconds(3661, 5_000_000);
        assertEquals("PT1H1M1.005S", d.toString());
        assertEquals(3_661_005L, d.toMillis());
        assertEquals(3_661_005_000_000L, d.toNanos());

        // 5 s minus 1 ns borrows a second, so (5, -1) becomes (4, 999,999,999) and equals the
        // directly built value.
        assertEquals(Duration.ofSeconds(4, 999_999_999), Duration.ofSeconds(5, -1));
        // 1 s minus 1,000,000,000 ns nets to nothing, and the factory hands back the shared ZERO
        // instance itself, not an equal copy.
        assertSame(Duration.ZERO, Duration.ofSeconds(1, -1_000_000_000));
        assertEquals("PT0S", Duration.ofNanos(0).toString());
        // -3,661.5 s prints each field with its own sign: -1 h, -1 min, -1.5 s.
        assertEquals("PT-1H-1M-1.5S", Duration.ofNanos(-3_661_500_000_000L).toString());
    }

    @Test
    public void comparesBySecondsThenNanos() {
        assertTrue(Duration.ofNanos(-1).compareTo(Duration.ZERO) < 0);
        assertTrue(Duration.ofSeconds(1, 2).compareTo(Duration.ofSeconds(1, 1)) > 0);
        assertEquals(Duration.ofSeconds(7, 3).hashCode(), Duration.ofNanos(7_000_000_003L).hashCode());
    }

    @Test
    public void exactArithmeticReportsOverflow() {
        try {
            // Long.MAX_VALUE seconds times 1000 does not fit in a long.
            Duration.ofSeconds(Long.MAX_VALUE, 0).toMillis();
            fail("toMillis must overflow");
        } catch (ArithmeticException expected) {
        }
        try {
            // A full second of nanos carries into the seconds, which pushes Long.MAX_VALUE one
            // past the limit.
            Duration.ofSeconds(Long.MAX_VALUE, 1_000_000_000L);
            fail("ofSeconds must overflow");
        } catch (ArithmeticException expected) {
        }
    }
}
