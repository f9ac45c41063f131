/*
 * Null-tolerant equality: identical references or two nulls match, otherwise a's equals decides.
 */
package unnamed;

public class ObjectEquality {

    public static boolean areEqual(Object a, Object b) {
        return a == b || a != null && a.equals(b);
    }
}
