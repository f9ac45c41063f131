/*
 * Orders two ints by value, returning -1, 0 or 1.
 */
package unnamed;

public class IntCompare{

    public static int compareInts(int intX, int intY) {
        int result;
        if (intX == intY) {
            result = 0;
        } else if (intX < intY) {
            result = -1;
        } else {
            result = 1;
        }

        return result;
    }
}
