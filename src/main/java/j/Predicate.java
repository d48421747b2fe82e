package j$.util.function;

import java.util.Objects;

/**
 * A test of one value. and and or join two predicates into Predicate$$ExternalSyntheticLambda2
 * (class id 0 and 1); negate_3 inverts the result.
 */
public interface Predicate {

    boolean test(Object t);

    default Predicate and(Predicate other) {
        Objects.requireNonNull(other);
        return new Predicate$$ExternalSyntheticLambda2(this, other, 0);
    }

    default Predicate or(Predicate other) {
        Objects.requireNonNull(other);
        return new Predicate$$ExternalSyntheticLambda2(this, other, 1);
    }

    default Predicate negate_3() {
        return t -> !test(t);
    }
}
