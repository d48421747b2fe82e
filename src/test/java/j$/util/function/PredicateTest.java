/*
 * Checks that composed predicates combine results as the boolean operators do, and that the
 * right-hand predicate is skipped once the left one decides: and stops on false, or stops on true.
 */
package j$.util.function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

public class PredicateTest {

    @Test
    public void andOrCombineAndShortCircuit() {
        AtomicInteger secondCalls = new AtomicInteger();
        Predicate positive = t -> (Integer) t > 0;
        Predicate even = t -> {
            secondCalls.incrementAndGet();
            return (Integer) t % 2 == 0;
        };

        assertFalse(positive.and(even).test(3));
        assertTrue(positive.or(even).test(3));
        // For 3, and had to ask even (one call), while or stopped at positive.
        assertEquals(1, secondCalls.get());

        assertFalse(positive.and(even).test(-2));
        assertTrue(positive.or(even).test(-2));
        // For -2, and stopped at positive, while or asked even, which brings the count to two.
        assertEquals(2, secondCalls.get());

        // The composed and gives false for 3, and negate turns that into true.
        assertTrue(positive.and(even).negate().test(3));
    }
}
