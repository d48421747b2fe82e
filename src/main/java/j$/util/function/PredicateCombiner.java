/*
 * Combines two predicates into one test: classId 0 passes only when both pass, otherwise when
 * either does, and second is tested only if first leaves the result open.
 */
package j$.util.function;

public final class PredicateCombiner implements Predicate {
    public final Predicate first;
    public final Predicate second;
    public final int classId;

    public PredicateCombiner(Predicate first, Predicate second, int classId) {
        this.classId = classId;
        this.first = first;
        this.second = second;
    }

    @Override
    public final boolean test(Object t) {
        switch (classId) {
            case 0:
                return first.test(t) && second.test(t);
            // Predicate.or passes 1, but any nonzero id lands here.
            default:
                return first.test(t) || second.test(t);
        }
    }
}
