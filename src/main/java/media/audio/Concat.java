package media.audio;

/**
 * Concatenates values into a string using a presized builder.
 */
public final class Concat {

    /**
     * expectedSize only sets the initial capacity; longer results are still built correctly.
     */
    static public String concat(int expectedSize, String one, int two, String three, int four) {
        return new StringBuilder(expectedSize).append(one).append(two).append(three).append(four).toString();
    }
}
