package j$.util.function;

/**
 * Combines two predicates. Class id 0 tests first AND second, and any other id tests first OR
 * second. Both short-circuit, so the second predicate is skipped once the first decides.
 */
public final class Predicate$$ExternalSyntheticLambda2 implements Predicate {
    public final Predicate f$0;
    public final Predicate f$1;
    public final int $r8$classId;

    public Predicate$$ExternalSyntheticLambda2(Predicate first, Predicate second, int classId) {
        this.$r8$classId = classId;
        this.f$0 = first;
        this.f$1 = second;
    }

    @Override
    public final Predicate and(Predicate other) {
        switch ($r8$classId) {
            case 0:
                return Predicate.super.and(other);
            default:
                return Predicate.super.and(other);
        }
    }

    @Override
    public final Predicate negate_3() {
        switch ($r8$classId) {
            case 0:
                return Predicate.super.negate_3();
            default:
                return Predicate.super.negate_3();
        }
    }

    @Override
    public final Predicate or(Predicate other) {
        switch ($r8$classId) {
            case 0:
                return Predicate.super.or(other);
            default:
                return Predicate.super.or(other);
        }
    }

    @Override
    public final boolean test(Object t) {
        switch ($r8$classId) {
            case 0: {
                Predicate predicate = f$0;
                Predicate predicate2 = f$1;
                return predicate.test(t) && predicate2.test(t);
            }
            default: {
                Predicate predicate = f$0;
                Predicate predicate2 = f$1;
                return predicate.test(t) || predicate2.test(t);
            }
        }
    }
}
