package j$.util.function;

import java.util.Objects;

/**
 * A test of one value. and and or join two predicates into PredicateCombiner
 * (class id 0 and 1); negate inverts the result.
 */
public interface Predicate {

    boolean test(Object t);

    default Predicate and(Predicate other) {
        Objects.requireNonNull(other);
        return new PredicateCombiner(this, other, 0);
    }

    default Predicate or(Predicate other) {
        Objects.requireNonNull(other);
        return new PredicateCombiner(this, other, 1);
    }

    default Predicate negate() {
        return t -> !test(t);
    }
}
