/*
 * Holds a fixed array of two int values shared statically; the private constructor blocks
 * instances.
 */
package app.bootstrap;

public final class ThemeAttributes {
    private ThemeAttributes() {}

    public static final int[] themeAttrs = {
        2130969138,
        2130969334
    };
}
