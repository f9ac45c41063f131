/*
 * Orders booleans, false before true, returning -1, 0 or 1.
 */
package unnamed;

public class BooleanCompare {

    public static int compareBooleans(boolean booleanX, boolean booleanY) {
        int result;
        if (booleanX == booleanY) {
            result = 0;
        } else if (booleanX == true) {
            result = 1;
        } else {
            result = -1;
        }

        return result;
    }
}
