package com.ixlevik;

/**
 * Joins three strings in a builder presized to n; a null part is appended as "null".
 */
public final class StringConcat {
    public static String concatParts(int n, String s, String s2, String s3) {
        return new StringBuilder(n).append(s).append(s2).append(s3).toString();
    }
}
