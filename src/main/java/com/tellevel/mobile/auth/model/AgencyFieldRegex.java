/*
 * Wraps a regular expression given as text, optionally in slash-delimited form with a trailing i
 * flag, and tests strings against it. The constructor compiles the pattern once and records
 * whether the syntax was valid. matches then accepts every string when compilation failed.
 */
package com.tellevel.mobile.auth.model;

import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class AgencyFieldRegex {

    /**
     * Null when the expression failed to compile.
     */
    private final transient Pattern pattern;

    private boolean isValidSyntax;
    
    /**
     * Keeps the text as given, with any slashes and flag.
     */
    public final String regex;
    public final String descriptor;
    public final Boolean isEnabled;

    public AgencyFieldRegex(String regex, String descriptor, Boolean isEnabled) {
        
        this.regex = regex;
        this.descriptor = descriptor;
        this.isEnabled = isEnabled;
        
        // accept '/'-delimited expressions: strip the leading and trailing '/' and a trailing 'i' flag
        boolean insensitive = regex.endsWith("/i");
        // Example: "/^[a-z]+$/i" becomes "^[a-z]+$/i" here and "^[a-z]+$" below, compiled
        // case-insensitive, while "abc" passes through unchanged; a null regex throws
        // NullPointerException at the endsWith check above.
        if (regex.startsWith("/")) {
            regex = regex.substring(1);
        }
        if (regex.endsWith("/") || insensitive) {
            regex = regex.substring(0, regex.lastIndexOf("/"));
        }
        
        Pattern tmpPattern = null;
        try {
            if (insensitive) {
                tmpPattern = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
            } else {
                tmpPattern = Pattern.compile(regex);
            }
            isValidSyntax = true;
        } catch (PatternSyntaxException pse) {
            isValidSyntax = false;
        }
        pattern = tmpPattern;
        
    }

    public boolean isValidSyntax() {
        return isValidSyntax;
    }
    
    public boolean matches(String test) {
        // only explicitly match if there is a valid pattern otherwise assume everything matches
        return pattern == null || pattern.matcher(test).matches();
    }

}
