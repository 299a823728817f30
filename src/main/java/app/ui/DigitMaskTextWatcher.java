package app.ui;

import android.text.Editable;
import android.text.TextWatcher;

import java.util.Collections;
import java.util.Set;

import com.google.common.collect.Sets;

/**
 * <p>As the user types a string of digits into an editText, adds a '-' after
 * the 4th and 7th characters and only allows valid characters to be typed.
 */

public class DigitMaskTextWatcher implements TextWatcher {
    // Define valid character ranges
    public static final Set<Character> zeroOnly;
    public static final Set<Character> nineOnly;
    public static final Set<Character> zeroOrOne;
    public static final Set<Character> oneOrTwo;
    public static final Set<Character> zeroOneOrTwo;
    public static final Set<Character> zeroToThree;
    public static final Set<Character> oneToNine;
    // This is here to help distinguish inserting characters from deleting them.
    public boolean deleting;

    static {
        zeroOnly = Sets.newHashSetWithExpectedSize(1);
        Collections.addAll(zeroOnly, '0');
        nineOnly = Sets.newHashSetWithExpectedSize(1);
        Collections.addAll(nineOnly, '9');
        zeroOrOne = Sets.newHashSetWithExpectedSize(2);
        Collections.addAll(zeroOrOne, '0', '1');
        oneOrTwo = Sets.newHashSetWithExpectedSize(2);
        Collections.addAll(oneOrTwo, '1', '2');
        zeroOneOrTwo = Sets.newHashSetWithExpectedSize(3);
        Collections.addAll(zeroOneOrTwo, '0', '1', '2');
        zeroToThree = Sets.newHashSetWithExpectedSize(4);
        Collections.addAll(zeroToThree, '0', '1', '2', '3');
        oneToNine = Sets.newHashSetWithExpectedSize(9);
        Collections.addAll(oneToNine, '1', '2', '3', '4', '5', '6', '7', '8', '9');
    }

    /**
     * Only ever called with index = length - 1, so this checks and removes just the character that
     * was typed last.
     */
    public void removeIfNotAllowed(Editable text, int index, Set<Character> valid) {
        if (!valid.contains(text.charAt(index))) {
            text.delete(index, index + 1);
        }
    }

    @Override
    public void afterTextChanged(Editable arg0) {
        final Editable text = arg0;
        // Add subsequent validation here only if adding a new character at the end,
        // as replacing inside the string implies user is in the middle of editing.
        // Validate year part of DOB
        if (!deleting) {
            // The checks use the resulting length, so only a character added at the end is
            // validated. For example, "18" loses its '8' but "19" stays.
            if (text.length() == 1) {
                removeIfNotAllowed(text, 0, oneOrTwo);
            } else if (text.length() == 2 && text.charAt(0) == '1') {
                removeIfNotAllowed(text, 1, nineOnly);
            } else if (text.length() == 2 && text.charAt(0) == '2') {
                removeIfNotAllowed(text, 1, zeroOnly);
            } // Validate month part of DOB
            else if (text.length() == 6) {
                removeIfNotAllowed(text, 5, zeroOrOne);
            } else if (text.length() == 7 && text.charAt(5) == '0') {
                removeIfNotAllowed(text, 6, oneToNine);
            } else if (text.length() == 7 && text.charAt(5) == '1') {
                removeIfNotAllowed(text, 6, zeroOneOrTwo);
            } // Validate day part of DOB
            else if (text.length() == 9) {
                removeIfNotAllowed(text, 8, zeroToThree);
            } else if (text.length() == 10 && text.charAt(8) == '0') {
                removeIfNotAllowed(text, 9, oneToNine);
            } else if (text.length() == 10 && text.charAt(8) == '3') {
                removeIfNotAllowed(text, 9, zeroOrOne);
            }
        }
        // Typing to length 4 or 7 appends a dash: "1990" becomes "1990-". A deletion that leaves
        // length 4 or 7 also drops the digit before the removed dash: "1990-" becomes "199".
        if (text.length() == 4 || text.length() == 7) {
            if (deleting) {
                text.delete(text.length() - 1, text.length());
            } else if (!deleting) {
                text.append('-');
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
    }

    @Override
    public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
        // If characters were removed or replaced, set deleting to true
        this.deleting = arg2 > 0;
    }
}
