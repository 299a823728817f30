/*
 * Appends an int to a string through a StringBuilder presized to the given capacity.
 */
package app.camera;

public final class StringConcat {
    public static String concat(int size, String str, int num) {
        return new StringBuilder(size).append(str).append(num).toString();
    }
}
