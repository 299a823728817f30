package com.ixlevik;

/**
 * Returns the length of s, counting null as "null", which is 4, plus n.
 */
public final class StringLengths {
    public static int sumLength(String s, int n) {
        return String.valueOf(s).length() + n;
    }
}
